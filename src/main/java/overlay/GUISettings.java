package overlay;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

/**
 * Implements an object, which works as the management class
 * to store and read parameters, from the settings file of the
 * overlay and user defined name classes.
 * 
 * It implements the singleton pattern, to make sure that all
 * classes work with the same instance of GUISettings.
 */
public class GUISettings {

	// The path to the configuration file
	private static final String PATH_TO_CONFIG = GUIOverlay.RELATIVE_PATH_OVERLAY + GUIOverlay.RELATIVE_PATH_DATA + "config.properties";

	// The only instance of the settings object within this project
	private static GUISettings settings;

	/**
	 * Constructor, should not initialize settings.
	 */
	private GUISettings() {
	}

	/**
	 * Static method to get the only instance of GUISettings. Implements the
	 * singleton pattern.
	 * 
	 * @return GUISettings object
	 */
	public synchronized static GUISettings getInstance() {
		// Created lazily on first use; the synchronized method keeps two threads from creating two
		// instances.
		if (settings == null) {
			settings = new GUISettings();
		}
		return settings;
	}
	
	/**
	 * Dump string to replace the settings file.
	 * 
	 * @param configFile
	 *            String, which holds the new config file
	 */
	public void replaceSettingsFile(String configFile) {
		// Null or empty content leaves the settings file untouched.
		if (configFile != null && !configFile.isEmpty()) {
			// Write the given content into the settings file
			PrintWriter out;
			try {
				// Opening the PrintWriter truncates any existing file; println adds a line
				// separator after the content. The content must be in the XML properties format
				// for loadSettings to read it.
				out = new PrintWriter(PATH_TO_CONFIG);
				out.println(configFile);
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the parameters into the configuration file.
	 * 
	 * @param settings
	 *            Map<String, String> with all parameters as key value
	 *            pairs. The key should the literal string of the setting value,
	 *            written by the GUI textfield or combobox
	 */
	public void saveSettings(Map<String, String> settings) {
		// Create the properties to store
		Properties properties = new Properties();
		// Copy the settings
		for (Map.Entry<String, String> e : settings.entrySet()) {
			// A null key or value makes setProperty throw a NullPointerException.
			properties.setProperty(e.getKey(), e.getValue());
		}
		// Store the xml configuration file
		// The file is overwritten completely, so any setting missing from the map is dropped
		// from the file. The stream is closed also when writing fails.
		try (FileOutputStream xmlOutputStream = new FileOutputStream(
					PATH_TO_CONFIG)) {
			// Written as XML so that loadSettings can read it back with loadFromXML.
			properties.storeToXML(xmlOutputStream,
					"Settings for the overlay and GUI");
		} catch (IOException e) {
			System.err.println("Could not store the xml configuration file in "
					+ PATH_TO_CONFIG);
		}
	}

	/**
	 * Returns the settings, in form of a properties object
	 * 
	 * @return The settings in form of properties
	 */
	public Properties loadSettings() {
		// Never returns null; if loading fails, the returned properties are empty.
		Properties properties = new Properties();
		// Load from xml file; the stream is closed also when the content is malformed
		try (FileInputStream xmlInputStream = new FileInputStream(
					PATH_TO_CONFIG)) {
			properties.loadFromXML(xmlInputStream);

		} catch (FileNotFoundException e) {
			System.err.println("Could not load the xml configuration file from "
					+ PATH_TO_CONFIG);
		} catch (IOException e2) {
			// Malformed XML also ends up here, as InvalidPropertiesFormatException is an
			// IOException.
			System.err
					.println("Could not create the properties tree with the settings");
		}
		return properties;
	}
}
