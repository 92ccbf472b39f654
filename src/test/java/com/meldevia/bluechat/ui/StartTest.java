/*
 * Checks the state right after start: a four-item menu from Search to Exit, a five-digit last sync
 * id on the local device, one record in the pr_db store, and a service address found by bob equal
 * to the connection thread's.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void showsMenuSavesProfileAndAdvertises() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        GridCanvas menu = Phone.menu();
        assertEquals(4, menu.getItems().size());
        assertEquals("Search", ((ListItem) menu.getItems().elementAt(0)).getLabel());
        assertEquals("Exit", ((ListItem) menu.getItems().elementAt(3)).getLabel());

        String code = Phone.controller().getLocalDevice().getLastSyncId();
        // The code is also the assertion message, so a failure shows the value that broke the
        // five-digit pattern.
        assertTrue(code, code.matches("\\d{5}"));
        // With false, openRecordStore throws if the store does not exist, so opening it also
        // proves start created it; it is closed after counting.
        RecordStore store = RecordStore.openRecordStore("pr_db", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        assertEquals(ChatController.getConnectionThread().getServiceUrl(), bob.findBluepages());
    }
}
