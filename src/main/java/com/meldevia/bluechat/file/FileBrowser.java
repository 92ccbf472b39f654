/*
 * Shows one directory level as an implicit List and lets the user walk folders and pick a file or
 * folder for a transfer. The constructor gets a FileNavigator, opening one at the root when none
 * is passed. It then asks the navigator to change directory by the chosen entry name and appends
 * the returned entries with icons. Opening a folder builds a new browser that shares the same
 * navigator, so the navigator's path moves with every step.
 */
package com.meldevia.bluechat.file;

import com.meldevia.bluechat.bluetooth.BluetoothCallback;
import com.meldevia.bluechat.bluetooth.BtUtils;
import com.meldevia.bluechat.ui.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FileBrowser extends List implements CommandListener  {

	private FileNavigator navigator;
	private BluetoothCallback connection;
	public static String rootPath = "/";
	
	/**
	 * Browse mode lists folders and files; select mode lists only folders, opens them read-write
	 * and adds the download command.
	 */
	public static int modeBrowse = 0;
	public static int modeSelect = 1;
	private int mode;
	
	public static Hashtable icons;
	/**
	 * Labels are read from Strings when the class loads, so Strings must be loaded first; a
	 * missing key gives a null label, and Command rejects a null label with NullPointerException.
	 */
	private static Command downloadCommand = 
	  new Command(Strings.getMessage("7"), Command.ITEM, 2);
	private static Command selectCommand = 
	  new Command(Strings.getMessage("33"), Command.ITEM, 1);
	private static Command backCommand = 
	  new Command(Strings.getMessage("2"), Command.BACK, 3);
	
	public FileBrowser(BluetoothCallback connection, 
			int mode, String title, FileNavigator navigator, String message){

		super(title, List.IMPLICIT);
		this.mode = mode;
		this.connection = connection;
		this.navigator = navigator;
		
		try {
			if(this.navigator == null) {
				this.navigator = BtUtils.openFileStore(connection);
				this.navigator.setPath(rootPath);	
			}

			this.setCommandListener(this);
			if(mode == modeSelect) {
				this.addCommand(downloadCommand);
			}
			this.setSelectCommand(selectCommand);
			this.addCommand(backCommand);
			
			// The navigator's path changes here before listing and is put back on failure, so a
			// caller holding the same navigator can compare paths to learn whether the move
			// worked.
			appendEntries(this.navigator.changeDirectory(message, mode));
		}
		catch (Exception e) {
			connection.logEvent("35", e.getMessage(), 6);
		}
	}
	
	public void commandAction(Command c, Displayable d) {
		// an empty list (no roots, or a listing that failed) can only go back
		String message = this.getSelectedIndex() < 0 ? null : this.getString(this.getSelectedIndex());
		if(c.equals(selectCommand) && message != null) {
			if(message.endsWith("/") || message.equals("..")) {
				String path = navigator.getPath();
				// Building the next browser is what performs the move, through its constructor's
				// changeDirectory call on the shared navigator.
				FileBrowser next = new FileBrowser(
				    connection, mode, this.getTitle(),
				    navigator, message);
				// a folder that can't be opened leaves this list under its alert
				if(!path.equals(navigator.getPath())) {
					connection.getDisplay().showScreen(next);
				}
			}
			else {
				connection.getDisplay().getController().showMenu();
				connection.offerFile(navigator.getPath(), message, 0);
			}
		}
		else if(c.equals(backCommand)) {
			connection.getDisplay().getController().showMenu();
		}
		else if(c.equals(downloadCommand) && message != null) {
			connection.getDisplay().getController().showMenu();
			// For the parent entry the current folder itself is accepted; otherwise the folder
			// name, which already ends in '/', is appended, e.g. "/E:/" + "Music/" gives
			// "/E:/Music/".
			if(message.equals("..")) {
				connection.acceptFile(navigator.getPath());
			}
			else {
				connection.acceptFile(navigator.getPath() + message);
			}
		}
		
	}
	
		
	static {
		icons = new Hashtable();
		try {
			// If an image fails to load, its key stays absent and entries get a null image, which
			// List accepts.
			icons.put("folder", Image.createImage("/folder.png"));
			icons.put("file", Image.createImage("/file.png"));
		}
		catch(Exception e) {
			System.out.print(e.getMessage());
		}
	}
	
	
	/**
	 * Creates a List item for each directory or file in a
	 * vector. 
	 * @param entries A vector containing FileEntry objects
	 */
	private void appendEntries(Vector entries) {
		if(entries != null && entries.size() > 0) {
			for(int i = 0; i < entries.size(); i++) {
	    		FileEntry entry = (FileEntry)entries.elementAt(i);
	    		if(entry.getType() == 3) {
	    			// parent directory
	    			this.append(entry.getName(), null);
	    		}
	    		else if(entry.getType() == 2) {
	    			this.append(entry.getName(), 
	    					(Image)FileBrowser.icons.get("folder"));
	    		}
	    		else if(entry.getType() == 1) {
	    			this.append(entry.getName(), 
	    					(Image)FileBrowser.icons.get("file"));
	    		}
	    	}
		}
  	}
	

}
