/*
 * Builds URPWrapper from synthetic paths and checks the script text it makes and, when asked to
 * write files, the .script files and gzipped .urp. Point i has time i*0.008, joint 0 equal to i,
 * joint 1 0.5, joint 5 -1 and zeros elsewhere, so each servoj line shows its point by its first
 * value. The fifth constructor argument decides whether files are written; with false only the
 * script content is made.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Script and .urp content made from a recorded path. */
class URPWrapperTest {

	private static List<URControllerDataStream> path(int points) {
		List<URControllerDataStream> path = new ArrayList<>();
		for (int i = 0; i < points; i++)
			path.add(new URControllerDataStream(i * 0.008, i, 0.5, 0, 0, 0, -1));
		return path;
	}

	@Test
	void wrapsThePathInAPlayableScript() {
		// Arguments are the points, the .urp file, the servoj time 0.016, one script file, and
		// false to write nothing. That is why urp creation reports failure while script creation
		// succeeds.
		URPWrapper wrapper = new URPWrapper(path(2), new File("internal.urp"), 0.016, 1, false);
		assertTrue(wrapper.scriptCreationSuccessful());
		assertFalse(wrapper.urpCreationSuccessful());
		// The first point becomes a slow movej whose last argument is 4.0. The remaining point
		// becomes a servoj inside a while loop counted down by servoj_i, all wrapped in def INROP
		// and playPoints.
		assertEquals(List.of("def INROP():\n"
				+ "    def playPoints():\n"
				+ "\n"
				+ "        movej([0.0, 0.5, 0.0, 0.0, 0.0, -1.0], 2.0, 0.1, 4.0)\n"
				+ "        \n"
				+ "        servoj_i = 42\n"
				+ "        while (servoj_i > 0):\n"
				+ "            servoj([1.0, 0.5, 0.0, 0.0, 0.0, -1.0], 2.0, 0.1, 0.016)\n"
				+ "            servoj_i = servoj_i - 1\n"
				+ "        end\n"
				+ "\n"
				+ "\n"
				+ "    end\n"
				+ "\n"
				+ "    playPoints()\n"
				+ "end\n"
				+ "\n"), wrapper.getScriptContent(true));
	}

	@Test
	void splitsThePathIntoScriptFilesReferencedByAGzippedUrp(@TempDir Path folder) throws Exception {
		// Seven points are split over three files. The first holds the movej for point 0 and a
		// servoj for point 1, the middle holds points 2 and 3, and the last holds point 5 and ends
		// with the loop around point 6.
		URPWrapper wrapper = new URPWrapper(path(7), folder.resolve("path4.urp").toFile(), 0.008, 3, true);
		assertTrue(wrapper.scriptCreationSuccessful());
		assertTrue(wrapper.urpCreationSuccessful());

		String first = Files.readString(folder.resolve("path4_0.script"));
		String middle = Files.readString(folder.resolve("path4_1.script"));
		String last = Files.readString(folder.resolve("path4_2.script"));
		assertTrue(first.startsWith("g_timeDelay = 0.008\n"));
		assertTrue(first.contains("movej([0.0, 0.5, 0.0, 0.0, 0.0, -1.0], 2.0, 0.1, 4.0)\nservoj([1.0, 0.5, 0.0, 0.0, 0.0, -1.0], 2.0, 0.1, g_timeDelay)\n"));
		// Only the first file approaches with movej, and only the last one holds the while loop.
		assertFalse(middle.contains("movej") || middle.contains("while"));
		assertTrue(middle.contains("servoj([2.0,") && middle.contains("servoj([3.0,"));
		assertTrue(last.contains("servoj([5.0,") && last.contains("while (servoj_i > 0):\n    servoj([6.0, 0.5, 0.0, 0.0, 0.0, -1.0], 2.0, 0.1, g_timeDelay)\n"));

		// The .urp is gzip-compressed XML, read whole and searched as text.
		String urp = new String(new GZIPInputStream(new FileInputStream(folder.resolve("path4.urp").toFile())).readAllBytes());
		assertTrue(urp.contains("<name>path4</name>"));
		assertTrue(urp.contains("<setBeforeStartSequence>false</setBeforeStartSequence>"));
		int scriptNode = -1;
		// Each search starts one past the previous hit, so the three scriptFile entries must
		// appear with full paths in the order 0, 1, 2.
		for (int i = 0; i < 3; i++) {
			scriptNode = urp.indexOf("<scriptFile>" + folder.resolve("path4_" + i + ".script") + "</scriptFile>", scriptNode + 1);
			assertTrue(scriptNode > 0, "script node " + i + " in order");
		}
		List<String> scripts = wrapper.getScriptContent(true);
		assertEquals(3, scripts.size());
		// getScriptContent(true) returns one string per file, each wrapped in def INROP and
		// playPoints with the g_timeDelay assignment inside. The written files instead start with
		// that assignment.
		assertTrue(scripts.get(0).startsWith("def INROP():\n    def playPoints():\n\n        g_timeDelay = 0.008\n"), scripts.get(0));
	}

	@Test
	void approachesTheFirstValidPointSlowly() {
		List<URControllerDataStream> path = path(3);
		// A NaN first point is not used, so the movej goes to point 1 instead.
		path.set(0, new URControllerDataStream(0, Double.NaN, 0.5, 0, 0, 0, -1));
		String script = new URPWrapper(path, new File("internal.urp"), 0.008, 1, false).getScriptContent(true).get(0);
		assertTrue(script.contains("\n        movej([1.0, 0.5, 0.0, 0.0, 0.0, -1.0], 2.0, 0.1, 4.0)\n"), script);
	}

	@Test
	void makesNothingFromMoreFilesThanPoints(@TempDir Path folder) {
		// Three files cannot be made from two points, so nothing is created: no script content and
		// an empty folder.
		URPWrapper wrapper = new URPWrapper(path(2), folder.resolve("path5.urp").toFile(), 0.008, 3, true);
		assertFalse(wrapper.scriptCreationSuccessful());
		assertEquals(List.of(), wrapper.getScriptContent(true));
		assertEquals(0, folder.toFile().list().length);
	}
}
