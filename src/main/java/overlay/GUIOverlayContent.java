package overlay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import logic.ControllerRTStreamListener;
import logic.URController;
import logic.URControllerRTStream;

/**
 * Undecorated strip of four tab buttons owned by the overlay frame; each tab is a separate
 * modeless dialog placed beneath it, and only one is open at a time. Also receives realtime
 * controller callbacks.
 */
public class GUIOverlayContent extends JDialog implements ControllerRTStreamListener{
	
	private static final long serialVersionUID = 1L;
	private GUIOverlay overlay;
	private int locationX = 0;
	private int locationY = 0;
	
	// tabs
	private JPanel tabsPanel;
	private JButton freeDriveButton, pathButton, applicationButton, infoButton;
	private JDialog freeDriveDialog, pathDialog, applicationDialog, infoDialog;
	private GUIWarningDialog warningDialog;
	private boolean showWarningDialog = false;
	
	// tab content
	private GUIFreeDrivePanel freeDrivePanel;
	private GUIPathPanel pathPanel;
	private GUIApplicationPanel applicationPanel;
	private GUIInfoPanel infoPanel;
	
	// program controller
	private URController urController = new URController(1);
	private Thread controllerThread;
	private URControllerRTStream rtController = new URControllerRTStream();
	private Thread rtControllerThread;
	
	/** 
	 * Overlay content with the free drive, path, application and info tabs
	 */
	public GUIOverlayContent(GUIOverlay overlay, int locationX, int locationY){
		super(overlay.getFrame());
		
		// main interface
		this.overlay = overlay;
		this.locationX = locationX;
		this.locationY = locationY;
		
		// tabs
		tabsPanel = new JPanel();
		tabsPanel.setLayout(new GridLayout(1, 4, 0, 1));
		tabsPanel.setPreferredSize(new Dimension(215, 57));
		tabsPanel.setBackground(GUIDesign.ARTIMINDS_GREY_LIGHT);
		
		// tab content
		freeDrivePanel = new GUIFreeDrivePanel(this);
		pathPanel = new GUIPathPanel(this);
		applicationPanel = new GUIApplicationPanel(this);
		infoPanel = new GUIInfoPanel(this);
		
		// dialogs
		freeDriveDialog = new JDialog(this, Dialog.ModalityType.MODELESS);
		freeDriveDialog.add(freeDrivePanel);
		pathDialog = new JDialog(this, Dialog.ModalityType.MODELESS);
		pathDialog.add(pathPanel);
		applicationDialog = new JDialog(this, Dialog.ModalityType.MODELESS);
		applicationDialog.add(applicationPanel);
		infoDialog = new JDialog(this, Dialog.ModalityType.MODELESS);
		infoDialog.add(infoPanel);
		
		// warning dialog
		warningDialog = new GUIWarningDialog(this);
		
		// Free Drive Button
		freeDriveButton = createIconButton("Open/Close the free drive tab", "FreeDrive.png", "");
		freeDriveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Acts only while this tab is closed, so clicking the open tab's button leaves it
				// open.
				if(freeDriveDialog.isShowing() == false && freeDriveDialog != null){
					hideAllTabs();
					showTab(freeDriveDialog, freeDriveButton, "FreeDrive_Pressed.png");
				}
				
			}
		});
		tabsPanel.add(freeDriveButton);
		
		// Path Button
		pathButton = createIconButton("Open/Close the path tab", "Path.png", "");
		pathButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(pathDialog.isShowing() == false && pathDialog != null){
					hideAllTabs();
					showTab(pathDialog, pathButton, "Path_Pressed.png");
				}
			}
		});
		tabsPanel.add(pathButton);
		
		// Application Button
		applicationButton = createIconButton("Open/Close the application tab", "Application.png", "");
		applicationButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(applicationDialog.isShowing() == false && applicationDialog != null){
					hideAllTabs();
					showTab(applicationDialog, applicationButton, "Application_Pressed.png");
				}
			}
		});
		tabsPanel.add(applicationButton);
		
		// Info Button
		infoButton = createIconButton("Open/Close the info tab", "Info.png", "");
		infoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(infoDialog.isShowing() == false && infoDialog != null){
					hideAllTabs();
					showTab(infoDialog, infoButton, "Info_Pressed.png");
				}
			}
		});
		tabsPanel.add(infoButton);
		
		add(tabsPanel);
		// Must come before pack(), since pack makes the dialog displayable and setUndecorated
		// would then throw.
		setUndecorated(true);
		pack();

		// Runs after pack() because setLocationDialog reads getWidth()/getHeight(), which are 0
		// before packing.
		setLocationDialog(locationX, locationY, true);
		setVisible(true);
		
		// open free drive panel
		showTab(freeDriveDialog, freeDriveButton, "FreeDrive_Pressed.png");
	}
	
	/**
	 * Show the GUI tab that belongs to the chosen button
	 */
	private void showTab(JDialog dialog, JButton dialogButton, String iconPressed){
		
		if(dialogButton != null && iconPressed != ""){
			dialogButton.setIcon(loadIcon(GUIOverlay.class.getResource("/icons/" + iconPressed)));
		}
		
		if(dialog != null){
			// setUndecorated throws on a displayable dialog, so tabs are disposed rather than just
			// hidden before they are shown again here.
			dialog.setUndecorated(true);
			dialog.pack();
			// Opens directly under the tab strip; tabsPanel has a preferred height of 57.
			dialog.setLocation(locationX,(int) (locationY + tabsPanel.getPreferredSize().getHeight()));
			dialog.setVisible(true);
		}
		
		// show warning dialog if necessary
		if(!warningDialog.isShowing() && showWarningDialog){
			showWarningDialog();
		}
	}
	
	/**
	 * Hide the GUI tabs
	 */
	private void hideAllTabs(){
		
		if(freeDriveButton != null){ 
			freeDriveButton.setIcon(loadIcon(GUIOverlay.class.getResource("/icons/FreeDrive.png")));
		}
		if(freeDriveDialog != null){
			// Dispose, not setVisible(false), so showTab can call setUndecorated on this dialog
			// the next time it opens.
			freeDriveDialog.dispose();
		}
		
		if(pathButton != null){
			pathButton.setIcon(loadIcon(GUIOverlay.class.getResource("/icons/Path.png")));		
		}
		if(pathDialog != null){
			pathDialog.dispose();
		}
		
		if(applicationButton != null){
			applicationButton.setIcon(loadIcon(GUIOverlay.class.getResource("/icons/Application.png")));
		}
		if(applicationDialog != null){
			applicationDialog.dispose();
		}
		
		if(infoButton != null){
			infoButton.setIcon(loadIcon(GUIOverlay.class.getResource("/icons/Info.png")));		
		}
		if(infoDialog != null){
			infoDialog.dispose();
		}
		
		hideWarningDialog();
	}
	
	/**
	 * Shows the warning dialog
	 */
	private void showWarningDialog(){
		if(warningDialog != null){
			if(!warningDialog.isShowing()){
				// Only reached when the dialog is not showing; hideWarningDialog disposes it, so
				// it is not displayable when setUndecorated runs.
				warningDialog.setUndecorated(true);
				warningDialog.pack();
				// Sits right of the 215-wide tab strip.
				warningDialog.setLocation(locationX + 215, locationY + 8);
				warningDialog.setVisible(true);
			}
		}
	}
	
	/**
	 * Hides the warning dialog
	 */
	private void hideWarningDialog(){
		if(warningDialog != null){
			warningDialog.dispose();
		}
	}
	
	/**
	 * Set Location of the GUI Dialog
	 * - automatically adjusted to the screen dimension
	 */
	private void setLocationDialog(int locationXButton, int locationYButton, boolean setHeight){
		
		// set location to the middle of the chosen button
		locationX = locationXButton - ((getWidth() - overlay.getWidth()) / 2);
		
		// adjust the location
		if(locationX < 0){
			locationX = 0;
		}
		// A dialog whose right edge would pass x=800 goes back to x=0, not to 800 minus its width.
		if(locationX + getWidth() > 800){
			locationX = 0;
		}
		if(setHeight){
			// Moves the dialog below the overlay, then clamps it so its bottom edge stays on
			// screen.
			locationY += overlay.getHeight();
			
			// adjust the location
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			if(locationY + getHeight() > screenSize.getHeight()){
				locationY = (int)screenSize.getHeight() - getHeight();
			}
		}
		
		setLocation(locationX, locationY);
	}
	
	/**
	 * Returns list of files from given path + allow filter (file types, start of the file name)
	 */
	public ArrayList<String> getFiles(String directory, final String[] allowedFileTypes, final String startsWith) {
		
		final ArrayList<String> foundFiles = new ArrayList<String>();
		
		// Directory path
		File path = new File(directory);

		// Create new filename filter
		FilenameFilter filter = new FilenameFilter() {

			// This method checks if the filter accepts or rejects a filename
			public boolean accept(File dir, String name) {

				// convert to lowercase string to ignore case problems
				String lowercaseName = name.toLowerCase();
				
				// check for start of file name
				if (lowercaseName.startsWith(startsWith)) {
										
					// check if a certain file type is asked for
					if(allowedFileTypes != null && allowedFileTypes.length > 0){
						
						// iterate through all filters
						boolean fileTypeCorrect = false;
						for(int i=0; i<allowedFileTypes.length; i++){
							if(lowercaseName.endsWith(allowedFileTypes[i])){
								// file type is correct
								fileTypeCorrect = true;
							}
						}
						return fileTypeCorrect;
					}else {
						// file start matches but file type doesn't matter
						return true;
					}
				}else{
					return false;
				}
			}
		};

		// apply filter to file list
		File[] children = path.listFiles(filter);

		// Anything found?
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				foundFiles.add(children[i].getName());
			}
		}
		
		// The names are returned in natural String order.
		Collections.sort(foundFiles);
		return foundFiles;
		
	}
	
	/**
	 * Create Swing JButton with given parameters
	 */
	public JButton createSwingButton(String buttonText, String buttonToolTip, Dimension buttonSize, String buttonIcon){
		
		JButton button = new JButton(buttonText);
		// The rigid area sets the button's minimum content size; the text sits before the icon.
		button.add(Box.createRigidArea(buttonSize));
		button.setFocusPainted(false);
		button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.setAlignmentY(Component.CENTER_ALIGNMENT);
        button.setHorizontalTextPosition(SwingConstants.LEADING);
		button.setToolTipText(buttonToolTip);
					
		// set button icon
		if(buttonIcon != ""){
			button.setIcon(loadIcon(GUIOverlay.class.getResource("/icons/" + buttonIcon)));
		}
		
		return button;
	}
	
	/***
	 * Create Swing JButton using Icons to display it
	 */
	public JButton createIconButton(String buttonToolTip, String buttonIcon, String buttonIcon_Pressed){
		
		JButton button = new JButton();
		button.setFocusPainted(false);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setToolTipText(buttonToolTip);
			
		// set button icon
		if(buttonIcon != ""){
			button.setIcon(loadIcon(GUIOverlay.class.getResource("/icons/" + buttonIcon)));			
		}
		
		// set button pressed icon
		if(buttonIcon_Pressed != ""){
			button.setPressedIcon(loadIcon(GUIOverlay.class.getResource("/icons/" + buttonIcon_Pressed)));
		}
		
		return button;
	}
	
	/***
	 * Create custom button with given colors and rounded corners
	 */
	public GUICustomButton createCustomButton(String buttonText, String buttonToolTip, Dimension buttonSize, String buttonIcon, Color idleBackgroundColor, Color idleForegroundColor, Color pressedBackgroundColor, Color pressedForegroundColor, int arcWidth, int arcHeight){
		
		GUICustomButton button = new GUICustomButton(buttonText, idleBackgroundColor, idleForegroundColor, pressedBackgroundColor, pressedForegroundColor, arcWidth, arcHeight);
		button.setToolTipText(buttonToolTip);
		button.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
		button.setFocusPainted(false);
		button.setAlignmentX(Component.CENTER_ALIGNMENT);
		button.setAlignmentY(Component.CENTER_ALIGNMENT);
        button.add(Box.createRigidArea(buttonSize));
		
		// set button icon
		if(buttonIcon != ""){
			button.setIcon(loadIcon(GUIOverlay.class.getResource("/icons/" + buttonIcon)));			
		}
		
		return button;
	}
	
	/**
	 * Create Swing JCheckBox with given parameters
	 */
	public JCheckBox createIconCheckBox(String label, boolean showLabel, String toolTip, boolean addListenerForAxis, String icon, String icon_Hoover, String icon_Selected, String icon_SelectedHoover){
		
		JCheckBox checkBox = new JCheckBox();
		
		// set button label
		if(showLabel){
			checkBox.setText(label);
		}
		
		// set button values
		checkBox.setName(label);
		checkBox.setToolTipText(toolTip);
		checkBox.setSelected(false);
		
		// add listener?
		if(addListenerForAxis){
			checkBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
					
					// get all currently active axis
					byte axis = 0;
					JCheckBox[] axisCheckBoxes = freeDrivePanel.getAxisCheckBoxes(); 
					for(int i=0; i<axisCheckBoxes.length;i++){
						if(axisCheckBoxes[i].isSelected()){
							// Rebuilds the mask from every axis box, not only the one that
							// changed: box i selected sets bit i, so boxes 0 and 2 give 0b101 = 5.
							// Only indices 0 to 7 fit in a byte.
							axis = (byte) (axis | (1<<i));
						}
					}
					
					// send message and set new axis selection
					if(freeDrivePanel != null && freeDrivePanel.initialHandshakeCompleted()){
						overlay.getConnection().axisChanged(axis);
					}
				}
			});
		}
			
		// set button icon
		if(icon != ""){
			checkBox.setIcon(loadIcon(GUIOverlay.class.getResource("/icons/" + icon)));			
		}
		if(icon_Hoover != ""){
			checkBox.setRolloverIcon(loadIcon(GUIOverlay.class.getResource("/icons/" + icon_Hoover)));			
		}
		
		// set button selection icon
		if(icon_Selected != ""){
			checkBox.setSelectedIcon(loadIcon(GUIOverlay.class.getResource("/icons/" + icon_Selected)));
		}
		if(icon_SelectedHoover != ""){
			checkBox.setRolloverSelectedIcon(loadIcon(GUIOverlay.class.getResource("/icons/" + icon_SelectedHoover)));
		}

		return checkBox;
	}
	
	/***
	 * Create Icon from image resources
	 */
	public ImageIcon loadIcon(URL iconURL) {
		
		// A missing resource yields an empty ImageIcon, never null, so callers can pass the result
		// to setIcon directly.
		ImageIcon icon = new ImageIcon();
		if (iconURL != null) {	
			icon = new ImageIcon(iconURL);
		} else {
			System.err.println("Couldn't find icon " + iconURL);
		}
		
		return icon;
	}
	
	/**
	 * Load text from URL
	 */
	public String loadText(URL textURL){
		
		String text = "";
		if(textURL != null){
			
			try {
				
				// Read through the URL itself, so an escaped path (a space is %20) or a jar entry is found
				BufferedReader reader = new BufferedReader(new InputStreamReader(textURL.openStream()));
				String line = null;
				StringBuilder builder = new StringBuilder();
				String lineSeparator = System.getProperty("line.separator");
				
				while((line = reader.readLine()) != null){
					
					builder.append(line);
					// Each line, including the last, ends with the platform separator.
					builder.append(lineSeparator);
				}
				
				// Assigned only after the whole file is read, so an IOException leaves the result
				// as "".
				text = builder.toString();
				reader.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return text;
	}
	
	/**
	 * Creates loading dialog with given text
	 */
	public JDialog createLoadingDialog(String reasonMessage, String waitMessage) {
		
		// Returned without being shown; the caller calls setVisible and disposes it when loading
		// ends.
		JDialog loadingDialog = new JDialog(this, Dialog.ModalityType.MODELESS);
		
		JPanel waitPanel = new JPanel(new BorderLayout());
		waitPanel.setBorder(BorderFactory.createLineBorder(GUIDesign.ARTIMINDS_GREY, 1));
		
		JLabel reasonLabel = new JLabel(reasonMessage);
		reasonLabel.setOpaque(true);
		reasonLabel.setBackground(GUIDesign.ARTIMINDS_RED);
		reasonLabel.setForeground(Color.white);
		reasonLabel.setHorizontalAlignment(JLabel.CENTER);
		reasonLabel.setFont(new Font("Sans Serif", Font.BOLD, 15));
		reasonLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		waitPanel.add(reasonLabel, BorderLayout.NORTH);
		
		JLabel waitLabel = new JLabel(waitMessage);
		waitLabel.setFont(new Font("Sans Serif", Font.PLAIN, 13));
		waitLabel.setBorder(BorderFactory.createEmptyBorder(8, 5, 0, 0));
		waitPanel.add(waitLabel, BorderLayout.CENTER);
		
		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setIndeterminate(true);
		waitPanel.add(progressBar, BorderLayout.SOUTH);

        loadingDialog.getContentPane().add(waitPanel);
        loadingDialog.setUndecorated(true);
        loadingDialog.pack();
        // Centered on this dialog, after pack() has given it its final size.
        loadingDialog.setLocationRelativeTo(this);
        loadingDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        return loadingDialog;
	}
	
	/**
	 * Create a new message dialog with title and message
	 */
	public void createMessageDialog(String title, String message) {
		
		ImageIcon icon = loadIcon(GUIOverlay.class.getResource("/guiElements/Option_Warning.png"));
		// Modal: blocks until the user closes the message.
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE, icon);
		
	}
	
	/**
	 * Returns the activity of the CheckBox as String 0 or 1
	 */
	public String getCheckBoxValueAsString(JCheckBox checkBox){
		
		String value = "0";
		// A null checkbox counts as unselected and gives "0".
		if(checkBox != null){
			if(checkBox.isSelected()){
				value = "1";
			}
		}
		
		return value;
	}
	
	/**
	 * Get current settings
	 */
	public Map<String, String> getSettings(){
		
		Map<String, String> settings = new HashMap<String, String>();
		
		// robot speed
		if(freeDrivePanel.getMovementSpeedCheckBox().isSelected()){
			settings.put("RobotSpeed", "Fast");
		}else{
			settings.put("RobotSpeed", "Slow");
		}
		
		// active axis
		JCheckBox[] axisCheckBoxes = freeDrivePanel.getAxisCheckBoxes();
		for(int i=0; i<axisCheckBoxes.length;i++){
			if(axisCheckBoxes[i] != null){
				// Axis entries are keyed by checkbox name, with "true" or "false" as values;
				// setSettings reads them back by the same names.
				settings.put(axisCheckBoxes[i].getName(), Boolean.toString(axisCheckBoxes[i].isSelected()));
			}
		}
		
		// motion values
		settings.put(freeDrivePanel.getRestrictMotion().getName(), Boolean.toString(freeDrivePanel.getRestrictMotion().isSelected()));
		// The spinner value must be an Integer, or this cast throws ClassCastException.
		settings.put(pathPanel.getMessageSpinner().getName(), Integer.toString((Integer) pathPanel.getMessageSpinner().getValue()));
		
		return settings;
	}
	
	/**
	 * Sets the read settings
	 */
	public void setSettings(Properties settings){
		
		Enumeration<?> e = settings.propertyNames();
		// Properties gives keys in no fixed order, and unknown keys are ignored. A value that
		// fails Double or Integer parsing throws NumberFormatException, and the keys not yet
		// visited are left unapplied.
		while (e.hasMoreElements()) {
			
			String key = (String) e.nextElement();
			String value = settings.getProperty(key);
			
			if(key.equals("RobotSpeed")){
				// Any value other than "Slow" or "Fast" leaves the checkbox unchanged.
				if(value.equals("Slow")){
					freeDrivePanel.getMovementSpeedCheckBox().setSelected(false);
				}else if(value.equals("Fast")){
					freeDrivePanel.getMovementSpeedCheckBox().setSelected(true);
				}
			}
			if(key.equals("slowSpeed_Position")){
				freeDrivePanel.setSlowSpeed_Position(Double.parseDouble(value));
			}
			if(key.equals("slowSpeed_Orientation")){
				freeDrivePanel.setSlowSpeed_Orientation(Double.parseDouble(value));
			}
			if(key.equals("fastSpeed_Position")){
				freeDrivePanel.setFastSpeed_Position(Double.parseDouble(value));
			}
			if(key.equals("fastSpeed_Orientation")){
				freeDrivePanel.setFastSpeed_Orientation(Double.parseDouble(value));
			}
			if(key.equals(freeDrivePanel.getRestrictMotion().getName())){
				// Boolean.parseBoolean gives false for anything but "true", ignoring case.
				freeDrivePanel.getRestrictMotion().setSelected(Boolean.parseBoolean(value));
			}
			JCheckBox[] axisCheckBoxes = freeDrivePanel.getAxisCheckBoxes();
			for(int i=0; i<axisCheckBoxes.length;i++){
				if(key.equals(axisCheckBoxes[i].getName())){
					axisCheckBoxes[i].setSelected(Boolean.parseBoolean(value));
				}
			}
			if(key.equals("mounting_X")){
				freeDrivePanel.setMountingSensor_X(Double.parseDouble(value));
			}
			if(key.equals("mounting_Y")){
				freeDrivePanel.setMountingSensor_Y(Double.parseDouble(value));
			}
			if(key.equals("mounting_Z")){
				freeDrivePanel.setMountingSensor_Z(Double.parseDouble(value));
			}
			if(key.equals("mounting_RX")){
				freeDrivePanel.setMountingSensor_RX(Double.parseDouble(value));
			}
			if(key.equals("mounting_RY")){
				freeDrivePanel.setMountingSensor_RY(Double.parseDouble(value));
			}
			if(key.equals("mounting_RZ")){
				freeDrivePanel.setMountingSensor_RZ(Double.parseDouble(value));
			}
			// The flag makes every later showTab reopen the warning, since hideAllTabs disposes it
			// on each tab switch.
			if(key.equals("selectedFTS")){
				freeDrivePanel.setSelectedFTS(value);
				if(value.equals("No FTS/Built-in UR")){
					showWarningDialog();
					showWarningDialog = true;
				}else{
					hideWarningDialog();
					showWarningDialog = false;
				}
			}
			if(key.equals("ip_address")){
				freeDrivePanel.setIPAddress(value);
			}
			if(key.equals("port")){
				freeDrivePanel.setPort(Integer.parseInt(value));
			}	
			if(key.equals("ip_socket_pub")){
				freeDrivePanel.setIPAddress_StatePublisher(value);
			}
			if(key.equals(pathPanel.getMessageSpinner().getName())){
				pathPanel.getMessageSpinner().setValue(Integer.parseInt(value));
			}
			
			System.out.println(key + " " + value);
		}
	}
	
	/**
	 * Create new URController thread
	 * - path recording and playback
	 */
	public void  startNewControllerThread(){
		
		// close controller and wait for its thread to end before it runs again
		if(controllerThread != null && urController != null){
			urController.closeConnection();
			try {
				controllerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// create controller
		if(urController != null){
			
			// add listener and start controller
			urController.addListener(pathPanel);
			controllerThread = new Thread(urController);
			controllerThread.start();
			
			// wait for thread to start
			try {
				// Blocks the calling thread for half a second so the controller thread is running
				// before the caller goes on.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Create new RT controller thread
	 * - reads UR currently running program
	 */
	public void  startNewRTControllerThread(){
		
		// close controller and wait for its thread to end before it runs again
		if(rtControllerThread != null && rtController != null){
			rtController.closeConnection();
			try {
				rtControllerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// create controller
		if(rtController != null){
			
			// add listener and start controller
			rtController.addListener(this);
			rtControllerThread = new Thread(rtController);
			rtControllerThread.start();
		}
	}
	
	/**
	 * Returns UR Controller
	 */
	public URController getURController(){
		return urController;
	}
	
	/**
	 * Returns UR Realtime Controller
	 */
	public URControllerRTStream getURControllerRTStream(){
		return rtController;
	}
	
	/**
	 * Returns the Overlay
	 */
	public GUIOverlay getOverlay(){
		return overlay;
	}
	
	/**
	 * Returns the Free Drive Panel
	 */
	public GUIFreeDrivePanel getFreeDrivePanel(){
		return freeDrivePanel;
	}
	
	/**
	 * Returns the Path Panel
	 */
	public GUIPathPanel getPathPanel(){
		return pathPanel;
	}
	
	/**
	 * Returns the Application Panel
	 */
	public GUIApplicationPanel getApplicationPanel(){
		return applicationPanel;
	}
	
	/**
	 * Returns the Info Panel
	 */
	public GUIInfoPanel getInfoPanel(){
		return infoPanel;
	}
	
	/** Realtime controller callback command */
	public void URControllerCommand(RT_DATA dataEntry, double value) {
		
		// hide overlay if program is stopped
		if(dataEntry == RT_DATA.PROGRAM_STATE){
			if(freeDrivePanel.initialHandshakeCompleted()){
				// Hides the content only after the handshake and while no path is being recorded.
				if(value == 0 && !pathPanel.isRecording()){
					overlay.hideContent(true);
				}
			}
		}
	}
		
}
