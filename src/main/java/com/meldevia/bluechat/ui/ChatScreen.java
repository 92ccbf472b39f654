/*
 * Declares what the controller needs from a chat screen: its name, state and mode, message
 * display, the backing List and profile form, and moving to the menu, the main view or leaving.
 */
package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

public interface ChatScreen extends CommandListener {
	public String getName();
	
	public int getState();
	public int getMode();
	public void setMode(int mode);

	public void showMenu();
	
	public void leave();
	public void showMessage(boolean fromMe, String language, String sender,
			String text);
	
	public List getList();
	
	public ProfileForm getProfile();
	
	public void setProfile(ProfileForm form);
	
	public void showMain();

}
