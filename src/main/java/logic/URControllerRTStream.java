package logic;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class URControllerRTStream implements Runnable{
	private static final String ADDRESS = "127.0.0.1";		//IP address for the computer running URsim software
	private static final int PORT = 30003;		//Port for real-time data exchange
	private static final int MAX_CONNECTION_ATTEMPTS = 10;	//Max attempts trying to connect to the UR controller

	private int connectionAttempts = 0;			//Current number of connection attempts
	private Socket socket;						//Socket connection between the GUI and the UR controller used to receive real-time information about the controller's state
	private DataInputStream inputStream;		//Input stream for the socket
	private List<ControllerRTStreamListener> listeners = new ArrayList<ControllerRTStreamListener>();		//List of classes that listen to RT messages from this class
	private volatile boolean runThread = true;				//Flag used for properly stopping this thread
	private boolean connectionEstablished = false;			//True if a connection has been established
	
	@Override
	public void run() {
		System.out.println("Connection to UR Controller for RT stream on thread " + Thread.currentThread().getId());
		
		runThread = true;
		connectionEstablished = false;
		connectionAttempts = 0;
		
		//Try to connect to the UR controller Socket
		while(connectionAttempts<MAX_CONNECTION_ATTEMPTS && !connectionEstablished && runThread) {
			connectionAttempts++;
			try {
				socket = new Socket(ADDRESS, PORT);
				if(socket.isConnected())
					connectionEstablished = true;
			} catch (UnknownHostException e) {
				System.out.println("Cannot connect to the real-time data stream.");
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("Cannot connect to the real-time data stream.");
				e.printStackTrace();
			}
		}
		
		//While the thread is running
		while(connectionEstablished && runThread) {
			double[] RealTimeMessage = null;		//Variable for storing a received UR controller message with the current state of the robot
			
			//Try to read a real-time message from the robot
			if(socket != null) {
				try {
					inputStream = new DataInputStream( socket.getInputStream() );
					int length = inputStream.readInt();
					//If data are available
					if (length>0 && length<5000) {
						// Same framing as the path recorder: the 4-byte length prefix, then
						// (length-4)/8 doubles, with index i holding field i.
						int data_available = (length-4)/8;
						RealTimeMessage = new double[data_available+1];
						RealTimeMessage[0] = length;
						//Get all the available data
						for (int i=1;i<=data_available; i++){
							RealTimeMessage[i] = inputStream.readDouble();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					System.err.println("Error reading data from the real-time client");
					// The stream is lost (closed by the controller or by closeConnection): the loop ends.
					connectionEstablished = false;
				}
			}
			
			//Update the GUI with the last real-time data received from the UR controller
			if(RealTimeMessage != null && RealTimeMessage.length>132) {
				//real-time data field 132 shows the program state
				double programState = RealTimeMessage[132];
				// Sent for every message, even when the state has not changed.
				notifyListeners(ControllerRTStreamListener.RT_DATA.PROGRAM_STATE, programState);
			}
		}
		
		//Clean up
		if(listeners != null)
			listeners.clear();
		
		System.out.println("Thread " + Thread.currentThread().getId() + " (URControllerRT) ends");
	}
	
	/**
	 * Add a class listening to the UR controller Real-time stream
	 * @param listener	Sub-class of ControllerRTStreamListener
	 */
	public void addListener(ControllerRTStreamListener listener){
		if(listeners != null)
			listeners.add(listener);
	}
	
	/**
	 * Notify the ControllerRTStreamListener classes of a real-time data value
	 * @param dataEntry	Real-time data field
	 * @param value		Value of the data field
	 */
	private void notifyListeners(ControllerRTStreamListener.RT_DATA dataEntry, double value){
		for(ControllerRTStreamListener listener:listeners){
			listener.URControllerCommand(dataEntry, value);
		}
	}
	
	/**
	 * Close all sockets
	 */
	public void closeConnection() {
		// Clearing the flag first lets the loop end once closing the socket unblocks its pending
		// read.
		runThread = false;
		try {
			if (inputStream != null)
				inputStream.close();
			if(socket != null)
				socket.close();
			connectionEstablished = false;
		} catch (IOException e) {
			System.err.println("Real-time client: Cannot close connection the the UR controller.");
		}
	}
	
}
