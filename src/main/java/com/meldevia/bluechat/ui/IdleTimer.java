/*
 * Polls once a minute; when a non-zero interval has passed since the last touch, it resets the
 * clock and asks the controller to check which devices are available.
 */
package com.meldevia.bluechat.ui;

import java.util.Date;

public class IdleTimer extends Thread {
	private ChatController chat;
	private int intervalMinutes = 0;
	private Date lastActivity;
	private static long checkPeriod = 60000;
	
	public void touch() {
		this.lastActivity = new Date();
	}
	
	public IdleTimer(ChatController chat) {
		this.chat = chat;
		touch();
	}
	
	private boolean isDisabled() {
		return this.intervalMinutes == 0;
	}
	
	public void run() {
		while(true) {
	       	try {
	            Thread.sleep(checkPeriod);
	        }
	        catch(InterruptedException e) { }
	        if(!isDisabled()) {
	        	Date now = new Date();
	        	// intervalMinutes times the 60000 ms period gives the deadline, e.g. 5 minutes is
	        	// 300000 ms; with one-minute polling it can fire up to a minute late.
	        	if(now.getTime() >= 
	        		(lastActivity.getTime() + intervalMinutes * checkPeriod)) {
	        		touch();
	        		chat.checkDevicesAvailable();        		
	        	}
	        }
		}
	}

	public void setIntervalMinutes(int intervalMinutes) {
		this.intervalMinutes = intervalMinutes;
	}
}
