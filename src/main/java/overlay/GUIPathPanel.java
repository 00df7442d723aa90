package overlay;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileView;

import logic.ControllerListener;

/**
 * Implements an object, which represents and manages the content of the gui path panel.
 * 
 * This panel hold the interaction possibilities to
 * 1) Record a new path
 * 2) Store a path from the robot
 * 3) Play a recorded path, or given one
 * 4) Visualize the steps done by recording messages from the UR Robot.
 */
public class GUIPathPanel extends JPanel implements ControllerListener {

	private static final long serialVersionUID = 1L;
	
	// The path, to the default save location for .urp files
	private static final String URP_SAVE_PATH = "/programs";
	// The number of script files, that should be stored by default
	private static final int NUMBER_SCRIPT_FILES = 1;
	// The style for the spinner labels
	private static final String SPINNER_LABEL_STYLE = "<HTML>"
			+ "\t<div style='text-align: center;'> <font size=\"-2\">  <BODY>   TEXT  </BODY> </font></HTML>";
	
	// Reference to the overlay, which holds the content
	private GUIOverlayContent guiOverlayContent;
	
	//The record button, to create a new path
	private JButton recordButton;
	//The button to play a recording
	private JButton playButton;
	//The button to save a recording
	private JButton saveButton;
	
	// The text area to show feedback directly from the UR robot
	private JTextArea statusText;
	// The spinner, to set the frequency of the processed UR messages
	private JSpinner messageSpinner;
	// The spinner, to set the id of the path for storage
	private JSpinner idSpinner;
	
	// Boolean to hold if we need to be currently doing a recording
	private boolean recording = false;
	// Boolean to hold if we need to be currently doing a playback of a path
	private boolean playingPath = false;
	
	/**
	 * Construct the GUI Panel.
	 */
	public GUIPathPanel(GUIOverlayContent guiOverlayContent) {
		// Store reference to overlay
		this.guiOverlayContent = guiOverlayContent;
		
		// Create the tab for path recording and storing
		createPathTab();
		
		// Add as listener to controller for commands
		if (this.guiOverlayContent.getURController() != null)
			this.guiOverlayContent.getURController().addListener(this);
	}
	
	/**
	 * Creates the content of the path tab.
	 */
	private void createPathTab() {
		// Use a horizontal Box layout
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setPreferredSize(new Dimension(544, 110));
		
		//Paths panel
		JPanel recordPanel = new JPanel();
		recordPanel.setLayout(new BorderLayout());
		recordPanel.setPreferredSize(new Dimension(160, 110));

		// Initialize with record path icon
		recordButton = guiOverlayContent.createIconButton(
				"Record a robot path", "Path-Record.png",
				"Path-Record_Hoover.png");

		// Add callback
		recordButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A second press while recording stops it; the icons go back to record and
				// play/save are enabled only if a path was actually captured.
				if (recording) {
					// Set icon back to record
					URL iconURL = GUIOverlay.class
							.getResource("/icons/Path-Record.png");
					recordButton.setIcon(guiOverlayContent.loadIcon(iconURL));
					iconURL = GUIOverlay.class
							.getResource("/icons/Path-Record_Hoover.png");
					recordButton.setPressedIcon(guiOverlayContent
							.loadIcon(iconURL));
					// Stop the recording
					guiOverlayContent.getURController().stopPathRecording(false);
					// Check if the path was recorded
					if (guiOverlayContent.getURController().pathRecorded()) {
						// Set play button active
						playButton.setEnabled(true);
						saveButton.setEnabled(true);
					}
					// Set recording to false
					recording = false;
				} else {
					// Create a urController
					guiOverlayContent.startNewControllerThread();
					// Check if a connection existed previously (also to overlay
					// server)
					if (guiOverlayContent.getURController()
							.connectionEstablished()) {
						// Set icon to stop recording button
						URL iconURL = GUIOverlay.class
								.getResource("/icons/Path-StopRecording.png");
						recordButton.setIcon(guiOverlayContent
								.loadIcon(iconURL));
						iconURL = GUIOverlay.class
								.getResource("/icons/Path-StopRecording_Hoover.png");
						recordButton.setPressedIcon(guiOverlayContent
								.loadIcon(iconURL));
						//Do a recording
						statusText.setText("");
						// Play and save stay disabled while recording, so a partly recorded path
						// can be neither played back nor stored.
						playButton.setEnabled(false);
						saveButton.setEnabled(false);
						//Set recording to true
						recording = true;
					} else {
						guiOverlayContent.getURController().closeConnection();
					}
					//Start the path recording
					guiOverlayContent.getURController().recordPath();
				}
			}
		});
		recordPanel.add(recordButton, BorderLayout.CENTER);

		add(recordPanel);
		
		//Add a small panel, for the play and store button
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 1, 1, 1));
		controlPanel.setPreferredSize(new Dimension(51, 100));

		
		playButton = guiOverlayContent
				.createIconButton("Play a previously recorded path",
						"Path-Play.png", "Path-Play_Hoover.png");
		playButton.setEnabled(false);

		playButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Start playback of the path
				if (guiOverlayContent.getURController() != null
						&& guiOverlayContent.getURController().pathRecorded()) {
					// Set gui components for path playback
					guiOverlayContent.getFreeDrivePanel()
							.setGUIForPathPlayback(false);

					// Close connection to overlay
					guiOverlayContent.getOverlay().getConnection()
							.closeConnection();
					// Close connection to UR robot
					guiOverlayContent.getURControllerRTStream().closeConnection();
					// Disable the buttons
					recordButton.setEnabled(false);
					// Record and play stay disabled until the controller sends
					// ENABLE_PATH_BUTTONS, which re-enables them in URControllerCommand.
					playButton.setEnabled(false);

					// Path is being played
					playingPath = true;
					
					// The dialog is application modal, so setVisible(true) below blocks this
					// handler until done() disposes the dialog. The worker must therefore be
					// started before the dialog is shown, or nothing would ever close it.
					final JDialog loadingDialog = guiOverlayContent.createLoadingDialog(
							"Sending path to robot", "Please wait...");
					loadingDialog
							.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

					SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

						@Override
						protected Void doInBackground() {
							// Playback path
							guiOverlayContent.getURController()
									.playRecordedPath();
							// Return null (we don't want any result)
							return null;
						}

						// Runs on the event dispatch thread after playback ends; get() rethrows
						// anything thrown in doInBackground so it gets printed.
						@Override
				        protected void done() {
							try {
								super.get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
							
							// Hide loading dialog if it exists
							if (loadingDialog != null)
								loadingDialog.dispose();
				        }

					};
					worker.execute();
					if (loadingDialog != null)
						loadingDialog.setVisible(true);
					
					try {
						// With the dialog shown, the worker has already finished here and get()
						// returns at once. Without a dialog, this call blocks the event dispatch
						// thread until playback ends.
						worker.get();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		controlPanel.add(playButton);

		// Save button
		saveButton = guiOverlayContent.createIconButton(
				"Save a previously recorded path",
				"Path-Save.png", "Path-Save_Hoover.png");
		saveButton.setEnabled(false);

		// Add listener
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Only store if a path was recorded or given by hand
				if (guiOverlayContent.getURController() != null
						&& guiOverlayContent.getURController().pathRecorded()) {
					// Create a file filter for the script endings
					FileFilter filter = new FileNameExtensionFilter(
							"Universal Robots Program files (*.urp)", "urp");
					// Open file dialog and start at the programs folder on the
					// robot controller
					JFileChooser fileDialog = new JFileChooser(URP_SAVE_PATH);
					// Show default file name
					// Default shown, and final file name in case of store
					// Get the id of the next path
					int id = (int) idSpinner.getValue();
					// Default name built from the id spinner, e.g. id 5 gives "path5.urp".
					String fileName = "path" + id;
					fileDialog.setSelectedFile(new File(fileName + ".urp"));
					// Set filter
					fileDialog.setAcceptAllFileFilterUsed(false);
					fileDialog.addChoosableFileFilter(filter);
					// Set file view, s.t. only the /programs path can be
					// traversed
					fileDialog.setFileView(new FileView() {
						// Only folders whose path starts with /programs can be entered in the
						// chooser; all other folders are shown but cannot be opened.
						@Override
						public Boolean isTraversable(File currentFolder) {
							if (currentFolder.equals(new File(URP_SAVE_PATH))
									|| currentFolder.getPath().startsWith(
											URP_SAVE_PATH))
								return Boolean.TRUE;
							else
								return Boolean.FALSE;
						}
					});
					// Open the dialog
					int returnValue = fileDialog
							.showSaveDialog(guiOverlayContent);
					if (returnValue == JFileChooser.APPROVE_OPTION) {
						// Check if name of file exists
						String selectedFile = fileDialog.getSelectedFile()
								.toString();
						// Keeps only the part after the last separator, used for the prompt text, e.g.
						// "/programs/path5.urp" becomes "path5.urp".
						selectedFile = selectedFile.substring(selectedFile
								.lastIndexOf(File.separator) + 1, selectedFile.length());

						// check if file exists
						if (new File(fileDialog.getSelectedFile().toString())
								.isFile()) {
							// Get images
							ImageIcon icon = guiOverlayContent
									.loadIcon(GUIOverlay.class
											.getResource("/guiElements/Option_Question.png"));
							Object[] options = {
									UIManager.getString("OptionPane.yesButtonText"),
									UIManager.getString("OptionPane.noButtonText") };

							// "No" is the preselected option, so confirming with the keyboard
							// never overwrites by accident.
							int selection = JOptionPane
									.showOptionDialog(
											guiOverlayContent,
											"Are you sure you want to overwrite the file "
													+ selectedFile + "?",
											"Overwrite File",
											JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE, icon,
											options, options[1]);
							// The returned value is the index of the chosen option; "Yes" is at
							// index 0, which equals YES_OPTION. Closing the dialog returns
							// CLOSED_OPTION and nothing is saved.
							if (selection == JOptionPane.YES_OPTION) {
								if (guiOverlayContent.getURController().pathRecorded()) {
									//Save the recorded path
									guiOverlayContent.getURController()
											.saveRecordedPath(
													fileDialog.getSelectedFile(),
													NUMBER_SCRIPT_FILES);
								}
							}
						} else {
							if (guiOverlayContent.getURController().pathRecorded()) {
								//Save the recorded path
								guiOverlayContent.getURController()
										.saveRecordedPath(
												fileDialog.getSelectedFile(),
												NUMBER_SCRIPT_FILES);
							}
						}
					}
				}
			}
		});
		controlPanel.add(saveButton);
		
		add(controlPanel);
		// Add empty space
		add(Box.createRigidArea(new Dimension(2, 2)));
		
		
		//Info text box to provide the user information about the tasks done by the robot
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BorderLayout());
		statusPanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 10, 20));
		statusPanel.setPreferredSize(new Dimension(200, 110));
		statusText = new JTextArea();
		statusText.setEditable(false);
		JScrollPane statusTextPane = new JScrollPane(statusText);
		statusPanel.add(statusTextPane);
		add(statusPanel);
		//End info text box
		

		//Spinner panel for the message based drawing frequency
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new BorderLayout());
		messagePanel.setPreferredSize(new Dimension(60, 110));
		// Add label to spinner
		String messageText = SPINNER_LABEL_STYLE;
		messageText = messageText.replace("TEXT", "Use every<br>X message");
		JLabel messageLabel = new JLabel(messageText, SwingConstants.CENTER);
		messageLabel.setPreferredSize(new Dimension(60, 30));
		messagePanel.add(messageLabel, BorderLayout.PAGE_START);
		// Spinner to set the frequency of the messages
		messageSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 64, 1));
		messageSpinner.setName("messageSpinner");
		messageSpinner.setToolTipText("Set if every"
				+ "/every second/every third ..." + " UR data stream should"
				+ " be processed");
		// Add callback
		messageSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				// Each change is passed to the controller at once, so the new rate applies to the
				// running stream.
				guiOverlayContent.getURController().setProcessEveryXMessage(
						(int) messageSpinner.getValue());
			}
		});

		// Add spinner
		messagePanel.add(messageSpinner, BorderLayout.CENTER);

		add(messagePanel);
		
		// Add empty space
		add(Box.createRigidArea(new Dimension(2, 2)));
		
		// Determine the highest already stored path id
		int highestPathId = getHighestPathId();
		
		
		//Spinner panel for the id of the stored path. We want that this spinner changes not explicitly by the user
		JPanel idPanel = new JPanel();
		idPanel.setLayout(new BorderLayout());
		idPanel.setPreferredSize(new Dimension(60, 110));
		//Add label to spinner
		String idText = SPINNER_LABEL_STYLE;
		idText = idText.replace("TEXT", "Path Id");
		JLabel idLabel = new JLabel(idText, SwingConstants.CENTER);
		idLabel.setPreferredSize(new Dimension(60, 30));
		idPanel.add(idLabel, BorderLayout.PAGE_START);
		
		//Spinner to set the id of the path
		idSpinner = new JSpinner(new SpinnerNumberModel(highestPathId+1, 0, Integer.MAX_VALUE, 1));
		idSpinner.setName("idSpinner");
		idSpinner.setToolTipText("Set the id for the path, used for storing");

		//Add spinner
		idPanel.add(idSpinner, BorderLayout.CENTER);
		
		add(idPanel);
		
	}

	@Override
	public void URControllerCommand(final COMMANDS_FOR_GUI command) {
		// Controller callbacks are queued onto the event dispatch thread, since Swing components
		// are only to be changed there.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Sent when playback has finished. If a path was played, the overlay and UR
				// connections closed before playback are reopened here.
				if (command == COMMANDS_FOR_GUI.ENABLE_PATH_BUTTONS) {
					// Enable the buttons
					recordButton.setEnabled(true);
					playButton.setEnabled(true);
					
					// Check if a path was played back
					if (playingPath) {
						// Set gui components for gravity free, by default
						guiOverlayContent.getFreeDrivePanel().setGUIForPathPlayback(true);

						// Start a new connection to the UR robot
						guiOverlayContent.getOverlay().startNewURConnection();
						
					}

					// Path is not played anymore
					playingPath = false;
				} else if (command == COMMANDS_FOR_GUI.PATH_SAVED) {
					//Increment the spinner for the Path id
					idSpinner.setValue(getHighestPathId() + 1);
				}
			}
		});
	}

	@Override
	public void URControllerState(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Messages are appended; the text is only cleared when a new recording starts.
				statusText.append(message);
			}
		});
	}
	
	/**
	 * 
	 * Looks in the default path storage folder for files, which are
	 * named as follows: path<NUMBERS>
	 * 
	 * If a path exists, which starts with "path", then we try to
	 * parse the number after the prefix.
	 * Then the method determines the largest existing integer id.
	 * 
	 * @return The largest integer used for a stored path, or -1, if none found
	 */
	private int getHighestPathId() {
		// Examples: "path12.urp" gives 12, "path4_2.script" gives 4 (waypoint suffix dropped),
		// "pathA.urp" leaves "A", which fails the number check and is ignored.
		int highestPathId = -1;
		
		ArrayList<String> foundPaths = guiOverlayContent.getFiles(URP_SAVE_PATH, new String[]{".script",".urp"}, "path");
		for (int i = 0; i < foundPaths.size(); i++) {
			String pathName = foundPaths.get(i);
			//Remove path id and file endings
			if (pathName.endsWith(".urp")) {
				// replace removes every occurrence of "path", not only the prefix.
				pathName = pathName.replace("path", "");
				pathName = pathName.replace(".urp", "");
			}
			else if (pathName.endsWith(".script")) {
				pathName = pathName.replace("path", "");
				pathName = pathName.replace(".script", "");
				// Save files, which do not belong to the paths but to the added waypoints
				// might exist. These are named path<Path Id>_<wayPointId>.script. We only
				// want to consider the path id
				if (pathName.contains("_"))
					pathName = pathName.substring(0, pathName.indexOf("_"));
			}
			//Check if the string represents a number
			String regexAnyNumber = "[0-9]+";
			// Only names that are all digits after stripping count; an empty remainder such as
			// from "path.urp" is skipped.
			if  (pathName.matches(regexAnyNumber)) {
				//Parse the string as number
				int pathId = Integer.parseInt(pathName);
				//Check if id is the new highest
				if (pathId > highestPathId)
					highestPathId = pathId;
			}
		}
		// Return the highest path id. If nothing was found the id is -1, since no path exists
		return highestPathId;
	}
	
	/*
	 * Getters
	 */
	public JSpinner getMessageSpinner() {
		return messageSpinner;
	}
	
	public boolean isRecording() {
		return recording;
	}
	
}
