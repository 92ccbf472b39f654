/*
 * Reacts to commands issued on the chat screens. handleCommand compares the Command against the
 * constants in Commands, then sends messages, opens rooms, shows device choosers, saves the
 * profile or switches screens. Outgoing chat text goes through sendMessage, which shows it on the
 * local screen before handing it to the controller. openInputBox shows a text box whose listener
 * receives the send, smileys and cancel commands. All state lives in the controller, manager and
 * screen passed in.
 */
package com.meldevia.bluechat.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.meldevia.bluechat.bluetooth.ChatMessage;
import com.meldevia.bluechat.bluetooth.DeviceDiscoverer;

public class CommandHandler {

	public static void sendMessage(final ScreenManager manager, final ChatScreen scr, final String source) {
		// Builds a chat message of type "C" for the screen's room, carrying the local device's
		// name and settings.
		ChatMessage msg = new ChatMessage();
		msg.setSenderName(manager.getController().getLocalDevice().getName());
		msg.setType("C");
		msg.setText(source);
		msg.setRoom(scr.getName());
		msg.setSettings(manager.getController().getLocalDevice());

		/* Show the outgoing message on the chat screen. */
		scr.showMessage(
				true, 
				manager.getController().getLocalDevice().getLanguage(),
				msg.getSenderName(), 
				msg.getText());
		// The highlighted local echo is drawn before the message is handed to the controller.
		manager.getController().sendMessage(msg, false);
	}

	/**
	 * Opens a small input box to compose a message in a quick manner.
	 * 
	 * @param scr -
	 *            The screen from which the call was made, so we can restore the
	 *            menu.
	 */
	public static TextBox openInputBox(final ScreenManager manager,
			final ChatScreen scr) {
		// The box accepts up to 1000 characters of any input.
		TextBox box = new TextBox(Strings.getMessage("25"), "", 1000,
				TextField.ANY);
		box.addCommand(Commands.sendCommand);
		box.addCommand(Commands.smileysCommand);
		box.addCommand(Commands.cancelCommand);

		box.setCommandListener( new InputCommandListener(manager, scr, box));

		// Asks the device to start input in the Unicode Arabic character block; this is only a
		// hint to the device.
		box.setInitialInputMode("UCB_ARABIC");
		manager.setLocked(true);
		manager.showScreen(box);
		return box;
	}

	public static void handleCommand(final Command c,
            final Displayable s, final ChatController controller, final ScreenManager 
            manager, final ChatScreen scr) {
        // The close test is a separate if, so the else-if chain below is still evaluated for every
        // command, close included.
        if (c == Commands.closeCommand) {
            controller.showMenu();
        } if (c == Commands.enableCommand){
        	 // Sends the text under key "119" to the room and then leaves. In state 2 the room is
        	 // also removed from the device's open-room list.
        	 sendMessage(manager,scr, Strings.getMessage("119"));
             scr.leave();
             if (scr.getState() == 2){
                 controller.getLocalDevice().getOpenRooms().removeElement(scr.getName());
             }
		} else if (c == Commands.leaveCommand) {
            // Leaving sends the formatted "119" text with the local name, then removes the room's
            // record from the "rr" store. Settings are reloaded after that, and presence is sent
            // last.
            sendMessage(manager,scr, 
                    Strings.formatMessage("119", 
                     controller.getLocalDevice().getName()));
	        scr.leave();
	        RecordStoreHelper.deleteRrRecord(controller, scr.getName());
            controller.loadSettings();
            manager.getController().sendPresence();
        } else if (c == Commands.writeCommand) {
            openInputBox(manager, scr);
        } else if (c == Commands.openCommand) {
            // The selected list entry serves both as the room address and as the key into the
            // manager's rooms-by-name table.
            String addr = scr.getList().getString(
                    scr.getList().getSelectedIndex());
            // An unknown room gets a new chat screen of type 1, is opened, and is recorded as an
            // open room. A known room is only opened.
            if (manager.getRoomsByName().get(addr) == null) {
                manager.addRoom(
                		Commands.createChatScreen
                		( controller, manager, addr,1));
                manager.findOrOpenRoom(addr, new Vector(), "").showMenu();
                controller.getLocalDevice().addOpenRoom(addr);
            } else {
                manager.findOrOpenRoom(addr, new Vector(), "").showMenu();
            }
        } else if (c == Commands.infoCommand) {
        	// All three choosers share one constructor. The list type and mode select info, group
        	// with multiple selection, or file sending.
        	manager.showScreen(new DeviceChooserList(
        			controller, 
        			manager,
        			List.IMPLICIT,
        			DeviceChooserList.MODE_INFO, scr.getName()));
        } else if (c == Commands.groupChatCommand) {
        	manager.showScreen(new DeviceChooserList(
        			controller, 
        			manager,
        			List.MULTIPLE,
        			DeviceChooserList.MODE_GROUP, scr.getName()));                        
        } else if (c == Commands.sendFileCommand) {
        	manager.showScreen(new DeviceChooserList(
        			controller, 
        			manager,
        			List.IMPLICIT,
        			DeviceChooserList.MODE_SEND, scr.getName()));
        } else if (c == Commands.infoCommand) {
        } else if (c == Commands.saveCommand) {
            // Form fields map as they stand: the alias field fills the backup address and the age
            // field fills the avatar URL.
            manager.getController().getLocalDevice()
            .setName(scr.getProfile().getNameField().getString());
            manager.getController().getLocalDevice()
            .setBackupAddress(scr.getProfile().getAliasField().getString());
            manager.getController().getLocalDevice()
            .setAvatarUrl(scr.getProfile().getAgeField().getString());
            manager.getController().getLocalDevice()
            .setStatus(scr.getProfile().getStatusField().getString());
            // The profile is stored before any announcement. Presence is announced only when the
            // discoverer's message cache is not empty.
            RecordStoreHelper.savePrRecord(controller, manager
                    .getController().getLocalDevice());
                    
            if (DeviceDiscoverer.getInstance().getMessageCache().size() > 0){
                controller.announcePresence();
            }
            controller.showMenu();
        } else if (c.equals(Commands.profileCommand)) {
            // The form is stored on the screen so that a later save command can read its fields.
            ProfileForm profile = new ProfileForm(manager,scr);
            manager.showScreen(profile);
            scr.setProfile(profile);
        } else if (c.equals(Commands.newRoomCommand)) {
            // Creating rooms only reports an unsupported-feature error with code 6.
            manager.getController().showErrorCode(
                    "Unsupported Feature", 6);
        } else if (c.equals(Commands.cancelCommand)) {
            scr.showMenu();
        } else if (c.equals(Commands.dismissCommand)){
            controller.showMenu();
        }
    }
}
