/*
 * Shows each peer in DeviceDiscoverer's message cache as a grid item that carries its ChatMessage.
 * When the cache is empty, it shows a single text label and only the back command. Tapping a
 * device item toggles it as an overlay, and the overlays form the multi-selection that
 * addDeviceAddresses uses. With nothing marked, the active item counts as the only selection.
 * Commands are handled by the controller.
 */
package com.meldevia.bluechat.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import com.meldevia.bluechat.bluetooth.ChatMessage;
import com.meldevia.bluechat.bluetooth.DeviceDiscoverer;

/**
 * Implements a list of peers that sent a message (and therefore are visible)
 * 
 */
public class DeviceListScreen extends GridCanvas implements DeviceSelector, ItemSelectListener{
	private ChatController controller = null;
	
	public DeviceListScreen(ChatController controller, ScreenManager navigator){
		super();
		this.controller = controller;

		clearItems();
		
		if (DeviceDiscoverer.getInstance().getMessageCache().size() > 0){
			setTitle(Strings.getMessage("113")); //$NON-NLS-1$
			
			Enumeration enu = DeviceDiscoverer.getInstance().getMessageCache().elements();
			while (enu.hasMoreElements()){
				ChatMessage t = (ChatMessage) enu.nextElement();
				ListItem item = new ListItem(t.getSettings().getName(), "", 0, 0, 0, 0, "/blank.png", 102, t); //$NON-NLS-1$ //$NON-NLS-2$
				item.setListener(this);
				addItem(item);
			}
			addCommand(Commands.searchAgainCommand);
			addCommand(Commands.peerWriteCommand);
			addCommand(Commands.peerSendFileCommand);
			addCommand(Commands.peerInfoCommand);
			// The activate command is offered only when the local device reports peers as visible.
			if (controller.getLocalDevice().isPeerVisible())
				addCommand(Commands.activateUserCommand);
			addCommand(controller.backCommand);
			repaint();
		}
		else{
			setTitle(Strings.getMessage("112")); //$NON-NLS-1$
			addItem(new TextLabel(Strings.getMessage("103"), //$NON-NLS-1$
												0, 0, getCanvasWidth()-10, Font.getDefaultFont().getHeight()*2, 
												Font.getDefaultFont()));
			addCommand(controller.backCommand);
		}
		setCommandListener(controller);
		repaint();
	}
	
	private Vector getSelectedItems(){
		Vector sels = new Vector();
		// Falls back to the focused item, so single-peer actions work without marking anything.
		if (getOverlays().size() == 0) {
			sels.addElement(getActiveItem());
		}
		else sels = getOverlays();
		return sels;
	}
	
	public void addDeviceAddresses(ChatMessage msg){
		Vector rows = getSelectedItems();
		for (int i = 0; i < rows.size(); i++){
			ListItem li = (ListItem) rows.elementAt(i);
			//add devices
			Enumeration enu = DeviceDiscoverer.getInstance().getMessageCache().elements();
			while (enu.hasMoreElements()){
				ChatMessage m = (ChatMessage) enu.nextElement();
				// Adds the address once for each cached message from the same source address as
				// the row.
				if (m.getSourceAddress().equals(((ChatMessage) li.getData()).getSourceAddress()))
					msg.addRecipient(m.getSourceAddress());
				
			}
		}
	}
	
	public ChatMessage getSelectedDevice(){
		return (ChatMessage) this.getActiveItem().getData();
	}

	public void onItemSelected(ListItem item) {
		//101 opens the menu, 102 toggles the selection of a device entry
		switch(item.getType()){
			case 101: 
				controller.showMenu();
				break;
			case 102:
				GridCanvas c = (GridCanvas) item.getParent();
				// The selection lives in the parent grid's overlay list, so toggling it here
				// changes what getSelectedItems returns.
				if (c.getOverlays().contains(item)) c.removeOverlay(item);
				else c.addOverlay(item);
		}
		
	}

}
