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
	private String body = "";
	private String senderName = "";
	private String recipient = "";
	private String sourceAddress = "";
	private Vector route = new Vector();
	private String type = "C";
	private String content = "";
	private String timestamp = "";
	private String origin = "";
	private Vector visited = new Vector();
	private UserProfile settings = new UserProfile();
	private String priority = "";
	private String groupId = "";
	
	public void setBody(final String value)
	{
		this.body = value;
	}
	
	public String getBody()
	{
		return this.body;
	}
	
	
	/**
	 * @return true if this message has been delivered here.
	 */
	public boolean isVisitedLocally()
	{
		return getVisited().contains(DeviceDiscoverer.getInstance().getLocalAddress());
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
		setContent(DeviceDiscoverer.getInstance().getLocalFriendlyName());
		setContent(DeviceDiscoverer.getInstance().getLocalFriendlyName());
		setSourceAddress(DeviceDiscoverer.getInstance().getLocalAddress());
		setTimestamp(String.valueOf(new Date().getTime()));		
	}
	
	/**Create a ChatMessage from a serialized form
	 * @param serialized
	 */
	public ChatMessage(final String serialized)
	{
		final Vector parts = BtUtils.split(serialized, "%^");
		setSourceAddress((String)parts.elementAt(0));
		setSenderName((String)parts.elementAt(1));
		setRecipient((String)parts.elementAt(2));
		route = BtUtils.split((String)parts.elementAt(3), "%~");
		type = (String)parts.elementAt(4);
		timestamp = (String)parts.elementAt(5);
		content = (String)parts.elementAt(6);
		origin = (String)parts.elementAt(7);
		visited = BtUtils.split((String)parts.elementAt(8), "%~");
		getSettings().setStatusMessage((String)parts.elementAt(9));
		getSettings().setTrustedFromString((String)parts.elementAt(10));
		getSettings().setHostAddress((String)parts.elementAt(11));
		getSettings().setBackupAddress((String)parts.elementAt(12));
		getSettings().setAvatarUrl((String)parts.elementAt(13));
		getSettings().setDisplayName((String)parts.elementAt(14));
		getSettings().setLanguage((String)parts.elementAt(15));
		getSettings().setBlockedAddresses(BtUtils.split((String)parts.elementAt(16), "%~"));
		getSettings().setFavoriteAddresses(BtUtils.split((String)parts.elementAt(17), "%~"));
		body = (String)parts.elementAt(18);
		priority = (String)parts.elementAt(19);
		groupId = (String)parts.elementAt(20);
	}
	
	/**Serialize all fields, each one terminated by the "%^" separator.
	 * @return serialized message
	 */
	 public String  toString()
	 {
		 final StringBuffer buf = new StringBuffer();
		 buf.append(getSourceAddress());
		 buf.append("%^");
		 buf.append(getSenderName());
		 buf.append("%^");
		 buf.append(getRecipient());
		 buf.append("%^");
		 buf.append(BtUtils.join(route, "%~"));
		 buf.append("%^");
		 
		 buf.append(getType());
		 buf.append("%^");
		 buf.append(getTimestamp());
		 buf.append("%^");
		 buf.append(getContent());
		 buf.append("%^");
		 buf.append(getOrigin());
		 buf.append("%^");
		 
		 buf.append(BtUtils.join(getVisited(), "%~"));
		 buf.append("%^");
		 
		 buf.append(getSettings().getStatusMessage());
		 buf.append("%^");
		 buf.append(getSettings().isTrusted());
		 buf.append("%^");
		 buf.append(getSettings().getHostAddress() == null?"":getSettings().getHostAddress());
		 buf.append("%^");

		 buf.append(getSettings().getBackupAddress() == null?"":getSettings().getBackupAddress());
		 buf.append("%^");
		 
		 buf.append(getSettings().getAvatarUrl() == null?"":getSettings().getAvatarUrl());
		 buf.append("%^");
		 
		 buf.append(getSettings().getDisplayName() == null?"":getSettings().getDisplayName());
		 buf.append("%^");
		 
		 buf.append(getSettings().getLanguage() == null?"":getSettings().getLanguage());
		 buf.append("%^");

		 buf.append(BtUtils.join(getSettings().getBlockedAddresses(), "%~"));
		 buf.append("%^");
		 
		 buf.append(BtUtils.join(getSettings().getFavoriteAddresses(), "%~"));
		 buf.append("%^");
		 
		 buf.append(getBody());
		 buf.append("%^");
		 
		 buf.append(getPriority());
		 buf.append("%^");
		 
		 buf.append(getGroupId());
		 buf.append("%^");		 
		 return buf.toString();
	 }
	 
	 
	 /**
	  * Add the address to the list of visited
	  * @param address
	  */
	 public void addVisited(final String address)
	 {
		getVisited().addElement(address.trim());
	 }
	 
	 /**
	  * @return The list of addresses this message has visited
	  */
	 public Vector getVisited()
	 {
		return visited;
	 }
	 
	 /**
	  * @return A unique KEY for this message
	  */
	 public String getMessageKey()
	 {
		 return getSourceAddress() + getTimestamp();
	 }
	 
	 /**
	  * @return The address of the peer that originated this message 
	  */
	 public String getSourceAddress()
	 {
		 return sourceAddress;
	 }


	public String getContent()
	{
		return content;
	}

	public String getSenderName()
	{
		return this.senderName;
	}
	
	public String getRecipient()
	{
		return this.recipient;
	}	
	
	public String getType()
	{
		return this.type;
	}

	public void setSourceAddress(final String value)
	{
		this.sourceAddress = value;
	}

	public void setContent(final String content)
	{
		this.content = content;		
	}

	public void setSenderName(final String value)
	{
		this.senderName = value;
	}

	public void setRecipient(final String value)
	{
		this.recipient = value;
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
	 * @return the groupId
	 */
	public String getGroupId()
	{
		return groupId;
	}

	/**
	 * @param settings the settings to set
	 */
	public void setSettings(final UserProfile settings)
	{
		this.settings = settings;
	}

	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(final String groupId)
	{
		this.groupId = groupId;
	}

	 
	 
}
