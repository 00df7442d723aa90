package overlay;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import logic.RPSConnection;

/**
 * Helpers for the tests: the robot controller stand-in as the host, overlays, the Swing thread,
 * waiting, and putting back the folders the program writes to.
 */
public class TestSupport {

	public static final Path OVERLAY_FOLDER = Paths.get("/root/Nexorbit_Overlay");

	private static Process controller;
	private static final StringBuffer controllerOutput = new StringBuffer();

	/** Starts stubs/RobotController.java with the given arguments and waits for its ports. */
	public static void startController(String... args) throws Exception {
		String[] command = new String[args.length + 2];
		command[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		command[1] = "stubs/RobotController.java";
		System.arraycopy(args, 0, command, 2, args.length);
		controllerOutput.setLength(0);
		controller = new ProcessBuilder(command).redirectErrorStream(true).start();
		Process started = controller;
		Thread reader = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
				String line;
				while ((line = lines.readLine()) != null)
					controllerOutput.append(line).append('\n');
			} catch (IOException e) {
				//the stand-in ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		waitFor("the controller stand-in", 30, () -> controllerOutput.indexOf("stand-in on") >= 0);
	}

	public static void stopController() throws Exception {
		if (controller != null) {
			controller.destroy();
			controller.waitFor();
			controller = null;
		}
	}

	public static String controllerOutput() {
		return controllerOutput.toString();
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		waitFor(what, 15, condition);
	}

	public static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	public static <T> T onEdtGet(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> thrown = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				thrown.set(e);
			}
		});
		if (thrown.get() != null)
			throw thrown.get();
		return result.get();
	}

	public static void onEdt(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	public static GUIOverlay newOverlay() throws Exception {
		return onEdtGet(() -> new GUIOverlay(100, 0));
	}

	/** Opens the overlay content as a click on the logo button does, and returns it. */
	public static GUIOverlayContent openContent(GUIOverlay overlay) throws Exception {
		JButton logo = find(overlay, JButton.class, "Open the Nexorbit RPS overlay");
		onEdt(logo::doClick);
		waitUntilBound(overlay.getConnection());
		return content(overlay);
	}

	/**
	 * Waits until a connection (URConnection, RPSConnection) has opened its server socket: closed
	 * before that, the connection would still open it and keep the port without reading from it.
	 */
	public static void waitUntilBound(Object connection) throws Exception {
		Field serverSocket = connection.getClass().getDeclaredField("serverSocket");
		serverSocket.setAccessible(true);
		waitFor("the server socket of " + connection.getClass().getSimpleName(), () -> {
			try {
				return serverSocket.get(connection) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	public static GUIOverlayContent content(GUIOverlay overlay) {
		for (Window window : overlay.getFrame().getOwnedWindows())
			if (window instanceof GUIOverlayContent && window.isDisplayable())
				return (GUIOverlayContent) window;
		return null;
	}

	/** Closes the content without saving, the RPS server and the frame. */
	public static void closeOverlay(GUIOverlay overlay) throws Exception {
		if (overlay.getConnection() != null)
			waitUntilBound(overlay.getConnection());
		onEdt(() -> overlay.hideContent(false));
		Field field = GUIOverlay.class.getDeclaredField("rpsConnection");
		field.setAccessible(true);
		RPSConnection rps = (RPSConnection) field.get(overlay);
		waitUntilBound(rps);
		rps.closeConnection();
		onEdt(() -> overlay.getFrame().dispose());
		waitFor("port 30102 to close", () -> !listening(30102));
	}

	public static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The component of the given type whose tool tip or name is the given text (any, for null). */
	public static <T extends Component> T find(Container container, Class<T> type, String tipOrName) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (tipOrName == null || tipOrName.equals(component.getName())
					|| component instanceof JComponent && tipOrName.equals(((JComponent) component).getToolTipText())))
				return type.cast(component);
			if (component instanceof Container) {
				T found = find((Container) component, type, tipOrName);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Waits for a showing dialog that holds a component of the given type, and returns it. */
	public static <T extends Component> T waitForDialogWith(Class<T> type) throws InterruptedException {
		AtomicReference<T> found = new AtomicReference<>();
		waitFor("a dialog with a " + type.getSimpleName(), () -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					for (Component component : ((JDialog) window).getContentPane().getComponents())
						if (type.isInstance(component))
							found.set(type.cast(component));
			return found.get() != null;
		});
		return found.get();
	}

	/** A copy of a folder, to put it back as it was after a test. */
	public static Path saveFolder(Path folder) throws IOException {
		Path copy = Files.createTempDirectory("saved");
		if (Files.exists(folder)) {
			try (Stream<Path> files = Files.walk(folder)) {
				for (Path file : (Iterable<Path>) files::iterator)
					Files.copy(file, copy.resolve(folder.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
		} else {
			Files.delete(copy);
		}
		return copy;
	}

	public static void restoreFolder(Path folder, Path copy) throws IOException {
		delete(folder);
		if (Files.exists(copy)) {
			try (Stream<Path> files = Files.walk(copy)) {
				for (Path file : (Iterable<Path>) files::iterator)
					Files.copy(file, folder.resolve(copy.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES);
			}
			delete(copy);
		}
	}

	public static void delete(Path folder) throws IOException {
		if (Files.exists(folder)) {
			try (Stream<Path> files = Files.walk(folder)) {
				for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
					Files.delete(file);
			}
		}
	}

	public static final Path SETTINGS = OVERLAY_FOLDER.resolve("data/config.properties");

	public static void writeSettings(String... keysAndValues) throws IOException {
		Properties settings = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2)
			settings.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		try (OutputStream out = Files.newOutputStream(SETTINGS)) {
			settings.storeToXML(out, null);
		}
	}

	public static Properties readSettings() throws IOException {
		Properties settings = new Properties();
		try (InputStream in = Files.newInputStream(SETTINGS)) {
			settings.loadFromXML(in);
		}
		return settings;
	}

	/** Sends one message to the overlay's RPS server, as stubs/rps.sh does. */
	public static void sendToRps(String message) throws Exception {
		send(30102, message);
	}

	/** Uploads a program to the controller (stand-in) as the overlay does. */
	public static void sendProgram(String program) throws Exception {
		send(30002, program);
	}

	private static void send(int port, String message) throws Exception {
		try (Socket socket = connect(port)) {
			socket.getOutputStream().write(message.getBytes("US-ASCII"));
		}
	}

	/** Connects to a server of the overlay on this machine, waiting for it to listen. */
	public static Socket connect(int port) throws Exception {
		for (int attempt = 0; ; attempt++) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (IOException e) {
				if (attempt == 100)
					throw e;
				Thread.sleep(50);
			}
		}
	}

	/** Saves the overlay folder, lays it out anew and starts the controller stand-in; returns the saved copy. */
	public static Path startHosts() throws Exception {
		Path saved = saveFolder(OVERLAY_FOLDER);
		delete(OVERLAY_FOLDER);
		layOutOverlayFolder();
		startController();
		return saved;
	}

	public static void stopHosts(Path savedOverlayFolder) throws Exception {
		stopController();
		restoreFolder(OVERLAY_FOLDER, savedOverlayFolder);
	}

	/** Lays out the overlay folder as run.sh does. */
	public static void layOutOverlayFolder() throws IOException {
		for (String sub : new String[] {"images", "videos", "data"})
			Files.createDirectories(OVERLAY_FOLDER.resolve(sub));
		Files.copy(Paths.get("src/main/overlay/uninstall.sh"), OVERLAY_FOLDER.resolve("uninstall.sh"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}
}
