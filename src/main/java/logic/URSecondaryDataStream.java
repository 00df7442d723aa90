package logic;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

/**
 * Reads the TCP offset from the secondary data stream of a UR controller
 */

public class URSecondaryDataStream implements Runnable 
{
    private static final String ADDRESS = "127.0.0.1";
    private static final int PORT = 30002;
    /**
     * Bytes requested per read; what a read returns is searched below.
     */
    private static final int CONTROLLER_MESSAGE_LENGTH = 1295;
    /**
     * Upper bound on reads per run; the loop also ends once an offset has been found.
     */
    private static final int MAX_READING_ATTEMPTS = 20;
    
    /**
     * Counted down only after a connection was made; if the thread is stopped before connecting,
     * the latch is never counted down.
     */
    private CountDownLatch latch;
    private Socket controllerSocket; 
    private BufferedInputStream inputStream;

    private volatile boolean runThread = true;						//flag to control the execution of this thread
    private boolean connectionEstablished = false;			//flag if socket is properly connected to the controller
    
    private boolean tcpOffsetRead = false;					//flag if TCP offset could be read
    private double[] tcpOffset = new double[] {0,0,0,0,0,0};//TCP offset (position and rotation vector)
    
    /**
     * Creates an instance of reading the UR Controller data stream
     * 
     * @param latch CountDownLatch from capture-thread
     */
    public URSecondaryDataStream(CountDownLatch latch)
    {
    	this.latch = latch;
    }
    
    /**
     * Establishes a connection to the UR controller on port 30002 and reads the TCP offset.
     * Reading the TCP offset is attempted a limited number of times before the thread finishes
     */
    @Override
    public void run() 
    {
        System.out.println("Connection to secondary data stream of the UR Controller on thread " + Thread.currentThread().getId());

        runThread = true;
        connectionEstablished = false;

        //create the connection
        while(!connectionEstablished && runThread) 
        {
            // Retries immediately with no pause; only a connection or closeConnection ends this
            // loop.
            try 
            {
                InetAddress serverAddress = InetAddress.getByName(ADDRESS);
                controllerSocket = new Socket(serverAddress, PORT);
                connectionEstablished = true;
            }
            catch (IOException e) 
            {
                System.err.println("Cannot connect to the secondary data stream of the UR controller on port " + PORT + ":\n" + e.getMessage());
            }
        }
        
        if(connectionEstablished && runThread)
        {
        	//Now, we try to read the TCP offset before shutting down the thread
        	ByteBuffer buffer = null;
        	int bytesRead = 0;
        	int readingAttempts = 0;
        	
        	while(controllerSocket != null && readingAttempts < MAX_READING_ATTEMPTS && !tcpOffsetRead) 
	        {
	        	readingAttempts++;
                try 
                {
                    System.out.print("");

                    inputStream = new BufferedInputStream(controllerSocket.getInputStream(), CONTROLLER_MESSAGE_LENGTH);
                    byte[] controllerData = new byte[CONTROLLER_MESSAGE_LENGTH];
                    // read may fill fewer bytes than requested; only the bytes read are searched below.
                    bytesRead = inputStream.read(controllerData, 0, controllerData.length);
                    
                    buffer = ByteBuffer.wrap(controllerData);
                    buffer.order(ByteOrder.BIG_ENDIAN);
                } 
                catch (IOException e) 
                {
                		System.err.println("Error reading bytes from the secondary data stream of the UR controller");
                }
                
                if(buffer!=null)
                {
                	//searching the received data for the package containing the tool offset (101 bytes from i)
                    for (int i = 0; i <= bytesRead-101; i++) 
                    {
                        // No break, so if several positions match, the values from the last match
                        // are kept.
                        if( buffer.getInt(i) == 101 )
                        {
                        	if(((buffer.get(i + 4)) & 0xff) == 4) //Check for package type
                        	{
                        		//Reading tool offset coordinates (position in [m] and orientation as rotation vector)
                                tcpOffset[0] = buffer.getDouble(i+53);
                                // The six values sit 8 bytes apart, from offset 53 to 93 past the
                                // match.
                                tcpOffset[1] = buffer.getDouble(i+61);
                                tcpOffset[2] = buffer.getDouble(i+69);
                                tcpOffset[3] = buffer.getDouble(i+77);
                                tcpOffset[4] = buffer.getDouble(i+85);
                                tcpOffset[5] = buffer.getDouble(i+93);
                                
                                tcpOffsetRead = true;
                        	}
                        }
                    }
                }
	        }

        	latch.countDown(); //signalizes the caller-thread that one thread has finished (should only be called once)

            //thread shuts itself down
            closeConnection();
        }
        
        System.out.println("Thread " + Thread.currentThread().getId() + " (UR secondary data-stream) finished");
    }
    
    public boolean tcpOffsetRead()
    {
    	return tcpOffsetRead;
    }
    
    public double[] getTCPOffset()
    {
    	// Returns the internal array, so callers see later writes and can change the stored
    	// values; it holds zeros until an offset is read.
    	return tcpOffset;
    }
    
    /**
     * Should be called before any disconnections or resets from the robot to avoid NullPointerExceptions in the thread
     */
    public void closeConnection()
    {
    	// Cleared first so the connect loop in run stops even when no socket exists yet.
    	runThread = false;

        if(controllerSocket != null)
        {
            try 
            {
                controllerSocket.close();
                connectionEstablished = false;
            }
            catch (IOException e)
            {
                System.err.println("Socket to receive the secondary data stream from the UR robot could not be closed");
            }
        }
    }
}
