/*
 * Stores user profiles and room addresses in the MIDP record stores "pr_db" and "rr". The instance
 * method loadRecords reads one store into the records vector and recordIds, which callers fetch
 * afterwards with getRecords. The static methods save or delete single entries, each opening and
 * closing the store itself. A profile record holds ten fields in fixed order: six UTF strings, two
 * booleans and two longs. readPrRecords must read them in the same order savePrRecord writes them.
 * Failures are reported to the callback's logEvent with a message key and level 5 rather than
 * thrown.
 */
package com.meldevia.bluechat.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.meldevia.bluechat.bluetooth.BluetoothCallback;
import com.meldevia.bluechat.bluetooth.UserProfile;

public class RecordStoreHelper {	
	/**
	 * Ids from the last store read, in enumeration order, set by readPrRecords or readRrRecords.
	 */
	int [] recordIds;
	int lastRecordId = -1;
    /**
     * Holds the result of the last successful loadRecords call, and is null before one succeeds.
     */
    Vector records;

	public String loadRecords(
			BluetoothCallback callback, 
			int table) {
		try {

            RecordStore recordStore;
			
			// Table 1 reads profiles and table 3 reads room addresses. Any other number returns
			// "ERROR" without opening a store. Missing stores are created empty, so a first run
			// yields an empty vector.
			switch (table){
			case 1:
				recordStore = 
					RecordStore.openRecordStore("pr_db",true);
				records = readPrRecords(recordStore);
				break;
			case 3:
				recordStore = 
					RecordStore.openRecordStore("rr",true);
				records = readRrRecords(recordStore);
				break;
			default:
				return "ERROR";
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			// Any exception is logged under key "45" and turned into "ERROR", and records keeps
			// its previous value.
			callback.logEvent("45", ex.getMessage(),
					5);
			return "ERROR";
		}
		return "SUCCESS";
	} // end of loadRecords

	private Vector readPrRecords(RecordStore recordStore) throws Exception {
		Vector vector = new Vector();

		int numRecords = recordStore.getNumRecords();
        // Records are fetched by id rather than by position, because RMS ids can have gaps after
        // deletions.
        recordIds = getRecordIds(recordStore);
        
		/* Loop through records */
		for (int i = 0; i < numRecords; i++) {
			int currentId=recordIds[i];
            ByteArrayInputStream bais = new ByteArrayInputStream(
					recordStore.getRecord(currentId));
			DataInputStream dis = new DataInputStream(bais);
			UserProfile settings = new UserProfile();
			// The store id is kept on the profile so that savePrRecord can overwrite the same
			// record later.
			settings.setRecordId(currentId);
            settings.setHostAddress(dis.readUTF());
            settings.setBackupAddress(dis.readUTF());
            settings.setName(dis.readUTF());
            settings.setAvatarUrl(dis.readUTF());
            settings.setStatus(dis.readUTF());
            settings.setLastSyncId(dis.readUTF());
            // The two booleans and then the two timestamps follow the six strings, matching the
            // write order in savePrRecord.
            settings.setVisibleToPeers(dis.readBoolean());
            settings.setAllowRelay(dis.readBoolean());
            // Dates are stored as milliseconds since the epoch.
            settings.setLastSeen(new Date(dis.readLong()));
            settings.setLastSent(new Date(dis.readLong()));
            // Marks the profile as already stored, so the next save updates it instead of adding a
            // new record.
            settings.setNewRecord(false);
			dis.close();
			vector.addElement(settings);
		}
		return vector;
	} // end of readPrRecords

    private Vector readRrRecords(RecordStore recordStore) throws Exception {
        Vector vector = new Vector();
        int numRecords = recordStore.getNumRecords();
        recordIds = getRecordIds(recordStore);
        /* Loop through records */
        for (int i = 0; i < numRecords; i++) {
            int currentId=recordIds[i];
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    recordStore.getRecord(currentId));
            DataInputStream dis = new DataInputStream(bais);
            // Each room record holds a single UTF string, the address.
            vector.addElement(dis.readUTF());
            dis.close();
        }
        return vector;
    } // end of readRrRecords

    public static boolean savePrRecord(BluetoothCallback callback,UserProfile profile) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            RecordStore recordStore = 
                RecordStore.openRecordStore("pr_db",true);
            // New profiles are appended as a fresh record, and existing ones overwrite the record
            // at their stored id. Both branches write the same ten fields in read order.
            if (profile.isNewRecord()){
                    dos.writeUTF(profile.getHostAddress());
                    dos.writeUTF(profile.getBackupAddress());
                    dos.writeUTF(profile.getName());
                    dos.writeUTF(profile.getAvatarUrl());
                    dos.writeUTF(profile.getStatus());
                    dos.writeUTF(profile.getLastSyncId());
                    dos.writeBoolean(profile.isPeerVisible());
                    dos.writeBoolean(profile.isRelayEnabled());
                    // A null last-seen or last-sent date makes getTime throw, which is caught and
                    // logged as a failed save.
                    dos.writeLong(profile.getLastSeen().getTime());
                    dos.writeLong(profile.getLastSent().getTime());
                    byte[] b = baos.toByteArray();
                    recordStore.addRecord(b, 0, b.length);
            } else {
                int currentRecord = profile.getRecordId();
                dos.writeUTF(profile.getHostAddress());
                dos.writeUTF(profile.getBackupAddress());
                dos.writeUTF(profile.getName());
                dos.writeUTF(profile.getAvatarUrl());
                dos.writeUTF(profile.getStatus());
                dos.writeUTF(profile.getLastSyncId());
                dos.writeBoolean(profile.isPeerVisible());
                dos.writeBoolean(profile.isRelayEnabled());
                dos.writeLong(profile.getLastSeen().getTime());
                dos.writeLong(profile.getLastSent().getTime());
                byte[] b = baos.toByteArray();
                recordStore.setRecord(currentRecord, b, 0, b.length);
            }
            recordStore.closeRecordStore();
            return true;
        } catch (Exception ex) {
            // The failure is logged under key "46" and reported to the caller as false.
            callback.logEvent("46",
                    ex.getMessage(),
                    5);
            return false;
        }
    }
	
    public static void saveRrRecord(BluetoothCallback callback, String peer) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            RecordStore recordStore = 
                RecordStore.openRecordStore("rr",true);
            // Always appends, so saving an address that is already stored creates a second record
            // for it.
            dos.writeUTF(peer);
            byte[] b = baos.toByteArray();
            recordStore.addRecord(b, 0, b.length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            callback.logEvent("48",
                    ex.getMessage(),
                    5);
            
        }
    }

	/**
	 * Removes the first "rr" record whose text equals peerAddress. The store is opened without
	 * being created, so a missing store raises an exception that is logged under key "49".
	 */
	public static void deleteRrRecord(BluetoothCallback callback, String peerAddress) {
		try {
			RecordStore recordStore = 
				RecordStore.openRecordStore("rr", false);
			String recordName = "";
			boolean foundRecord = false;
			int numRecords = recordStore.getNumRecords();
	        int[] recordIds = getRecordIds(recordStore);
	        int i;
			for (i = 0; i < numRecords; i++) {
	            int currentId=recordIds[i];
				ByteArrayInputStream bais = new ByteArrayInputStream(
						recordStore.getRecord(currentId));
				DataInputStream dis = new DataInputStream(bais);
				recordName = dis.readUTF();
				// The break leaves i at the matching position, which the delete below uses.
				if (peerAddress.equals(recordName)) {
					foundRecord = true;
					break;
				}
				dis.close();
			}
			if (foundRecord) {
				// Only the first match is deleted; any duplicates remain.
				recordStore.deleteRecord(recordIds[i]);
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			callback.logEvent("49",
					ex.getMessage(),
					5);
		}
	}

    public Vector getRecords() {
        return records;
    }
    
    /**
     * Collects every record id with no filter and no comparator, so the ids come in whatever order
     * the enumeration yields. The array is sized from getNumRecords before enumerating.
     */
    private static int[] getRecordIds(
            RecordStore recordStore) 
        throws RecordStoreNotOpenException, 
            InvalidRecordIDException {
         int[] recordIds;
         recordIds = new int[recordStore.getNumRecords()];
         int index = 0;
         RecordEnumeration enumeration = recordStore.
            enumerateRecords(null, null, true);
         while (enumeration.hasNextElement()) {
            recordIds[index] = enumeration.nextRecordId();
            index++;
        }
        return recordIds;
    }
}
