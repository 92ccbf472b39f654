package com.meldevia.bluechat.bluetooth;

import com.meldevia.bluechat.ui.ScreenManager;

import javax.bluetooth.RemoteDevice;

/**
 *Define an interface for callbacks to make the implementation of bluetooth independent from the 
 *UI handling in the Applications. 
 */
public interface BluetoothCallback
{
	
	/**
	 * The level values passed in this package are 0, 2, 5 and 6.
	 */
	public abstract void showLog(final String logEntry, final int level);

	public abstract void notifyDevicesFound(boolean found);

	public abstract void onMessageReceived(ChatMessage message);

	public abstract void acceptFile(String folder);
	
	public abstract void offerFile(final String folder, final String fileName, long size);
	
	public abstract ScreenManager getDisplay();
	
	public abstract ChatMessage getFileMessage();

	public abstract String getDownloadFolder();

	/**
	 * The server and PeerSender pass the file size cast to int as max, and 0 as value.
	 */
	public abstract void showFileProgress(String title, String label, int max,
			int value);

	/**
	 * Receives the running byte count. BtUtils.copyFile calls it each time another tenth of the
	 * file is copied.
	 */
	public abstract void updateProgress(int bytesTransferred);

	/**
	 * Called after every file transfer, including one that failed part way.
	 */
	public abstract void onTransferDone();

	public abstract void showSendError(String code, String text,
			String address, int level);

	public abstract void showErrorCode(String code, int level);

	public abstract void logEvent(String code, String value, int level);

	/**
	 * @param device the device found during discovery
	 */
	public abstract void onDeviceFound(RemoteDevice device);

}
