/*
 * Lists the names of peers in DeviceDiscoverer's message cache. Depending on the mode, it lets the
 * user pick one peer to send a file to, view one peer's profile, or mark several peers to start a
 * group room. Names are the only link between list rows and cache entries, so each action looks
 * the selected name up again in the cache. The info view is a separate Form whose close command
 * returns to this list, while cancel reopens the room named by peerName.
 */
package com.meldevia.bluechat.ui;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import com.meldevia.bluechat.bluetooth.ChatMessage;
import com.meldevia.bluechat.bluetooth.DeviceDiscoverer;
import com.meldevia.bluechat.bluetooth.UserProfile;
import com.meldevia.bluechat.file.FileBrowser;

public class DeviceChooserList extends List implements CommandListener{
	/**
	 * The commands are static, so all instances share them. commandAction tells them apart by
	 * reference, so cancel and close are separate objects even though they have the same label.
	 */
	private static Command sendCommand = new Command(Strings.getMessage("11"), Command.ITEM, 1); //$NON-NLS-1$
	private static Command infoCommand = new Command(Strings.getMessage("19"), Command.ITEM, 1); //$NON-NLS-1$
	private static Command groupCommand = new Command(Strings.getMessage("8"), Command.ITEM, 1); //$NON-NLS-1$
	private static Command cancelCommand = new Command(Strings.getMessage("28"), Command.BACK, 1); //$NON-NLS-1$
	private static Command closeCommand = new Command(Strings.getMessage("28"), Command.BACK, 1); //$NON-NLS-1$

	String peerName;
	public static int MODE_SEND = 0;
	public static int MODE_INFO = 1;
	public static int MODE_GROUP = 2;
	private ChatController controller = null;
	private ScreenManager navigator = null;
	
	
	public DeviceChooserList(ChatController controller, ScreenManager navigator, int type, int mode, String peerName) {
		super("", type);
		this.controller = controller;
		this.navigator = navigator;
		this.peerName = peerName;
		
		// Send and info fire when a row is selected; group mode instead adds an ordinary command,
		// so several rows can be marked first.
		if (mode == MODE_SEND) setSelectCommand(sendCommand);
		else if (mode == MODE_INFO) setSelectCommand(infoCommand);
		else if (mode == MODE_GROUP) this.addCommand(groupCommand);
		// Rows follow the cache's enumeration order, one row per cached message.
		Enumeration enu = DeviceDiscoverer.getInstance().getMessageCache().elements();
		while (enu.hasMoreElements()){
			ChatMessage t = (ChatMessage) enu.nextElement();
			append(t.getSettings().getName(), null);
		}
		addCommand(cancelCommand);
		setCommandListener(this);
	}
	
	/**
	 * Scans the whole cache for entries whose profile name equals the selected row. If several
	 * match, the last one wins; if none match, the result is null.
	 */
	public ChatMessage getSelectedDevice(){
		ChatMessage m = null;
		String name = getString(getSelectedIndex());
		Enumeration enu = DeviceDiscoverer.getInstance().getMessageCache().elements();
		while (enu.hasMoreElements()){
			ChatMessage check = (ChatMessage) enu.nextElement();
			if (name.equals(check.getSettings().getName())) m = check;
		}
		return m;
	}

	public void commandAction(Command comm, Displayable sel){
		if (comm == sendCommand){
			this.controller.setPeerMessage(getSelectedDevice());
			controller.getDisplay().showScreen(new FileBrowser(controller, FileBrowser.modeBrowse, Strings.getMessage("31"), null, "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (comm == infoCommand){

			UserProfile p = getSelectedDevice().getSettings();
        	StringItem status = new StringItem(Strings.getMessage("20"), p.getName()); //$NON-NLS-1$
        	StringItem host = new StringItem(Strings.getMessage("21"), (p.getHostAddress() == null) ? "" : p.getHostAddress()); //$NON-NLS-1$ //$NON-NLS-2$
        	StringItem backup = new StringItem(Strings.getMessage("22"), (p.getBackupAddress() == null) ? "" : p.getBackupAddress()); //$NON-NLS-1$ //$NON-NLS-2$

        	String buf = ""; //$NON-NLS-1$
        	// Saved room names are joined with ", " after each one; an empty list shows the string
        	// for key "30" instead.
        	for (int i =0 ; i < p.getSavedRooms().size(); i++){
        		buf = buf+p.getSavedRooms().elementAt(i)+", "; //$NON-NLS-1$
        	}
        	StringItem fav = new StringItem(Strings.getMessage("29"), "".equals(buf) ? Strings.getMessage("30") : buf); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        	Font plain = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        	status.setFont(plain);
        	status.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        	host.setFont(plain);
        	host.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        	
        	backup.setFont(plain);
        	backup.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        	
        	fav.setFont(plain);
        	fav.setLayout(Item.LAYOUT_NEWLINE_AFTER);

        	Form f = new Form(p.getName()+" "+Strings.getMessage("19")); //$NON-NLS-1$ //$NON-NLS-2$
        	f.append(status);
        	f.append(host);
        	f.append(backup);
        	f.append(fav);

        	f.addCommand(closeCommand);
        	f.setCommandListener(this);
        	controller.getDisplay().showScreen(f);
		}
		else if (comm == cancelCommand){
			// Returns to the room this chooser was opened from.
			controller.getDisplay().showScreen((Displayable)controller.getDisplay().findOrOpenRoom(peerName, null, ""));
		}
		else if (comm == groupCommand){
			// getSelectedFlags fills one flag per row, so the array is sized to the list.
			boolean[] selection = new boolean[this.size()];
			String shortPeerName = ""; //$NON-NLS-1$
			int selectCount = 0;
			ChatMessage group = new ChatMessage();
			this.getSelectedFlags(selection);
			for (int i = 0; i < selection.length; i++){
				if (selection[i]){
					selectCount++;
					String shortName = this.getString(i).trim();
					// The room name is built from the first letter of each selected name followed
					// by "-", then the local user's initial, then the tail of the current time in
					// milliseconds.
					shortPeerName = shortPeerName+shortName.charAt(0)+"-"; //$NON-NLS-1$
					//the group room is sent to the chosen peers
					Enumeration enu = DeviceDiscoverer.getInstance().getMessageCache().elements();
					
					// Every cache entry with a matching name adds its source address, so all peers
					// that share a name are added.
					while (enu.hasMoreElements()){
						ChatMessage m = (ChatMessage) enu.nextElement();
						if (m.getSettings().getName().equals(this.getString(i).trim())){
							group.addRecipient(m.getSourceAddress());
						}
					}
				}
			}
			// With nothing marked, no room is created and the user goes back to the original room.
			if (selectCount == 0){
				controller.getDisplay().findOrOpenRoom(peerName, new Vector(), "").showMenu(); //$NON-NLS-1$
				return;
			}
			shortPeerName = shortPeerName+controller.getLocalDevice().getName().charAt(0)+"-"; //$NON-NLS-1$
			String time =  String.valueOf(new Date().getTime());
			// Keeps the characters from index 10 onward. For a 13-digit millisecond count such as
			// 1234567890123 this is "123", so Carl selecting Ann and Bob gets "A-B-C-123".
			shortPeerName = shortPeerName + time.substring(10, time.length());
			group.initialize(); //$NON-NLS-1$
			group.setType("C"); //$NON-NLS-1$
			group.setText(shortPeerName+" "+Strings.getMessage("32")); //$NON-NLS-1$ //$NON-NLS-2$
			// The message, the screen and the name map all use the upper-case room name, while the
			// local device's open-room list gets the name as built.
			group.setRoom(shortPeerName.toUpperCase());
			ChatScreen room = Commands.createChatScreen(controller, navigator, shortPeerName.toUpperCase(), 2);
			controller.getDisplay().addRoom(room);
			controller.getDisplay().getRoomsByName().put(room.getName().toUpperCase(), room);
			controller.getLocalDevice().addOpenRoom(shortPeerName);
			// The invitation is first shown in the new room as sent by the local user, then the
			// room is brought to the front, and only then is the message sent.
			controller.getDisplay().findOrOpenRoom(shortPeerName, new Vector(), "")
							.showMessage(true, controller.getLocalDevice().getLanguage(), group.getSenderName(), group.getText());
			controller.getDisplay().findOrOpenRoom(shortPeerName, new Vector(), "").showMenu(); //$NON-NLS-1$
			controller.sendMessage(group, false);
		}
		else if (comm == closeCommand){
			// Returns from the info form to this list.
			this.controller.getDisplay().showScreen(this);
		}
	}
}
