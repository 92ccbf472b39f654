/*
 * Shows the device's last sync id and a password field. On enable, it asks Utils.verifyAndEnable
 * to check the entered password against that id. Success removes the controller's menu command and
 * shows a confirming alert; failure shows a different alert.
 */
package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class PasswordForm extends Form implements CommandListener{
	private ChatController controller = null;
	private StringItem infoItem = null;
	private TextField passwordField = null;
	
	public PasswordForm(ChatController controller){
		super(Strings.getMessage("19"));//$NON-NLS-1$
		this.controller = controller;
		
		infoItem = new StringItem(Strings.getMessage("136"), //$NON-NLS-1$
								Strings.getMessage("131") //$NON-NLS-1$
								+" "+controller.getLocalDevice().getLastSyncId()); //$NON-NLS-1$
		// Accepts up to 20 characters of any kind.
		passwordField = new TextField(Strings.getMessage("132"), "", 20, TextField.ANY); //$NON-NLS-1$ //$NON-NLS-2$
		
		this.append(infoItem);
		this.append(passwordField);
		
		((Form) this).addCommand(Commands.closeCommand);
		((Form) this).addCommand(Commands.enableCommand);
		((Form) this).setCommandListener(this);
		
	}

	public void commandAction(Command comm, Displayable arg1) {
		// Commands are compared with equals; close returns through controller.showMenu without
		// checking anything.
		if (comm.equals(Commands.closeCommand)){
			controller.showMenu();
		}
		else if (comm.equals(Commands.enableCommand)){
			if (Utils.verifyAndEnable(controller.getLocalDevice().getLastSyncId(), passwordField.getString(), controller)){
				controller.removeMenuCommand();
				controller.showAlert(Strings.getMessage("133"), false); //$NON-NLS-1$
			}
			else controller.showAlert(Strings.getMessage("134"), false); //$NON-NLS-1$
		}
		
	}
}
