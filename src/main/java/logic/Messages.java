/*
 * Defines the one-byte codes of a small byte protocol and builds outgoing frames from them. Each
 * frame starts with a header byte naming the message type. Clearance, axis, speed and
 * motion-restriction frames carry one value byte after the header, while zeroize and stop frames
 * are the header alone. Each builder returns a newly allocated array.
 */
package logic;

public class Messages {
	
	//Message Header: Start of a new string sequence
	public static final byte CLEARANCE_MESSAGE 				= 0x01;
	public static final byte ZEROIZE_MESSAGE 				= 0x02;
	public static final byte STOP_MESSAGE	 				= 0x03;
	public static final byte UPDATE_AXIS	 				= 0x04;
	public static final byte RESTRICT_MOTION 				= 0x05;
	public static final byte MOVEMENT_SPEED 				= 0x06;
	public static final byte CONNECTION_STATUS_MESSAGE 		= 0x07;

/*------Message Values-----*/
	/** Clearance **/
	public static final byte CLEARANCE_NOT_PRESSED 				= 0x00;
	public static final byte CLEARANCE_PRESSED 					= 0x01;
	
	/** Zeroize **/
	public static final byte ZEROIZE_START = 0x01;
	public static final byte ZEROIZE_END = 0x02;
	
	/** Axis **/
	public static final byte AXIS 						= 0x00;
	
	/** Movement Settings **/
	public static final byte RESTRICT_MOTION_NOT_SELECTED 		= 0x00;
	public static final byte RESTRICT_MOTION_SELECTED			= 0x01;
	/**
	 * Slow is the zero value, so getMovementMessage(true) yields {0x06, 0x00} and
	 * getMovementMessage(false) yields {0x06, 0x01}.
	 */
	public static final byte MOVEMENT_SPEED_SLOW		 		= 0x00;
	public static final byte MOVEMENT_SPEED_FAST		 		= 0x01;
	
	/** Connection Status **/
	public static final byte CONNECTION_GENERAL_ERROR			= 0x00;
	public static final byte CONNECTION_NO_FTS					= 0x01;
	
	public Messages() {}

	/**
	 * For example, true gives {0x01, 0x01} and false gives {0x01, 0x00}.
	 */
	public byte[] getClearanceMessage( boolean clearancePressed ) {
		byte[] message = new byte[2];
		
		message[0] = CLEARANCE_MESSAGE;
		
		if( clearancePressed )
			message[1] = CLEARANCE_PRESSED;
		else
			message[1] = CLEARANCE_NOT_PRESSED;		
		
		return message;
	}
	
	public byte[] getZeroizeMessage() {
		byte[] message = new byte[1];
		message[0] = ZEROIZE_MESSAGE;
		
		return message;
	}
	
	/**
	 * The axis byte is copied into the frame unchecked, so passing AXIS gives {0x04, 0x00}.
	 */
	public byte[] getAxisMessage( byte axis ) {
		byte[] message = new byte[2];
		message[0] = UPDATE_AXIS;
		message[1] = axis;
		
		return message;
	}
	
	public byte[] getMovementMessage( boolean slowSpeedSelected ) {
		byte[] message = new byte[2];
		message[0] = MOVEMENT_SPEED;
		
		if( slowSpeedSelected )
			message[1] = MOVEMENT_SPEED_SLOW;
		else
			message[1] = MOVEMENT_SPEED_FAST;
		
		return message;
	}

	public byte[] getRestrictMotionMessage( boolean restrictMotionSelected ) {
		byte[] message = new byte[2];
		message[0] = RESTRICT_MOTION;
		
		if( restrictMotionSelected )
			message[1] = RESTRICT_MOTION_SELECTED;
		else
			message[1] = RESTRICT_MOTION_NOT_SELECTED;
		
		return message;
	}

	public byte[] getStopMessage() {
		byte[] message = new byte[1];
		message[0] = STOP_MESSAGE;
		
		return message;
	}
}
