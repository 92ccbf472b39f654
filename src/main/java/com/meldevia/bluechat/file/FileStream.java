package com.meldevia.bluechat.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.StreamConnection;

/**
 * Holds an open file connection with one stream. Readers from openForRead have in and a size;
 * writers from openForWrite have out.
 */
public class FileStream {
	private StreamConnection conn;
	private DataOutputStream out;
	private DataInputStream in;
	/**
	 * Stays 0 unless setSize is called, as openForRead does.
	 */
	private long size = 0;
	
	/**
	 * @return the connection
	 */
	public StreamConnection getConnection() {
		return conn;
	}
	
	
	/**
	 * @return the in
	 */
	public DataInputStream getInput() {
		return in;
	}


	/**
	 * @param size the size to set
	 */
	public void setSize(long size) {
		this.size = size;
	}


	/**
	 * @return the out
	 */
	public DataOutputStream getOutput() {
		return out;
	}


	/**
	 * @return the size
	 */
	public long getSize() {
		return size;
	}


	public FileStream(StreamConnection conn, 
	                  DataOutputStream output, DataInputStream input) {
		this.conn = conn;
		this.out = output;
		this.in = input;
	}
	
}
