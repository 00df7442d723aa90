/*
 * Checks URSecondaryDataStream, which connects to port 30002, reads the TCP offset from the
 * controller's packages, and counts its latch down once the offset is read. One test uses
 * TestSupport's controller with a known offset. The others serve hand-built bytes from a local
 * listener in two writes 300 ms apart, so the reader must handle packages that arrive in parts.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import overlay.TestSupport;

/** Reading the TCP offset from the secondary stream. */
class URSecondaryDataStreamTest {

	@Test
	void readsTheTcpOffsetFromTheControllerAndCountsDown() throws Exception {
		TestSupport.startController("0.01", "-0.02", "0.15", "0.1", "0.2", "-0.3");
		try {
			CountDownLatch latch = new CountDownLatch(1);
			URSecondaryDataStream stream = new URSecondaryDataStream(latch);
			new Thread(stream).start();
			assertTrue(latch.await(15, TimeUnit.SECONDS));
			assertTrue(stream.tcpOffsetRead());
			assertArrayEquals(new double[] {0.01, -0.02, 0.15, 0.1, 0.2, -0.3}, stream.getTCPOffset());
		} finally {
			TestSupport.stopController();
		}
	}

	@Test
	void takesTheLastCartesianPackageAndSkipsOtherPackageTypes() throws Exception {
		ByteBuffer data = ByteBuffer.allocate(400);
		// The packages start after seven zero bytes.
		data.position(7);
		cartesianPackage(data, (byte) 4, 1.0);
		cartesianPackage(data, (byte) 5, 2.0);
		cartesianPackage(data, (byte) 4, 3.0);
		// Packages of type 4 carry the offset and the type 5 package is skipped, so the last type
		// 4 package, with 3.0, wins over the first. The 400-byte buffer leaves zeros after 7 + 3 ×
		// 101 = 310 bytes.
		assertArrayEquals(new double[] {3.0, 3.0, 3.0, 3.0, 3.0, 3.0}, offsetSentInTwoPieces(data.array(), data.capacity()));
	}

	@Test
	void readsAPackageThatArrivesInPieces() throws Exception {
		// 7 + 2 × 101 = 209 bytes, exactly two packages with nothing after them.
		ByteBuffer data = ByteBuffer.allocate(7 + 2 * 101);
		data.position(7);
		cartesianPackage(data, (byte) 4, 3.0);
		cartesianPackage(data, (byte) 4, 3.0);
		// 12 = 7 leading bytes + a 4-byte length + a type byte.
		assertArrayEquals(new double[] {3.0, 3.0, 3.0, 3.0, 3.0, 3.0}, offsetSentInTwoPieces(data.array(), 12));	//up to the package header
	}

	/** The offset read from a controller on 30002 that sends the data split at the given byte. */
	private static double[] offsetSentInTwoPieces(byte[] data, int split) throws Exception {
		try (ServerSocket server = new ServerSocket(30002, 10, InetAddress.getByName("127.0.0.1"))) {
			CountDownLatch latch = new CountDownLatch(1);
			URSecondaryDataStream stream = new URSecondaryDataStream(latch);
			new Thread(stream).start();
			try (Socket controller = server.accept()) {
				OutputStream out = controller.getOutputStream();
				out.write(data, 0, split);
				out.flush();
				Thread.sleep(300);
				out.write(data, split, data.length - split);
				out.flush();
				assertTrue(latch.await(15, TimeUnit.SECONDS));
			}
			// Read only after the latch has counted down, so the offset is already set.
			return stream.getTCPOffset();
		}
	}

	/** int32 101, the package type, six pose values of 9, then six offset values. */
	private static void cartesianPackage(ByteBuffer data, byte type, double offset) {
		// 101 = 4 + 1 + 12 × 8, the package's full length including the length field itself.
		data.putInt(101).put(type);
		for (int i = 0; i < 6; i++)
			data.putDouble(9.0);
		for (int i = 0; i < 6; i++)
			data.putDouble(offset);
	}
}
