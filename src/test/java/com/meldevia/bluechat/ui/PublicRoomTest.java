/*
 * Drives the public room end to end with one simulated peer: the phone meets bob, FIRE on the room
 * list opens PUBLIC, and a line is composed through the text box and the smiley list before the
 * test reads what bob receives. Bob then sends a message whose toString yields only the first 30
 * characters of a full one, followed by a normal line. The test waits for the room's draw count to
 * rise, showing that later input still arrives and that the same room object stays registered
 * under PUBLIC and on screen.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.meldevia.bluechat.bluetooth.ChatMessage;

public class PublicRoomTest {
    @Test
    public void lineWithSmileyReachesPeerAndPeersLineShows() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        Phone.meet(bob);
        // FIRE opens the entry selected in the room list, which must be the public room, as the
        // name check below confirms.
        Phone.key(Phone.rooms(), Canvas.FIRE);
        ChatCanvas room = Phone.shown(ChatCanvas.class);
        assertEquals("PUBLIC", room.getName());

        // a letter key opens the box holding that letter
        room.keyPressed('h');
        TextBox box = Phone.shown(TextBox.class);
        assertEquals("h", box.getString());
        box.setString("hello ");
        Phone.press(box, "Smileys");
        List smileys = Phone.shown(List.class);
        // Every smiley entry must carry an image; only the one labelled ":)" is selected, so OK
        // appends just that one and "hello " becomes "hello :)".
        for (int i = 0; i < smileys.size(); i++) {
            assertNotNull(smileys.getImage(i));
            if (smileys.getString(i).equals(":)")) {
                smileys.setSelectedIndex(i, true);
            }
        }
        Phone.press(smileys, "OK");
        Phone.waitShown(box);
        assertEquals("hello :)", box.getString());
        Phone.press(box, "Send");

        // The next "C" message bob gets must carry the room and text exactly as composed, smiley
        // included.
        ChatMessage line = bob.next("C");
        assertEquals("PUBLIC", line.getRoom());
        assertEquals("hello :)", line.getText());
        Phone.waitShown(room);

        // a truncated message is lost alone: the phone goes on receiving
        final String whole = bob.message("C").toString();
        // The anonymous subclass overrides toString to return only the first 30 characters of a
        // complete message's text form.
        bob.send(new ChatMessage(whole) {
            public String toString() {
                return whole.substring(0, 30);
            }
        });
        // The draw count is taken before "hi there" is sent, so the wait below passes only after
        // the room repaints for that later line.
        int drawn = Phone.drawn(room);
        ChatMessage hi = bob.message("C");
        hi.setRoom("PUBLIC");
        hi.setText("hi there");
        bob.send(hi);
        Phone.waitFor(() -> Phone.drawn(room) > drawn);
        assertSame(room, Phone.controller().getDisplay().getRoomsByName().get("PUBLIC"));
        assertSame(room, Phone.current());
    }
}
