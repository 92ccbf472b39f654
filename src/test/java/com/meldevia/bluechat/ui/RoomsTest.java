/*
 * Follows the room list through creating, leaving, joining and new-line notice. Bob's presence
 * message advertises an open room JAZZ, so the list shows PUBLIC then JAZZ. A new room needs a
 * non-empty name, is named in upper case and saved in the profile; leaving it sends bob a leave
 * line, removes it from the saved rooms and shows the room still open. Joining JAZZ lets a line
 * written there reach bob, and a reply to JAZZ after its room is closed sets blinking on its list
 * item.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.meldevia.bluechat.bluetooth.ChatMessage;

public class RoomsTest {
    @Test
    public void newRoomIsSavedLeftAndPeersRoomJoined() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        ChatMessage presence = bob.message("P");
        presence.getSettings().addOpenRoom("JAZZ");
        Phone.meet(bob, presence);

        RecipientScreen rooms = Phone.rooms();
        assertEquals("PUBLIC", ((ListItem) rooms.getItems().elementAt(0)).getLabel());
        assertEquals("JAZZ", ((ListItem) rooms.getItems().elementAt(1)).getLabel());

        Phone.press(rooms, "New room");
        TextBox name = Phone.shown(TextBox.class);
        // OK with an empty name must raise an alert instead of creating a room; the same box is
        // then reused with a name.
        Phone.press(name, "OK");
        assertEquals("Please enter a name.", Phone.shown(Alert.class).getString());
        name.setString("chess");
        Phone.press(name, "OK");
        ChatCanvas chess = Phone.shown(ChatCanvas.class);
        assertEquals("CHESS", chess.getName());
        assertTrue(Utils.loadOrCreateProfile(Phone.controller()).getSavedRooms().contains("CHESS"));

        // leaving a room opened again from the list shows the room still open
        Phone.controller().showMenu();
        Phone.press(Phone.rooms(), "New room");
        name = Phone.shown(TextBox.class);
        name.setString("go");
        Phone.press(name, "OK");
        ChatCanvas go = Phone.shown(ChatCanvas.class);
        Phone.controller().showMenu();
        rooms = Phone.rooms();
        // RIGHT is pressed until CHESS is the active label; the bound of nine presses keeps the
        // loop from running forever if it never appears.
        for (int i = 0; i < 9 && !"CHESS".equals(rooms.getActiveItem().getLabel()); i++) {
            Phone.key(rooms, Canvas.RIGHT);
        }
        Phone.key(rooms, Canvas.FIRE);
        Phone.waitShown(chess);
        Phone.press(chess, "Leave");
        ChatMessage left = bob.next("C");
        assertEquals("CHESS", left.getRoom());
        // The leave line's text is built from the local device name, so the expected string is
        // derived the same way.
        assertEquals(Phone.controller().getLocalDevice().getName() + " has left the room.", left.getText());
        assertFalse(Utils.loadOrCreateProfile(Phone.controller()).getSavedRooms().contains("CHESS"));
        Phone.waitShown(go);

        // joining the peer's room: a line written there reaches it
        Phone.controller().showMenu();
        rooms = Phone.rooms();
        // A single RIGHT press selects JAZZ, the second entry, before FIRE opens it.
        Phone.key(rooms, Canvas.RIGHT);
        Phone.key(rooms, Canvas.FIRE);
        ChatCanvas jazz = Phone.shown(ChatCanvas.class);
        assertEquals("JAZZ", jazz.getName());
        jazz.keyPressed('h');
        TextBox box = Phone.shown(TextBox.class);
        box.setString("hi jazz");
        Phone.press(box, "Send");
        ChatMessage line = bob.next("C");
        assertEquals("JAZZ", line.getRoom());

        // a new line makes the room blink in the list
        Phone.waitShown(jazz);
        Phone.press(jazz, "Close");
        rooms = Phone.rooms();
        ListItem item = (ListItem) rooms.getItems().elementAt(1);
        // blinking must be false before the reply is sent, so the wait below shows that the reply
        // itself set it.
        assertFalse(item.blinking);
        ChatMessage reply = bob.message("C");
        reply.setRoom("JAZZ");
        reply.setText("welcome");
        bob.send(reply);
        Phone.waitFor(() -> item.blinking);
    }
}
