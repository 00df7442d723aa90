package overlay;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import logic.ConnectionListener;
import logic.Messages;
import logic.RPSConnection;
import logic.RPSConnectionListener;
import logic.URConnection;

/**
 * Little always-on-top GUI overlay over the user program of the UR robot controller.
 * It contains a button to open the overlay content and listens for scripts and
 * configurations sent by the RPS.
 */
public class GUIOverlay extends JPanel implements ConnectionListener, RPSConnectionListener {

	private static final long serialVersionUID = 1L;

	// Constants for paths to files and directories on the controller.
	public static final String APPLICATION_NAME = "Nexorbit";
	/**
	 * Ends in "/.", so appending a sub-directory such as "/images/" still names a directory inside
	 * the overlay folder.
	 */
	public static final String RELATIVE_PATH_OVERLAY = "/root/Nexorbit_Overlay/.";
	public static final String RELATIVE_PATH_IMAGES = "/images/";
	public static final String RELATIVE_PATH_ICONS = "/icons/";
	public static final String RELATIVE_PATH_GUI_ELEMENTS = "/guiElements/";
	public static final String RELATIVE_PATH_VIDEOS = "/videos/";
	public static final String RELATIVE_PATH_DATA = "/data/";
	
	// Script received from RPS is saved here.
	private String scriptFromRPS = "";

	// Frame contains this whole GUIOverlay and needed to set its location on the screen.	
	private int locationX;
	private int locationY;
	private JFrame frame;
	
	// Button for opening the additional tab panel of the GUIOverlay (see overlayContent).
	private JButton loadOverlay;
	// Contains content of the Overlay (several tab panels and settings) and acts as the tab panel after it is loaded.
	private GUIOverlayContent overlayContent;

	// Connection and thread for communication with URCap server.
	private URConnection urConnection;
	private Thread connectionThread;
	// Connection and thread for receiving a script from the RPS.
	private RPSConnection rpsConnection;
	private Thread rpsThread;

	/**
	 * Constructor of GUIOverlay class. It creates a frame at the given x and y coordinate,
	 * adds the button to open the overlay content and creates a connection to listen for scripts sent by RPS.
	 * @param locationX Position of the overlay in x direction.
	 * @param locationY Position of the overlay in y direction.
	 */
	public GUIOverlay(int locationX, int locationY) {
		
		super(new FlowLayout());
		
		this.locationX = locationX;
		this.locationY = locationY;
		frame = new JFrame(APPLICATION_NAME);
		// Closing this frame exits the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		this.setPreferredSize(new Dimension(106, 32));
			
		/* Add button panel to the GUIOverlay to be able to hide/show the overlay (content). */
		loadOverlay = new JButton();
		switchOverlayButtonDesign(false);
		loadOverlay.setFocusPainted(false);		// Button does not have a dashed border on focus.
		loadOverlay.setBorderPainted(false);
		loadOverlay.setContentAreaFilled(false);
		loadOverlay.setMargin(new Insets(0, 0, 0, 0));	// Button does not have margins anymore, now.
		loadOverlay.setToolTipText("Open the " + APPLICATION_NAME + " RPS overlay");
		
		loadOverlay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Overlay content is created or disposed corresponding to visibility of the overlay.
				if(overlayContent == null) {
					showContent();
				} else if (overlayContent.isShowing()) {
					hideContent(true);
				}
			}	
		});
	
		this.add(loadOverlay);
		
		// Negative insets of 5 cancel the default 5-pixel FlowLayout gaps, so the button fills the
		// 106x32 panel.
		this.setBorder(BorderFactory.createEmptyBorder(-5,-5,-5,-5));
		this.setBackground(GUIDesign.ARTIMINDS_GREY_LIGHT);
		
		// Add this GUIOverlay to the overlays frame and display it.
		frame.setContentPane(this);
		// Must be called before pack and setVisible make the frame displayable; afterwards Swing
		// throws IllegalComponentStateException.
		frame.setUndecorated(true);
		frame.setAlwaysOnTop(true);
		frame.pack();
		frame.setLocation(this.locationX, this.locationY);
		frame.setVisible(true);

		/* Creates RPS connection on the robot controller to receive new scripts. */
		if(rpsConnection == null) {
			rpsConnection = new RPSConnection();
			rpsConnection.addListener(this);
			rpsThread = new Thread(rpsConnection);
			rpsThread.start();
		}
	}

	/**
	 * Loads the icon from the given URL.
	 * @param iconURL URL of the file containing the icon.
	 * @return An ImageIcon containing the icon image, or an empty ImageIcon if the URL is null.
	 */
	private ImageIcon loadIcon(URL iconURL) {
		
		// Returning an empty icon instead of null lets callers set it on buttons without a null
		// check.
		ImageIcon icon = new ImageIcon();
		
		if(iconURL != null) {
			icon = new ImageIcon(iconURL);
		} else {
			System.err.println("Couldn't find icon " + iconURL);
		}
		
		return icon;
	}

	/**
	 * Switches the logo of the overlay button depending on whether the overlay content is open.
	 * @param overlayOpen If true the overlayContent is visible and the logo will be colored grey.
	 * 					  If false the overlayContent is not visible and the logo will be colored red.
	 */
	private void switchOverlayButtonDesign(boolean overlayOpen) {
		ImageIcon logoIcon;
		
		// Change the design of the button to visualize the visibility of overlayContent.
		if(overlayOpen) {
			logoIcon = loadIcon(GUIOverlay.class.getResource(RELATIVE_PATH_ICONS + "logo_grey.png"));
			loadOverlay.setIcon(logoIcon);
		} else {
			logoIcon = loadIcon(GUIOverlay.class.getResource(RELATIVE_PATH_ICONS + "logo_red.png"));
			loadOverlay.setIcon(logoIcon);
		}
	}
	/**
	 * Creates a GUIOverlayContent on the controllers frame and establishes a new connection
	 * to the URCap receiver if none is currently open.
	 */
	private void showContent() {
		switchOverlayButtonDesign(true);
		
		// Creates URConnection to the URCap on the robot.
		if(urConnection == null) {
			startNewURConnection();
		}
		
		// New content is built on every opening. Stored settings are applied after construction
		// and replace its defaults.
		overlayContent = new GUIOverlayContent(this, locationX, locationY);
		// Load the stored settings and update these fields in the GUI.
		overlayContent.setSettings(GUISettings.getInstance().loadSettings());
	}

	/**
	 * Removes the GUIOverlayContent from the frame and closes all connection it is using.
	 * @param saveSettings Boolean to decide if you want to save the settings in a file.
	 */
	public void hideContent(boolean saveSettings) {
		switchOverlayButtonDesign(false);
		
		/* Disconnect URConnection to URCap of the controller. */
		if(urConnection != null) {
			urConnection.closeConnection();
			// Cleared so that the next showContent opens a new connection.
			urConnection = null;
		}
		
		/* Disconnect URController for Free Drive Mode mechanic. */
		if(overlayContent != null && overlayContent.getURController() != null) {
			overlayContent.getURController().closeConnection();
		}

		/* Disconnect URControllerRTStream for streaming real-time data. */
		if(overlayContent != null && overlayContent.getURControllerRTStream() != null) {
			overlayContent.getURControllerRTStream().closeConnection();
		}
		
		// Remove GUIOverlayContent from the GUIOverlay JPanel to make it invisible again.
		if(overlayContent != null) {
			
			// Merge rule: values from the content win, and stored keys it lacks are kept. Example:
			// stored {a=1, b=2} and content {a=3} save {a=3, b=2}.
			if(saveSettings) {
				Properties loadedSettings = GUISettings.getInstance().loadSettings();
				Map<String, String> settingsToStore = overlayContent.getSettings();
				
				Enumeration<?> e = loadedSettings.propertyNames();
				
				// Keep stored settings that the overlay content does not provide.
				while(e.hasMoreElements()) {
					String key = (String) e.nextElement();
					String value = loadedSettings.getProperty(key);
					
					if(!settingsToStore.containsKey(key)) {
						settingsToStore.put(key, value);
					}
				}				
				
				GUISettings.getInstance().saveSettings(settingsToStore);
			}
			
			// Disposed only after saving, since the settings are read from this content.
			overlayContent.dispose();
			overlayContent = null;
		}
	}

	/**
	 * Starts a new connection (thread) to the URCap receiver on the controller.
	 */
	public void startNewURConnection() {
		
		// The previous connection is closed, but its thread is not joined before the new one
		// starts.
		if(urConnection != null) {
			urConnection.closeConnection();
		}
		
		urConnection = new URConnection();
		urConnection.addListener(this);
		connectionThread = new Thread(urConnection);
		connectionThread.start();
	}
	
	/**
	 * This method is the implementation of the ConnectionListener interface. It is called
	 * when the URConnection received data.
	 * @param message Byte Array that was received. Only messages of two bytes are processed.
	 */
	@Override
	public void receivedByteMessage(byte[] message) {

		// Messages are exactly two bytes: a type followed by a value. Everything else is ignored,
		// and so is every message while no content exists.
		if(message == null || message.length != 2) {
			return;
		}

		/* Process buffer according to first byte. */
		if(overlayContent != null && message[0] == Messages.ZEROIZE_MESSAGE) {

			/* Buffer contains answer for free drive mode. */
			if(message[1] == Messages.ZEROIZE_START) {
				overlayContent.getFreeDrivePanel().zeroizeResponseReceived(false);
			} else if(message[1] == Messages.ZEROIZE_END) {
				overlayContent.getFreeDrivePanel().zeroizeResponseReceived(true);
			}
		} else if(overlayContent != null && message[0] == Messages.CONNECTION_STATUS_MESSAGE) {

			/* Buffer reports an operation error or a failed FTS connection. */
			if(message[1] == Messages.CONNECTION_GENERAL_ERROR) {
				startNewURConnection();
				overlayContent.getFreeDrivePanel().closeLoadingDialog();
				overlayContent.createMessageDialog("Warning", "An error occured during operation. Please check\n<html>the <i>Log</i> tab in the <i>Program Robot</i> window.</html>");
				overlayContent.getFreeDrivePanel().noFTSMessageReceived();
			} else if (message[1] == Messages.CONNECTION_NO_FTS) {
				startNewURConnection();
				overlayContent.getFreeDrivePanel().closeLoadingDialog();
				overlayContent.createMessageDialog("Warning", "Could not connect to the FTS. Please check\n<html>the settings in the <i>Nexorbit Essentials</i> window in the <i>Installation</i> tab.</html>");
				overlayContent.getFreeDrivePanel().noFTSMessageReceived();
			}
		}	
	}
	
	/**
	 * Called after a new script has been received. Closes the active connections to the RPS and
	 * URCap receiver. Afterwards, a new RPS connection is initiated.
	 * @param message String message containing the received script.
	 */
	@Override
	public void RPSReceivedData(String message) {
		// The current RPS connection is closed and a new one is started below, so listening
		// resumes after each script.
		if(rpsConnection != null) {
			rpsConnection.closeConnection();
		}

		scriptFromRPS = message;
		// Saves settings and closes the robot connections, as with a manual close.
		hideContent(true);
		
		rpsConnection = new RPSConnection();
		rpsConnection.addListener(this);
		rpsThread = new Thread(rpsConnection);
		rpsThread.start();
	}

	@Override
	public void newConfigSettingsReceived(String configFile) {
		if(rpsConnection != null) {
			rpsConnection.closeConnection();
		}
		
		// If content exists but is not showing, the settings file is not replaced.
		if(overlayContent == null) {
			GUISettings.getInstance().replaceSettingsFile(configFile);
			showContent();
		} else if(overlayContent.isShowing()) {
			// Settings are not saved here, because the file is replaced right after.
			hideContent(false);
			GUISettings.getInstance().replaceSettingsFile(configFile);
			showContent();
		}
		
		if(overlayContent.getFreeDrivePanel() != null) {
			overlayContent.getFreeDrivePanel().createAndSendInitialScript(); // Sends the initial script with the new settings.
		}
	
		rpsConnection = new RPSConnection();
		rpsConnection.addListener(this);
		rpsThread = new Thread(rpsConnection);
		rpsThread.start();
	}
	
	/**
	 * Returns the JFrame object of this GUIOverlay.
	 * @return The JFrame of this GUIOverlay.
	 */
	public JFrame getFrame() {
		return frame;
	}
	
	/**
	 * Returns the currently open URConnection of this GUIOverlay to the controller.
	 * @return the currently open connection to the URCap receiver on the controller.
	 */
	public URConnection getConnection() {
		return urConnection;
	}
	
	/**
	 * Returns the script that is currently received by the RPS.
	 * @return The Application Script received from RPS.
	 */
	public String getScriptFromRPS() {
		return scriptFromRPS;
	}
	
	/**
	 * All Application Script data received from the RPS is reset to an empty string.
	 */
	public void resetScriptFromRPS() {
		// Same value as initially set: no script held.
		scriptFromRPS = "";
	}
}
