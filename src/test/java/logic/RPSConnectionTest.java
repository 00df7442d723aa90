/*
 * Sends five messages on port 30102, each to a fresh RPSConnection, and checks which ones reach
 * the listener. The def INROP() script arrives as script data, and each of the three XML
 * properties forms arrives as settings. A script with another name is dropped. Each connection
 * thread is joined and closed before the next one starts, so only one listens on the port at a
 * time.
 */
package logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static overlay.TestSupport.waitFor;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import overlay.TestSupport;

/** The kinds of message the RPS sends on port 30102. */
class RPSConnectionTest {

	@Test
	void passesScriptsAndEachSettingsFormAndDropsOtherText() throws Exception {
		String script = "def INROP():\n  textmsg(\"a\")\nend\n";
		String[] settings = {
				"<?xml version=\"1.0\"?>\n<properties>\n</properties>\n",
				"<!DOCTYPE properties SYSTEM \"x\">\n<properties/>\n",
				"<properties>\n<entry key=\"a\">1</entry>\n</properties>\n" };
		List<String> received = Collections.synchronizedList(new ArrayList<>());

		// The last message, def other(), must produce no callback, which is why the expected list
		// ends after four entries.
		for (String message : new String[] {script, settings[0], settings[1], settings[2], "def other():\nend\n"}) {
			RPSConnection connection = new RPSConnection();
			connection.addListener(new RPSConnectionListener() {
				public void RPSReceivedData(String text) {
					received.add("script " + text);
				}
				public void newConfigSettingsReceived(String text) {
					received.add("settings " + text);
				}
			});
			Thread thread = new Thread(connection);
			thread.start();
			try (Socket rps = TestSupport.connect(30102)) {
				OutputStream out = rps.getOutputStream();
				out.write(message.getBytes("US-ASCII"));
			}
			thread.join(5000);
			connection.closeConnection();
		}
		// join waits at most 5 s, so the test waits for four entries before comparing their order.
		waitFor("the messages", () -> received.size() >= 4);
		assertEquals(List.of("script " + script, "settings " + settings[0], "settings " + settings[1], "settings " + settings[2]), received);
	}
}
