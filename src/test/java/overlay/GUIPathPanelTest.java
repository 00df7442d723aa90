/*
 * Drives the path tab of a real overlay against the controller process that TestSupport starts.
 * Each test opens the tab, records by clicking record, uploading a movej program and clicking
 * again once the controller prints "Program ended". It then checks the status text, the buttons,
 * the controller output or the files under /programs. The controller and overlay folder are set up
 * once per class, while /programs is emptied and a fresh overlay made before each test.
 */
package overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static overlay.TestSupport.OVERLAY_FOLDER;
import static overlay.TestSupport.closeOverlay;
import static overlay.TestSupport.controllerOutput;
import static overlay.TestSupport.find;
import static overlay.TestSupport.onEdt;
import static overlay.TestSupport.openContent;
import static overlay.TestSupport.waitFor;
import static overlay.TestSupport.waitForDialogWith;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import logic.URConnection;

/** Recording, playing and saving a path, and what the path tab shows of it. */
class GUIPathPanelTest {

	private static final Path PROGRAMS = Paths.get("/programs");
	private static Path savedOverlayFolder, savedPrograms;
	/**
	 * Static, so it keeps rising over all recordings and tests; each upload then sends joint 0 to
	 * an angle it is not at yet.
	 */
	private static double target = 0;
	private GUIOverlay overlay;
	private GUIPathPanel path;

	@BeforeAll
	static void hosts() throws Exception {
		// Tests delete and recreate /programs, so its contents are copied here and put back in
		// putBack.
		savedPrograms = TestSupport.saveFolder(PROGRAMS);
		savedOverlayFolder = TestSupport.startHosts();
	}

	@AfterAll
	static void putBack() throws Exception {
		TestSupport.stopHosts(savedOverlayFolder);
		TestSupport.restoreFolder(PROGRAMS, savedPrograms);
	}

	@BeforeEach
	void start() throws Exception {
		TestSupport.delete(PROGRAMS);
		Files.createDirectories(PROGRAMS);
		overlay = TestSupport.newOverlay();
	}

	@AfterEach
	void close() throws Exception {
		closeOverlay(overlay);
	}

	@Test
	void recordsAPathWhileTheRobotMovesAndShowsEachStepOnce() throws Exception {
		openPathTab();
		int points = record();
		assertTrue(points > 10);
		assertEquals("Recording...\nRecording complete\n   " + points + " points recorded\n\n", status());
		assertTrue(button("Play a previously recorded path").isEnabled());
		assertTrue(button("Save a previously recorded path").isEnabled());
	}

	@Test
	void playsThePathBackUntilTheProgramStops() throws Exception {
		openPathTab();
		record();
		URConnection before = overlay.getConnection();
		// Output from earlier recordings is still in the buffer; searching from this mark counts
		// only what playing sends.
		int mark = controllerOutput().length();
		play();
		assertTrue(controllerOutput().indexOf("Program received:\ndef INROP():\n    def playPoints():\n\n        movej(", mark) >= 0);
		// Playing leaves the overlay holding a different connection object than before.
		assertNotSame(before, overlay.getConnection());
		assertTrue(find(content().getFreeDrivePanel(), JButton.class, "Keep pressed to move the robot").isEnabled());
	}

	@Test
	void eachLaterRecordingShowsItsStepsAndPlaysToTheEnd() throws Exception {
		openPathTab();
		for (int i = 0; i < 4; i++) {
			int points = record();
			assertEquals("Recording...\nRecording complete\n   " + points + " points recorded\n\n", status());
		}
		play();
	}

	@Test
	void savesScriptAndUrpAsksBeforeOverwritingAndMovesThePathId() throws Exception {
		openPathTab();
		record();
		JSpinner id = find(path, JSpinner.class, "idSpinner");
		assertEquals(0, id.getValue());

		save("path0.urp");
		waitFor("the save", () -> status().endsWith("Path saved as path0.urp\n\n"));
		assertTrue(Files.readString(PROGRAMS.resolve("path0_all.script")).startsWith("g_timeDelay = 0.008\n"));
		try (InputStream urp = Files.newInputStream(PROGRAMS.resolve("path0.urp"))) {
			// 0x1f 0x8b is the gzip header, so the .urp file is written gzip-compressed.
			assertEquals(0x1f, urp.read());
			assertEquals(0x8b, urp.read());
		}
		waitFor("the next path id", () -> Integer.valueOf(1).equals(id.getValue()));

		// Deleting the script makes its reappearance the proof that answering the overwrite
		// question wrote the files again.
		Files.delete(PROGRAMS.resolve("path0_all.script"));
		save("path0.urp");
		JOptionPane question = waitForDialogWith(JOptionPane.class);
		assertEquals("Are you sure you want to overwrite the file path0.urp?", question.getMessage());
		// Picks the first option of the question.
		onEdt(() -> question.setValue(question.getOptions()[0]));
		waitFor("the overwrite", () -> Files.exists(PROGRAMS.resolve("path0_all.script")));
	}

	@Test
	void pathIdFollowsTheHighestStoredPathNumber() throws Exception {
		// Only path3.urp and path12_2.script should count, giving 12 and an id of 12 + 1 = 13;
		// path40.txt, pathA.urp, path.urp and mypath50.urp would otherwise raise it to 41 or 51.
		for (String name : new String[] {"path3.urp", "path12_2.script", "path40.txt", "pathA.urp", "path.urp", "mypath50.urp"})
			Files.createFile(PROGRAMS.resolve(name));
		openPathTab();
		assertEquals(13, find(path, JSpinner.class, "idSpinner").getValue());
	}

	private void openPathTab() throws Exception {
		GUIOverlayContent content = openContent(overlay);
		onEdt(find(content, JButton.class, "Open/Close the path tab")::doClick);
		path = content.getPathPanel();
	}

	private GUIOverlayContent content() {
		// The path panel sits in a window owned by the overlay content.
		return (GUIOverlayContent) SwingUtilities.getWindowAncestor(path).getOwner();
	}

	/** Records while the controller moves joint 0, and returns the number of points told. */
	private int record() throws Exception {
		onEdt(button("Record a robot path")::doClick);
		assertTrue(path.isRecording());
		int mark = controllerOutput().length();
		target += 0.3;
		TestSupport.sendProgram("def move():\n  movej([" + target + ", 0, 0, 0, 0, 0], 1.0, 1.0, 0.4)\nend\n");
		waitFor("the move", () -> controllerOutput().indexOf("Program ended", mark) >= 0);
		onEdt(button("Record a robot path")::doClick);
		String told = status();
		// With status "Recording complete\n   57 points recorded\n\n", the text after the last
		// three spaces and before " points" is "57".
		return Integer.parseInt(told.substring(told.lastIndexOf("   ") + 3, told.indexOf(" points")));
	}

	/** Plays the path and waits until it is completed and record and play are enabled again. */
	private void play() throws Exception {
		// Queued rather than waited on, so the test thread stays free to poll the status while the
		// path plays.
		SwingUtilities.invokeLater(button("Play a previously recorded path")::doClick);
		waitFor("the path to complete", 30, () -> status().endsWith("Playing recorded path...\n   Path completed\n\n"));
		waitFor("the buttons", () -> button("Record a robot path").isEnabled() && button("Play a previously recorded path").isEnabled());
	}

	private void save(String name) throws Exception {
		// The click opens a modal file chooser, so it is queued and the test thread finds the
		// dialog and approves it.
		SwingUtilities.invokeLater(button("Save a previously recorded path")::doClick);
		JFileChooser chooser = waitForDialogWith(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(new File(PROGRAMS.toFile(), name));
			chooser.approveSelection();
		});
	}

	private String status() {
		try {
			// A null name matches the first text area found in the panel.
			return TestSupport.onEdtGet(() -> find(path, JTextArea.class, null).getText());
		} catch (Exception e) {
			// Turned unchecked so status() can be used inside waitFor conditions.
			throw new AssertionError(e);
		}
	}

	private JButton button(String tip) {
		return find(path, JButton.class, tip);
	}
}
