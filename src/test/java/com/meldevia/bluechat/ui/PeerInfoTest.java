/*
 * Meets a peer whose presence carries a full profile and opens Info on it from the browser. The
 * form must show each profile field in order, and Close must return to the main menu.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.meldevia.bluechat.bluetooth.ChatMessage;

public class PeerInfoTest {
    @Test
    public void showsPeerProfileAndCloses() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        ChatMessage presence = bob.message("P");
        presence.getSettings().setBackupAddress("bobby");
        presence.getSettings().setAvatarUrl("33");
        presence.getSettings().setStatus("free");
        presence.getSettings().addSavedRoom("JAZZ");
        // The custom presence replaces the plain one that meet would send.
        Phone.meet(bob, presence);
        Phone.open(0);

        Phone.press(Phone.shown(DeviceListScreen.class), "Info");
        Form info = Phone.shown(Form.class);
        assertEquals("bob", ((StringItem) info.get(0)).getText());
        assertEquals("bobby", ((StringItem) info.get(1)).getText());
        // Each saved room is shown followed by a comma and a space, so one room leaves a trailing
        // separator.
        assertEquals("JAZZ, ", ((StringItem) info.get(2)).getText());
        assertEquals("33", ((StringItem) info.get(3)).getText());
        assertEquals("free", ((StringItem) info.get(4)).getText());

        Phone.press(info, "Close");
        Phone.menu();
    }
}
