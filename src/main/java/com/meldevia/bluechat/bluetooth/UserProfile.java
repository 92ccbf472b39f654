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
	
	/**
	 * Starts at "-1" until a sync id is set.
	 */
	private String lastSyncId = "-1";
	
	
	private String hostAddress = "";
	
	private String backupAddress = "";
	
	public void setRecordId(final int value)
	{
		this.recordId = value;
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	public String getBackupAddress()
	{
		return backupAddress;
	}

	public int getRecordId()
	{
		return recordId;
	}

	/**
	 * status and avatarUrl start as null. ChatMessage.toString writes them as "".
	 */
	private String language = "en";
	
	/**
	 * Defaults to 0 until setRecordId is called.
	 */
	private int recordId;
	private String status;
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
	
	private String name = "";
	
	private boolean trusted;
	
	private Vector openRooms = new Vector();
	private Vector savedRooms = new Vector();

	
	/**
	 * True until setNewRecord(false) is called.
	 */
	private boolean newRecord = true;
	
	public void addOpenRoom(final String room)
	{
		openRooms.addElement(room);
	}
	

	public void addSavedRoom(final String room)
	{
		savedRooms.addElement(room);
	}


	/**
	 * @return the openRooms
	 */
	public Vector getOpenRooms()
	{
		return openRooms;
	}
	

	/**
	 * @return the savedRooms
	 */
	public Vector getSavedRooms()
	{
		return savedRooms;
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
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}


	/**
	 * @return the trusted
	 */
	public boolean isTrusted()
	{
		return trusted;
	}


	public void setName(final String value)
	{
		this.name = value;
	}


	public void setAvatarUrl(final String value)
	{
		this.avatarUrl = value;
	}


	public void setStatus(final String text)
	{
		this.status = text;
	}


	/**
	 * @return the avatarUrl
	 */
	public String getAvatarUrl()
	{
		return avatarUrl;
	}


	/**
	 * @return the status
	 */
	public String getStatus()
	{
		return status;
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
	 * @param openRooms the openRooms to set
	 */
	public void setOpenRooms(final Vector openRooms)
	{
		// Stores the given Vector itself. Later changes to it through addOpenRoom are seen by
		// whoever passed it in.
		this.openRooms = openRooms;
	}


	/**
	 * @param savedRooms the savedRooms to set
	 */
	public void setSavedRooms(final Vector savedRooms)
	{
		this.savedRooms = savedRooms;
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
	 * @return the newRecord
	 */
	public boolean isNewRecord()
	{
		return newRecord;
	}


	/**
	 * @param newRecord the newRecord to set
	 */
	public void setNewRecord(final boolean newRecord)
	{
		this.newRecord = newRecord;
	}
	
	public boolean isPeerVisible()
	{
		// Needs visibleToPeers, and none of the three fields may be exactly ";". Null values pass
		// this check.
		return !";".equals(this.hostAddress) && !";".equals(this.backupAddress) && !";".equals(this.avatarUrl) && visibleToPeers;
	}
	
	public void setVisibleToPeers(boolean visible)
	{
		this.visibleToPeers = visible;
	}

	public boolean isRelayEnabled()
	{
		// Uses the same three-field rule as isPeerVisible, gated by allowRelay instead.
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
