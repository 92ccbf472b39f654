/*
 * Sends a group message to two selected peers, which opens a room whose name both copies carry.
 * Invitations from a peer then follow: one addressed elsewhere must open nothing, an accepted one
 * opens its room, and a rejected one sends a decline message back to the inviter.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.meldevia.bluechat.bluetooth.ChatMessage;
import com.meldevia.bluechat.bluetooth.DeviceDiscoverer;

public class InviteTest {
    @Test
    public void groupMessageInvitesSelectedPeersAndInvitationsAreAnswered() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        Peer carol = new Peer("carol");
        Phone.meet(bob);
        Phone.meet(carol);
        Phone.open(0);
        DeviceListScreen browser = Phone.shown(DeviceListScreen.class);
        // Both peers met earlier are listed in the browser.
        assertEquals(2, browser.getItems().size());
        // FIRE marks the first peer, RIGHT moves to the second, and FIRE marks it too.
        Phone.key(browser, Canvas.FIRE);
        Phone.key(browser, Canvas.RIGHT);
        Phone.key(browser, Canvas.FIRE);
        Phone.press(browser, "Write");
        TextBox box = Phone.shown(TextBox.class);
        box.setString("party?");
        Phone.press(box, "Send");
        ChatCanvas room = Phone.shown(ChatCanvas.class);
        ChatMessage toBob = bob.next("C");
        ChatMessage toCarol = carol.next("C");
        assertEquals(room.getName(), toBob.getRoom());
        assertEquals("party?", toBob.getText());
        assertEquals(room.getName(), toCarol.getRoom());
        // Carol's copy lists bob among its recipients, so each member of the group learns of the
        // others.
        assertTrue(toCarol.getRecipients().contains(bob.address));

        // an invitation for others opens nothing here
        String me = DeviceDiscoverer.getInstance().getLocalAddress();
        // This invitation names only carol, so no alert should appear for it. The next one,
        // addressed to the phone, is the one awaited.
        bob.send(invitation(bob, "BOB - 0", carol.address));
        bob.send(invitation(bob, "BOB - 1", me));
        Alert alert = Phone.shown(Alert.class);
        assertEquals("bob invites you to a chat: BOB - 1 here", alert.getString());
        Phone.press(alert, "Accept");
        ChatCanvas joined = Phone.shown(ChatCanvas.class);
        assertEquals("BOB - 1", joined.getName());
        // Passing nulls looks up an existing room: the accepted room is returned as the same
        // object.
        assertSame(joined, Phone.controller().getDisplay().findOrOpenRoom("BOB - 1", null, null));
        // No room was ever opened for the invitation meant for carol.
        assertEquals(null, Phone.controller().getDisplay().findOrOpenRoom("BOB - 0", null, null));
        joined.keyPressed('o');
        box = Phone.shown(TextBox.class);
        box.setString("ok");
        Phone.press(box, "Send");
        // The reply written in the joined room is observed at carol, tagged with that room.
        ChatMessage reply = carol.next("C");
        assertEquals("BOB - 1", reply.getRoom());
        assertEquals("ok", reply.getText());

        bob.send(invitation(bob, "BOB - 2", me));
        Phone.press(Phone.shown(Alert.class), "Reject");
        ChatMessage no = bob.next("C");
        // Skips other chat messages until the one for BOB - 2, which is the decline.
        while (!"BOB - 2".equals(no.getRoom())) {
            no = bob.next("C");
        }
        assertEquals(Phone.controller().getLocalDevice().getName() + " declined the invitation.", no.getText());
    }

    /**
     * Builds a chat message from the peer that invites one recipient into the named room.
     */
    private ChatMessage invitation(Peer from, String room, String to) throws Exception {
        ChatMessage m = from.message("C");
        m.setRoom(room);
        m.setSenderName(from.name);
        m.setText(room + " here");
        m.addRecipient(to);
        return m;
    }
}
