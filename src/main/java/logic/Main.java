/*
 * Starts the program by constructing a GUIDesign on the main thread, then building the GUIOverlay
 * on the Swing event-dispatch thread at a screen position taken from the arguments or from the
 * defaults.
 */
package logic;

import javax.swing.SwingUtilities;

import overlay.GUIDesign;
import overlay.GUIOverlay;

public class Main {
	
	private static final int LOCATION_X = 100;
	private static final int LOCATION_Y = 0;

	public Main() {}
	
	public static void main(String[] args) {
		
		new GUIDesign();
		
		//create and show the GUI on the event-dispatching thread
        SwingUtilities.invokeLater(new Runnable() {
        	@Override
			public void run() {		
        		int x = LOCATION_X;
        		int y = LOCATION_Y;
        		
        		// Only exactly two arguments are read. For example, "200 50" places the overlay at
        		// (200, 50), while "200 x" resets both to (100, 0) even though the first value
        		// parsed.
        		if( args.length == 2 ) {
        			
        			try {
        				
        				x = Integer.parseInt(args[0]);
        				y = Integer.parseInt(args[1]);
        				
        			} catch( NumberFormatException nfe ) {
        			
        				System.err.println("Wrong program arguments provived, use "+LOCATION_X+" "+LOCATION_Y+" instead");
        				x = LOCATION_X;
        				y = LOCATION_Y;
        				
        			}
        			
        		}
        		
        		System.out.println("GUI handling on thread "+Thread.currentThread().getId());
        		
        		new GUIOverlay(x, y);
        	}
        });
	
	}

}
