package com.meldevia.bluechat.bluetooth;

import com.meldevia.bluechat.ui.ChatController;

import java.util.Date;
import java.util.Vector;

/**ChatMessage encapsulates the string that is sent between peers.
 * Serialized using magic strings
 *
 */
public class ChatMessage
{
	/**
	 * No field may contain "%^" or "%~". Either one would shift every later field when the message
	 * is parsed.
	 */
	private String room = "";
	private String text = "";
	private String fileName = "";
	private String sourceAddress = "";
	private Vector route = new Vector();
	private String type = "C";
	private String senderName = "";
	private String timestamp = "";
	private String origin = "";
	private Vector recipients = new Vector();
	private UserProfile settings = new UserProfile();
	private String priority = "";
	private String folder = "";
	
	public void setRoom(final String value)
	{
		this.room = value;
	}
	
	public String getRoom()
	{
		return this.room;
	}
	
	
	/**
	 * @return true if this message is addressed to this device.
	 */
	public boolean isAddressedToMe()
	{
		// Compared against the trimmed local address. addRecipient trims too, so both sides use
		// the same form.
		return getRecipients().contains(DeviceDiscoverer.getInstance().getLocalAddress());
	}
	
	public boolean isSentByMe()
	{
		return getSourceAddress().equals(DeviceDiscoverer.getInstance().getLocalAddress());		
	}
	
	/**
	 * Constructs a new chat message and initializes it with some defaults.
	 */
	public ChatMessage()
	{
		initialize();
	}
	
	/**Initialize the message with some defaults.
	 * 
	 */
	public void initialize()
	{
		setOrigin(ChatController.getConnectionThread().getServiceUrl());		
		setSenderName(DeviceDiscoverer.getInstance().getLocalFriendlyName());
		setSourceAddress(DeviceDiscoverer.getInstance().getLocalAddress());
		setTimestamp(String.valueOf(new Date().getTime()));		
	}
	
	/**Create a ChatMessage from a serialized form
	 * @param serialized
	 */
	public ChatMessage(final String serialized)
	{
		// Needs at least 21 fields in the order toString writes them. Fewer fields make elementAt
		// throw ArrayIndexOutOfBoundsException.
		final Vector parts = BtUtils.split(serialized, "%^");
		setSourceAddress((String)parts.elementAt(0));
		setText((String)parts.elementAt(1));
		setFileName((String)parts.elementAt(2));
		// An empty route field gives an empty Vector, and so do the other list fields below.
		route = BtUtils.split((String)parts.elementAt(3), "%~");
		type = (String)parts.elementAt(4);
		timestamp = (String)parts.elementAt(5);
		senderName = (String)parts.elementAt(6);
		origin = (String)parts.elementAt(7);
		recipients = BtUtils.split((String)parts.elementAt(8), "%~");
		getSettings().setName((String)parts.elementAt(9));
		// toString writes isTrusted as "true" or "false". Only "true" restores trust.
		getSettings().setTrustedFromString((String)parts.elementAt(10));
		getSettings().setHostAddress((String)parts.elementAt(11));
		getSettings().setBackupAddress((String)parts.elementAt(12));
		getSettings().setAvatarUrl((String)parts.elementAt(13));
		getSettings().setStatus((String)parts.elementAt(14));
		getSettings().setLanguage((String)parts.elementAt(15));
		getSettings().setOpenRooms(BtUtils.split((String)parts.elementAt(16), "%~"));
		getSettings().setSavedRooms(BtUtils.split((String)parts.elementAt(17), "%~"));
		room = (String)parts.elementAt(18);
		priority = (String)parts.elementAt(19);
		folder = (String)parts.elementAt(20);
	}
	
	/**Serialize all fields, each one terminated by the "%^" separator.
	 * @return serialized message
	 */
	 public String  toString()
	 {
		 final StringBuffer buf = new StringBuffer();
		 buf.append(getSourceAddress());
		 buf.append("%^");
		 buf.append(getText());
		 buf.append("%^");
		 buf.append(getFileName());
		 buf.append("%^");
		 buf.append(BtUtils.join(route, "%~"));
		 buf.append("%^");
		 
		 // BluetoothServer and PeerSender read type "F" as "a file follows this string".
		 buf.append(getType());
		 buf.append("%^");
		 buf.append(getTimestamp());
		 buf.append("%^");
		 buf.append(getSenderName());
		 buf.append("%^");
		 buf.append(getOrigin());
		 buf.append("%^");
		 
		 buf.append(BtUtils.join(getRecipients(), "%~"));
		 buf.append("%^");
		 
		 buf.append(getSettings().getName());
		 buf.append("%^");
		 buf.append(getSettings().isTrusted());
		 buf.append("%^");
		 buf.append(getSettings().getHostAddress() == null?"":getSettings().getHostAddress());
		 buf.append("%^");

		 buf.append(getSettings().getBackupAddress() == null?"":getSettings().getBackupAddress());
		 buf.append("%^");
		 
		 buf.append(getSettings().getAvatarUrl() == null?"":getSettings().getAvatarUrl());
		 buf.append("%^");
		 
		 buf.append(getSettings().getStatus() == null?"":getSettings().getStatus());
		 buf.append("%^");
		 
		 buf.append(getSettings().getLanguage() == null?"":getSettings().getLanguage());
		 buf.append("%^");

		 buf.append(BtUtils.join(getSettings().getOpenRooms(), "%~"));
		 buf.append("%^");
		 
		 buf.append(BtUtils.join(getSettings().getSavedRooms(), "%~"));
		 buf.append("%^");
		 
		 buf.append(getRoom());
		 buf.append("%^");
		 
		 buf.append(getPriority());
		 buf.append("%^");
		 
		 buf.append(getFolder());
		 buf.append("%^");		 
		 return buf.toString();
	 }
	 
	 
	 /**
	  * Add the address to the recipients
	  * @param address
	  */
	 public void addRecipient(final String address)
	 {
		getRecipients().addElement(address.trim());
	 }
	 
	 /**
	  * @return The addresses this message is sent to
	  */
	 public Vector getRecipients()
	 {
		return recipients;
	 }
	 
	 /**
	  * @return A unique KEY for this message
	  */
	 public String getMessageKey()
	 {
		 // Address plus millisecond timestamp with no separator. For example, "001122334455" and
		 // "42" give "00112233445542". PeerSender uses this key to drop repeats.
		 return getSourceAddress() + getTimestamp();
	 }
	 
	 /**
	  * @return The address of the peer that originated this message 
	  */
	 public String getSourceAddress()
	 {
		 return sourceAddress;
	 }


	public String getSenderName()
	{
		return senderName;
	}

	public String getText()
	{
		return this.text;
	}
	
	public String getFileName()
	{
		return this.fileName;
	}	
	
	public String getType()
	{
		return this.type;
	}

	public void setSourceAddress(final String value)
	{
		this.sourceAddress = value;
	}

	public void setSenderName(final String senderName)
	{
		this.senderName = senderName;		
	}

	public void setText(final String value)
	{
		this.text = value;
	}

	public void setFileName(final String value)
	{
		this.fileName = value;
	}
	
	public void setType(final String value)
	{
		this.type = value;
	}

	public String getTimestamp()
	{
		return this.timestamp;
	}

	public void setTimestamp(final String timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * @return the service URL this message was sent from
	 */
	public String getOrigin()
	{
		return origin;
	}

	public void setOrigin(final String origin)
	{
		this.origin = origin;
	}

	/**
	 * @return the settings
	 */
	public UserProfile getSettings()
	{
		return settings;
	}

	/**
	 * @return the priority
	 */
	public String getPriority()
	{
		return priority;
	}

	/**
	 * @return the folder
	 */
	public String getFolder()
	{
		return folder;
	}

	/**
	 * @param settings the settings to set
	 */
	public void setSettings(final UserProfile settings)
	{
		this.settings = settings;
	}

	/**
	 * @param folder the folder to set
	 */
	public void setFolder(final String folder)
	{
		this.folder = folder;
	}

	 
	 
}
