/*
 * Lets the user pick an interval from 0 to 60 minutes on a gauge. Save passes the value to the
 * controller's worker thread and returns to the menu; close returns without saving.
 */
package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

public class IntervalForm extends Form implements CommandListener  {
	private StringItem infoItem;
	/**
	 * Interactive, with a maximum of 60 and a starting value of 0 on every new form, whatever
	 * interval is already set.
	 */
	private Gauge intervalGauge = 
	new Gauge("The interval in minutes:",true,60,0);
	private ChatController chat;
	
	public IntervalForm(ChatController chat) {
		super("Let me know when others are around");
		this.chat = chat;
		this.infoItem = new StringItem(" ", 
			"Set an interval for letting Bluechat warn you when others are around." +
			"  Zero means the option is disabled.");
		
		this.append(infoItem);
		this.append(intervalGauge);

		this.addCommand(Commands.closeCommand);
		this.addCommand(Commands.saveCommand);

		this.setCommandListener(this);
	}
	
    public void commandAction(Command c, Displayable d) {
    	if(c.equals(Commands.closeCommand)) {
    		chat.showMenu();
    	}
    	else if(c.equals(Commands.saveCommand)) {
    		chat.getWorkerThread().setIntervalMinutes(intervalGauge.getValue());
    		chat.showMenu();
    	}
	}
}
