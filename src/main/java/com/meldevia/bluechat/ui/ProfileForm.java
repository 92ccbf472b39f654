/*
 * Shows four text fields prefilled from the local device profile and routes its dismiss and save
 * commands to the listener passed in, which reads the edits back through the getters.
 */
package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ProfileForm extends Form {
	private TextField nameField = new TextField(Strings.getMessage("20"), "", 248, 
	TextField.ANY);
	private TextField aliasField = new TextField(Strings.getMessage("22"), "", 20, 
			TextField.ANY);
	private TextField ageField = new TextField(Strings.getMessage("108"), "", 3, 
			TextField.NUMERIC);
	private TextField statusField = new TextField(Strings.getMessage("109"), "", 20, 
			TextField.ANY);

	public ProfileForm(ScreenManager screenManager, CommandListener controller) {
		super(Strings.getMessage("19"));
		
		// setString throws IllegalArgumentException when a value is longer than its field allows
		// (248, 20, 3 and 20 characters) or, for the numeric age field, is not a number, so the
		// stored profile values must fit.
		nameField.setString(
				screenManager.getController().getLocalDevice().getName());
		aliasField.setString(
				screenManager.getController().getLocalDevice().getBackupAddress());
		ageField.setString(
				screenManager.getController().getLocalDevice().getAvatarUrl());
		statusField.setString(
				screenManager.getController().getLocalDevice().getStatus());
		
		// The fields are appended in this order, which is the order they appear on screen.
		this.append(nameField);
		this.append(aliasField);
		this.append(ageField);
		this.append(statusField);
		this.addCommand(Commands.dismissCommand);
		this.addCommand(Commands.saveCommand);
		this.setCommandListener(controller);
	}

	
	/**
	 * @return the ageField
	 */
	public TextField getAgeField() {
		return ageField;
	}


	/**
	 * @return the statusField
	 */
	public TextField getStatusField() {
		return statusField;
	}


	/**
	 * @return the aliasField
	 */
	public TextField getAliasField() {
		return aliasField;
	}


	/**
	 * @return the nameField
	 */
	public TextField getNameField() {
		return nameField;
	}

}
