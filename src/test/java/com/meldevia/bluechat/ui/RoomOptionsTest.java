/*
 * Checks the commands a room offers once two peers, bob and carol, have been met. Info lists the
 * peers and shows a form whose first item is the chosen peer's name, and Close on each screen
 * steps back to the one before. Send file lists the peers, then opens a file browser that is
 * cancelled. A room is then started from the device list screen through Write and Send, and its
 * Group chat command, with only carol selected, must open a different room and send carol an
 * invitation that names that room and lists her address among the recipients.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.meldevia.bluechat.bluetooth.ChatMessage;
import com.meldevia.bluechat.file.FileBrowser;

public class RoomOptionsTest {
    @Test
    public void roomOffersPeerInfoFileSendingAndGroupChat() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        Peer carol = new Peer("carol");
        Phone.meet(bob);
        Phone.meet(carol);
        Phone.key(Phone.rooms(), Canvas.FIRE);
        ChatCanvas room = Phone.shown(ChatCanvas.class);

        Phone.press(room, "Info");
        DeviceChooserList peers = Phone.shown(DeviceChooserList.class);
        Phone.choose(peers, "carol");
        Form info = Phone.shown(Form.class);
        assertEquals("carol", ((StringItem) info.get(0)).getText());
        Phone.press(info, "Close");
        Phone.waitShown(peers);
        Phone.press(peers, "Close");
        Phone.waitShown(room);

        Phone.press(room, "Send file");
        Phone.choose(Phone.shown(DeviceChooserList.class), "bob");
        FileBrowser files = Phone.shown(FileBrowser.class);
        // The browser must list root1/ as its first entry before the file send is cancelled.
        assertEquals("root1/", files.getString(0));
        Phone.press(files, "Cancel");

        // a group room's own option invites the peers chosen
        Phone.open(0);
        Phone.press(Phone.shown(DeviceListScreen.class), "Write");
        TextBox box = Phone.shown(TextBox.class);
        box.setString("hi");
        Phone.press(box, "Send");
        ChatCanvas group = Phone.shown(ChatCanvas.class);
        Phone.press(group, "Group chat");
        DeviceChooserList chooser = Phone.shown(DeviceChooserList.class);
        // setSelectedIndex runs for every entry, so every peer but carol ends up deselected
        // whatever the list had selected before.
        for (int i = 0; i < chooser.size(); i++) {
            chooser.setSelectedIndex(i, chooser.getString(i).equals("carol"));
        }
        Phone.press(chooser, "Group chat");
        ChatCanvas invited = Phone.shown(ChatCanvas.class);
        // The invitation must open a new room rather than reuse the room whose command was
        // pressed.
        assertNotSame(group, invited);
        ChatMessage invitation = carol.next("C");
        // Carol may receive other "C" messages first, so messages are read until one names the
        // invited room.
        while (!invited.getName().equals(invitation.getRoom())) {
            invitation = carol.next("C");
        }
        assertEquals(invited.getName(), invitation.getRoom());
        assertTrue(invitation.getRecipients().contains(carol.address));
    }
}
