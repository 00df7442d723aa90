/*
 * Builds a non-modal dialog owned by the overlay content that shows a warning icon beside a fixed
 * two-line message about force sensing. The content is built once in the constructor, and closing
 * the dialog disposes it.
 */
package overlay;

import java.awt.Dialog;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GUIWarningDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The HTML break splits the label text into two lines.
	 */
	private static final String WARNING_TEXT = "<html>Using built-in UR force sensing. Greatly<br>improve results with a force sensor!</html>";
	
	private GUIOverlayContent guiOverlayContent;

	
	public GUIWarningDialog(GUIOverlayContent guiOverlayContent) {
		// The overlay content acts as the owner window and also loads the icon below.
		super(guiOverlayContent);
		
		this.guiOverlayContent = guiOverlayContent;
		
		createDialogContent();
	}
	
	private void createDialogContent() {
		this.setModalityType(Dialog.ModalityType.MODELESS);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		JPanel dialogContent = new JPanel();
		dialogContent.setBackground(GUIDesign.ARTIMINDS_GREY_LIGHT);
		
		Icon icon = guiOverlayContent.loadIcon(GUIOverlay.class.getResource("/guiElements/Warning_Sign.png"));
		JLabel warningLabel = new JLabel(WARNING_TEXT, icon, JLabel.LEADING);
		dialogContent.add(warningLabel);
	
		this.add(dialogContent);
	}
	
}
