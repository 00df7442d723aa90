/*
 * Drives the free drive tab end to end against hosts started once per class. Before each test the
 * RPS script from stubs/sample_script.txt is sent, and clicking clearance uploads that script
 * filled in from the settings file. Tests read the printed program, the joint reported on port
 * 30003, and the messages logged from both sides, all in controllerOutput after the offset mark,
 * so output from earlier tests and steps is ignored. Each test ends by closing the overlay and
 * waiting for the program to end, so the next one starts without a running program.
 */
package overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static overlay.TestSupport.closeOverlay;
import static overlay.TestSupport.content;
import static overlay.TestSupport.controllerOutput;
import static overlay.TestSupport.find;
import static overlay.TestSupport.onEdt;
import static overlay.TestSupport.openContent;
import static overlay.TestSupport.waitFor;
import static overlay.TestSupport.writeSettings;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonModel;
import javax.swing.JButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Free drive against the controller stand-in running the RPS script. */
class GUIFreeDrivePanelTest {

	private static Path savedOverlayFolder;
	private GUIOverlay overlay;
	private GUIOverlayContent content;
	private int mark;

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
		overlay = TestSupport.newOverlay();
		String script = Files.readString(Paths.get("stubs/sample_script.txt"));
		TestSupport.sendToRps(script);
		// The overlay must hold exactly the script that was sent before any content is opened.
		waitFor("the RPS script", () -> script.equals(overlay.getScriptFromRPS()));
	}

	@AfterEach
	void close() throws Exception {
		closeOverlay(overlay);
		waitFor("the program to end", () -> controllerOutput().indexOf("Program ended", mark) >= 0);
	}

	@Test
	void clearanceClickUploadsTheFilledScriptAndTheRepliesUnlockTheControls() throws Exception {
		// The sample settings replace the settings file, so this test's expected lines follow from
		// that file's values.
		Files.copy(Paths.get("stubs/sample_settings.xml"), TestSupport.SETTINGS, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		content = openContent(overlay);
		GUIFreeDrivePanel freeDrive = content.getFreeDrivePanel();
		assertFalse(zeroize().isEnabled());
		mark = controllerOutput().length();

		// The click starts the upload and shows a loading dialog. Clearance stays disabled until
		// the handshake completes, and then both buttons come on.
		onEdt(clearance()::doClick);
		assertTrue(freeDrive.isLoadingDialogShown());
		assertFalse(clearance().isEnabled());
		waitFor("the handshake", freeDrive::initialHandshakeCompleted);
		assertFalse(freeDrive.isLoadingDialogShown());
		assertTrue(zeroize().isEnabled() && clearance().isEnabled());

		String program = program();
		// Each line must be followed by a newline, so a longer value with the same prefix does not
		// match. With these settings the placeholder [G_IP_FTS] stays unreplaced.
		for (String line : new String[] {"g_enable_x = 1", "g_enable_y = 0", "g_restrict_motion = 0", "g_movement_speed_slow = 0",
				"g_speed_scale_position = 0.2", "g_speed_scale_orientation = 0.1", "g_speed_scale_position_fast = 0.3",
				"g_state_publisher = \"127.0.0.1\"", "g_ip_fts = [G_IP_FTS]", "socket_open(\"127.0.0.1\", 30101, \"overlay\")"})
			assertTrue(program.contains(line + "\n"), line);
		// The expected mounting pose is 0.05 along z with a rotation vector of π/2 about z.
		assertMounting(program, 0.0, 0.0, 0.05, 0.0, 0.0, Math.PI / 2);
	}

	@Test
	void fillsSpeedsSensorAddressAndMountingRotationVectorFromTheSettings() throws Exception {
		// The expected lines show the scaling: 40 gives 0.4, while 250 is held at 2.0 rather than
		// 2.5, and -5 is held at 0.0.
		writeSettings("RobotSpeed", "Fast", "fastSpeed_Position", "40", "fastSpeed_Orientation", "250", "slowSpeed_Position", "-5",
				"Y", "true", "Restrict Motion", "true", "selectedFTS", "ATI Axia80", "ip_address", "127.0.0.1", "port", "49152",
				"mounting_RX", "90", "mounting_RZ", "90");
		connect();
		String program = program();
		for (String line : new String[] {"g_enable_x = 0", "g_enable_y = 1", "g_restrict_motion = 1", "g_movement_speed_slow = 1",
				"g_speed_scale_position = 0.4", "g_speed_scale_orientation = 2.0", "g_speed_scale_position_slow = 0.0",
				"g_ip_fts = \"127.0.0.1\"", "g_port_fts = 49152"})
			assertTrue(program.contains(line + "\n"), line);
		// Combining 90° about x with 90° about z gives one rotation of 120°, 2π/3, about the axis
		// (1, 1, 1)/√3. Each rotation-vector component is therefore 2π/3 divided by √3, about
		// 1.209.
		double rotation = 2 * Math.PI / 3 / Math.sqrt(3);
		assertMounting(program, 0.0, 0.0, 0.0, rotation, rotation, rotation);
	}

	@Test
	void aSensorTurnedByHalfATurnKeepsItsMountingRotation() throws Exception {
		writeSettings("selectedFTS", "Robotiq FT150/FT300", "mounting_RX", "180", "mounting_RZ", "90");
		connect();
		// 180° about x combined with 90° about z is a half turn about (1, 1, 0)/√2, so x and y are
		// each π/√2, about 2.221, and z is 0.
		double rotation = Math.PI / Math.sqrt(2);
		assertMounting(program(), 0.0, 0.0, 0.0, rotation, rotation, 0.0);
	}

	@Test
	void heldClearanceMovesTheSelectedAxis() throws Exception {
		writeSettings("X", "true");
		connect();
		double before = joint0();
		// Arming and pressing the model directly holds the button down, which doClick cannot do
		// because it releases at once.
		ButtonModel model = clearance().getModel();
		onEdt(() -> {
			model.setArmed(true);
			model.setPressed(true);
		});
		waitFor("clearance pressed", () -> controllerOutput().indexOf("Overlay: 1 1 clearance pressed", mark) >= 0);
		// Clearance is held for 300 ms so the robot moves measurably; afterwards joint 0 must have
		// grown by more than 0.01.
		Thread.sleep(300);
		onEdt(() -> {
			model.setPressed(false);
			model.setArmed(false);
		});
		waitFor("clearance released", () -> controllerOutput().indexOf("Overlay: 1 0 clearance not pressed", mark) >= 0);
		assertTrue(joint0() > before + 0.01);
	}

	@Test
	void optionsSendTheirMessagesAndZeroizeWaitsForItsReplies() throws Exception {
		writeSettings("X", "true");
		connect();
		GUIFreeDrivePanel freeDrive = content.getFreeDrivePanel();
		onEdt(zeroize()::doClick);
		// Each expect moves mark to the line it found, so every following line must appear later
		// in the output, in this order.
		expect("Overlay: 2 zeroize");
		expect("Robot program: 2 2 bias done");
		waitFor("the controls", () -> zeroize().isEnabled());
		Thread.sleep(100);	//a user's pace, as in connect
		// With X set from the settings, ticking the second box gives the mask 3.
		onEdt(freeDrive.getAxisCheckBoxes()[1]::doClick);
		expect("Overlay: 4 3 axis mask");
		onEdt(freeDrive.getRestrictMotion()::doClick);
		expect("Overlay: 5 1 restrict motion");
		onEdt(freeDrive.getMovementSpeedCheckBox()::doClick);
		expect("Overlay: 6 1 fast");
	}

	@Test
	void stoppedRobotProgramClosesTheContent() throws Exception {
		connect();
		// Once another program has been sent, the overlay must drop its content and dispose of it.
		TestSupport.sendProgram("def other():\nend\n");
		waitFor("the content to close", () -> content(overlay) == null);
		assertFalse(content.isDisplayable());
	}

	private void connect() throws Exception {
		content = openContent(overlay);
		mark = controllerOutput().length();
		onEdt(clearance()::doClick);
		waitFor("the handshake", content.getFreeDrivePanel()::initialHandshakeCompleted);
		Thread.sleep(100);	//a user's pace: the connection thread enables the controls one after another
	}

	private void expect(String line) throws InterruptedException {
		// The trailing newline means a line counts only once it is complete and lies after mark.
		waitFor(line, () -> controllerOutput().indexOf(line + "\n", mark) >= 0);
		mark = controllerOutput().indexOf(line + "\n", mark);
	}

	private String program() {
		String output = controllerOutput();
		int start = output.indexOf("Program received:\n", mark);
		// Cuts from the first "Program received:" header after mark to the end of its def block,
		// so the checked lines belong to the latest upload.
		return output.substring(start, output.indexOf("\nend\n", start));
	}

	private static void assertMounting(String program, double... expected) {
		Matcher mounting = Pattern.compile("g_mounting = p\\[(.*)\\]\n").matcher(program);
		assertTrue(mounting.find());
		// Values are split on ", " and each is compared within 1e-9.
		String[] values = mounting.group(1).split(", ");
		for (int i = 0; i < 6; i++)
			assertEquals(expected[i], Double.parseDouble(values[i]), 1e-9, "mounting " + i);
	}

	/** Joint 0 as the realtime stream reports it. */
	private static double joint0() throws Exception {
		// Each call opens a fresh realtime connection. The length int and the first double (time)
		// are skipped, so the second double is joint 0.
		try (Socket realtime = new Socket("127.0.0.1", 30003)) {
			DataInputStream in = new DataInputStream(realtime.getInputStream());
			in.readInt();
			in.readDouble();
			return in.readDouble();
		}
	}

	private JButton clearance() {
		return find(content.getFreeDrivePanel(), JButton.class, "Keep pressed to move the robot");
	}

	private JButton zeroize() {
		return find(content.getFreeDrivePanel(), JButton.class, "Set Bias");
	}
}
