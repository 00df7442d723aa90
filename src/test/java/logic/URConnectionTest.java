/*
 * Plays the robot program's side of port 30101 against URConnection: it writes handshake bytes and
 * reads the one- or two-byte messages the connection sends. The first test checks that handshake
 * replies reach listeners, then the repeated clearance message, each option message, zeroize, and
 * the closing message. The second checks that a change made while the handshake is pending is sent
 * once it ends, and that closing before any handshake ends the connection thread. Both helpers
 * read the shared field in, so each test sets it before reading.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static overlay.TestSupport.waitFor;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import overlay.TestSupport;

/** What the overlay sends the robot program on port 30101. */
class URConnectionTest {

	private DataInputStream in;

	@Test
	void sendsClearanceEvery8msEachOptionAndStopOnClose() throws Exception {
		URConnection connection = new URConnection();
		List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
		// Each received message array is kept as delivered, so the bytes 2 1 2 2 arrive as two
		// arrays of two bytes each.
		connection.addListener(received::add);
		new Thread(connection).start();
		Socket program = TestSupport.connect(30101);
		program.setSoTimeout(5000);
		in = new DataInputStream(program.getInputStream());
		OutputStream out = program.getOutputStream();

		out.write(new byte[] {2, 1, 2, 2});
		waitFor("the handshake", () -> received.size() == 2);
		assertArrayEquals(new byte[] {2, 1}, received.get(0));
		assertArrayEquals(new byte[] {2, 2}, received.get(1));

		connection.clearancePressed(true);
		clearance(1);
		long start = System.currentTimeMillis();
		int clearanceMessages = 0;
		// Counts clearance messages for 400 ms. Requiring at least 10 means one every 40 ms or
		// faster, a loose bound on the 8 ms period the test name gives.
		while (System.currentTimeMillis() - start < 400)
			if (next(true)[0] == 1)
				clearanceMessages++;
		assertTrue(clearanceMessages >= 10, clearanceMessages + " clearance messages in 400 ms");
		connection.clearancePressed(false);
		clearance(0);

		connection.axisChanged((byte) 5);
		assertArrayEquals(new byte[] {4, 5}, next(false));
		connection.restrictedMotionChanged(true);
		assertArrayEquals(new byte[] {5, 1}, next(false));
		// movementChanged(true) sends 6 0 and false sends 6 1, the inverse of the boolean, as the
		// assertions pin down.
		connection.movementChanged(true);
		assertArrayEquals(new byte[] {6, 0}, next(false));
		connection.movementChanged(false);
		assertArrayEquals(new byte[] {6, 1}, next(false));

		// Zeroize sends the single byte 2. The program answers with the handshake bytes again,
		// which arrive as two more listener messages, four in total.
		connection.zeroizePressed(true);
		assertArrayEquals(new byte[] {2}, next(false));
		out.write(new byte[] {2, 1, 2, 2});
		waitFor("the zeroize replies", () -> received.size() == 4);

		connection.closeConnection();
		// Closing sends the single byte 3, after which the socket reaches end of stream and read
		// returns -1.
		assertArrayEquals(new byte[] {3}, next(false));
		assertEquals(-1, in.read());
		program.close();
	}

	@Test
	void aChangeOrCloseDuringTheHandshakeIsNotLost() throws Exception {
		URConnection connection = new URConnection();
		new Thread(connection).start();
		try (Socket program = TestSupport.connect(30101)) {
			program.setSoTimeout(5000);
			in = new DataInputStream(program.getInputStream());
			// The sleep lets the connection accept and block on the handshake before the axis
			// change. The change therefore falls inside the handshake and must be sent after it.
			Thread.sleep(300);	//the connection reads the handshake
			connection.axisChanged((byte) 2);
			program.getOutputStream().write(new byte[] {2, 1, 2, 2});
			assertArrayEquals(new byte[] {4, 2}, next(false));
			connection.closeConnection();
		}

		connection = new URConnection();
		Thread thread = new Thread(connection);
		thread.start();
		try (Socket program = TestSupport.connect(30101)) {
			Thread.sleep(300);
			// No handshake is ever written here, yet closeConnection must still release the
			// waiting thread; join caps the wait at 5 s.
			connection.closeConnection();
			thread.join(5000);
			assertFalse(thread.isAlive(), "the connection thread still waits");
		}
	}

	/** Reads the clearance messages sent before the change, until the changed one comes. */
	private void clearance(int pressed) throws IOException {
		// Up to 100 clearance messages may still carry the old value; at 8 ms spacing that covers
		// about 800 ms.
		for (int i = 0; i < 100; i++)
			if (Arrays.equals(new byte[] {1, (byte) pressed}, next(true)))
				return;
		throw new AssertionError("no clearance message " + pressed);
	}

	/** The next message, skipping clearance messages unless they are wanted. */
	private byte[] next(boolean clearance) throws IOException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			byte type = in.readByte();
			// Types 1, 4, 5 and 6 carry one value byte, and any other type, such as 2 or 3, is a
			// single byte. The reader relies on this to stay in step with the stream.
			byte[] message = type == 1 || type == 4 || type == 5 || type == 6 ? new byte[] {type, in.readByte()} : new byte[] {type};
			// Clearance messages keep coming while the button is pressed, so they are skipped
			// unless the caller wants them. The 5 s limit ends a stream that brings nothing else.
			if (type != 1 || clearance)
				return message;
		}
		throw new AssertionError("only clearance messages for 5 s");
	}
}
