package com.meldevia.bluechat.bluetooth;

import com.meldevia.bluechat.file.FileNavigator;
import com.meldevia.bluechat.file.FileStream;
import com.meldevia.bluechat.ui.Strings;

import java.io.DataInputStream;
import java.io.IOException;

import javax.bluetooth.DataElement;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**Server based on a Serial Port Service Record.
 * Server that manages the Bluetooth advertised service and receives incoming requests.
 */
public class BluetoothServer extends Thread
{
	
	
	/**
	 * Opened by run and closed only when run exits.
	 */
	private StreamConnectionNotifier notifier = null;
	private String serviceUrl;
	private FileNavigator fileStore = null;
	/**
	 * Used without a null check everywhere except before onMessageReceived.
	 */
	BluetoothCallback listener = null;
	/**
	 * @return the service URL that will be advertised
	 */
	public String getServiceUrl()
	{
		return serviceUrl;
	}

	/**
	 * True from the moment a peer connects until the next acceptAndOpen.
	 */
	private boolean accepting = false;
	private StreamConnection connection = null;
	private DataInputStream input = null;
	
	public BluetoothServer(final BluetoothCallback listener)
	{
		this.listener = listener;
		if (BtUtils.isFileConnectionSupported())
		{
			// fileStore stays null when FileConnection is missing. A file message then fails
			// inside the transfer try and is logged as "93".
			this.fileStore = BtUtils.openFileStore(listener);
		}
	}

	public void closeConnection()
	{
		try{
			if (connection != null)
			{
				connection.close();
			}
			// the connection stays open while its stream is: close that too
			if (input != null)
			{
				input.close();
			}
		}
		catch(final Exception ex)
		{
		}
	}
	
	/**
	 * Server runs the local bluetooth advertised and listens for incoming connections from participant devices.
	 */
	public void run()
	{
		
		connection = null;
		try
		{
			// This must come before the notifier opens so that peers can find the device while it
			// waits.
			LocalDevice.getLocalDevice().setDiscoverable(DeviceDiscoverer.inquiryAccessCode);
			notifier = (StreamConnectionNotifier) Connector.open(getServiceUri());
			final ServiceRecord record = LocalDevice.getLocalDevice().getRecord(notifier);
			// Stays null until this line runs, so getServiceUrl returns null before the thread
			// starts.
			serviceUrl = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			
			while (true)
			{				
				accepting = false;
				connection = null;
				connection = notifier.acceptAndOpen();	
				accepting = true;
				try
				{
					input = connection.openDataInputStream();
					try
					{
						//Advertise the service name in the service record.
						final DataElement data = new DataElement(DataElement.DATSEQ);
						data.addElement(new DataElement(DataElement.STRING, "BLUEPAGES"));
						// Rewrites the service name as a one-item sequence.
						// DeviceDiscoverer.servicesDiscovered accepts either a sequence or a plain
						// string. A failure here is logged and the message is still read.
						record.setAttributeValue(0x100, data);
						LocalDevice.getLocalDevice().updateRecord(record);
					}
					catch (final Exception ex)
					{
						listener.logEvent("89", ex.getMessage(), 2);
					}

					//Will be a simple serialized string; type "F" means a file follows
					final String received = input.readUTF();
				
					//The message is built from a string
					final ChatMessage msg = new ChatMessage(received);
				
					if ("F".equals(msg.getType()))
					{
						//If we know we have a file we need to know the size and to take care with the connection and stream.
						final long size = input.readLong();
						listener.showFileProgress(Strings.getMessage("85"), 
											Strings.getMessage("92"),
											(int)size, 0);
				
						//Bring back the file from the other device and store it locally
						FileStream fileHandle = null;
						try
						{
							// The target file is taken from the callback, not from msg.
							fileHandle = fileStore.openForWrite(listener.getFileMessage(), listener.getDownloadFolder());
							BtUtils.copyFile(listener,fileHandle.getOutput(), input, size);
							fileHandle.getOutput().close();
							fileHandle.getConnection().close();
							input.close();						
						}
						catch (final Exception ex)
						{
							// A failed file write still reaches onTransferDone and
							// onMessageReceived below, so the chat message is delivered without
							// the file.
							listener.logEvent("93", ex.getMessage(), 6);
							try
							{
								if (fileHandle != null && fileHandle.getOutput() != null)
								{
									fileHandle.getOutput().close();
								}
							}
							catch(final Exception exx)
							{
								//This is just to cleanup
							}
						
							try
							{
								if (fileHandle != null && fileHandle.getConnection() != null)
								{
									fileHandle.getConnection().close();
								}
							}
							catch(final Exception exx)
							{
								//This is just to cleanup
							}
						
							try
							{
								input.close();						
							}
							catch(final Exception exx)
							{
								//This is just to cleanup
							}
						}
						listener.onTransferDone();
					}
					else
					{
						input.close();					
					}
	
				
				
					connection.close();
				
					//Register if not found the device that sent the message, so next time we'll offer it
					DeviceDiscoverer.getInstance().registerUrl(msg.getSourceAddress(), msg.getOrigin());		
				
					if (listener != null)
					{
						listener.onMessageReceived(msg);
					}
				}
				catch (final Exception ex)
				{
					//A broken message or connection loses that message only: go on accepting
					listener.showLog("Receive Error: " + ex.getMessage(), 2);
				}
				finally
				{
					closeConnection();
				}
			}
			
			
		}
		catch (final Exception ex)
		{
			// Reached when setup or acceptAndOpen fails. The server thread then ends and accepts
			// no more peers.
			listener.logEvent("94", ex.getMessage(), 6);
		}
		finally
		{
			try
			{
				if (notifier != null)
					notifier.close();
				if (connection != null)
					connection.close();
			}
			catch (final IOException ex1)
			{
				
			}
		}
	}
	
	/**
	 * @return The string that describes the Serial Port Service this application is advertising.
	 */
	public static String getServiceUri()
	{
		// The name must stay "BLUEPAGES". Peers keep only records with that service name.
		return "btspp://localhost:AFE3D433E06D4CDB9C8524B4A6DCDCEB;" +
					"authenticate=false;" +
					"authorize=false;" +
					"encrypt=false" +
					";name=BLUEPAGES";
	}
}
