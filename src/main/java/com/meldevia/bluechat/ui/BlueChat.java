package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main Bluetooth chat midlet. This class creates a main object
 * that manages the user interface of the application.
 */
public class BlueChat extends MIDlet {
    private ChatController chat = null;
    private boolean isPaused = false;

    public BlueChat() { 
        // Check if the system supports Bluetooth.
        try {
        	// Loading the JSR-82 class fails where the Bluetooth API is absent. Then only the
        	// error form is shown, and chat stays null.
        	Class.forName("javax.bluetooth.LocalDevice");
        }
        catch(Exception e) {
        	getDisplay().setCurrent(new ErrorForm());
        	return;
        }   
        
        chat = new ChatController(this);
    }
    
    /**
     * From {@link javax.microedition.midlet.MIDlet}. Called when the
     * application is started or brought back to the foreground.
     */
    public void startApp() {
    	// startApp and pauseApp only track the flag that resumeIfPaused reads.
    	isPaused = false;
    }
    
    
    /**
     * From {@link javax.microedition.midlet.MIDlet}. Called when the
     * midlet is paused, such as when the underlying phone OS is 
     * interrupted. 
     */    
    public void pauseApp() {
    	isPaused = true;
    }
    
    /**
     * From {@link javax.microedition.midlet.MIDlet}. Called when the
     * midlet is destroyed.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

 
    /**
     * Asks to be brought back to the foreground if the midlet is paused.
     */
    public void resumeIfPaused() {
    	if(isPaused) {
    		resumeRequest();
    	}
    }
    
    /**
     * Return an object that allows an application to communicate
     * with the interactive display.
     * @return An object that allows an application to communicate
     * with the interactive display.
     */
    public Display getDisplay() {
    	// Display.getDisplay returns the same Display for this midlet on every call.
    	return Display.getDisplay(this);
    }
}
