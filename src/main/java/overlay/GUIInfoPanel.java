package overlay;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Informative panel containing application specific information and options to reset the overlay and
 * to remove it from the robot controller.
 */
public class GUIInfoPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/* Content of the Info Panel. */
	private final static String COPYRIGHT_TEXT = "Copyright (c) Nexorbit 2013 - 2017.\nAll rights reserved.\n\n" +
			"Visit www.nexorbit.example.\n\nNexorbit is a registered trademark.";

	/* Reference to GUIOverlayContent to access overlay members from extern classes. */
	private GUIOverlayContent guiOverlayContent;	

	/* Scroll pane and text area showing the text with copyright information. */
	private JScrollPane copyrightTextPane;
	private JTextArea copyrightTextArea;
	/* Buttons for resetting the overlay and uninstalling it from the controller. */
	private JButton resetButton;
	private JButton uninstallButton;
	
	/**
	 * Constructor of the GUIInfoPanel class creating the tab panel.
	 * @param guiOverlayContent Reference to the GUIOverlayContent object needed to access
	 * 							the overlays components from another class.
	 */
	public GUIInfoPanel(GUIOverlayContent guiOverlayContent) {
		this.guiOverlayContent = guiOverlayContent;
		createInfoTab();
	}
	
	/**
	 * Creates a panel with buttons for reseting the overlay and uninstalling the RPS overlay from the robot controller.
	 */
	private void createInfoTab() {
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setPreferredSize(new Dimension(367, 169));
		// Spacer of 1 pixel to the left of the button column.
		this.add(Box.createRigidArea(new Dimension(1,5)));
		
		// Add a new JPanel for the buttons.
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
		// 53 wide leaves 2 pixels beside the 51-pixel buttons. 160 high holds 51 + 2 + 51 + 51 =
		// 155 of buttons and spacers.
		buttonsPanel.setMaximumSize(new Dimension(53, 160));
	
		// Add the "Reset"-Button. It hides the overlay content and clears the script received from the RPS.
		resetButton = guiOverlayContent.createIconButton("Resets the connection to the UR robot", "Info-Reset.png", "Info-Reset_Hoover.png");
		resetButton.setPreferredSize(new Dimension(51,51));
	
		resetButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Settings are saved while hiding, before the received script is cleared.
				guiOverlayContent.getOverlay().hideContent(true);
				guiOverlayContent.getOverlay().resetScriptFromRPS();
	
			}
		});
		buttonsPanel.add(resetButton);
		buttonsPanel.add(Box.createRigidArea(new Dimension(2,2)));
	
		// Add a new "Uninstall"-Button to the buttons panel.
		uninstallButton = guiOverlayContent.createIconButton("Uninstall the Nexorbit RPS overlay", "Info-Uninstall.png", "Info-Uninstall_Hoover.png");
		uninstallButton.setPreferredSize(new Dimension(51,51));
		
		uninstallButton.addActionListener(new ActionListener() {
	
			@Override
			public void actionPerformed(ActionEvent e) {
				uninstallOverlay();
			}
		});
		buttonsPanel.add(uninstallButton);
		buttonsPanel.add(Box.createRigidArea(new Dimension(2,51)));
		
		this.add(buttonsPanel);
		
		// Sized for 7 rows of 25 columns.
		copyrightTextArea = new JTextArea(7, 25);
		copyrightTextArea.setText(COPYRIGHT_TEXT);
		copyrightTextArea.setFont(copyrightTextArea.getFont().deriveFont(11.0f));
		copyrightTextArea.setEditable(false);
		copyrightTextArea.setOpaque(false);
		
		copyrightTextPane = new JScrollPane(copyrightTextArea);
		
		// Add both panels to the main frame.
		this.add(copyrightTextPane);
		
	}
	
	/**
	 * Uninstalls the overlay from the robot controller by running the uninstall script. A YES_NO_OPTION dialog
	 * is opened (with NO as default button) to confirm the uninstall option.
	 */
	private void uninstallOverlay() {
		ImageIcon icon = guiOverlayContent.loadIcon(GUIOverlay.class.getResource("/guiElements/Option_Question.png"));
		
		// Labels come from the look and feel. options[1], "No", is passed as the initially
		// selected default.
		Object[] options = { UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText") };
		
		int selection = JOptionPane.showOptionDialog(this, "Are you sure you want to uninstall Nexorbit RPS overlay?",
				"Confirm Uninstall", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon, options, options[1]);
		
		// "Yes" is at index 0, which equals YES_OPTION. Closing the dialog returns CLOSED_OPTION (-1)
		// and is treated like "No".
		if(selection == JOptionPane.YES_OPTION) {
			try {
				final String SCRIPT = GUIOverlay.RELATIVE_PATH_OVERLAY  + "/uninstall.sh";
				ProcessBuilder processBuilder = new ProcessBuilder(SCRIPT);
				// Its errors come with its output, so the script never blocks on an unread stream.
				processBuilder.redirectErrorStream(true);
				Process p = processBuilder.start();
				
				InputStreamReader inputStream = new InputStreamReader(p.getInputStream());
				BufferedReader buffer = new BufferedReader(inputStream);
				
				String line;
				
				// Reading until end of stream waits for the script to close its output. Only then
				// are the connections closed and the frame disposed.
				while ((line = buffer.readLine()) != null) {
					System.out.println(line);
				}
				buffer.close();
				
				// Connections are closed before the frame is disposed.
				guiOverlayContent.getOverlay().getConnection().closeConnection();
				guiOverlayContent.getURController().closeConnection();
				guiOverlayContent.getOverlay().getFrame().dispose();
				
			} catch (IOException e) {
				// Any IOException from starting the script or reading its output ends up here. In
				// that case the connections and the frame stay open.
				System.err.println("Couldn't find uninstall script at " + GUIOverlay.RELATIVE_PATH_OVERLAY + "/uninstall.sh");
			}
		}
	}

}
