package overlay;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colours of the overlay. Creating an instance applies them to the Swing defaults, so it is
 * created once before the GUI is built.
 */
public class GUIDesign {

	public static final Color ARTIMINDS_GREY_LIGHT = new Color(224, 224, 224);
	public static final Color ARTIMINDS_GREY = new Color(128, 128, 128);
	public static final Color ARTIMINDS_RED = new Color(200, 16, 46);

	public GUIDesign() {
		
		// panels, dialogs and message boxes take the overlay's light grey
		UIManager.put("Panel.background", ARTIMINDS_GREY_LIGHT);
		UIManager.put("OptionPane.background", ARTIMINDS_GREY_LIGHT);
		UIManager.put("CheckBox.background", ARTIMINDS_GREY_LIGHT);
		UIManager.put("ProgressBar.foreground", ARTIMINDS_RED);
	}
}
