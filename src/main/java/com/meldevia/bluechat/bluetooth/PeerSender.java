/*
 * Runs as a thread that sends one ChatMessage to peers over Bluetooth serial-port connections.
 * run() refuses to send while discovery is active, may first sleep for a random time, and then
 * calls forwardMessage. forwardMessage drops keys already seen in a static cache shared by every
 * PeerSender. It then builds the target URLs and makes up to maxRetries rounds through
 * filterRecipients, which calls sendTo for each URL and keeps only the failures for the next
 * round.
 */
package com.meldevia.bluechat.bluetooth;

import com.meldevia.bluechat.file.FileStream;
import com.meldevia.bluechat.ui.Strings;

import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Handle sending messages to other peers.
 */
public class PeerSender extends Thread
{

	DeviceDiscoverer discovery;
	ChatMessage message;
	String origin;
	boolean includeOrigin = false;
	
	/**
	 * Eviction runs only when the size is above this value, so the cache holds at most maxSeen + 1
	 * keys (51 with the default).
	 */
	public static int maxSeen = 50;
	private static Hashtable seenKeys = new Hashtable();
	/**
	 * Keeps the keys in insertion order, so eviction always removes the oldest key from seenKeys.
	 */
	private static Vector seenQueue = new Vector();
	
	private BluetoothCallback callback;

	private FileStream fileHandle = null;
	public PeerSender(final DeviceDiscoverer discovery, final ChatMessage message,
						final boolean includeOrigin, final BluetoothCallback listener, 
						final BluetoothServer server, final FileStream fileHandle,
						final boolean withDelay)
	{
		this.origin = message.getOrigin();
		this.discovery = discovery;
		this.message = message;
		this.includeOrigin = includeOrigin;
		this.callback = listener;
		this.fileHandle = fileHandle;
		this.delayed = withDelay;
	}
	
	/**
	 * The method-level lock belongs to this instance, so the static cache needs its own lock.
	 * Holding this monitor is also what lets wait(1000) in pauseBriefly run.
	 */
	private synchronized void forwardMessage(final ChatMessage message)
	{
		synchronized (seenKeys)
		{
			// The key is the source address plus the timestamp. A message that any sender in this
			// process has already handled is silently dropped.
			if (seenKeys.get(message.getMessageKey()) != null)
			{
				return;
			}
			if (seenKeys.size() > maxSeen)
			{
				final Object oldkey = seenQueue.elementAt(0);
				seenQueue.removeElementAt(0);
				seenKeys.remove(oldkey);
			}
		
			seenKeys.put(message.getMessageKey(), message.getMessageKey());
		
			seenQueue.addElement(message.getMessageKey());
		}
		
		Vector pending = new Vector();
		
		if (message.getRecipients().size() == 0)
		{
			// With no recipients the message is broadcast to every URL that discovery or the
			// server has registered.
			pending = discovery.getDiscoveredAddresses();
		}
		else
		{
			final Enumeration iter = message.getRecipients().elements();
			while(iter.hasMoreElements())
			{
				final String addr = (String)iter.nextElement();

				final String url = DeviceDiscoverer.getInstance().findUrlContaining(addr);
				if (url != null &&
						!pending.contains(url))
				{
					pending.addElement(url);
				}
			}
			
		}
		for (int i = 0; i < maxRetries && pending.size() > 0; i++)
		{
			if (i > 0)
			{
				try
				{
					final Random rand = new Random();
					// The first round runs at once; later rounds wait 6000 + 0..14999 ms, that is
					// 6000 to 20999 ms.
					final int milis = minDelayMs + Math.abs(rand.nextInt()) % delayRangeMs;
					callback.logEvent("81", String.valueOf(milis), 0);
					Thread.sleep(milis);
				}
				catch(final Exception ex)
				{
					//Just a delay, don't care about the errors
				}
			}
			pending = filterRecipients(message, pending);
		}
	}

	/**
	 * Once we've sent a message filter out from the pending list of pending to be sent mesasges
	 * the ones we've just sent succesfully 
	 */
	private Vector filterRecipients(final ChatMessage message, final Vector pending)
	{
		final Vector retry = new Vector();
		final Enumeration iter = pending.elements();
		while(iter.hasMoreElements())
		{
			final String addr = (String)iter.nextElement();
			// The origin URL is skipped unless includeOrigin is set. A skipped URL is not added
			// for retry.
			if ((includeOrigin || !addr.equals(origin)) && !sendTo(addr, message))
			{
				retry.addElement(addr);
			}
		}
		return retry;
	}
	
	
	
	public void run()
	{
		if (discovery.isDiscovering())
		{
			// The message is neither sent nor marked as seen, so a later sender can still deliver
			// it.
			callback.showErrorCode("82", 6);
			return;
		}		
		
		if (delayed)
		{
			// The random wait is 8000 + 0..24999 ms, that is 8 to 33 seconds.
			final int rndLapse = 8000 + Math.abs(new Random().nextInt()) % 25000;
			try
			{
				sleep(rndLapse);
			}
			catch(final InterruptedException ex)
			{
				callback.showLog(ex.getMessage(), 5);
			}			
		}
		forwardMessage(message);		
	}
	
	private StreamConnection connection = null;
	private DataOutputStream output = null;
	
	public void closeStream()
	{
		try{
			if (connection != null)
			{
				connection.close();
				connection = null;
			}
			// the connection stays open while its stream is: close that too
			if (output != null)
			{
				output.close();
			}
		}
		catch(final Exception ex)
		{
		}
		
		
	}
	
	private static int maxRetries = 3;
	private static int minDelayMs = 6000, delayRangeMs = 15000;
	private boolean delayed;
	public boolean sendTo(final String addr, final ChatMessage message)
	{
		connection = null;
		try
		{
			// addr is a connection URL, not a bare device address.
			connection = (StreamConnection)Connector.open(addr);
			final String messageStr = message.toString();
			output = connection.openDataOutputStream();			
			output.writeUTF(messageStr);
			
			// The file path must match the receiver's read order: the UTF string, then the size as
			// a long, then exactly that many bytes.
			if ("F".equals(message.getType()))
			{
				callback.showFileProgress(Strings.getMessage("85"),
				 		Strings.getMessage("86"), (int)fileHandle.getSize(),0);
				try
				{
					output.writeLong(fileHandle.getSize());
					BtUtils.copyFile(callback,output, fileHandle.getInput(), fileHandle.getSize());
					
					fileHandle.getInput().close();
					fileHandle.getConnection().close();
					
					output.flush();
					output.close();					
				}
				catch (final Exception ex)
				{
					// A failure during the copy is handled here and does not propagate, so sendTo
					// still returns true and the URL is not retried.
					callback.logEvent("84", ex.getMessage(), 6);
						
					try
					{
						if (fileHandle.getInput() != null)
						{
							fileHandle.getInput().close();
						}
					}
					catch(final Exception exx)
					{
						//This is just to cleanup
					}
					
					try
					{
						if (fileHandle.getConnection() != null)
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
						output.close();						
					}
					catch(final Exception exx)
					{
						//This is just to cleanup
					}
				}	
				callback.onTransferDone();
			}
			else
			{
				output.flush();
				output.close();			
			}
			pauseBriefly();
			closeStream();
		}
		catch(final Exception ex)
		{
			callback.showSendError("87", message.getText(), DeviceDiscoverer.getInstance().getAddressByUrl(addr) + Strings.formatMessage("88", ex.getMessage()), 0);
			// Any failure to open or write returns false, so filterRecipients keeps this URL for
			// the next round.
			return false;
		}
		finally
		{
			closeStream();			
		}	
		return true;
	}

	private void pauseBriefly()
	{
		try
		{
			// wait() requires this monitor, which is held when the call comes through
			// forwardMessage. A direct call to sendTo raises an exception here, which is only
			// logged.
			wait(1000);
		}
		catch(final Exception ex)
		{
			callback.showLog("W:" + ex.getMessage(), 2);
		}
	}
	
}
