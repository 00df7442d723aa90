/*
 * Starts the overlay through Main.main twice and checks the frame it leaves on screen, once with a
 * valid position and once with an unparsable one. The start helper polls all AWT frames until it
 * finds a showing JFrame whose content pane is a GUIOverlay. Each run must close its overlay
 * before the next one, or the second lookup could return the first frame.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static overlay.TestSupport.closeOverlay;
import static overlay.TestSupport.find;
import static overlay.TestSupport.waitFor;

import java.awt.Frame;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import overlay.GUIOverlay;

/** Starting the overlay. */
class MainTest {

	@Test
	void startsTheFrameAtTheGivenPlaceAndFallsBackOnWrongArguments() throws Exception {
		// "150" and "20" become the frame's x and y.
		JFrame frame = start("150", "20");
		assertEquals(new Point(150, 20), frame.getLocation());
		assertTrue(frame.isUndecorated());
		assertTrue(frame.isAlwaysOnTop());
		assertNotNull(find(frame.getContentPane(), JButton.class, "Open the Nexorbit RPS overlay"));
		closeOverlay((GUIOverlay) frame.getContentPane());

		// System.err is swapped for a buffer only while the second start runs and is restored in
		// finally, so a failing start cannot leave the stream redirected for later tests.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			frame = start("x", "20");
		} finally {
			System.setErr(err);
		}
		// "x" cannot be parsed, so both coordinates fall back to 100 and 0, not only the bad one:
		// the valid "20" is dropped too.
		assertEquals(new Point(100, 0), frame.getLocation());
		assertTrue(printed.toString().contains("Wrong program arguments provived, use 100 0 instead"));
		closeOverlay((GUIOverlay) frame.getContentPane());
	}

	private static JFrame start(String... args) throws Exception {
		Main.main(args);
		// A one-element array lets the lambda hand the found frame out, since a captured local
		// would have to be effectively final.
		JFrame[] started = new JFrame[1];
		waitFor("the overlay frame", () -> {
			for (Frame frame : Frame.getFrames())
				if (frame.isShowing() && frame instanceof JFrame && ((JFrame) frame).getContentPane() instanceof GUIOverlay)
					started[0] = (JFrame) frame;
			return started[0] != null;
		});
		return started[0];
	}
}
