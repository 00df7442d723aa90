/*
 * Tests URController with the test acting as the robot controller. It listens on 30003 for the
 * realtime stream and on 30002 for uploaded scripts, then writes realtime messages in which only
 * joint 0 and the program state vary. States and commands the controller reports are collected in
 * told and compared in order. Each test gets a fresh controller from the field initialiser, and
 * close shuts the controller before the sockets it used.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static overlay.TestSupport.waitFor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Path recording and playback rules of URController, against a realtime stream the test writes. */
class URControllerTest {

	private ServerSocket realtime, scripts;
	private Socket realtimeClient, scriptClient;
	private DataOutputStream stream;
	private URController controller = new URController(1);
	private final List<String> told = Collections.synchronizedList(new ArrayList<>());

	@BeforeEach
	void connect() throws Exception {
		// Both listeners bind fixed ports on the loopback address, so these tests cannot run
		// beside another process holding 30002 or 30003.
		realtime = new ServerSocket(30003, 10, InetAddress.getByName("127.0.0.1"));
		scripts = new ServerSocket(30002, 10, InetAddress.getByName("127.0.0.1"));
		controller.addListener(new ControllerListener() {
			public void URControllerState(String state) {
				told.add(state);
			}
			public void URControllerCommand(COMMANDS_FOR_GUI command) {
				told.add(command.name());
			}
		});
		new Thread(controller).start();
		realtimeClient = realtime.accept();
		scriptClient = scripts.accept();
		stream = new DataOutputStream(realtimeClient.getOutputStream());
		waitFor("the connection", controller::connectionEstablished);
	}

	@AfterEach
	void close() throws IOException {
		controller.closeConnection();
		realtimeClient.close();
		scriptClient.close();
		realtime.close();
		scripts.close();
	}

	@Test
	void recordsEveryXthMessageAndTrimsTheStillStartAndEnd(@TempDir Path folder) throws Exception {
		controller.recordPath();
		// All ten messages count as recorded points, but the saved script keeps only 0.0 as the
		// movej start and 0.01 to 0.04 as servoj points. The near-still 0.0002 and 0.0004 at the
		// start are trimmed, as are 0.0399 and the repeated 0.04 at the end.
		for (double joint0 : new double[] {0, 0.0002, 0.0004, 0.01, 0.02, 0.03, 0.04, 0.0399, 0.04, 0.04})
			send(joint0, 1.0);
		// The pause lets the controller read every message before recording stops.
		Thread.sleep(300);
		controller.stopPathRecording(false);
		assertEquals(List.of("Recording...\n", "Recording complete\n", "   10 points recorded\n\n"), told);

		// Saving path1.urp writes path1_all.script beside it, which the test parses.
		controller.saveRecordedPath(new File(folder.toFile(), "path1.urp"), 1);
		String script = Files.readString(folder.resolve("path1_all.script"));
		List<String> joint0s = new ArrayList<>();
		// Captures each movej or servoj call's name and first joint value. The character class
		// also admits exponent forms such as 1.0E-4.
		Matcher move = Pattern.compile("(movej|servoj)\\(\\[([-0-9.E]+),").matcher(script);
		while (move.find())
			joint0s.add(move.group(1) + " " + move.group(2));
		assertEquals(List.of("movej 0.0", "servoj 0.01", "servoj 0.02", "servoj 0.03", "servoj 0.04"), joint0s);

		told.clear();
		// With every second message processed, the next recording turns ten messages into five
		// points.
		controller.setProcessEveryXMessage(2);
		controller.recordPath();
		for (int i = 0; i < 10; i++)
			send(0.1 * i, 1.0);
		Thread.sleep(300);
		controller.stopPathRecording(false);
		assertTrue(told.contains("   5 points recorded\n\n"), told.toString());
	}

	@Test
	void reportsThePathCompletedOnceTheProgramRanAndStopped() throws Exception {
		controller.recordPath();
		for (int i = 0; i < 5; i++)
			send(0.1 * i, 1.0);
		Thread.sleep(300);
		controller.stopPathRecording(false);
		told.clear();

		// Playback runs on its own thread so the test can read the upload and drive the stream
		// meanwhile.
		new Thread(controller::playRecordedPath).start();
		BufferedReader uploaded = new BufferedReader(new InputStreamReader(scriptClient.getInputStream()));
		// The first line of the uploaded script, read from the 30002 connection.
		assertEquals("def INROP():", uploaded.readLine());
		waitFor("the playback", () -> told.contains("Playing recorded path...\n"));
		// After the program states 1, 0, 2, 2 and 0 nothing more is reported. Completion is
		// reported only by the 1 that follows, together with the command that re-enables the path
		// buttons.
		for (double state : new double[] {1.0, 0.0, 2.0, 2.0, 0.0})
			send(0.4, state);
		Thread.sleep(300);
		assertEquals(List.of("Playing recorded path...\n"), told);
		send(0.4, 1.0);
		waitFor("the path to complete", () -> told.size() == 3);
		assertEquals(List.of("Playing recorded path...\n", "   Path completed\n\n", "ENABLE_PATH_BUTTONS"), told);
	}

	@Test
	void tellsWhenThereIsNoRobotOrNoPath() {
		// This controller is never started or connected, so recordPath reports the missing
		// connection and stopping reports that no path exists.
		URController unconnected = new URController(1);
		List<String> messages = new ArrayList<>();
		unconnected.addListener(new ControllerListener() {
			public void URControllerState(String state) {
				messages.add(state);
			}
			public void URControllerCommand(COMMANDS_FOR_GUI command) {
			}
		});
		unconnected.recordPath();
		unconnected.stopPathRecording(false);
		assertEquals(List.of("No connection to the UR controller\n", "Error: no path recorded\n"), messages);
	}

	@Test
	void theReadersEndWhenTheControllerClosesTheRealtimeStream() throws Exception {
		// A separate realtime reader connects to the same 30003 listener, and the test accepts it
		// as rtClient.
		URControllerRTStream rtStream = new URControllerRTStream();
		Thread rtThread = new Thread(rtStream);
		rtThread.start();
		try (Socket rtClient = realtime.accept()) {
			send(0, 1.0);
			// Closing the controller's realtime socket must turn connectionEstablished false.
			// Closing rtClient must then end the other reader within 5 s.
			realtimeClient.close();
			waitFor("the path reader to see the lost stream", () -> !controller.connectionEstablished());
			rtClient.close();
			rtThread.join(5000);
			assertFalse(rtThread.isAlive(), "the real-time reader still runs");
		}
	}

	/** One realtime message: time, joint 0, the other joints at 0, program state in field 132. */
	private void send(double joint0, double programState) throws IOException {
		// The length 1060 covers the whole message: 4 bytes for this int plus 132 doubles of 8
		// bytes, 4 + 1056.
		stream.writeInt(1060);
		for (int field = 1; field <= 132; field++)
			stream.writeDouble(field == 2 ? joint0 : field == 132 ? programState : 0.0);
		stream.flush();
	}
}
