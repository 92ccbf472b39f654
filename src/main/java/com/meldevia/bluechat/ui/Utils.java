package com.meldevia.bluechat.ui;

import com.meldevia.bluechat.bluetooth.BluetoothCallback;
import com.meldevia.bluechat.bluetooth.BtUtils;
import com.meldevia.bluechat.bluetooth.DeviceDiscoverer;
import com.meldevia.bluechat.bluetooth.UserProfile;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Utility functions for the Bluetooth Chat application.
 */
public class Utils {
    /**
     * Splits <code>target</code> on every occurrence of
     * <code>separator</code>. If the <code>separator</code> string is not
     * found, or <code>target</code> is empty, or <code>separator</code> is
     * empty or null, an array containing only <code>target</code> is
     * returned.
     *
     * @param target The string that we wish to split into multiple strings
     * @param separator The string to use as a separator
     * @return A list of strings created by splitting <code>target</code> on the
     * <code>separator</code> string, or <code>null</code> if
     * <code>target</code> is <code>null</code>.
     */
    public static String[] split(String target, String separator) {
        if (target == null) {
            return null;
        }

        if (target.equals("") || (separator == null)
                || (separator.length() == 0)) {
            return new String[] { target };
        }

        Vector entries = new Vector();
        int start = 0;
        int end = target.indexOf(separator, start);

        // Adjacent or trailing separators yield empty parts: "a,,b" gives ["a","","b"], and "a,"
        // gives ["a",""].
        while (end != -1) {
            String element = target.substring(start, end);
            entries.addElement(element);
            start = end + separator.length();
            end = target.indexOf(separator, start);
        }

        String element = target.substring(start);
        entries.addElement(element);
        
        String[] result = new String[entries.size()];

        for (int i = 0; i < result.length; i++) {
            result[i] = (String) entries.elementAt(i);
        }

        return result;
    }
    
    /**
     * Replaces any instance of <code>searchString</code> in
     * <code>target</code> with <code>replacementString</code>.
     *
     * @param target The base string on which to perform the replacement, which
     * cannot be <code>null</code>.
     * @param replacementString The string to replace searchString.
     * @param searchString The string to replace.
     */
    public static String replace(String target, String replacementString, String searchString) {
        // split returns one more part than there are matches. "Hi {0}!" with "{0}" gives ["Hi
        // ","!"], which is joined as "Hi " + replacement + "!".
        String[] parts = split(target, searchString);
        String result = "";

        for (int i = 0; i < parts.length - 1; i++) {
            result += parts[i] + replacementString;
        }

        if (parts.length > 0) {
            result += parts[parts.length - 1];
        }

        return result;
    }
    
	/**
	 * Attempts to load a previously saved user profile, or creates a new one
	 * if a saved profile cannot be found.
	 * @param handler The callback method to receive events
	 * @return The loaded or newly created user profile.
	 */
	public static UserProfile loadOrCreateProfile(BluetoothCallback handler) {
		UserProfile profile = new UserProfile();
		
		RecordStoreHelper recordStore = new RecordStoreHelper();
		
		// record type 1 holds the profile itself
		if(recordStore.loadRecords(handler, 1).equals("SUCCESS")) {
			if(recordStore.getRecords().size() > 0) {
				profile = (UserProfile)recordStore.getRecords().elementAt(0);	
			}
			else {
				// With no stored profile yet, the defaults are saved and read back, so the
				// returned profile is the stored record.
				profile.setHostAddress(DeviceDiscoverer.getInstance().getLocalFriendlyName());
				profile.setBackupAddress("");
				profile.setName(DeviceDiscoverer.getInstance().getLocalFriendlyName());
				profile.setAvatarUrl("");
				profile.setStatus("");
				RecordStoreHelper.savePrRecord(handler,profile);
				recordStore.loadRecords(handler, 1);
				profile = (UserProfile)recordStore.getRecords().elementAt(0);
			}
		}
		else {
			// When the store can't be read, the defaults are used but not saved.
			profile.setHostAddress(DeviceDiscoverer.getInstance().getLocalFriendlyName());
			profile.setBackupAddress("");
			profile.setName(DeviceDiscoverer.getInstance().getLocalFriendlyName());
			profile.setAvatarUrl("");
			profile.setStatus("");
		}
		
		// record type 3 holds the saved rooms
		if(recordStore.loadRecords(handler, 3).equals("SUCCESS")) {
			if(recordStore.getRecords().size() > 0) {
				for(int i = 0; i < recordStore.getRecords().size(); i++) {
					profile.setSavedRooms(recordStore.getRecords());
				}
			}
		}
		

		// Trusted and language are set on every load, whatever was stored.
		profile.setTrusted(BtUtils.isFileConnectionSupported());
		profile.setLanguage("en");
		return profile;
	}

	public static void assignRandomCode(UserProfile profile) {
		// Math.abs(n) % 89999 + 10000; for example, 123456 gives 33457 + 10000 = 43457.
		int random = Math.abs((new Random()).nextInt()) % 89999 + 10000;
		profile.setLastSyncId(String.valueOf(random));
	}
	
	
    /**
     * Returns a hashtable of properties loaded from a resource file.
     *
     */
    public static Hashtable loadProperties(String name) throws Exception {
        Hashtable table = new Hashtable();
        InputStream reader =
            DeviceDiscoverer.getInstance().getClass().getResourceAsStream(name);

        int val = 1;
        boolean keyMode = true;

        StringBuffer key = new StringBuffer();
        StringBuffer value = new StringBuffer();

        // Reads byte by byte, so each byte becomes one char; only single-byte text keeps its
        // meaning. Every '=' switches to the value and is dropped, so values can't contain '='.
        // Keys and values are not trimmed.
        while ((val = reader.read()) != -1) {
            if (val == '=') {
                keyMode = false;
            } else if (val == '\n') {
                // Strips the '\r' of a "\r\n" ending. An empty line stores "" under the key "".
                if (value.length() > 0 && ((value.charAt(value.length() - 1) == '\n') ||
						(value.charAt(value.length() - 1) == '\r'))) {
                    value.deleteCharAt(value.length() - 1);
                }

                table.put(key.toString(), value.toString());
                key = new StringBuffer();
                value = new StringBuffer();
                keyMode = true;
            } else {
                if (keyMode) {
                    key.append((char) val);
                } else {
                    value.append((char) val);
                }
            }
        }
        // the last line may have no newline of its own
        if (key.length() > 0) {
            table.put(key.toString(), value.toString());
        }

        reader.close();

        return table;
    }

	/**
	 * Marks the profile visible and saves it only when the submitted code matches; otherwise
	 * nothing changes.
	 */
	public static boolean verifyAndEnable(String deviceKey, String submittedCode, ChatController controller) {
		String validCode = computeCode(deviceKey);
		if(validCode.equals(submittedCode)) {
			controller.getLocalDevice().getSavedRooms();
			controller.getLocalDevice().setVisibleToPeers(true);
			RecordStoreHelper.savePrRecord(controller, controller.getLocalDevice());
			return true;
		}
		return false;
	}
	
    /**
     * Parses the single character at that position. A non-digit throws NumberFormatException, and
     * a key shorter than five characters throws StringIndexOutOfBoundsException. For example, 4
     * with multiplier 11 gives 4 * 7 = 28, and 28 % 11 = 6.
     */
    private static int digitWeight(String deviceKey,int digit, int multiplier) {
    	int value = Integer.parseInt(deviceKey.substring(digit,digit + 1));
    	return (value * (value + 3)) % multiplier;
    }
	public static String computeCode(String deviceKey) {
		int[] elements = new int[5];
    	elements[0] = digitWeight(deviceKey,0,11);
    	elements[1] = digitWeight(deviceKey,1,13);
    	elements[2] = digitWeight(deviceKey,2,7);
    	elements[3] = digitWeight(deviceKey,3,9);
    	elements[4] = digitWeight(deviceKey,4,8);
		
		// Weights are joined in the order 1, 0, 3, 4, 2. Those taken modulo 11 and 13 can have two
		// digits, so the string varies in length. parseInt drops leading zeros before the result
		// is doubled.
		return String.valueOf(Integer.parseInt("" + elements[1] + 
				  elements[0] + elements[3] + elements[4] + elements[2]) * 2);
	}
}
