/*
 * Handles the commands of the compose TextBox and of the smiley list it can open, moving between
 * those two screens and finally passing the text to the chat screen. Every command first clears
 * the ScreenManager lock.
 */
package com.meldevia.bluechat.ui;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

/**
 * Listener for two-page compose mode.
 * 
 *
 */
public class InputCommandListener implements CommandListener{
	private ChatScreen screen = null;
	private ScreenManager nav = null;
	private TextBox box = null;
	private List list = null;
	
	public InputCommandListener(ScreenManager nav, ChatScreen screen, TextBox send){
		this.screen = screen;
		this.nav = nav;
		this.box = send;
	}
	
	public void commandAction(Command select, Displayable arg1){
		nav.setLocked(false);
		if (select == Commands.sendCommand){
			// The chat screen is shown before the text is handed to CommandHandler for sending.
			screen.showMenu();
			CommandHandler.sendMessage(nav, screen, box.getString());
		}
		else if (select == Commands.dismissCommand){
			nav.showScreen(box);
		}
		else if (select == Commands.cancelCommand){
			screen.showMenu();
			box = null;
		}
		else if (select == Commands.smileysCommand){
			list = new List("", List.IMPLICIT); //$NON-NLS-1$
			// The list rows are the smiley keys with their images, in the table's key order.
			Enumeration enu = ChatLogView.smileyImages.keys();
			while(enu.hasMoreElements()){
				String key = (String) enu.nextElement();
				list.append(key, (Image) ChatLogView.smileyImages.get(key));
			}
			list.addCommand(Commands.insertSmileyCommand);
			list.addCommand(Commands.dismissCommand);
			list.setCommandListener(this);
			nav.showScreen(list);
		}
		else if (select == Commands.insertSmileyCommand || select == List.SELECT_COMMAND){
			box.setString(box.getString()+list.getString(list.getSelectedIndex()));
			nav.showScreen(box);
		}
	}
}
