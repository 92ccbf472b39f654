package com.meldevia.bluechat.bluetooth;

import com.meldevia.bluechat.ui.ScreenManager;

import javax.bluetooth.RemoteDevice;

/**
 *Define an interface for callbacks to make the implementation of bluetooth independent from the 
 *UI handling in the Applications. 
 */
public interface BluetoothCallback
{
	
	public abstract void showLog(final String logEntry, final int level);

	public abstract void notifyDevicesFound(boolean found);

	public abstract void onMessageReceived(ChatMessage message);

	public abstract void showToast(String text);
	
	public abstract void showTransferStart(final String dialogTitle, final String message, long size);
	
	public abstract ScreenManager getDisplay();
	
	public abstract ChatMessage getMessage();

	public abstract String getLocalAddress();

	public abstract void showFileProgress(String title, String message, int size,
			int i);

	public abstract void updateProgress(int red);

	public abstract void onTransferDone();

	public abstract void showSendError(String string, String origin,
			String addressByUrl, int returnView);

	public abstract void showErrorCode(String string, int level);

	public abstract void logEvent(String string, String value, int level);

	/**
	 * @param device the device found during discovery
	 */
	public abstract void onDeviceFound(RemoteDevice device);

}
