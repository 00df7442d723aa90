/*
 * Shows one media entry as a vertical stack: a thumbnail with a play/stop icon on top, an optional
 * video player, and an optional scrollable description below. Clicking the thumbnail area swaps in
 * the player's video and plays it from the start. Clicking the running video stops it, restores
 * the thumbnail with a stop icon and schedules a timer task that puts the play icon back. End of
 * media also restores the thumbnail, and stopVideo does the same from outside. Icons and text come
 * from the application panel's overlay content; without it, icons are empty and no text is shown.
 */
package overlay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.CannotRealizeException;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class GUIVideoPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Milliseconds the stop icon stays visible before the timer task switches back to the play
	 * icon.
	 */
	private static final long displayPlayLogo_Delay = 500;
	
	private GUIApplicationPanel applicationPanel;

	private final int id;

	private JLabel imageLabel;
	private JLabel videoControlLabel;
	/**
	 * Stays null when no video URL is given or the player could not be created, which makes clicks
	 * on the thumbnail area do nothing.
	 */
	private Player player = null;
	private JTextArea descriptionText;
	private JPanel imageVideoPanel;
	private Timer timer;
	/**
	 * The pending icon-restore task, kept so a new click can cancel it. Without the cancel, clicks
	 * at 0 ms and 300 ms would flip to the play icon at 500 ms instead of 800 ms.
	 */
	private TimerTask displayPlayLogoTask;

	public GUIVideoPanel(GUIApplicationPanel applicationPanel, int id, URL imageURL, URL videoURL, URL textURL) {
		this.applicationPanel = applicationPanel;
		this.id = id;

		// One timer per panel, on a daemon thread; its tasks hand their work to the event thread.
		timer = new Timer(true);

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		imageVideoPanel = new JPanel();
		imageVideoPanel.setLayout(new BorderLayout());
		loadImageVideo(imageURL, videoURL);
		// Adds a 30x5 spacer after the image panel (added at the end of loadImageVideo) and before
		// the text, so the order of these three calls sets the vertical order.
		this.add(Box.createRigidArea(new Dimension(30, 5)));

		loadText(textURL);

	}

	private void loadImageVideo(URL imageURL, URL videoURL) {

		if (imageURL != null) {
			ImageIcon image = new ImageIcon(imageURL);
			this.imageLabel = new JLabel("", image, JLabel.CENTER);
			imageLabel.setBorder(BorderFactory.createLineBorder(Color.black));
			imageLabel.setPreferredSize(new Dimension(320, 180));
			imageLabel.setLayout(new FlowLayout(FlowLayout.CENTER));

			// Resolved from the classpath relative to GUIOverlay, then loaded through the overlay
			// content.
			URL iconURL = GUIOverlay.class.getResource("/icons/videoPlay.png");
			ImageIcon icon = loadIcon(iconURL);
			videoControlLabel = new JLabel(icon, JLabel.CENTER);
			videoControlLabel.setPreferredSize(new Dimension(100, 168));
			videoControlLabel.setOpaque(false);
			imageLabel.add(videoControlLabel);
			imageVideoPanel.add(imageLabel, BorderLayout.CENTER);
		}

		if (videoURL != null) {
			try {
				// Blocks until the player is realized; if any exception is caught, player stays
				// null and the video branch is skipped.
				player = Manager.createRealizedPlayer(videoURL);
			} catch (NoPlayerException e) {
				e.printStackTrace();
			} catch (CannotRealizeException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (player != null) {

				player.addControllerListener(new ControllerListener() {
					@Override
					public void controllerUpdate(ControllerEvent event) {
						// When playback ends, the thumbnail replaces the video component; the icon
						// keeps whatever it last showed.
						if (event instanceof EndOfMediaEvent) {
							player.stop();

							imageVideoPanel.removeAll();
							imageVideoPanel.add(imageLabel, BorderLayout.CENTER);
							imageVideoPanel.repaint();
						}
					}
				});

				// While the video is shown, clicks on it reach this listener, which ends playback.
				player.getVisualComponent().addMouseListener(new MouseListener() {

					@Override
					public void mouseClicked(MouseEvent event) {

						player.stop();
						imageVideoPanel.removeAll();

						URL iconURL = GUIOverlay.class.getResource("/icons/videoStop.png");
						ImageIcon icon = loadIcon(iconURL);

						if(displayPlayLogoTask != null) {
							displayPlayLogoTask.cancel();
						}
						
						// show the stop icon briefly, then switch back to the play icon
						displayPlayLogoTask = new TimerTask() {

							@Override
							public void run() {
								URL iconURL = GUIOverlay.class.getResource("/icons/videoPlay.png");
								final ImageIcon icon = loadIcon(iconURL);

								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										videoControlLabel.setIcon(icon);
									}
								});
							}
						};

						// Runs once after the delay on the timer's daemon thread; the task itself
						// hops to the event thread to change the icon.
						timer.schedule(displayPlayLogoTask, displayPlayLogo_Delay);

						// The stop icon appears now, and the scheduled task replaces it with the
						// play icon.
						videoControlLabel.setIcon(icon);
						imageLabel.add(videoControlLabel);
						imageVideoPanel.add(imageLabel, BorderLayout.CENTER);
						imageVideoPanel.repaint();

					}

					@Override
					public void mouseEntered(MouseEvent event) {
					}

					@Override
					public void mouseExited(MouseEvent event) {
					}

					@Override
					public void mousePressed(MouseEvent event) {
					}

					@Override
					public void mouseReleased(MouseEvent event) {
					}

				});

			}

		}

		imageVideoPanel.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent event) {
				if (player != null) {

					imageVideoPanel.removeAll();

					imageVideoPanel.add(player.getVisualComponent(), BorderLayout.CENTER);
					imageVideoPanel.setBorder(BorderFactory.createLineBorder(Color.black));
					imageVideoPanel.setPreferredSize(new Dimension(320, 180));

					// Rewinding to zero makes every click replay from the beginning rather than
					// resume.
					player.setMediaTime(new Time(0L));
					player.start();

				}

			}

			@Override
			public void mouseEntered(MouseEvent event) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

		});

		this.add(imageVideoPanel);

	}

	private void loadText(URL textURL) {

		// An empty string here means no text area is added at all.
		String text = "";

		// load text
		if (applicationPanel != null && applicationPanel.getOverlayContent() != null) {
			text = applicationPanel.getOverlayContent().loadText(textURL);
		}

		if (!"".equals(text)) {
			this.descriptionText = new JTextArea(text);
			this.descriptionText.setEditable(false);
			this.descriptionText.setWrapStyleWord(true);
			this.descriptionText.setLineWrap(true);
			this.descriptionText.setBorder(new EmptyBorder(2, 2, 2, 2));
			// Disabled as well as non-editable, so the text cannot take focus or selection.
			this.descriptionText.setEnabled(false);
			JScrollPane descriptionTextPane = new JScrollPane(descriptionText);
			descriptionTextPane.setBorder(BorderFactory.createLineBorder(Color.black));
			descriptionTextPane.setPreferredSize(new Dimension(320, 80));

			this.add(descriptionTextPane);

		}
	}

	private ImageIcon loadIcon(URL iconURL) {
		// Empty fallback returned when there is no application panel or overlay content.
		ImageIcon icon = new ImageIcon();
		if (applicationPanel != null && applicationPanel.getOverlayContent() != null) {
			icon = applicationPanel.getOverlayContent().loadIcon(iconURL);
		}

		return icon;

	}

	public int getID() {
		return this.id;
	}

	/**
	 * Expects a panel built with both an image and a video, since it uses player, imageLabel and
	 * videoControlLabel directly. Unlike a click, it shows the play icon straight away without the
	 * timer.
	 */
	public void stopVideo() {
		player.stop();

		imageVideoPanel.removeAll();

		URL iconURL = GUIOverlay.class.getResource("/icons/videoPlay.png");
		ImageIcon icon = loadIcon(iconURL);

		videoControlLabel.setIcon(icon);
		imageLabel.add(videoControlLabel);
		imageVideoPanel.add(imageLabel, BorderLayout.CENTER);
		imageVideoPanel.repaint();
	}
}
