/*
 * Serves one client on a fixed local port over the byte protocol from Messages. A Swing timer
 * resends the clearance state every few milliseconds. Meanwhile the run thread reads a two-message
 * handshake, then sleeps on this object's monitor until a setter flags a change. Setters called
 * from other threads store a value, set a flag and notify the monitor; run then sends the matching
 * frame and clears the flag. Received two-byte messages go to every ConnectionListener, and
 * closeConnection stops the loop, sends a stop frame and closes the sockets.
 */
package logic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class URConnection implements Runnable {

    private static final String ADDRESS = "127.0.0.1";
    private  static final int PORT = 30101;

    private  static final int TIMER_DELAY = 8;
    /**
     * Every received message is this many bytes, and the input buffer is sized to match.
     */
    private  static int READ_DATA_LENGTH = 2;

    private boolean connectionEstablished = false;

    private  ServerSocket serverSocket;

    private Socket clientSocket;

    private PrintWriter outputStream;
    
    private BufferedInputStream inputStream;

    private Messages messages = new Messages();

    private volatile boolean runThread = true;
    private boolean initialHandshakeCompleted = false;
    
    private Timer timer;

    private List<ConnectionListener> listeners = new ArrayList<>();
    
    /**
     * Read by the timer on each tick, so only the latest value is sent, since the state is resent
     * continuously.
     */
    private boolean clearancePressed = false;
    
    private boolean zeroizePressed = false;
    
    private boolean axisChanged = false;
    private byte axis = Messages.AXIS;
    
    /**
     * Each _Changed flag pairs with a value field: the setter writes the value, then the flag, and
     * run clears the flag before sending the value.
     */
    private boolean restrictedMotion_Changed = false;
    private boolean restrictedMotion_Value = false; //no restriction is the default
    
    private boolean movementChanged = false;
    private boolean movement_Slow = false;	//fast is the default
    
    public URConnection() {
    	
    	
    }

    @Override
    public void run() {
    	
    	System.out.println("Connection handling to UR PolyScope on thread " +Thread.currentThread().getId());
    	
    	//reset the state for a new connection
    	
        connectionEstablished = false;
    	// Clears flags and values left from earlier, except clearancePressed, so changes flagged
    	// before run starts are discarded here.
    	initialHandshakeCompleted = false;
    	
        zeroizePressed = false;
        axisChanged = false;
        axis = Messages.AXIS;
        
        movementChanged = false;
        movement_Slow = false;
        
        restrictedMotion_Changed = false;
        restrictedMotion_Value = false; //no restriction is the default
    	
        //connect to UR robot
        while( !connectionEstablished && runThread ) {
        
        	try {

                InetAddress serverAddress = InetAddress.getByName(ADDRESS);
                // Backlog of 10; a failed bind or accept is retried while runThread is set.
                serverSocket = new ServerSocket(PORT, 10, serverAddress);

                clientSocket = serverSocket.accept();

                outputStream = new PrintWriter(clientSocket.getOutputStream(), true);
                inputStream = new BufferedInputStream(clientSocket.getInputStream(), READ_DATA_LENGTH);
                
                connectionEstablished = true;

        	} catch (IOException e) {
                System.err.println("Cannot connect to UR PolyScope on port " + PORT + ":\n" + e.getMessage());
            }
        }

        //schedule timer that periodically sends the current clearance state
        if( connectionEstablished && runThread ) {
        
        	// javax.swing.Timer fires on the event-dispatch thread, so clearance frames are
        	// written from that thread alongside the run thread's own frames.
        	timer = new Timer(TIMER_DELAY, new ActionListener() {
        		
        		public void actionPerformed(ActionEvent e) {
                    sendMessage(messages.getClearanceMessage( clearancePressed ), false);
                }
            });

                //start timer
            if( timer != null )
            	timer.start();
        }
        

        while( connectionEstablished && runThread ) {
        	
        	if( !initialHandshakeCompleted ) {
        		
        		//initial handshake: read two messages and notify the listeners
        		readMessage(READ_DATA_LENGTH, true);
        		// Both handshake messages are read before the first wait, so listeners hear from
        		// the client even if no setter is ever called. Each read blocks until two bytes
        		// arrive or the stream ends.
        		readMessage(READ_DATA_LENGTH, true);
        		
        		initialHandshakeCompleted = true;
        	}
        	
        	synchronized (this) {
                try {
                	// A change or close that came while the thread was reading or sending is not waited for
                	if( runThread && !zeroizePressed && !axisChanged && !movementChanged && !restrictedMotion_Changed )
                		this.wait();
                } catch (InterruptedException e1) {
                    System.err.println("Can't put connection thread to sleep");
                    e1.printStackTrace();
                }
            }
        	
        	/**
        	 * ZEROIZE: after the zeroize message has been sent,
        	 * 		two messages have to be received
        	 * 
        	 */
        	//since zeroize press needs several operations it is handled first
        	if( zeroizePressed ) {
        		
        		sendMessage( messages.getZeroizeMessage(), true );
        		
        		readMessage( READ_DATA_LENGTH, true );
        		readMessage( READ_DATA_LENGTH, true );
        		
        		// The flag is cleared only after both replies are read, so a second
        		// zeroizePressed(true) arriving meanwhile is merged into this round.
        		zeroizePressed = false;
        		
        	} else if( axisChanged ) {
        		
        		// Clearing the flag before sending means a change arriving during the send sets it
        		// again and is sent next pass. The value sent is whatever axis holds at the moment
        		// of the call.
        		axisChanged = false;
        		sendMessage( messages.getAxisMessage( axis ), true );
        		
        	}
        	
        	if( movementChanged ) {
        		
        		// Same order as for the axis; for example, movementChanged(true) leads to {0x06,
        		// 0x00} being sent.
        		movementChanged = false;
        		sendMessage( messages.getMovementMessage(movement_Slow), true );
        		
        	}
        	
        	if( restrictedMotion_Changed ) {
        		
        		restrictedMotion_Changed = false;
        		sendMessage( messages.getRestrictMotionMessage(restrictedMotion_Value), true );
        		
        	}
        }
        
        if( listeners != null )
        	listeners.clear();
        
        System.out.println("Thread " +Thread.currentThread().getId()+ " (URConnection handling) ends");
    }
    
    public void addListener(ConnectionListener listener) {

        if (listeners != null)
            listeners.add(listener);
    }

    private void notifyListeners(byte[] message) {

        for(ConnectionListener listener : listeners)
        	listener.receivedByteMessage(message);
    }
    
    // Synchronized: the timer's clearance messages and this thread's messages never interleave
    private synchronized void sendMessage(byte[] message, boolean stopTimer) {

        // Returns without writing before a client is connected, or after closeConnection has
        // cleared connectionEstablished.
        if (!connectionEstablished || outputStream == null)
            return;
 
        // Stopping the timer and restarting it afterwards pushes the next clearance frame back by
        // a full delay after each command frame.
        if(stopTimer)
        	timer.stop();
        
        for (int i = 0; i < message.length; i++) {
            // PrintWriter.write(int) writes a character encoded with the platform default charset.
            // The codes defined in Messages are below 0x80, so they go out as single bytes.
            outputStream.write( message[i] );
        }

        outputStream.flush();
        
        if(stopTimer)
        	timer.start();
    }
    
    private byte[] readMessage(int messageLength, boolean notifyListener) {

        byte[] clientData = new byte[messageLength];

        if(messageLength < 1)
        	return clientData;
 
        //get client data.
        try {
        	
        	// readNBytes blocks until the buffer is full or the stream ends and returns the count
        	// actually read. Closing the socket from closeConnection ends a blocked read with an
        	// IOException, which is reported below.
        	int bytesRead = inputStream.readNBytes(clientData, 0, clientData.length);
        	
        	// A message cut short by the end of the stream is not passed on
        	if( notifyListener && bytesRead == clientData.length )
        		notifyListeners( clientData );
        	
        } catch (IOException e) {
        	System.err.println("Error reading byte data from UR PolyScope");
        }
        
        return clientData;
    }

    /**
     * Clearance: stores the pressed state, which is sent to UR PolyScope
     * 			by the timer
     * @param clearancePressed
     */
    public void clearancePressed( boolean clearancePressed ) {

    	this.clearancePressed = clearancePressed;
    }

    /**
     * Only a press wakes run; zeroizePressed(false) just clears a pending request before run sees
     * it.
     */
    public void zeroizePressed( boolean zeroizePressed ) {

        this.zeroizePressed = zeroizePressed;
        
        if( zeroizePressed ) { //this call is handled on another thread
        	
        	synchronized (this) {
                this.notify();
            }
        }
    }

    public void axisChanged( byte axis ) {
    	
    	this.axis = axis;
    	axisChanged = true;
    	
    	//method is not call from within the thread
    	synchronized (this) {
            this.notify();
        }
    }
    
    public void restrictedMotionChanged( boolean selected ) {
    	
    	restrictedMotion_Value = selected;
    	restrictedMotion_Changed = true;
    	
    	//method is not call from within the thread
    	synchronized (this) {
            this.notify();
        }
    		
    }
    
    public void movementChanged( boolean slowMovementSpeed ) {
    	
    	movement_Slow = slowMovementSpeed;
    	movementChanged = true;
    	
    	//method is not call from within the thread
    	synchronized (this) {
            this.notify();
        }
    }

    /**
     * First runThread is cleared and the monitor notified, so run leaves its wait. Then the timer
     * is stopped and a one-byte stop frame is sent while the writer is still open. Only after that
     * are the streams and sockets closed.
     */
    public void closeConnection() {

    	runThread = false;
    	
    	synchronized (this) {
            this.notify();
        }
    	
        if (connectionEstablished) {

            timer.stop();

            //send stop message
            sendMessage( messages.getStopMessage(), false);
        	connectionEstablished = false;
        }

        try {

            if (inputStream != null) {

            	inputStream.close();
            }

            if (outputStream != null) {

                outputStream.close();
            }

            if (clientSocket != null) {

                clientSocket.close();
            }

            if (serverSocket != null) {

                serverSocket.close();
            }

            connectionEstablished = false;

        } catch (IOException e) {

            System.err.println("Cannot close connection to UR.");
            e.printStackTrace();

        }

    }
}
