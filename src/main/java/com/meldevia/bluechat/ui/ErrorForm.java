/*
 * Shows a fixed error message telling the user the phone lacks Java Bluetooth support; BlueChat
 * shows it when the Bluetooth class cannot be loaded.
 */
package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class ErrorForm extends Form implements CommandListener {
	StringItem errorItem;
	public ErrorForm( ) {
		super("Error");
		try {
			buildForm();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void buildForm() throws Exception {
		this.errorItem = new StringItem("Error", 
		"You can not run Bluechat since your phone does not " +
		"have Java Bluetooth Enablement.");
		this.append(errorItem);
		// No command is added, so the empty commandAction never receives one from this form.
		this.setCommandListener(this);
	}
	
    public void commandAction(Command c, Displayable d) {
	}
}
