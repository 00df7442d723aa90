package overlay;

import cryptography.Decryption;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import logic.URConnection;

public class GUIFreeDrivePanel extends JPanel {

	/**
	 * List of all supported force torque sensors.
	 */
	public enum FTS {
		/**
		 * The display names are also the keys compared in createAndSendInitialScript, so renaming
		 * one changes which script is loaded.
		 */
		ATI_6DFTS ("ATI 6D Force Torque Sensors"),
		ATI_AXIA80 ("ATI Axia80"),
		OPTOFORCE_HEX70 ("Optoforce HEX-70-XE/HEX-E"),	
		ROBOTIQ_FT300 ("Robotiq FT150/FT300"),
		WEISS_KMS40 ("Weiss Robotics KMS40"),
		// TODO: add new FTS here!
		;
		
		private String ftsName;
		
		FTS (String ftsName) {
			this.ftsName = ftsName;
		}
		
		public String getFTSName () {
			return ftsName;
		}
	}
	
	/**
	 * Used encryption or decryption algorithm for the UR default / FTS script generation?
	 */
	private final boolean USE_ENCRYPTION = true;
	
	/**
	 * Minimum and maximum choosable speed in percent.
	 */
	private final double MIN_SPEED = 0.0;
	private final double MAX_SPEED = 200.0;

	private static final long serialVersionUID = 1L;
	
	/**
	 * The overlay content class.
	 */
	private GUIOverlayContent guiOverlayContent;
	
	/**
	 * The clearance-button is used to start the freedrive mode - the operator
	 * keep it pressed to move the robot with the robot arm.
	 */
	private JButton clearanceButton;
	
	
	private GUICustomButton zeroizeButton;
	
	
	
	private JCheckBox movementSpeed;
	
	/**
	 * Stored as fractions (0.2 = 20 %). The setters below convert from percent.
	 */
	private double slowSpeed_Position = 0.2;
	private double slowSpeed_Orientation = 0.1;
	private double fastSpeed_Position = 0.3;
	private double fastSpeed_Orientation = 0.5;
	
	/**
	 * The check boxes for activation g_enable_x,y,z,rx,ry and rz.
	 * 0 = x, 1 = y, 2 = z, 3 = rx, 4 = ry and 5 = rz.
	 */
	private JCheckBox axisCheckBoxes [] = new JCheckBox [6];
	
	/**
	 * Checkbox for activating restricted motion. Not included in the axis array.
	 */
	private JCheckBox restrictMotion;
	
	/**
	 * Dialog that is shown if a connection (from the overlay controller) is established
	 */
	private JDialog loadingDialog;

	/**
	 * Order: X, Y, Z, then RX, RY, RZ. RX, RY and RZ are roll, pitch and yaw in degrees, converted
	 * by rpyToRV before use.
	 */
	private double [] mountingSensor = new double [] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
	
	private String selectedFTS = "No FTS/Built-in UR";
	
	/**
	 * Used only for the FTS IP and port tokens in the script.
	 */
	private String ipAddress = "172.30.1.205";
	private int port = 100;

	/**
	 * Inserted unquoted into [IP_SOCKET_PUB] for every script.
	 */
	private String ipAddress_StatePublisher = "172.30.1.11";
	
	private boolean initialHandshakeCompleted = false;

	
	private String scriptToSend = "";
	
	/**
	 * Constructor. Creates the GUI for leading through a freedrive mode.
	 * @param guiOverlayContent The content of the overlay.
	 */
	public GUIFreeDrivePanel (GUIOverlayContent guiOverlayContent) {
		this.guiOverlayContent = guiOverlayContent;
		
		// Create the GUI "free drive".
		createFreeDriveTab ();
		
	}
	
	
	/**
	 * Creates the GUI for free drive mode. Consists out of a big button (left)
	 * for starting the free drive mode. Includes additional extra settings/options 
	 * (to the right) for all modes - such as speed settings.
	 */
	private void createFreeDriveTab () {
		this.setLayout(new BoxLayout (this, BoxLayout.X_AXIS));
		this.setPreferredSize(new Dimension (369, 110));
		
		JPanel clearancePanel = new JPanel ();
		clearancePanel.setLayout(new BorderLayout ());
		clearancePanel.setPreferredSize(new Dimension (160, 110));
		
		// Create the big button for starting clearance.
		clearanceButton = guiOverlayContent.createIconButton ("Keep pressed to move the robot", "FreeDrive-ClearanceStart.png", "FreeDrive-ClearanceStart_Hoover.png");
		// The change listener fires on every model change (armed, pressed, rollover), so the
		// current pressed state is forwarded repeatedly while a connection exists. The action
		// listener below fires only on release.
		clearanceButton.addChangeListener(new ChangeListener () {

			@Override
			public void stateChanged(ChangeEvent e) {
				ButtonModel clearanceModel = clearanceButton.getModel();
				
				if (guiOverlayContent.getOverlay().getConnection() != null) {
					guiOverlayContent.getOverlay().getConnection().clearancePressed (clearanceModel.isPressed ());
				}

			}
			
		});
		
		// Only the first click before the handshake builds and sends the script. After that,
		// createAndSendInitialScript returns at its guard.
		clearanceButton.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent arg0) {				
				// Create and send the initial script file.
				createAndSendInitialScript ();			
				
			}
		});
		
		clearancePanel.add(clearanceButton, BorderLayout.CENTER);
		
		this.add(clearancePanel);
				
		zeroizeButton = guiOverlayContent.createCustomButton("Zeroize", "Set Bias", new Dimension (220, 45), "", new Color (216, 229, 241), Color.black, new Color (168, 201, 232), Color.black, 20, 20);

				zeroizeButton.addActionListener(new ActionListener () {
					@Override
					public void actionPerformed(ActionEvent e) {				
						// Zeroize is sent only when a connection exists. The button is also
						// disabled until the handshake completes.
						if (guiOverlayContent.getOverlay().getConnection() != null) {
							guiOverlayContent.getOverlay().getConnection().zeroizePressed (true);
						} 

		}});
		
		// Axis motion panel.
		JPanel axisPanel = new JPanel ();
		// 2 rows, 4 cols, 1 pixel horizontal gap and 1 pixel vertical gap.
		axisPanel.setLayout(new GridLayout (2, 4, 1, 1));
			
		// Setup the check boxes of all 6 axis.
		// 0 = x, 1 = y, 2 = z, 3 = rx, 4 = ry and 5 = rz.
		axisCheckBoxes [0] = guiOverlayContent.createIconCheckBox("X", false, "Move along the x-axis", true,  "FreeDrive-X.png","FreeDrive-X_Hoover.png","FreeDrive-X_Selected.png", "FreeDrive-X_SelectedHoover.png");
		axisCheckBoxes [1] = guiOverlayContent.createIconCheckBox("Y", false, "Move along the y-axis", true,  "FreeDrive-Y.png","FreeDrive-Y_Hoover.png","FreeDrive-Y_Selected.png", "FreeDrive-Y_SelectedHoover.png");
		axisCheckBoxes [2] = guiOverlayContent.createIconCheckBox("Z", false, "Move along the z-axis", true,  "FreeDrive-Z.png","FreeDrive-Z_Hoover.png","FreeDrive-Z_Selected.png", "FreeDrive-Z_SelectedHoover.png");
		axisCheckBoxes [3] = guiOverlayContent.createIconCheckBox("RX", false, "Rotate around the x-axis", true,  "FreeDrive-RX.png","FreeDrive-RX_Hoover.png","FreeDrive-RX_Selected.png", "FreeDrive-RX_SelectedHoover.png");
		axisCheckBoxes [4] = guiOverlayContent.createIconCheckBox("RY", false, "Rotate around the y-axis", true,  "FreeDrive-RY.png","FreeDrive-RY_Hoover.png","FreeDrive-RY_Selected.png", "FreeDrive-RY_SelectedHoover.png");
		axisCheckBoxes [5] = guiOverlayContent.createIconCheckBox("RZ", false, "Rotate around the z-axis", true,  "FreeDrive-RZ.png","FreeDrive-RZ_Hoover.png","FreeDrive-RZ_Selected.png", "FreeDrive-RZ_SelectedHoover.png");
		restrictMotion = guiOverlayContent.createIconCheckBox("Restrict Motion", false, "Restrict Motion while the Clearance button is pressed", false,  "FreeDrive-RestrictMotion.png","FreeDrive-RestrictMotion_Hoover.png","FreeDrive-RestrictMotion_Selected.png", "FreeDrive-RestrictMotion_SelectedHoover.png");
		restrictMotion.addItemListener(new ItemListener () {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// If connected & the connection is also established, tell the robot controller
				if (guiOverlayContent.getOverlay().getConnection() != null && initialHandshakeCompleted) {
					guiOverlayContent.getOverlay().getConnection().restrictedMotionChanged(restrictMotion.isSelected());
				}
			}
			            
        });
		// Setup the slow/fast option check box.
		movementSpeed = guiOverlayContent.createIconCheckBox("Movement Speed", false, "Set the movement speed of the robot: slow/fast", true, "FreeDrive-SlowSpeed.png","FreeDrive-SlowSpeed_Hoover.png", "FreeDrive-FastSpeed.png","FreeDrive-FastSpeed_Hoover.png");
		movementSpeed.addItemListener(new ItemListener () {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Movement speed changed.
				movementSpeedChanged ();
			}
			            
        });
		
		// and add the buttons to the panel for axis motion selection.
		for (int i = 0; i < 3; i++) {
			axisPanel.add (axisCheckBoxes [i]);
		}
		axisPanel.add(restrictMotion);
		// Add the rotation buttons (rx, ry and rz), then movementSpeed.
		for (int i = 3; i < axisCheckBoxes.length; i++) {
			axisPanel.add (axisCheckBoxes [i]);
		}
		axisPanel.add (movementSpeed);
		
		this.add(axisPanel);
		
		// The zeroize button follows the axis panel; the tab grows by its width.
		this.add(zeroizeButton);
		this.setPreferredSize(new Dimension (369 + zeroizeButton.getPreferredSize().width, 110));
		
		// Disable the clearance elements since no connection was established.
		if (initialHandshakeCompleted == false) {
			URL iconURL = GUIOverlay.class.getResource("/icons/FreeDrive-ClearanceStart.png");
			clearanceButton.setIcon (guiOverlayContent.loadIcon(iconURL));
			iconURL = GUIOverlay.class.getResource("/icons/FreeDrive-ClearanceStart_Hoover.png");
			clearanceButton.setPressedIcon(guiOverlayContent.loadIcon(iconURL));
			setClearanceElementsEnabled (false);
		}
		
	}
	
	
	/**
	 * Invoked if the user did something with the movement speed (free drive) combo box.
	 * Overwrites the last set (e.g., slow speed via RPS) slow/fast speed parameter.
	 */
	private void movementSpeedChanged () {
		
		// If connected & the connection is also established, tell the robot controller
		if (guiOverlayContent.getOverlay().getConnection() != null && initialHandshakeCompleted) {
			// Unchecked means slow, so movementChanged gets true, matching the slow branch in
			// createAndSendInitialScript.
			if (movementSpeed.isSelected() == false) {
				guiOverlayContent.getOverlay().getConnection().movementChanged (true);
			} else {
				guiOverlayContent.getOverlay().getConnection().movementChanged (false);
			}
		}
		

	}
	
	/**
	 * Creates and sends the initial script for moving the robot in an free drive mode.
	 * To this end, various settings, such as velocity, etc. are created and sent to the 
	 * robot controller.
	 * This also starts the overlay controller + new rt control thread.
	 */
	public void createAndSendInitialScript () {	
		// Create and send the initial script - if this was not already done from the guiFreeDrivePanel tab
		if (initialHandshakeCompleted == false) {
			// File has been loaded from file system.
			boolean scriptFileLoaded = false;
			
			// First, check, if a script has been received from the capability message.
			String scriptFromRPS = guiOverlayContent.getOverlay().getScriptFromRPS();

			// Settings are reloaded on every attempt, before the script is built.
			guiOverlayContent.setSettings(GUISettings.getInstance().loadSettings());
			
			// If value of scriptFromRPS is "", then no script was included in the capability advertisement, else
			// the script was received from the RPS.
			if (scriptFromRPS != null && scriptFromRPS.equals ("")) {
				
				// Replace the variables with the actual parameters.
				byte [] encryptedFile_ByteData = null;

				InputStream stream = null;
				
				// Check to which FTS we're going to connect.
				if (selectedFTS.equals (FTS.ATI_6DFTS.getFTSName())) {
					System.out.println ("Loading script: ATI 6D Force Torque Sensors encrypted");
					stream = URConnection.class.getResourceAsStream("overlay_connection_cmds_ati_6dnet.enc");
				}
				else if (selectedFTS.equals (FTS.ATI_AXIA80.getFTSName())) {
					System.out.println ("Loading script: ATI Axia80 encrypted");
					stream = URConnection.class.getResourceAsStream("overlay_connection_cmds_ati_axia80.enc");
				}
				else if (selectedFTS.equals (FTS.OPTOFORCE_HEX70.getFTSName())) {
					System.out.println ("Loading script: Optoforce HEX-70-XE/HEX-E encrypted.");
					stream = URConnection.class.getResourceAsStream("overlay_connection_cmds_optoforce_hex70xe.enc");
				}
				else if (selectedFTS.equals (FTS.ROBOTIQ_FT300.getFTSName())) {
					System.out.println ("Loading script: Robotiq FT150/FT300 encrypted");
					stream = URConnection.class.getResourceAsStream("overlay_connection_cmds_robotiq_ft150.enc");
				}
				else if (selectedFTS.equals (FTS.WEISS_KMS40.getFTSName())) {
					System.out.println ("Loading script: Weiss Robotics KMS40 encrypted");
					stream = URConnection.class.getResourceAsStream("overlay_connection_cmds_weiss_kms40.enc");
				}
				
				// TODO: Add new FTS here
				
				// No FTS/from this tab connected to RPS. ~ Start UR default setup.
				else {
					System.out.println ("Loading script: UR default encrypted");
					stream = URConnection.class.getResourceAsStream("overlay_connection_cmds.enc");
				}
				
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();

				// Got the stream???
				if (stream != null) {
					try {
						// Reads in 16 KB chunks until read() returns -1. An IOException leaves
						// encryptedFile_ByteData null, so no decryption happens.
						byte [] bufferArray = new byte[16384];
						int bytesRead;
						while((bytesRead = stream.read(bufferArray, 0, bufferArray.length)) != -1) {
							buffer.write(bufferArray, 0, bytesRead);
						}

						buffer.flush();
						encryptedFile_ByteData = buffer.toByteArray();

					} catch (IOException e) {
						System.err.println ("Can't read (encrypted) UR script file from file system");
						e.printStackTrace();
					}
				}	
				
				// If the encrypted byte array contains some data, decrypt it.
				if (encryptedFile_ByteData != null) {
					// Create a new decryption.
					
					Decryption decryption = new Decryption();
					scriptToSend = (decryption.decryptString(encryptedFile_ByteData, "DECRYPTION_KEY_PLACEHOLDER"));						
				}
				
				// An empty decryption result leaves scriptFileLoaded false, and then nothing is
				// sent below.
				if (scriptToSend.equals ("") == false) {
					scriptFileLoaded = true;
				}
				
			} else { // Script form RPS was loaded.	
				// The RPS script is used as is and still goes through the same token replacement
				// below.
				scriptToSend = scriptFromRPS;
				scriptFileLoaded = true;
			}

			// String.replace matches literally (no regex) and replaces every occurrence, so the
			// brackets need no escaping. A token missing from the script is simply skipped.
			scriptToSend = scriptToSend.replace("[G_ENABLE_X]", guiOverlayContent.getCheckBoxValueAsString(axisCheckBoxes[0]));
			scriptToSend = scriptToSend.replace("[G_ENABLE_Y]", guiOverlayContent.getCheckBoxValueAsString(axisCheckBoxes[1]));
			scriptToSend = scriptToSend.replace("[G_ENABLE_Z]", guiOverlayContent.getCheckBoxValueAsString(axisCheckBoxes[2]));
			scriptToSend = scriptToSend.replace("[G_ENABLE_RX]",guiOverlayContent.getCheckBoxValueAsString(axisCheckBoxes[3]));
			scriptToSend = scriptToSend.replace("[G_ENABLE_RY]",guiOverlayContent.getCheckBoxValueAsString(axisCheckBoxes[4]));
			scriptToSend = scriptToSend.replace("[G_ENABLE_RZ]",guiOverlayContent.getCheckBoxValueAsString(axisCheckBoxes[5]));
			scriptToSend = scriptToSend.replace("[G_RESTRICT_MOTION]",guiOverlayContent.getCheckBoxValueAsString(restrictMotion));
			scriptToSend = scriptToSend.replace("[IP_SOCKET_PUB]", ipAddress_StatePublisher);
			
			// Check for FTS and then replace ip address of FTS.
			if (selectedFTS.equals (FTS.ATI_6DFTS.getFTSName())
					|| selectedFTS.equals (FTS.ATI_AXIA80.getFTSName())
					|| selectedFTS.equals (FTS.OPTOFORCE_HEX70.getFTSName())
					|| selectedFTS.equals (FTS.WEISS_KMS40.getFTSName())) { // TODO: add new check for new FTS here
				
				// The IP is wrapped in double quotes so it becomes a string literal in the script.
				// The port is inserted bare, as a number.
				scriptToSend = scriptToSend.replace("[G_IP_FTS]", "\"" + ipAddress + "\"");
				scriptToSend = scriptToSend.replace("[G_PORT_FTS]", String.valueOf(port));
			}

			// If the movement speed check box is not selected, send slow speed commands.
			if (movementSpeed.isSelected() == false) {
				scriptToSend = scriptToSend.replace("[G_MOVMENT_SPEED_SLOW]", "0");
				scriptToSend = scriptToSend.replace("[G_SPEED_SCALE_POSITION]",  Double.toString(slowSpeed_Position));
				scriptToSend = scriptToSend.replace("[G_SPEED_SCALE_ORIENTATION]", Double.toString(slowSpeed_Orientation));
			} else {
				scriptToSend = scriptToSend.replace("[G_MOVMENT_SPEED_SLOW]", "1");
				scriptToSend = scriptToSend.replace("[G_SPEED_SCALE_POSITION]", Double.toString(fastSpeed_Position));
				scriptToSend = scriptToSend.replace("[G_SPEED_SCALE_ORIENTATION]", Double.toString(fastSpeed_Orientation));
			}

			// Set slow and fast movement values (they are used internally in the script).
			scriptToSend = scriptToSend.replace("[G_SPEED_SCALE_POSITION_SLOW]", Double.toString(slowSpeed_Position));
			scriptToSend = scriptToSend.replace("[G_SPEED_SCALE_ORIENTATION_SLOW]", Double.toString(slowSpeed_Orientation));
			scriptToSend = scriptToSend.replace("[G_SPEED_SCALE_POSITION_FAST]", Double.toString(fastSpeed_Position));
			scriptToSend = scriptToSend.replace("[G_SPEED_SCALE_ORIENTATION_FAST]", Double.toString(fastSpeed_Orientation));
			
			// Check for FTS and then mounting position FTS.
			if (selectedFTS.equals (FTS.ATI_6DFTS.getFTSName())
					|| selectedFTS.equals (FTS.ATI_AXIA80.getFTSName())
					|| selectedFTS.equals (FTS.OPTOFORCE_HEX70.getFTSName())
					|| selectedFTS.equals (FTS.ROBOTIQ_FT300.getFTSName())
					|| selectedFTS.equals (FTS.WEISS_KMS40.getFTSName())) { // TODO: add new check for FTS here
				
				// Roll Pitch Yaw -> Rotation Vector values.
				double RV [] = rpyToRV (mountingSensor[3], mountingSensor[4], mountingSensor[5]);
				scriptToSend = scriptToSend.replace("[G_MOUNTING_X]", String.valueOf (mountingSensor[0]));
				scriptToSend = scriptToSend.replace("[G_MOUNTING_Y]", String.valueOf (mountingSensor[1]));
				scriptToSend = scriptToSend.replace("[G_MOUNTING_Z]", String.valueOf (mountingSensor[2]));
				scriptToSend = scriptToSend.replace("[G_MOUNTING_RX]", String.valueOf (RV[0]));
				scriptToSend = scriptToSend.replace("[G_MOUNTING_RY]", String.valueOf (RV[1]));
				scriptToSend = scriptToSend.replace("[G_MOUNTING_RZ]", String.valueOf (RV[2]));
			}
			
			// TODO: Add mounting position for new FTS here
			
			// First, check, if path recording is running.
			if (guiOverlayContent.getPathPanel().isRecording() == false) {
				// Start new control server thread.
				guiOverlayContent.startNewControllerThread();
			}

			// The script is sent only when the connection is up and a script was loaded. Otherwise
			// the handshake stays incomplete and the next click retries.
			if (guiOverlayContent.getURController().connectionEstablished() && scriptFileLoaded) {
				// Send initial script file.
				guiOverlayContent.getURController().sendScript(scriptToSend, true);

				// Disable the clearance button since the robot needs some time to act.
				clearanceButton.setEnabled (false);

				// Create the loading dialog.
				loadingDialog = guiOverlayContent.createLoadingDialog("Connecting to robot","Please wait...");

				// Start the control server thread for real time motion and communication with robot controller.
				guiOverlayContent.startNewRTControllerThread();

				// If the dialog was created successfully, show it.
				if (loadingDialog != null) {
					loadingDialog.setVisible(true);
				}
			}
		}
	}
	

	 /**
	  * Roll, Pitch, Yaw (in degrees) -> Rotation Vector values.
	  * 
	  * @param roll "roll" (x)
	  * @param pitch "pitch" (y) 
	  * @param yaw "yaw" (z)
	  * @return The rotation vector {rx, ry, rz}.
	  */
	 private double [] rpyToRV (double roll, double pitch, double yaw) {
		 double alpha = Math.toRadians(yaw);
		 double beta = Math.toRadians(pitch);
		 double gamma = Math.toRadians(roll);
		 
		// Abbreviations for the various angular functions
		 double ca = Math.cos(alpha);
		 double cb = Math.cos(beta);
		 double cg = Math.cos(gamma);
		 double sa = Math.sin(alpha);
		 double sb = Math.sin(beta);
		 double sg = Math.sin(gamma);
		 double r11 = ca*cb;
		 double r12 = ca*sb*sg-sa*cg;
		 double r13 = ca*sb*cg+sa*sg;
		 double r21 = sa*cb;
		 double r22 = sa*sb*sg+ca*cg;
		 double r23 = sa*sb*cg-ca*sg;
		 double r31 = -sb;
		 double r32 = cb*sg;
		 double r33 = cb*cg;

		 // Builds R = Rz(yaw) * Ry(pitch) * Rx(roll) and takes its rotation angle from the trace,
		 // so theta lies in [0, pi]. Example: roll 90, pitch 0, yaw 0 gives trace 1, theta = pi/2,
		 // and kx = (1 - (-1)) / 2 = 1, so RV = {1.5708, 0, 0}.
		 double theta = Math.acos ((r11 +r22 + r33 - 1.0) / 2.0);
		 double sth = Math.sin (theta);
		 double kx, ky, kz;

		 
		 // Degenerate case: sin(theta) is (almost) zero. At theta = 0 the axis is left at zero. At
		 // theta = pi, R = 2kk' - I gives the axis from the diagonal; its largest part keeps its
		 // sign and gives the others theirs (a half turn about k or -k is the same).
		 if (sth > Math.pow(10, -9))
		     {
		      kx = (r32 - r23) / (2.0*sth);
		      ky = (r13 - r31) / (2.0*sth);
		      kz = (r21 - r12) / (2.0*sth);
		     }
		 else if (theta > Math.PI / 2.0)
		     {
		      kx = Math.sqrt (Math.max (0.0, (r11 + 1.0) / 2.0));
		      ky = Math.sqrt (Math.max (0.0, (r22 + 1.0) / 2.0));
		      kz = Math.sqrt (Math.max (0.0, (r33 + 1.0) / 2.0));
		      if (kx >= ky && kx >= kz) {
		       ky = Math.copySign (ky, r12);
		       kz = Math.copySign (kz, r13);
		      } else if (ky >= kz) {
		       kx = Math.copySign (kx, r12);
		       kz = Math.copySign (kz, r23);
		      } else {
		       kx = Math.copySign (kx, r13);
		       ky = Math.copySign (ky, r23);
		      }
		     }
		 else
		     {
		      kx = 0.0;
		      ky = 0.0;
		      kz = 0.0;
		     }
		 double RV [] = new double [3];
		 RV [0] = theta * kx;
		 RV [1] = theta * ky;
		 RV [2] = theta * kz;
	     return RV;
	}
	
	/**
	 * Sets the enable/disable state of all buttons/check boxes that are responsible for clearance motion.
	 * @param enableElements True, if all handling elements should be enabled, false if the
	 * user is only allowed to click the clearance start button.
	 */
	private void setClearanceElementsEnabled (boolean enableElements) {
		zeroizeButton.setEnabled(enableElements);
		// Movement speed.
		movementSpeed.setEnabled(enableElements);
		restrictMotion.setEnabled(enableElements);

		for (int i = 0; i < axisCheckBoxes.length; i++) {
			axisCheckBoxes[i].setEnabled(enableElements);
		}

	}
	
	/**
	 * Closes the loading dialog that is shown if the robot controller is connected.
	 */
	public void closeLoadingDialog () {
		// Disposes only a dialog that is still showing. Calling this twice, or before any dialog
		// exists, does nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dispose();
		}
	}
	
	/**
	 * Returns true if the loading dialog is still being shown.
	 * @return True if the loading dialog is still being shown.
	 */
	public boolean isLoadingDialogShown () {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}
	
	/////
	/////
	/////
	/////
	/////    GETTER/SETTER
	/////
	/////
	/////
	
	/**
	 * Sets the GUI to a state which is suitable for path playback.
	 * @param pathPlaybackCompleted True if the path playback has completed, false otherwise.
	 */
	public void setGUIForPathPlayback (boolean pathPlaybackCompleted) {
		// Both branches reset the handshake, so the next clearance click resends the script. On
		// completion, only the clearance button is re-enabled; the other controls keep their
		// previous state.
		if (pathPlaybackCompleted == true) {
			initialHandshakeCompleted = false;
			URL iconURL = GUIOverlay.class.getResource("/icons/FreeDrive-ClearanceStart.png");
			clearanceButton.setIcon (guiOverlayContent.loadIcon(iconURL));
			iconURL = GUIOverlay.class.getResource("/icons/FreeDrive-ClearanceStart_Hoover.png");
			clearanceButton.setPressedIcon(guiOverlayContent.loadIcon(iconURL));
			clearanceButton.setEnabled(true);
		} else {
			// Playback is running: every clearance control is disabled.
			initialHandshakeCompleted = false;
			clearanceButton.setEnabled(false);
			setClearanceElementsEnabled (false);
		}

	}
	
	/**
	 * Gives feedback to the GUI about a successfully initiated/stopped clearance mode.
	 * @param enableButtons true, if the clearance elements should be enabled, false, if not.
	 */
	public void zeroizeResponseReceived (boolean enableButtons) {
		// Only the first positive response after a reset swaps the icons, closes the script
		// connection and completes the handshake. Later calls just enable or disable the controls.
		if (initialHandshakeCompleted == false && enableButtons == true) {
			// Change the start clearance button to stop clearance-needs to be pressed.
			
			URL iconURL = GUIOverlay.class.getResource("/icons/FreeDrive-Clearance.png");
			clearanceButton.setIcon(guiOverlayContent.loadIcon(iconURL));
			iconURL = GUIOverlay.class.getResource("/icons/FreeDrive-Clearance_Pressed.png");
			clearanceButton.setPressedIcon(guiOverlayContent.loadIcon(iconURL));

			// Close the connection, if not connected for path recording
			if (guiOverlayContent.getPathPanel().isRecording() == false) {
				// The script connection is closed and the path panel is registered as a listener,
				// but only when no path recording is using that connection.
				guiOverlayContent.getURController().closeConnection();
				guiOverlayContent.getURController().addListener(guiOverlayContent.getPathPanel());
			}
			
			closeLoadingDialog();

			// Clearance has been started. 
			initialHandshakeCompleted = true;
		}
		clearanceButton.setEnabled (enableButtons);
		

		setClearanceElementsEnabled (enableButtons);

	}
	

	/**
	 * Returns to the state before the handshake: start icons, with only the clearance button
	 * enabled.
	 */
	public void noFTSMessageReceived () {
		initialHandshakeCompleted = false;
		
		URL iconURL = GUIOverlay.class.getResource("/icons/FreeDrive-ClearanceStart.png");
		clearanceButton.setIcon(guiOverlayContent.loadIcon(iconURL));
		iconURL = GUIOverlay.class.getResource("/icons/FreeDrive-ClearanceStart_Hoover.png");
		clearanceButton.setPressedIcon(guiOverlayContent.loadIcon(iconURL));
		
		clearanceButton.setEnabled(true);
		setClearanceElementsEnabled (false);

		
	}

	
	public boolean initialHandshakeCompleted () {
		return initialHandshakeCompleted;
	}
	
	public JCheckBox getMovementSpeedCheckBox () {
		return movementSpeed;
	}
	
	public JCheckBox [] getAxisCheckBoxes () {
		return axisCheckBoxes;
	}
	
	public JCheckBox getRestrictMotion () {
		return restrictMotion;
	}
	
	/**
	 * Input is a percentage and is stored as a fraction. For example, 50 becomes 0.5, 250 is
	 * capped to 2.0 and -5 becomes 0.0.
	 */
	public void setSlowSpeed_Position (double slowSpeed_Position) {
		if (slowSpeed_Position < MIN_SPEED) {
			this.slowSpeed_Position = MIN_SPEED;
		} else if (slowSpeed_Position > MAX_SPEED) {
			this.slowSpeed_Position = MAX_SPEED / 100.0;
		} else {
			this.slowSpeed_Position = slowSpeed_Position / 100.0;
		}

	}
	
	/**
	 * Same rule as setSlowSpeed_Position: percent in, fraction out, limited to 0.0 to 2.0.
	 */
	public void setSlowSpeed_Orientation (double slowSpeed_Orientation) {
		if (slowSpeed_Orientation < MIN_SPEED) {
			this.slowSpeed_Orientation = MIN_SPEED;
		} else if (slowSpeed_Orientation > MAX_SPEED) {
			this.slowSpeed_Orientation = MAX_SPEED / 100.0;
		} else {
			this.slowSpeed_Orientation = slowSpeed_Orientation / 100.0;
		}

	}
	
	/**
	 * Same rule as setSlowSpeed_Position: percent in, fraction out, limited to 0.0 to 2.0.
	 */
	public void setFastSpeed_Position (double fastSpeed_Position) {
		if (fastSpeed_Position < MIN_SPEED) {
			this.fastSpeed_Position = MIN_SPEED;
		} else if (fastSpeed_Position > MAX_SPEED) {
			this.fastSpeed_Position = MAX_SPEED / 100.0;
		} else {
			this.fastSpeed_Position = fastSpeed_Position / 100.0;
		}

	}
	
	/**
	 * Same rule as setSlowSpeed_Position: percent in, fraction out, limited to 0.0 to 2.0.
	 */
	public void setFastSpeed_Orientation (double fastSpeed_Orientation) {
		if (fastSpeed_Orientation < MIN_SPEED) {
			this.fastSpeed_Orientation = MIN_SPEED;
		} else if (fastSpeed_Orientation > MAX_SPEED) {
			this.fastSpeed_Orientation = MAX_SPEED / 100.0;
		} else {
			this.fastSpeed_Orientation = fastSpeed_Orientation / 100.0;
		}

	}
	
	public void setSelectedFTS (String selectedFTS) {
		this.selectedFTS = selectedFTS;
	}
	
	public void setMountingSensor_X (double mountingSensor_X) {
		if (mountingSensor.length == 6) {
			mountingSensor[0] = mountingSensor_X;
		}
	}
	
	public void setMountingSensor_Y (double mountingSensor_Y) {
		if (mountingSensor.length == 6) {
			mountingSensor[1] = mountingSensor_Y;
		}
	}
	
	public void setMountingSensor_Z (double mountingSensor_Z) {
		if (mountingSensor.length == 6) {
			mountingSensor [2] = mountingSensor_Z;
		}
	}
	
	public void setMountingSensor_RX (double mountingSensor_RX) {
		if (mountingSensor.length == 6) {
			mountingSensor [3] = mountingSensor_RX;
		}
	}
	
	public void setMountingSensor_RY (double mountingSensor_RY) {
		if (mountingSensor.length == 6) {
			mountingSensor [4] = mountingSensor_RY;
		}
	}
	
	public void setMountingSensor_RZ (double mountingSensor_RZ) {
		if (mountingSensor.length == 6) {
			mountingSensor [5] = mountingSensor_RZ;
		}
	}
	
	public void setIPAddress (String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public void setPort (int port) {
		this.port = port;
	}
	
	public void setIPAddress_StatePublisher (String ipAddress) {
		ipAddress_StatePublisher = ipAddress;
	}
}
