/*
 * Lays out an overlay folder holding one application named "my demo": an image, a video and a text
 * file under the images, videos and data subfolders, each named with the app- prefix. The test
 * opens the application tab and checks that the panel shows the text. Clicking swaps the image
 * label for a video, and stopVideos puts the label back. The real overlay folder is saved first
 * and restored in finally, even when an assertion fails.
 */
package overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static overlay.TestSupport.OVERLAY_FOLDER;
import static overlay.TestSupport.find;
import static overlay.TestSupport.onEdt;
import static overlay.TestSupport.waitFor;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The application tab shows each application of the overlay folder and plays its video. */
class GUIApplicationPanelTest {

	@Test
	void showsTheApplicationWithItsTextAndPlaysAndStopsItsVideo() throws Exception {
		Path saved = TestSupport.saveFolder(OVERLAY_FOLDER);
		GUIOverlay overlay = null;
		try {
			TestSupport.layOutOverlayFolder();
			// The path icon from the main resources serves as the application's image.
			Files.copy(Paths.get("src/main/resources/icons/Path.png"), OVERLAY_FOLDER.resolve("images/app-my demo.png"));
			Files.copy(Paths.get("src/test/resources/app-test.avi"), OVERLAY_FOLDER.resolve("videos/app-my demo.avi"));
			Files.writeString(OVERLAY_FOLDER.resolve("data/app-my demo.txt"), "Demo application");
			overlay = TestSupport.newOverlay();
			GUIOverlayContent content = TestSupport.openContent(overlay);
			onEdt(find(content, JButton.class, "Open/Close the application tab")::doClick);
			GUIApplicationPanel applications = content.getApplicationPanel();
			assertTrue(SwingUtilities.getWindowAncestor(applications).isShowing());

			GUIVideoPanel application = find(applications, GUIVideoPanel.class, null);
			assertEquals("Demo application", find(application, JTextArea.class, null).getText().trim());
			// The first child holds the image or, while playing, the video; the test tells them
			// apart by whether it is a JLabel.
			JPanel imageVideo = (JPanel) application.getComponent(0);
			assertTrue(imageVideo.getComponent(0) instanceof JLabel);
			// A click at (10, 10) with a click count of 1 is dispatched on the event thread.
			onEdt(() -> imageVideo.dispatchEvent(new MouseEvent(imageVideo, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false)));
			// The video replaces the label asynchronously, so the test polls instead of asserting
			// at once.
			waitFor("the video", () -> !(imageVideo.getComponent(0) instanceof JLabel));

			onEdt(applications::stopVideos);
			assertTrue(imageVideo.getComponent(0) instanceof JLabel);
		} finally {
			if (overlay != null)
				TestSupport.closeOverlay(overlay);
			TestSupport.restoreFolder(OVERLAY_FOLDER, saved);
		}
	}
}
