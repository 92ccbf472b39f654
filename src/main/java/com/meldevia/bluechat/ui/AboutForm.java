/*
 * Builds an about screen with one or two label-and-text items and returns to the chat menu on
 * close.
 */
package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class AboutForm extends Form implements CommandListener  {
	StringItem titleItem;
	StringItem detailItem;
	ChatController chat = null;
	public static int TYPE_BASIC = 0;
	public static int TYPE_FULL = 1;
	
	public AboutForm(ChatController chat, int type) {
		super("About");
		this.chat = chat;
		try {
			// Any failure while building is only printed, leaving the form with whatever items
			// were appended.
			buildItems(type);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void buildItems(int type) throws Exception {
		// TYPE_FULL adds a title and a detail item; every other value, TYPE_BASIC included, adds
		// the single basic item.
		if(type == TYPE_FULL) {
			this.titleItem = new StringItem(Strings.getMessage("125"), 
					Strings.getMessage("123"));
			this.detailItem = new StringItem(Strings.getMessage("126"),
					Strings.getMessage("124"));
	
			
			this.append(titleItem);
			this.append(detailItem);	
		}
		else {
			this.titleItem = new StringItem(Strings.getMessage("129"), 
				Strings.getMessage("128"));
			this.append(titleItem);
		}
		
		this.setCommandListener(this);
		this.addCommand(Commands.closeCommand);
	}
	
    public void commandAction(Command c, Displayable d) {
    	if(c.equals(Commands.closeCommand)) {
    		chat.showMenu();
    	}
	}
}
