/*
 * Callback that delivers a real-time value together with a tag from a one-member enum.
 */
package logic;

public interface ControllerRTStreamListener {
	
	public enum RT_DATA {
		
		PROGRAM_STATE,
		
	}

	public void URControllerCommand(RT_DATA command, double value);
}
