package logic;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class URController implements Runnable{
	private static final String ADDRESS = "127.0.0.1";		//IP address for the computer running URsim software
	private static final int PORT = 30003;		//Port for real-time data exchange
	private static final int PORT_SEND_SCRIPTS = 30002;			//Port for script uploading
	private static final double TIME_BETWEEN_DATA = 0.008;	//Time in seconds between real-time UR controller messages
	
	public final static double PROGRAM_STATE_RUNNING = 2.0;			//Value send by the RTDataStream of the UR controller to indicate that a program is running
	public final static double PROGRAM_STATE_NOT_RUNNING = 1.0;			//Value send by the RTDataStream of the UR controller to indicate that a program is stopped
	
	private static double DISTANCE_THRESHOLD = 0.0006;	//Max distance of the robot travelled within a single step in a recorded path. Used to clean up a recorded path

	private int processEveryXMessage = 1;		//Only one out of every processEveryXMessage UR controller messages is recorded. Used to decrease the size of the created script
	private Socket controllerSocket;			//Socket connection between the GUI and the UR controller for real-time data exchange
	private Socket controllerSocket_Scripts;		//Socket connection between the GUI and the UR controller for script uploading
	private DataInputStream inputStream;		//Input stream for the controllerSocket
	private PrintWriter outputStream_Script; 	//Output stream for the controllerSocket_Scripts
	private List<ControllerListener> listeners = new ArrayList<ControllerListener>();	//List of classes that listen to RT messages from this class
	private List<URControllerDataStream> recordedState = new ArrayList<URControllerDataStream>();	//Stores the joint angles for the robot as recorded from the UR Controller 
	private URPWrapper urpWrapper;					//Stores the URP file representation of a recorded path. 
	private volatile boolean runThread = true;				//Flag used for properly stopping the thread
	private boolean connectionEstablished = false;			//True if a connection has been established
	private boolean recordRobotState = false;				//True when data are recorded
	private boolean sendScript = false;						//True when a script has to be send to the UR controller
	private boolean initialScript = false;					//True if the script sent is the initial script
	private String scriptToSend = "";						//Script contens to be send to the UR Controller
	private boolean playPath = false;						//True while a path is running
	private boolean recordedProgramRunning = false;			//True when a program starts running in the controller
	
	/**
	 * Specify that only one out of every processEveryXMessage real-time messages is recorded
	 * @param processEveryXMessage	Recording interval in real-time messages
	 */
	public URController(int processEveryXMessage) {
		this.processEveryXMessage = processEveryXMessage;
	}
	
	@Override
	public void run() {
		System.out.println("Connection to UR Controller for path recording on thread " + Thread.currentThread().getId());

		// Flags are reset so the same instance can run again after closeConnection.
		runThread = true;
		connectionEstablished = false;
		recordRobotState = false;
		sendScript = false;
		initialScript = false;
		playPath = false;
		recordedProgramRunning = false;
		
		//Try to connect to the UR controller Socket
		while(!connectionEstablished && runThread) {
			try{
				InetAddress serverAddress = InetAddress.getByName(ADDRESS);
				controllerSocket = new Socket(serverAddress, PORT);
				controllerSocket_Scripts = new Socket(serverAddress, PORT_SEND_SCRIPTS);
				outputStream_Script = new PrintWriter(controllerSocket_Scripts.getOutputStream(), false);
				connectionEstablished = true;
			} catch(IOException e) {
				System.err.println("Cannot connect to the UR controller on ports " + PORT + " " + PORT_SEND_SCRIPTS + ":\n" + e.getMessage());
				// A real-time socket opened before the script port failed is closed before the next try.
				try {
					if(controllerSocket != null)
						controllerSocket.close();
				} catch(IOException e2) {
					System.err.println("Path recording: Cannot close connection the the UR controller.");
				}
			}
		}
		
		int receivedMessages = 0;
		//While the thread is running
		while(connectionEstablished && runThread) {
			double[] RealTimeMessage = null;		//Variable for storing a received UR controller showing the current state of the robot
			
			//Try to read a real-time message from the robot
			if(controllerSocket != null) {
				try {
					inputStream = new DataInputStream( controllerSocket.getInputStream() );
					int length = inputStream.readInt();
					//If data are available
					if (length>0 && length<5000) {
						// The length prefix counts its own 4 bytes and the rest are 8-byte
						// doubles, so a length of 1060 gives (1060-4)/8 = 132 values. Index 0
						// keeps the length, so field i of the message sits at index i.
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
			
			//If the recordRobotState is true, add the value received in the recordedState ArrayList
			if(recordRobotState && RealTimeMessage != null && RealTimeMessage.length>7) {
				double time = RealTimeMessage[1];		//Time in second for a recording UR controller message
				double joint0 = RealTimeMessage[2];		//Joint0 position in radian
				double joint1 = RealTimeMessage[3];		//Joint1 position in radian
				double joint2 = RealTimeMessage[4];		//Joint2 position in radian
				double joint3 = RealTimeMessage[5];		//Joint3 position in radian
				double joint4 = RealTimeMessage[6];		//Joint4 position in radian
				double joint5 = RealTimeMessage[7];		//Joint5 position in radian
				URControllerDataStream receivedRobotState = new URControllerDataStream(time, joint0, joint1, joint2, joint3, joint4, joint5);
				//Only retain 1 out of every processEveryXMessage recorded UR controller messages.
				//This is to decrease the size of the script generated from a recorded path
				if(receivedMessages%processEveryXMessage == 0) {
					// Under the lock of stopPathRecording, so a stop never meets an add half-way.
					synchronized(this) {
						if(recordRobotState)
							recordedState.add(receivedRobotState);
					}
				}
			}

			//If the playPath flag is true, analyze the RT message
			if(playPath && RealTimeMessage != null && RealTimeMessage.length>132) {
				double programState = RealTimeMessage[132];
				//If a program just started
				if(programState == PROGRAM_STATE_RUNNING && !recordedProgramRunning)
					recordedProgramRunning = true;
				//Only check the program state once the program has started
				if(recordedProgramRunning) {
					//If a program is still running
					if(programState == PROGRAM_STATE_RUNNING)
						recordedProgramRunning = true;
					//If the program finished
					else if(programState == PROGRAM_STATE_NOT_RUNNING && recordedProgramRunning) {
						playPath = false;
						recordedProgramRunning = false;
						notifyListeners("   Path completed\n\n");
						notifyListeners(ControllerListener.COMMANDS_FOR_GUI.ENABLE_PATH_BUTTONS);
					}
				}
			}
			
			receivedMessages++;	//increase the message counter

			//If a script has to be send to the UR controller
			if(sendScript && !scriptToSend.equals("")) {
				outputStream_Script.write(scriptToSend);
				outputStream_Script.flush();
				if(initialScript)
					notifyListeners(ControllerListener.COMMANDS_FOR_GUI.INITIAL_SCRIPT_SEND);
				else														
					notifyListeners(ControllerListener.COMMANDS_FOR_GUI.SCRIPT_SEND);
				sendScript = false;
				scriptToSend = "";
			}
		}
		
		// The listeners are kept: a restart of this instance goes on notifying them.
		System.out.println("Thread " + Thread.currentThread().getId() + " (URController path) ends");
	}
	
	/**
	 * Notify the ControllerListener class to print a messages
	 * @param message	String to send to the GUI
	 */
	private void notifyListeners(String message){
		for(ControllerListener listener:listeners){
			listener.URControllerState(message);
		}
	}
	
	/**
	 * Notify the ControllerListener class of a command for the GUI
	 * @param command	Command to send to the GUI
	 */
	private void notifyListeners(ControllerListener.COMMANDS_FOR_GUI command){
		for(ControllerListener listener:listeners){
			listener.URControllerCommand(command);
		}
	}
	
	/**
	 * Add a class listening to the UR controller Real-time stream
	 * @param listener	Sub-class of ControllerListener
	 */
	public void addListener(ControllerListener listener){
		if(listeners != null && !listeners.contains(listener))
			listeners.add(listener);
	}
	
	/**
	 * Start the recording of the robot's joint angles
	 */
	public void recordPath() {
		// Cleared before the connection check, so a failed start also discards the previous path.
		recordedState.clear();
		if(connectionEstablished) {
			notifyListeners("Recording...\n");
			recordRobotState = true;
		}
		else
			notifyListeners("No connection to the UR controller\n");
	}
	
	/**
	 * Stop the recording of the robot's joint angles
	 *  @param abort 		True if the path recording was aborted
	 */
	public synchronized void stopPathRecording(boolean abort) {
		recordRobotState = false;
		//Clean up the path recording if required
		if(abort) {
			recordedState.clear();
		}
		else {
			//Report whether a path was recorded
			if(pathRecorded()) {
					notifyListeners("Recording complete\n");
					notifyListeners("   "+recordedState.size()+" points recorded\n\n");
			}
			else
				notifyListeners("Error: no path recorded\n");
		}

		//Clean up the recorded path
		//First clean up the start of the path if the robot hasn't moved
		if(recordedState.size()>2) {
			URControllerDataStream start = recordedState.get(0);
			URControllerDataStream current = recordedState.get(1);
			boolean robotNotMoved = true;
			double distanceJoint0;		//Distance travelled by joint0 since last step in radian
			double distanceJoint1;		//Distance travelled by joint1 since last step in radian
			double distanceJoint2;		//Distance travelled by joint2 since last step in radian
			double distanceJoint3;		//Distance travelled by joint3 since last step in radian
			double distanceJoint4;		//Distance travelled by joint4 since last step in radian
			double distanceJoint5;		//Distance travelled by joint5 since last step in radian
			double maxDistance;		//Max distance travelled at a single step in a recorded path. Used to clean up a recorded path
			// Removes points after the first while they stay within DISTANCE_THRESHOLD of the
			// first point itself, not of their neighbour. At least two points always remain.
			while(robotNotMoved && recordedState.size()>2) {
				//Compute the distance travelled for all joints
				distanceJoint0 = Math.abs( current.getJoint0() - start.getJoint0() );
				distanceJoint1 = Math.abs( current.getJoint1() - start.getJoint1() );
				distanceJoint2 = Math.abs( current.getJoint2() - start.getJoint2() );
				distanceJoint3 = Math.abs( current.getJoint3() - start.getJoint3() );
				distanceJoint4 = Math.abs( current.getJoint4() - start.getJoint4() );
				distanceJoint5 = Math.abs( current.getJoint5() - start.getJoint5() );
				
				maxDistance = Math.max(distanceJoint0, Math.max(distanceJoint1, Math.max(distanceJoint2, Math.max(distanceJoint3, Math.max(distanceJoint4, distanceJoint5)))));
				
				//If the robot didn't move then remove to element from the stored path
				if(maxDistance <= DISTANCE_THRESHOLD) {
					recordedState.remove(1);
					current= recordedState.get(1);
				}
				//If the robot moved, then stop the loop
				else
					robotNotMoved = false;
			}
		}

		//Same check but for the end of the path
		if(recordedState.size()>2) {
			URControllerDataStream end = recordedState.get(recordedState.size()-1);
			URControllerDataStream current = recordedState.get(recordedState.size()-2);
			boolean robotNotMoved = true;
			double distanceJoint0;		//Distance travelled by joint0 since last step in radian
			double distanceJoint1;		//Distance travelled by joint1 since last step in radian
			double distanceJoint2;		//Distance travelled by joint2 since last step in radian
			double distanceJoint3;		//Distance travelled by joint3 since last step in radian
			double distanceJoint4;		//Distance travelled by joint4 since last step in radian
			double distanceJoint5;		//Distance travelled by joint5 since last step in radian
			double maxDistance;		//Max distance travelled at a single step in a recorded path. Used to clean up a recorded path
			// Same trimming from the end: the last point stays fixed and the point before it is
			// removed while within the threshold.
			while(robotNotMoved && recordedState.size()>2) {
				//Compute the distance travelled for all joints
				distanceJoint0 = Math.abs( end.getJoint0() - current.getJoint0() );
				distanceJoint1 = Math.abs( end.getJoint1() - current.getJoint1() );
				distanceJoint2 = Math.abs( end.getJoint2() - current.getJoint2() );
				distanceJoint3 = Math.abs( end.getJoint3() - current.getJoint3() );
				distanceJoint4 = Math.abs( end.getJoint4() - current.getJoint4() );
				distanceJoint5 = Math.abs( end.getJoint5() - current.getJoint5() );
				
				maxDistance = Math.max(distanceJoint0, Math.max(distanceJoint1, Math.max(distanceJoint2, Math.max(distanceJoint3, Math.max(distanceJoint4, distanceJoint5)))));
				
				//If the robot didn't move
				if(maxDistance <= DISTANCE_THRESHOLD) {
					recordedState.remove(recordedState.size()-2);
					current= recordedState.get(recordedState.size()-2);
				}
				//If the robot moved, then stop the loop
				else
					robotNotMoved = false;
			}
		}
	}
	
	/**
	 * Send the recorded path to the UR controller and start playing it
	 */
	public void playRecordedPath() {
		if(pathRecorded()) {
			urpWrapper = new URPWrapper(recordedState, new File("internal.urp"), processEveryXMessage*TIME_BETWEEN_DATA, 1, false);
			if(urpWrapper != null && urpWrapper.scriptCreationSuccessful()) {
				List<String> scriptFiles = urpWrapper.getScriptContent(true);
				// playPath is set only if at least one script string is written. With none, the
				// path end is never reported.
				for(int i=0; i<scriptFiles.size(); i++) {
					outputStream_Script.write(scriptFiles.get(i));
					outputStream_Script.flush();
					// Playback completion is then tracked in run through the program state field.
					playPath = true;
				}
				notifyListeners("Playing recorded path...\n");
			}
			else {
				notifyListeners("Can't play recorded path\n");
			}
		}
	}
	
	/**
	 * Create a set of script files and a .urp file for replaying the recorded path
	 * @param fileURP	.urp file defining the program
	 * @param numberScriptFiles		Number of .script files used to store the path
	 */
	public void saveRecordedPath(File fileURP, int numberScriptFiles) {
		// A null file or an empty recording does nothing and reports nothing.
		if(fileURP != null && pathRecorded()) {
			//Transform the recorded data in a script format
			urpWrapper = new URPWrapper(recordedState, fileURP, processEveryXMessage*TIME_BETWEEN_DATA, numberScriptFiles, true);
			//If there is a problem with the script creation
			if( urpWrapper != null && !urpWrapper.scriptCreationSuccessful() )
				notifyListeners("Error creating .script file(s)\n");
			//If there is a problem with the urp creation
			else if( urpWrapper != null && !urpWrapper.urpCreationSuccessful() )
				notifyListeners("Error creating .urp file\n\n");
			else {
				notifyListeners("Path saved as " + fileURP.getName() + "\n\n");
				notifyListeners(ControllerListener.COMMANDS_FOR_GUI.PATH_SAVED);
			}
		}
	}
	
	/**
	 * Send a String to the UR controller to be uploaded as script
	 * @param scriptToSend	Script contents
	 * @param initialScript	True if this script is the intial script
	 */
	public void sendScript(String scriptToSend, boolean initialScript) {
		//The script is uploaded in the run method of this class
		if(connectionEstablished && !scriptToSend.equals("")) {
			sendScript = true;
			this.initialScript = initialScript;
			this.scriptToSend = scriptToSend;
		}
	}
	
	/**
	 * 
	 * @return	true if a connection with the UR controller have been detected
	 */
	public boolean connectionEstablished() {
		return connectionEstablished;
	}
	
	/**
	 * 
	 * @return	true if a path has been stored
	 */
	public boolean pathRecorded() {
		if(recordedState.size()>0)
			return true;
		return false;
	}
	
	/**
	 * Set how many real time messages have to be received from the robot before the next one gets stored
	 * @param processEveryXMessage	Value between 1 and 64
	 */
	public void setProcessEveryXMessage(int processEveryXMessage) {
		// Values outside 1..64 fall back to 1, recording every message.
		if( processEveryXMessage>=1 && processEveryXMessage<=64 )
			this.processEveryXMessage = processEveryXMessage;
		else
			this.processEveryXMessage = 1;
	}
	
	/**
	 * Close all sockets
	 */
	public void closeConnection() {
		// Closing the sockets makes a read blocked in run throw, so the loop can see runThread
		// false and end.
		runThread = false;
		try {
			if (inputStream != null)
				inputStream.close();
			if (outputStream_Script != null)
				outputStream_Script.close();
			if(controllerSocket != null)
				controllerSocket.close();
			if(controllerSocket_Scripts != null)
				controllerSocket_Scripts.close();
			connectionEstablished = false;
		} catch (IOException e) {
			System.err.println("Path recording: Cannot close connection the the UR controller.");
		}
	}
}
