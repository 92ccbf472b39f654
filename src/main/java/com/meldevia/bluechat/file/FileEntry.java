package com.meldevia.bluechat.file;

/**
 * A name plus a type code, set by FileNavigator.listEntries. Directory names keep their trailing
 * '/'.
 */
public class FileEntry {
	// The type of the file entry is used by the user interface to determine
	// what icon to display: 3 = parent directory, 2 = directory, 1 = file.

	private int type;
	private String name;
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getType() {
		return this.type;
	}
	
	public String getName() {
		return this.name;
	}

}
