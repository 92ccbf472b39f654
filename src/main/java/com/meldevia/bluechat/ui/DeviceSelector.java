package com.meldevia.bluechat.ui;

import com.meldevia.bluechat.bluetooth.ChatMessage;

/**
 * Interface of a devices view.
 * 
 *
 */
public interface DeviceSelector{
	/**
	 * Returns true, if the view is ready
	 * @return true if the view is ready
	 */
	public boolean isReady();
	
	/**
	 * Returns the selected device.
	 * @return the currently selected device
	 */
	public ChatMessage getSelectedDevice();
	
	/**
	 * Adds the source addresses of the selected items to the given message.
	 * @param msg the message whose address fields should be filled
	 */
	public void addDeviceAddresses(ChatMessage msg);
}
