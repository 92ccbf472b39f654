/*
 * Tracks a current path on the device file system and turns it into lists of FileEntry objects
 * through the file connection API, where the path "/" stands for the list of file system roots.
 * changeDirectory moves the path by one step and relists it. When that fails, it reports through
 * the handler, falls back to the old path and lists that instead. openForRead and openForWrite
 * open a single file and hand the connection and stream to a FileStream, leaving closing to the
 * caller.
 */
package com.meldevia.bluechat.file;

import com.meldevia.bluechat.bluetooth.BluetoothCallback;
import com.meldevia.bluechat.bluetooth.ChatMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileNavigator {
	private String path;
	/**
	 * Only used when changeDirectory fails, so setHandler must be called before that can happen.
	 */
	private BluetoothCallback handler = null;
	
	public FileNavigator( ) {
		path = "/";
	}
	
	public void setHandler(BluetoothCallback handler) {
		this.handler = handler;
	}

	/**
	 * @param mode either {@link FileBrowser#modeBrowse} or
	 * {@link FileBrowser#modeSelect}.
	 */
	public Vector listEntries(int mode) throws IOException {
		FileConnection connection = null;
		Vector entries = new Vector();
		
		try {
			Enumeration list; 
			
			if("/".equals(path)) {
				list = FileSystemRegistry.listRoots();
			}
			else {
				int openMode = Connector.READ;
				if(FileBrowser.modeSelect == mode) {
					openMode = Connector.READ_WRITE; 
				}
				connection = (FileConnection)Connector.open(
						"file://localhost" + path,openMode);
				list = connection.list();
				FileEntry parent = new FileEntry();
				parent.setName("..");
				parent.setType(3);
				entries.addElement(parent);
			}
			while (list.hasMoreElements()) {
				String entryName = (String) list.nextElement();
				// The API marks directories with a trailing '/', which is how they are told from
				// files here and in FileBrowser.
				if(entryName.length() > 0 && 
						entryName.charAt(entryName.length() - 1) == '/') {
					FileEntry dir = new FileEntry();
					dir.setName(entryName);
					dir.setType(2);
					entries.addElement(dir);
				}
				else {
					// Files are listed only when browsing
					if(mode == FileBrowser.modeBrowse) {
						FileEntry file = new FileEntry();
						file.setName(entryName);
						file.setType(1);
						entries.addElement(file);
					}
				}
			}
			if (connection != null) {
				connection.close();
			}
			
			return entries;

		} catch (IOException ex) {
			if (connection != null) {
				connection.close();
			}
			throw ex;
		}

	}
	

	public Vector changeDirectory(String message,int mode ) throws  IOException {
		String currentPath = path;
		try {
			if("/".equals(path) && "..".equals(message)) {
				// Already at the top: list the roots again
				return listEntries(mode);
			}
			else if("..".equals(message)) {
				// Searching from length - 2 skips the trailing '/': "/E:/Music/Rock/" finds index
				// 9 and becomes "/E:/Music/", while "/E:/" finds 0 and becomes "/".
				int pos = path.lastIndexOf('/',path.length() - 2);
				if(pos != -1) {
					path = path.substring(0,pos + 1);
				}
				else {
					path = "/";
				}
			}
			else {
				path = path + message;
			}
			return listEntries(mode);
		}
		catch(Exception e) {
			handler.logEvent("69", e.getMessage(), 6);
			// The old path is restored and relisted; if that listing fails too, its IOException
			// reaches the caller.
			path = currentPath;
			return listEntries(mode);
		}
	}


	public void setPath(String newPath) {
		this.path = newPath;		
	}


	public String getPath() {
		return path;
	}

	public FileStream openForRead(ChatMessage msg,ChatMessage currentMessage) throws Exception {
		FileConnection connection = null;
		DataInputStream in = null;
		
		connection = (FileConnection)Connector.open(
				"file://" + msg.getFolder() + msg.getFileName(), Connector.READ);
		try {
			in  = connection.openDataInputStream();
			FileStream stream = new FileStream(connection, null, in);
			stream.setSize(connection.fileSize());
			return stream;
		} catch (Exception ex) {
			connection.close();
			throw ex;
		}
	}


	public FileStream openForWrite(ChatMessage msg, String downloadDir) throws Exception {
		FileConnection connection = null;
		DataOutputStream out = null;
		
		connection = (FileConnection)Connector.open(
				"file://" + downloadDir + msg.getFileName(), 
				Connector.READ_WRITE);
		
		try {
			if(!connection.exists()) {
				connection.create();
			}
			out  = connection.openDataOutputStream();
			return new FileStream(connection, out, null);
		} catch (Exception ex) {
			connection.close();
			throw ex;
		}
	}

}
