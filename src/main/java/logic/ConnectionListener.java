/*
 * Receives each complete byte message that URConnection reads from its client.
 */
package logic;

public interface ConnectionListener {
	
	public void receivedByteMessage(byte[] message);

}
