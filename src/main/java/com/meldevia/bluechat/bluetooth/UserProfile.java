package com.meldevia.bluechat.bluetooth;

import java.util.Date;
import java.util.Vector;

/**This class represents the profile information that contains both private information for the user side and
 * public information that may be shared. 
 *
 */
public class UserProfile
{
	/**
	 * Default for the last seen and last sent dates: the epoch.
	 */
	public static final Date EPOCH = new Date(0L);

	public boolean visibleToPeers = false;
	public boolean allowRelay = false;
	
	private String lastSyncId = "-1";
	
	
	private String hostAddress = "";
	
	private String backupAddress = "";
	
	public void setMaxMessages(final int value)
	{
		this.maxMessages = value;
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	public String getBackupAddress()
	{
		return backupAddress;
	}

	public int getMaxMessages()
	{
		return maxMessages;
	}

	private String language = "en";
	
	private int maxMessages;
	private String displayName;
	private String avatarUrl;
	
	private Date lastSeen = EPOCH;
	private Date lastSent = EPOCH;
	

	
	/**
	 * @param str "true" marks the profile as trusted
	 */
	public void setTrustedFromString(final String str)
	{
		this.setTrusted("true".equals(str));
	}
	
	private String statusMessage = "";
	
	private boolean trusted;
	
	private Vector blockedAddresses = new Vector();
	private Vector favoriteAddresses = new Vector();

	
	private boolean autoConnect = true;
	
	public void addBlockedAddress(final String address)
	{
		blockedAddresses.addElement(address);
	}
	

	public void addFavoriteAddress(final String address)
	{
		favoriteAddresses.addElement(address);
	}


	/**
	 * @return the blockedAddresses
	 */
	public Vector getBlockedAddresses()
	{
		return blockedAddresses;
	}
	

	/**
	 * @return the favoriteAddresses
	 */
	public Vector getFavoriteAddresses()
	{
		return favoriteAddresses;
	}
	

	public void setHostAddress(final String text)
	{
		this.hostAddress = text;
	}


	public void setBackupAddress(final String text)
	{
		this.backupAddress = text;
	}


	/**
	 * @return the statusMessage
	 */
	public String getStatusMessage()
	{
		return statusMessage;
	}


	/**
	 * @return the trusted
	 */
	public boolean isTrusted()
	{
		return trusted;
	}


	public void setStatusMessage(final String value)
	{
		this.statusMessage = value;
	}


	public void setAvatarUrl(final String value)
	{
		this.avatarUrl = value;
	}


	public void setDisplayName(final String text)
	{
		this.displayName = text;
	}


	/**
	 * @return the avatarUrl
	 */
	public String getAvatarUrl()
	{
		return avatarUrl;
	}


	/**
	 * @return the displayName
	 */
	public String getDisplayName()
	{
		return displayName;
	}


	/**
	 * @param language the language to set
	 */
	public void setLanguage(final String language)
	{
		this.language = language;
	}


	/**
	 * @return the language
	 */
	public String getLanguage()
	{
		return language;
	}
	
	/**
	 * @param blockedAddresses the blockedAddresses to set
	 */
	public void setBlockedAddresses(final Vector blockedAddresses)
	{
		this.blockedAddresses = blockedAddresses;
	}


	/**
	 * @param favoriteAddresses the favoriteAddresses to set
	 */
	public void setFavoriteAddresses(final Vector favoriteAddresses)
	{
		this.favoriteAddresses = favoriteAddresses;
	}
	

	/**
	 * @param trusted the trusted to set
	 */
	public void setTrusted(final boolean trusted)
	{
		this.trusted = trusted;
	}


	public Date getLastSent()
	{
		return lastSent;
	}


	public void setLastSent(final Date date)
	{
		this.lastSent = date;
	}

	public Date getLastSeen()
	{
		return lastSeen;
	}


	public void setLastSeen(final Date date)
	{
		this.lastSeen = date;
	}


	/**
	 * @return the autoConnect
	 */
	public boolean getAutoConnect()
	{
		return autoConnect;
	}


	/**
	 * @param autoConnect the autoConnect to set
	 */
	public void setAutoConnect(final boolean autoConnect)
	{
		this.autoConnect = autoConnect;
	}
	
	public boolean isPeerVisible()
	{
		return !";".equals(this.hostAddress) && !";".equals(this.backupAddress) && !";".equals(this.avatarUrl) && visibleToPeers;
	}
	
	public void setVisibleToPeers(boolean visible)
	{
		this.visibleToPeers = visible;
	}

	public boolean isRelayEnabled()
	{
		return !";".equals(this.hostAddress) && !";".equals(this.backupAddress) && !";".equals(this.avatarUrl) && allowRelay;
	}
	
	public void setAllowRelay(boolean allow)
	{
		this.allowRelay = allow;
	}
	

	/**
	 * @return the lastSyncId
	 */
	public String getLastSyncId()
	{
		return lastSyncId;
	}


	/**
	 * @param lastSyncId the lastSyncId to set
	 */
	public void setLastSyncId(final String lastSyncId)
	{
		this.lastSyncId = lastSyncId;
	}

}
