/*
 * Listens on a fixed local port for one client, reads a single burst of ASCII text from it and
 * hands that text to listeners, picking the callback by how the text begins. run blocks on accept
 * and readLine, so it runs on its own thread. closeConnection, called from another thread, ends
 * run by clearing runThread and closing the reader and sockets. When run returns, the listener
 * list is emptied.
 */
package logic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RPSConnection implements Runnable {

	private  static final String ADDRESS = "127.0.0.1";
	private   static final int PORT = 30102;
	
	 private boolean connectionEstablished = false;

	    private   ServerSocket serverSocket;

	    private  Socket clientSocket;

	    private  BufferedReader bufferedReader = null;

	    /**
	     * Volatile because closeConnection writes it from another thread while run polls it.
	     */
	    private volatile boolean runThread = true;

	    private List<RPSConnectionListener> listeners = new ArrayList<>();


	 @Override
	    public void run() {
		 
		 System.out.println("Connection handling to the ArtiMinds RPS on thread " +Thread.currentThread().getId());
		 
	        //connect to the ArtiMinds RPS
	        while( !connectionEstablished && runThread) {
	            try {

	                InetAddress serverAddress = InetAddress.getByName(ADDRESS);
	                // Backlog of 10; a failed bind or accept is retried for as long as runThread
	                // stays set.
	                serverSocket = new ServerSocket(PORT, 10, serverAddress);

	                clientSocket = serverSocket.accept();

	                InputStreamReader inputStream = new InputStreamReader(clientSocket.getInputStream(), "US-ASCII");
	                bufferedReader = new BufferedReader(inputStream);
	                
	                connectionEstablished = true;

	            } catch (IOException e) {
	                System.err.println("Cannot connect to the ArtiMinds RPS on port " + PORT + ":\n" + e.getMessage());
	            }
	        }

	        //read incoming data from the ArtiMinds RPS; listeners are only notified if the stream did not end
	        if( connectionEstablished && runThread) {
	            
	        	try {
	        		
	        		String line = "";
	        		String fullString = "";
	        		
	        		// Lines are joined with their newline restored, and the text is dispatched
	        		// once ready() reports no more pending input. For example, "def
	        		// INROP():\n...\nend\n" written in one go gives one RPSReceivedData call
	        		// holding all three lines. If the text arrives with a gap, only the part
	        		// before the gap is dispatched, and nothing after the break is read.
	        		while( (line = bufferedReader.readLine()) != null ) {
	        		
	        			fullString += line +"\n";
	        			
	        			if( !bufferedReader.ready() ) {
	        				notifyListeners( fullString );
	        				break;
	        			}
	        			
	        		}

	            } catch (IOException e) {

	                // Closing the reader or socket from closeConnection makes a blocked readLine
	                // end with an IOException, which lands here.
	                e.printStackTrace();

	            }
	        }
	        
	        if( listeners != null )
	        	listeners.clear();
	        
	        System.out.println("Thread " +Thread.currentThread().getId()+ " (RPSConnection handling) finished");
	    }

	    public void addListener(RPSConnectionListener listener) {

	        if( listeners != null )
	            listeners.add(listener);
	    }
	    
	    private void notifyListeners( String message ) {
	    	
	    	for(RPSConnectionListener listener : listeners) {
	    		
	    		// Text starting with "def INROP():" goes to RPSReceivedData, and text with an XML
	    		// or properties prefix goes to newConfigSettingsReceived. Anything else is
	    		// dropped.
	    		if( message.startsWith("def INROP():") ) {
	    		
	    			listener.RPSReceivedData(message);
	    		
	    		} else if( message.startsWith("<?xml version") || message.startsWith("<!DOCTYPE properties") || message.startsWith("<properties>") ) {
	    			
	    			listener.newConfigSettingsReceived( message);
	    			
	    		}
	    	}
	    }

	    public void closeConnection() {
	    	
	    	runThread = false;
	    	
	        try {

	            if (bufferedReader != null) {
	            	bufferedReader.close();
	            }

	            if (clientSocket != null) {
	                clientSocket.close();
	            }

	            if (serverSocket != null) {
	                serverSocket.close();
	            }

	        } catch (IOException e) {

	            System.err.println("Can't close client socket connection to the ArtiMinds RPS");
	        }
	    }	
}
