package overlay;

import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * GUI panel showing the available applications found on the robot controller.
 */
public class GUIApplicationPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;

	/* Reference to GUIOverlayContent to access overlay members from extern classes. */
	private GUIOverlayContent guiOverlayContent;
	/* ArrayList containing GUIVideoPanel objects of the contents */
	private ArrayList<GUIVideoPanel> videoPanels = new ArrayList<GUIVideoPanel>();
	
	/**
	 * Constructor of the GUIApplicationPanel class. It sets the given guiOverlayContent
	 * and creates the content of the tab.
	 * @param guiOverlayContent GUIOverlayContent object needed to access the overlay and its content
	 * 							from extern classes.
	 */
	public GUIApplicationPanel(GUIOverlayContent guiOverlayContent) {
		this.guiOverlayContent = guiOverlayContent;
		createApplicationTab();
		
	}

	/**
	 * When this GUIApplicationPanel object is created it fills this panel with content. 
	 * For every application image found on the robot controller a GUIVideoPanel is created 
	 * together with the matching video and text file.
	 */
	private void createApplicationTab() {
		// Create a new JPanel to hold the different application panels.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Starting height of the tab; reduced by 18 further down when exactly one application is
		// found.
		setPreferredSize(new Dimension(330, 294));
		
		JPanel videos = new JPanel();
		
		// Search for application files (image, video, text) on the robot controller and store their names in ArrayLists.
		ArrayList<String> foundImages = guiOverlayContent.getFiles(GUIOverlay.RELATIVE_PATH_OVERLAY + GUIOverlay.RELATIVE_PATH_IMAGES, new String[] {".jpg", ".jpeg", ".png", ".bmp"}, "app-");
		ArrayList<String> foundVideos = guiOverlayContent.getFiles(GUIOverlay.RELATIVE_PATH_OVERLAY + GUIOverlay.RELATIVE_PATH_VIDEOS, new String[] {".mov", ".avi"}, "app-");
		ArrayList<String> foundTexts = guiOverlayContent.getFiles(GUIOverlay.RELATIVE_PATH_OVERLAY + GUIOverlay.RELATIVE_PATH_DATA, new String[] {".txt"}, "app-");
		
		// Now, parse all applications found on the robot controller and create panels showing application related media and data.
		for(int i = 0; i < foundImages.size(); i++) {
			String imageName = foundImages.get(i);
			// Strips only the last extension, e.g. "app-demo.png" gives "app-demo"; the matching
			// video and text must share this base name.
			String baseName = imageName.substring(0, imageName.lastIndexOf("."));
			String videoName = null;
			// If several videos share the base name (e.g. ".mov" and ".avi"), the last one in the
			// list is used.
			for(int j =0; j < foundVideos.size(); j++) {
				String video = foundVideos.get(j);
				if(video.substring(0,video.lastIndexOf(".")).equals(baseName)) {
					videoName = video;
				}
			}
			
			String textName = null;
			// As with videos, the last matching text file in the list is used.
			for(int k = 0; k < foundTexts.size(); k++) {
				String text = foundTexts.get(k);
				if(text.substring(0,text.lastIndexOf(".")).equals(baseName)) {
					textName = text;
				}
			}
			
			// The index i gives the panel its position. Media is loaded as class resources by
			// sub-directory and file name, while the search above looks under
			// RELATIVE_PATH_OVERLAY.
			GUIVideoPanel videoPanel = new GUIVideoPanel(this, i, GUIOverlay.class.getResource(GUIOverlay.RELATIVE_PATH_IMAGES + imageName), GUIOverlay.class.getResource(GUIOverlay.RELATIVE_PATH_VIDEOS + videoName), GUIOverlay.class.getResource(GUIOverlay.RELATIVE_PATH_DATA + textName));
			videoPanels.add(videoPanel);
			
		} 
		// Panels are added in the same order as the found images.
		for(int i = 0; i < videoPanels.size(); i++) {
			videos.add(videoPanels.get(i));
		}
		// Resize application tab to small size if only one application panel is filled to avoid empty space.
		if(videoPanels.size() == 1) {
			Dimension size = this.getPreferredSize();
			// Example: a preferred height of 294 becomes 276 for a single application.
			this.setPreferredSize(new Dimension(size.width, size.height - 18));
		}
		// Put all panels using a scroll pane in the tab.
		JScrollPane scrollPane = new JScrollPane(videos, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
		// Every scroll step repaints this whole panel, not only the viewport.
		horizontalScrollBar.addAdjustmentListener(new AdjustmentListener() {
				
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				repaint();
			}
		});
		
		JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
		verticalScrollBar.addAdjustmentListener(new AdjustmentListener() {
				
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				repaint();
			}
		});
		this.add(scrollPane);
	}
	
	/**
	 * Stops all videos playing of GUIVideoPanels from this GUIApplicationPanel.
	 */
	public void stopVideos() {
		// Stops every panel's video in list order.
		for(int i = 0; i < videoPanels.size(); i++) {
			videoPanels.get(i).stopVideo();
		}
	}
	
	/**
	 * Returns the reference to the GUIOverlayContent containing this GUIApplicationPanel.
	 * @return A GUIOverlayContent reference to the overlay containing this GUIApplicationPanel.
	 */
	public GUIOverlayContent getOverlayContent() {
		return guiOverlayContent;
	}
}
