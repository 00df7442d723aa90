/*
 * Stand-in for the robot controller, a host these machines lack. It is not a controller and has
 * no kinematics: it serves on 127.0.0.1 what the overlay reads (see shared/PROTOCOLS.md) and runs
 * the programs it is sent, plainly.
 * - Port 30003: the realtime stream, one message every 8 ms: time, the six joint angles, the
 *   program state (field 132).
 * - Port 30002: the secondary stream, ten robot state messages a second with the cartesian
 *   package (the joint angles stand in the pose fields, then the TCP offset); program texts
 *   sent here run once their closing "end" line at column 0 has come.
 * - A program starts after about a second (state 2.0 while it runs; a new program stops the
 *   running one). movej/servoj lines move the joints to their angles over their time t, in text
 *   order (lines inside a while run once). socket_open("HOST", PORT, ...) with a loopback HOST
 *   connects to 127.0.0.1:PORT and speaks the robot program's side of the 30101 protocol until
 *   "3" or the socket closes; any other host is never contacted. When a program ends the state
 *   is 0.0 for a few messages, then 1.0.
 * It prints each program it receives, each message the overlay sends (the clearance message,
 * sent every 8 ms, only when its value changes) and the bias replies it sends back.
 *
 * Start: java stubs/RobotController.java [x y z rx ry rz]   (the TCP offset in m and rad)
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RobotController {

	private static final String ADDRESS = "127.0.0.1";
	private static final long TICK_MS = 8;
	private static final double STEP_SLOW = 0.001;		//rad a joint turns per realtime message while jogging slow
	private static final double STEP_FAST = 0.004;		//and fast
	private static final int STOPPED_MESSAGES = 10;		//realtime messages with program state 0.0 after a program ends
	private static final String[] AXES = {"x", "y", "z", "rx", "ry", "rz"};

	private static final Pattern MOVE = Pattern.compile("(movej|servoj)\\(\\[([^\\]]*)\\]\\s*,[^,]*,[^,]*,\\s*([^)\\s]+)\\s*\\)");
	private static final Pattern SOCKET_OPEN = Pattern.compile("socket_open\\(\\s*\"([^\"]*)\"\\s*,\\s*(\\d+)");
	private static final Pattern ENABLE_AXIS = Pattern.compile("g_enable_(x|y|z|rx|ry|rz)\\s*=\\s*1\\b");

	private static final double[] joints = new double[6];
	private static final double[] tcpOffset = {0.0, 0.0, 0.1, 0.0, 0.0, 0.0};
	private static final long startTime = System.nanoTime();
	private static volatile double programState = 1.0;
	private static int stoppedMessagesLeft = 0;

	//free drive state, kept from the overlay's messages while a program's socket is open
	private static volatile boolean sessionOpen = false;
	private static volatile boolean clearance = false;
	private static volatile int axisMask = 0;
	private static volatile boolean restrictMotion = false;
	private static volatile boolean fast = false;

	private static Program running;

	interface Body {
		void run() throws Exception;
	}

	public static void main(String[] args) throws IOException {
		for (int i = 0; i < args.length && i < 6; i++)
			tcpOffset[i] = Double.parseDouble(args[i]);

		ServerSocket realtime = new ServerSocket(30003, 10, InetAddress.getByName(ADDRESS));
		ServerSocket secondary = new ServerSocket(30002, 10, InetAddress.getByName(ADDRESS));
		System.out.println("Robot controller stand-in on " + ADDRESS + ":30003 and :30002, TCP offset " + Arrays.toString(tcpOffset));

		thread(() -> { while (true) { tick(); Thread.sleep(TICK_MS); } });
		thread(() -> { while (true) { Socket s = realtime.accept(); thread(() -> realtimeClient(s)); } });
		thread(() -> { while (true) { Socket s = secondary.accept(); thread(() -> secondaryClient(s)); thread(() -> programReader(s)); } });
	}

	private static void thread(Body body) {
		new Thread(() -> {
			try {
				body.run();
			} catch (Exception e) {
				//a closed socket or a stopped program ends its thread
			}
		}).start();
	}

	/** One realtime message's worth of time: jogging and the end of the stopped state. */
	private static void tick() {
		synchronized (joints) {
			if (sessionOpen && clearance) {
				for (int i = 0; i < 6; i++)
					if ((axisMask & (1 << i)) != 0)
						joints[i] += fast ? STEP_FAST : STEP_SLOW;
			}
			if (stoppedMessagesLeft > 0 && --stoppedMessagesLeft == 0)
				programState = 1.0;
		}
	}

	private static void realtimeClient(Socket socket) throws Exception {
		OutputStream out = socket.getOutputStream();
		while (true) {
			ByteBuffer message = ByteBuffer.allocate(1060);
			message.putInt(1060);
			message.putDouble((System.nanoTime() - startTime) / 1e9);
			synchronized (joints) {
				for (double joint : joints)
					message.putDouble(joint);
			}
			message.putDouble(4 + 131 * 8, programState);
			out.write(message.array());
			out.flush();
			Thread.sleep(TICK_MS);
		}
	}

	private static void secondaryClient(Socket socket) throws Exception {
		OutputStream out = socket.getOutputStream();
		while (true) {
			ByteBuffer message = ByteBuffer.allocate(4 + 1 + 101);
			message.putInt(106).put((byte) 16);
			message.putInt(101).put((byte) 4);
			synchronized (joints) {
				for (double joint : joints)
					message.putDouble(joint);
			}
			for (double value : tcpOffset)
				message.putDouble(value);
			out.write(message.array());
			out.flush();
			Thread.sleep(100);
		}
	}

	private static void programReader(Socket socket) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			if (text.length() == 0 && line.trim().isEmpty())
				continue;
			text.append(line).append('\n');
			if (line.equals("end")) {
				System.out.println("Program received:\n" + text);
				startProgram(text.toString());
				text.setLength(0);
			}
		}
	}

	private static synchronized void startProgram(String text) throws Exception {
		if (running != null) {
			running.interrupt();
			running.closeSocket();
			running.join();
		}
		running = new Program(text);
		running.start();
	}

	private static class Program extends Thread {

		private final String text;
		private volatile Socket socket;

		Program(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				programState = 2.0;
				for (String line : text.split("\n")) {
					Matcher move = MOVE.matcher(line);
					Matcher socketOpen = SOCKET_OPEN.matcher(line);
					if (move.find())
						move(move.group(2).split(","), Double.parseDouble(move.group(3)));
					else if (socketOpen.find())
						session(socketOpen.group(1), Integer.parseInt(socketOpen.group(2)));
				}
			} catch (Exception e) {
				//stopped by a new program
			} finally {
				synchronized (joints) {
					programState = 0.0;
					stoppedMessagesLeft = STOPPED_MESSAGES;
				}
				System.out.println("Program ended");
			}
		}

		private void move(String[] angles, double time) throws InterruptedException {
			double[] from;
			synchronized (joints) {
				from = joints.clone();
			}
			long steps = Math.max(1, Math.round(time / (TICK_MS / 1000.0)));
			for (long k = 1; k <= steps; k++) {
				Thread.sleep(TICK_MS);
				synchronized (joints) {
					for (int i = 0; i < 6; i++)
						joints[i] = from[i] + (Double.parseDouble(angles[i].trim()) - from[i]) * k / steps;
				}
			}
		}

		/** The robot program's side of the overlay protocol (port 30101). */
		private void session(String host, int port) throws Exception {
			if (!(host.equals("localhost") || host.startsWith("127.") || host.equals("::1"))) {
				System.out.println("socket_open to " + host + ":" + port + " not contacted: not a loopback host");
				return;
			}
			for (int attempt = 0; socket == null; attempt++) {
				try {
					socket = new Socket(ADDRESS, port);
				} catch (IOException e) {
					if (attempt == 50)
						throw e;
					Thread.sleep(100);
				}
			}
			System.out.println("Connected to the overlay on port " + port);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			clearance = false;
			restrictMotion = false;
			fast = false;
			axisMask = 0;
			Matcher enabled = ENABLE_AXIS.matcher(text);
			while (enabled.find())
				axisMask |= 1 << Arrays.asList(AXES).indexOf(enabled.group(1));
			sessionOpen = true;
			try {
				bias(out);
				int type;
				while ((type = in.read()) != -1) {
					if (type == 1) {
						boolean pressed = in.readByte() == 1;
						if (pressed != clearance)
							System.out.println("Overlay: 1 " + (pressed ? 1 : 0) + " clearance " + (pressed ? "pressed" : "not pressed"));
						clearance = pressed;
					} else if (type == 2) {
						System.out.println("Overlay: 2 zeroize");
						bias(out);
					} else if (type == 3) {
						System.out.println("Overlay: 3 stop");
						break;
					} else if (type == 4) {
						axisMask = in.readByte();
						System.out.println("Overlay: 4 " + axisMask + " axis mask");
					} else if (type == 5) {
						restrictMotion = in.readByte() == 1;
						System.out.println("Overlay: 5 " + (restrictMotion ? 1 : 0) + " restrict motion");
					} else if (type == 6) {
						fast = in.readByte() == 1;
						System.out.println("Overlay: 6 " + (fast ? 1 : 0) + (fast ? " fast" : " slow"));
					} else {
						System.out.println("Overlay: unknown message " + type);
					}
				}
			} finally {
				sessionOpen = false;
				clearance = false;
				socket.close();
			}
		}

		/** Bias: started, then done a moment later. */
		private void bias(OutputStream out) throws Exception {
			out.write(new byte[] {2, 1});
			out.flush();
			System.out.println("Robot program: 2 1 bias started");
			Thread.sleep(200);
			out.write(new byte[] {2, 2});
			out.flush();
			System.out.println("Robot program: 2 2 bias done");
		}

		void closeSocket() throws IOException {
			if (socket != null)
				socket.close();
		}
	}
}
