/*
 * Exercises GUIOverlay and its content window against hosts started once per class. It covers
 * opening and closing the content with the logo button, the tab buttons, reset and uninstall from
 * the info tab, scripts and settings from the RPS, warnings, and the robot program's byte
 * messages. Each test starts from a new overlay with no settings file, so defaults apply unless
 * the test writes settings first. Tests that check saving read the settings file back.
 */
package overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static overlay.TestSupport.OVERLAY_FOLDER;
import static overlay.TestSupport.SETTINGS;
import static overlay.TestSupport.closeOverlay;
import static overlay.TestSupport.content;
import static overlay.TestSupport.find;
import static overlay.TestSupport.onEdt;
import static overlay.TestSupport.openContent;
import static overlay.TestSupport.readSettings;
import static overlay.TestSupport.sendToRps;
import static overlay.TestSupport.waitFor;
import static overlay.TestSupport.waitForDialogWith;
import static overlay.TestSupport.writeSettings;

import java.awt.Component;
import java.awt.Point;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import logic.URConnection;

/** The overlay, its content and what the RPS sends. */
class GUIOverlayTest {

	private static Path savedOverlayFolder;
	private GUIOverlay overlay;

	@BeforeAll
	static void hosts() throws Exception {
		savedOverlayFolder = TestSupport.startHosts();
	}

	@AfterAll
	static void putBack() throws Exception {
		TestSupport.stopHosts(savedOverlayFolder);
	}

	@BeforeEach
	void start() throws Exception {
		// Removing the file keeps settings saved by an earlier test from being loaded into this
		// one.
		Files.deleteIfExists(SETTINGS);
		overlay = TestSupport.newOverlay();
	}

	@AfterEach
	void close() throws Exception {
		// The uninstall test disposes of the frame and closes the overlay itself, so closing here
		// is skipped then.
		if (overlay.getFrame().isDisplayable())
			closeOverlay(overlay);
	}

	@Test
	void logoOpensTheFreeDriveTabWithTheSettingsAndClosesSavingThemMerged() throws Exception {
		// Fast speed and messageSpinner 3 must show in the opened content. keptKey must survive
		// the save, so saving merges the panel values into the existing properties.
		writeSettings("RobotSpeed", "Fast", "messageSpinner", "3", "keptKey", "kept");
		GUIOverlayContent content = openContent(overlay);
		assertTrue(content.isShowing());
		assertTrue(SwingUtilities.getWindowAncestor(content.getFreeDrivePanel()).isShowing());
		assertTrue(content.getFreeDrivePanel().getMovementSpeedCheckBox().isSelected());
		assertEquals(3, content.getPathPanel().getMessageSpinner().getValue());

		onEdt(() -> content.getFreeDrivePanel().getMovementSpeedCheckBox().setSelected(false));
		// The logo button closes the content and saves. The unticked fast speed is saved as Slow,
		// and X, never set, is written as false.
		onEdt(find(overlay, JButton.class, "Open the Nexorbit RPS overlay")::doClick);
		assertFalse(content.isDisplayable());
		Properties saved = readSettings();
		assertEquals("Slow", saved.getProperty("RobotSpeed"));
		assertEquals("3", saved.getProperty("messageSpinner"));
		assertEquals("kept", saved.getProperty("keptKey"));
		assertEquals("false", saved.getProperty("X"));
	}

	@Test
	void tabButtonOpensItsTabAlone() throws Exception {
		GUIOverlayContent content = openContent(overlay);
		JButton pathButton = find(content, JButton.class, "Open/Close the path tab");
		// Opening a tab shows only that tab and swaps its button to the pressed image, while the
		// free drive button keeps its plain one.
		onEdt(pathButton::doClick);
		assertTrue(SwingUtilities.getWindowAncestor(content.getPathPanel()).isShowing());
		assertFalse(SwingUtilities.getWindowAncestor(content.getFreeDrivePanel()).isShowing());
		assertTrue(((ImageIcon) pathButton.getIcon()).getDescription().endsWith("/icons/Path_Pressed.png"));
		assertTrue(((ImageIcon) find(content, JButton.class, "Open/Close the free drive tab").getIcon()).getDescription().endsWith("/icons/FreeDrive.png"));
		Point strip = content.getLocation();
		// The tab window sits 57 pixels below the strip's top-left corner.
		assertEquals(new Point(strip.x, strip.y + 57), SwingUtilities.getWindowAncestor(content.getPathPanel()).getLocation());
	}

	@Test
	void resetClosesTheContentSavingSettingsAndClearsTheRpsScript() throws Exception {
		// A script arrives first so that reset has one to clear.
		sendToRps("def INROP():\nend\n");
		waitFor("the script", () -> !overlay.getScriptFromRPS().isEmpty());
		GUIOverlayContent content = openContent(overlay);
		onEdt(find(content, JButton.class, "Open/Close the info tab")::doClick);
		// Reset closes the content, writes the settings file, and empties the stored RPS script.
		onEdt(find(content.getInfoPanel(), JButton.class, "Resets the connection to the UR robot")::doClick);
		assertFalse(content.isDisplayable());
		assertTrue(Files.exists(SETTINGS));
		assertEquals("", overlay.getScriptFromRPS());
	}

	@Test
	void uninstallAsksThenRunsTheUninstallScriptAndCloses() throws Exception {
		GUIOverlayContent content = openContent(overlay);
		JButton uninstall = find(content.getInfoPanel(), JButton.class, "Uninstall the Nexorbit RPS overlay");

		// The click opens a modal question, so it runs through invokeLater and the test answers
		// the dialog from its own thread.
		SwingUtilities.invokeLater(uninstall::doClick);
		JOptionPane question = waitForDialogWith(JOptionPane.class);
		// Option 1 declines, so nothing is removed and the frame stays. Option 0 below accepts:
		// the overlay folder is deleted and the frame is disposed.
		onEdt(() -> question.setValue(question.getOptions()[1]));
		waitFor("the question to close", () -> !question.isShowing());
		assertTrue(Files.exists(OVERLAY_FOLDER.resolve("uninstall.sh")));
		assertTrue(overlay.getFrame().isDisplayable());

		SwingUtilities.invokeLater(uninstall::doClick);
		JOptionPane again = waitForDialogWith(JOptionPane.class);
		onEdt(() -> again.setValue(again.getOptions()[0]));
		waitFor("the frame to go", () -> !overlay.getFrame().isDisplayable());
		assertFalse(Files.exists(OVERLAY_FOLDER));
		closeOverlay(overlay);
		// The folder is laid out again so later tests find it.
		TestSupport.layOutOverlayFolder();
	}

	@Test
	void rpsScriptIsKeptClosesTheContentAndTheRpsIsHeardAgain() throws Exception {
		GUIOverlayContent content = openContent(overlay);
		String script = "def INROP():\n  textmsg(\"one\")\nend\n";
		// A script from the RPS is kept and closes the open content. The second send checks that
		// the RPS connection listens again afterwards.
		sendToRps(script);
		waitFor("the script", () -> script.equals(overlay.getScriptFromRPS()));
		waitFor("the content to close", () -> !content.isDisplayable());

		String next = "def INROP():\n  textmsg(\"two\")\nend\n";
		sendToRps(next);
		waitFor("the next script", () -> next.equals(overlay.getScriptFromRPS()));
	}

	@Test
	void rpsSettingsReplaceTheFileOpenTheContentAndSendTheScript() throws Exception {
		String script = Files.readString(Paths.get("stubs/sample_script.txt"));
		sendToRps(script);
		waitFor("the script", () -> script.equals(overlay.getScriptFromRPS()));
		String settings = Files.readString(Paths.get("stubs/sample_settings.xml"));
		// The controller output length marks where this test's upload must appear.
		int before = TestSupport.controllerOutput().length();

		// Settings from the RPS replace the settings file, open the content, and upload the stored
		// script to the controller.
		sendToRps(settings);
		waitFor("the content", () -> content(overlay) != null && content(overlay).isShowing());
		// The file is compared after trimming with one newline added, so only surrounding
		// whitespace may differ.
		assertEquals(settings, Files.readString(SETTINGS).trim() + "\n");
		waitFor("the script at the controller", () -> TestSupport.controllerOutput().indexOf("Program received:\ndef INROP():", before) >= 0);
		GUIOverlayContent content = content(overlay);
		// Settings load after the content appears, so the test waits for the spinner to reach the
		// sample file's 2.
		waitFor("the settings", () -> Integer.valueOf(2).equals(content.getPathPanel().getMessageSpinner().getValue()));
		assertTrue(content.getFreeDrivePanel().getAxisCheckBoxes()[0].isSelected());

		// A new script afterwards closes the content that the settings opened.
		String next = "def INROP():\n  textmsg(\"after settings\")\nend\n";
		sendToRps(next);
		waitFor("the next script", () -> next.equals(overlay.getScriptFromRPS()));
		waitFor("the content to close", () -> content(overlay) == null);
	}

	@Test
	void builtInForceSensingShowsTheWarningBesideTheStrip() throws Exception {
		// With built-in sensing selected, a warning owned by the content appears 215 pixels right
		// of and 8 below the content's corner.
		writeSettings("selectedFTS", "No FTS/Built-in UR");
		GUIOverlayContent content = openContent(overlay);
		GUIWarningDialog warning = null;
		for (java.awt.Window window : content.getOwnedWindows())
			if (window instanceof GUIWarningDialog && window.isShowing())
				warning = (GUIWarningDialog) window;
		assertNotNull(warning);
		assertEquals(new Point(content.getX() + 215, content.getY() + 8), warning.getLocation());
	}

	@Test
	void robotProgramErrorWarnsRestartsTheConnectionAndResetsFreeDrive() throws Exception {
		GUIOverlayContent content = openContent(overlay);
		URConnection first = overlay.getConnection();
		// The test connects as the robot program on 30101 and sends 7 0, which brings up the
		// operation error warning.
		try (Socket program = new Socket("127.0.0.1", 30101)) {
			program.getOutputStream().write(new byte[] {7, 0});
			JOptionPane warning = waitForDialogWith(JOptionPane.class);
			assertTrue(warning.getMessage().toString().startsWith("An error occured during operation."));
			onEdt(() -> warning.setValue(JOptionPane.OK_OPTION));
		}
		// Once the warning is answered, a new URConnection replaces the first and free drive
		// returns to its start: clearance on, zeroize off, handshake not done.
		waitFor("the controls to reset", () -> clearance(content).isEnabled());
		assertNotSame(first, overlay.getConnection());
		assertFalse(find(content.getFreeDrivePanel(), Component.class, "Set Bias").isEnabled());
		assertFalse(content.getFreeDrivePanel().initialHandshakeCompleted());
	}

	@Test
	void robotProgramMessagesSwitchTheFreeDriveControls() throws Exception {
		GUIOverlayContent content = openContent(overlay);
		GUIFreeDrivePanel freeDrive = content.getFreeDrivePanel();
		JCheckBox axisX = freeDrive.getAxisCheckBoxes()[0];

		// receivedByteMessage is called directly, so no socket is needed. 2 2 completes the
		// handshake and enables the axis boxes, and 2 1 disables them again.
		overlay.receivedByteMessage(new byte[] {2, 2});
		assertTrue(freeDrive.initialHandshakeCompleted());
		assertTrue(axisX.isEnabled());
		overlay.receivedByteMessage(new byte[] {2, 1});
		assertFalse(axisX.isEnabled());
		// The three-byte 2 2 0 and the message 3 2 leave the boxes disabled; only a plain 2 2
		// enables them.
		overlay.receivedByteMessage(new byte[] {2, 2, 0});
		overlay.receivedByteMessage(new byte[] {3, 2});
		assertFalse(axisX.isEnabled());
		overlay.receivedByteMessage(new byte[] {2, 2});
		assertTrue(axisX.isEnabled());

		// 7 1 opens a modal warning about the FTS connection, so it is sent from another thread.
		// The test waits until the new connection is bound before answering.
		new Thread(() -> overlay.receivedByteMessage(new byte[] {7, 1})).start();
		JOptionPane warning = waitForDialogWith(JOptionPane.class);
		TestSupport.waitUntilBound(overlay.getConnection());
		assertTrue(warning.getMessage().toString().startsWith("Could not connect to the FTS."));
		onEdt(() -> warning.setValue(JOptionPane.OK_OPTION));
		waitFor("the handshake to reset", () -> !freeDrive.initialHandshakeCompleted() && !axisX.isEnabled());
		assertTrue(clearance(content).isEnabled());

		// After hideContent(false) the content is gone, and a later 2 2 does not bring it back.
		onEdt(() -> overlay.hideContent(false));
		overlay.receivedByteMessage(new byte[] {2, 2});
		assertNull(content(overlay));
	}

	private static JButton clearance(GUIOverlayContent content) {
		return find(content.getFreeDrivePanel(), JButton.class, "Keep pressed to move the robot");
	}
}
