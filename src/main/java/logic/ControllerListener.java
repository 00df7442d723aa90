/*
 * Callback pair for a state string and for a command drawn from a fixed enum of GUI-directed
 * commands.
 */
package logic;

public interface ControllerListener {
	
	public enum COMMANDS_FOR_GUI {
		
		ENABLE_PATH_BUTTONS,
		PATH_SAVED,
		INITIAL_SCRIPT_SEND,
		SCRIPT_SEND,
		
	}

	public void URControllerState(String state);

	public void URControllerCommand(COMMANDS_FOR_GUI command);
}
