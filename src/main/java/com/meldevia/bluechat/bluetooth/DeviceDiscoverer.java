package com.meldevia.bluechat.bluetooth;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Discovers nearby devices and the chat service they advertise.
 */
public class DeviceDiscoverer implements DiscoveryListener
{
	
	private Vector discoveredDevices = new Vector();	 
	private Vector discoveredAddresses = new Vector();
	private Hashtable messageCache = new Hashtable();
	

	/**
	 * Both maps and discoveredAddresses are filled together by registerUrl and cleared together by
	 * startDiscovery.
	 */
	private Hashtable addressByUrl = new Hashtable();
	private Hashtable urlByAddress = new Hashtable();
	
	/**
	 * @param addr
	 * @return the first registered URL containing the address, or null
	 */
	public String findUrlContaining(final String addr)
	{
		// Hashtable keys have no fixed order. If more than one URL contains addr, any of them may
		// be returned.
		final Enumeration iter = addressByUrl.keys();
		while (iter.hasMoreElements())
		{
			final String url = (String)iter.nextElement();
			if (url.indexOf(addr) != -1)
				return url;
		}
		return null;
	}

	/**
	 * Look up the name cached for the device address
	 * @param addr
	 * @return the name, or the address if nothing is cached
	 */
	public String getDisplayNameFor(final String addr)
	{
		final ChatMessage msg = getInstance().getCachedMessage(addr);
		return msg != null ? msg.getSettings().getName() : addr;
	}


	public String getAddressByUrl(final String url)
	{
		return (String)addressByUrl.get(url);
	}


	public void cacheMessage(final ChatMessage message)
	{
		// Keyed by sender address. A newer message from the same sender replaces the older one.
		messageCache.put(message.getSourceAddress(), message);
	}
	
	public ChatMessage getCachedMessage(final String addr)
	{
		return (ChatMessage)messageCache.get(addr);
	}

	public Hashtable getMessageCache()
	{
		return messageCache;
	}

	/**
	 * Used both for this device's discoverability and for the inquiry.
	 */
	public static int inquiryAccessCode = DiscoveryAgent.GIAC;
	public static int statusCode = 0;
	private boolean discovering = false;
	BluetoothCallback callback = null;
	
	private static final DeviceDiscoverer instance = new DeviceDiscoverer();
	
	/**
	 * @return the singleton device discoverer
	 */
	public static DeviceDiscoverer getInstance()
	{
		return instance;
	}
	
	/**
	 * Singleton. No instances are allowed other than the single one 
	 */
	private DeviceDiscoverer()
	{
		
	}

	/**
	 * Plug a callback so the methods may provide feedback to the real UI
	 * @param callback
	 */
	public void setCallback(final BluetoothCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * @return true if we're still discovering more devices
	 */
	public boolean isDiscovering()
	{
		return discovering;
	}

	private void setDiscovering(final boolean b)
	{
		discovering = b;
	}

	/**Last discovered peers by address of service found on each of them
	 */
	public Vector getDiscoveredAddresses()
	{
		// Despite the name, the entries are connection URLs. PeerSender sends to them directly
		// when a message has no recipients.
		return discoveredAddresses;
	}
	
	public String getLocalAddress()
	{
		try
		{
			return LocalDevice.getLocalDevice().getBluetoothAddress().trim();
		}
		catch(final BluetoothStateException ex)
		{
			callback.showLog("getBTAddress Error: " + ex.getMessage(), 6);
			// Callers receive the literal "Error" as the address. It then ends up in message
			// source addresses and keys.
			return "Error";
		}
	}
	
	public String getLocalFriendlyName()
	{
		try
		{
			return LocalDevice.getLocalDevice().getFriendlyName();
		}
		catch(final Exception ex)
		{
			callback.showLog("getFriendlyName (Local) Error: " + ex.getMessage(), 6);
			return "Error";
		}
	}
	
	/**
	 * Lookup for devices in the neighbourhood
	 */
	public void startDiscovery()
	{
		setDiscovering(true);
		try
		{
			// A new discovery forgets every earlier peer, URL and cached message.
			discoveredDevices.removeAllElements();
			discoveredAddresses.removeAllElements();
			messageCache.clear();
			addressByUrl.clear();
			urlByAddress.clear();
			
			final LocalDevice localDevice = LocalDevice.getLocalDevice();
			localDevice.setDiscoverable(inquiryAccessCode);
			// Returns at once. Results arrive later through deviceDiscovered and inquiryCompleted.
			localDevice.getDiscoveryAgent().startInquiry(inquiryAccessCode, this);
			
			callback.showLog("Started Looking", 2);
		}			
		catch (final BluetoothStateException ex)
		{
			setDiscovering(false);
			callback.logEvent("77", ex.getMessage(), 6);
		}
	}

	public void registerUrl(final String deviceAddress, final String url)
	{
		// The first URL for an address wins and later ones are ignored. The same URL under a new
		// address would overwrite addressByUrl.
		if (urlByAddress.get(deviceAddress) == null)
		{
			callback.logEvent("78", deviceAddress, 2);
			discoveredAddresses.addElement(url);
			addressByUrl.put(url, deviceAddress);
			urlByAddress.put(deviceAddress, url);
		}
	}

	private void searchDeviceServices(final RemoteDevice aDevice)
	{
		try
		{
			final UUID[] uuidSet = new UUID[1];
			uuidSet[0] = new UUID(3); //means search for RFCOMM
			// 0x0100 (service name) and 0x0004 (protocol descriptor list) are the two attributes
			// read later. Removing either makes getAttributeValue return null for it.
			final int[] attributes = new int[]
			{
				0x0100,
				0x0004,
				0x0001,
				0x0000,
				0x0003
			};

			final DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			agent.searchServices(attributes, uuidSet, aDevice, this);
		}
		catch (final BluetoothStateException ex)
		{
			callback.showLog("doDiscoverService Error:" + ex.getMessage(), 6);
			//No completion callback will come for this device: go on with the next one
			advanceDevice(false);
		}
	}
	
	private int deviceIndex = 0;
	
	/**
	 * @param reset
	 */
	private void advanceDevice(final boolean reset)
	{
		
		if (reset)
		{
			deviceIndex = 0;
		}
		else
		{
			deviceIndex++;
		}
		
		if (discoveredDevices.size() > deviceIndex)
		{
			final RemoteDevice aDevice = (RemoteDevice)discoveredDevices.elementAt(deviceIndex);
			callback.logEvent("79", aDevice.getBluetoothAddress(), 2);
			searchDeviceServices(aDevice);
		}
		else
		{
			callback.showLog("Discovery Finished", 2);
			setDiscovering(false);
			// Reports true only if at least one device advertised the BLUEPAGES service.
			callback.notifyDevicesFound(addressByUrl.size() > 0);			
		}
	}
	
   /**
     * This call back method will be called for each discovered bluetooth devices.
     * @param remoteDevice
     *            The bluetooth device that was found during discovery
     * @param deviceClass
     *            The class of device (COD) record for the device that was
     *            found during discovery
     */
	public void deviceDiscovered(final RemoteDevice remoteDevice, final DeviceClass deviceClass)
	{
		callback.logEvent("80", remoteDevice.getBluetoothAddress(), 2);
		discoveredDevices.addElement(remoteDevice);
		
		callback.onDeviceFound(remoteDevice);
	}
	
	/**
	 * This callback method will be called when the device discovery is
	 * completed.	
	 * @param discType
	 */
	public void inquiryCompleted(final int discType)
	{
		//Search the services of each discovered device in turn
		advanceDevice(true);
	}
	

	/**
     * This callback method will be called when the service discovery is
     * completed.
     * @param transID
     *            the transaction ID identifying the request which initiated the
     *            service discovery
     * @param servRecord
     *            a list of service records that have been discovered
	 */
    public void servicesDiscovered(int transID, ServiceRecord[] servRecord)
    {
    	for (int i = 0; i < servRecord.length; i++)
    	{
    		final ServiceRecord record = servRecord[i];
    		String url = "";
    		
    		DataElement element;
    		if ((element = record.getAttributeValue(0x0100)) != null)
    		{
    			if (element.getValue() instanceof Enumeration)
    			{
    				// Takes the first element when the name arrives as a sequence, which is how
    				// BluetoothServer writes it.
    				element = (DataElement)((Enumeration)element.getValue()).nextElement();
    			}
    			final String serviceName = ((String)(element.getValue())).trim();
    			if ("BLUEPAGES".equals(serviceName))
    			{
					final String bluetoothAddress = record.getHostDevice().getBluetoothAddress();
					url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
					
					
					if (url == null)
					{
						// Used when the record gives no URL. The URL is rebuilt from the RFCOMM
						// channel.
						url = buildConnectionUrl(record);
					}
					registerUrl(bluetoothAddress, url);
    			}
    		}
    	}        
	}

    /**
     * Build the connection URL from the RFCOMM channel in the protocol descriptor list.
     * @param record
     * @return the connection URL
     */
    private String buildConnectionUrl(final ServiceRecord record)
    {
		final DataElement steps = record.getAttributeValue(0x0004);
		
		final Enumeration linearList = (Enumeration) steps.getValue();
		
		// Skips the first protocol entry. The second is RFCOMM, holding its UUID and then the
		// channel.
		linearList.nextElement();
		
		final DataElement layerList = (DataElement) linearList.nextElement();
		final Enumeration enumeration = (Enumeration) layerList.getValue();

		enumeration.nextElement();
		
		final DataElement rfcommChannel = (DataElement) enumeration.nextElement();
		final long connectionId = rfcommChannel.getLong();

		final StringBuffer url = new StringBuffer(69);
		url.append("btspp");
		url.append("://");
		url.append(record.getHostDevice().getBluetoothAddress());
		url.append(":");
		url.append(connectionId);
		url.append(";authenticate=false");
		url.append(";encrypt=false");
		url.append(";master=false");
		return url.toString();
    }

    /**
     * This callback method will be called when the service search is completed
     * only if the service search ID is not set or set to 0.
     * @param transID the transaction ID identifying the request which initiated the service search
     * @param respCode the error condition under which the service search ended
     */
    public void serviceSearchCompleted(int transID, int respCode)
    {
    	advanceDevice(false);
    }


}
