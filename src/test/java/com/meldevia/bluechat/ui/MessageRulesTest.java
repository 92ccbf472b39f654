/*
 * Checks two message rules against one peer met once for the whole class. The same message sent
 * twice is delivered only once, and a chat line after the fortieth is drawn with an added note.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.meldevia.bluechat.bluetooth.ChatMessage;

public class MessageRulesTest {
    private static Peer bob;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        bob = new Peer("bob");
        Phone.meet(bob);
    }

    @Test
    public void messageAlreadySeenIsNotSentAgain() throws Exception {
        ChatMessage once = new ChatMessage();
        once.setRoom("PUBLIC");
        once.setText("once");
        Phone.controller().sendMessage(once, false).join();
        // The second send of the very same message object must not reach bob again.
        Phone.controller().sendMessage(once, false).join();
        assertEquals("once", bob.next("C").getText());
        ChatMessage again = bob.received.poll(3, TimeUnit.SECONDS);
        // Other message types may arrive within three seconds, but no second chat message may.
        assertTrue(again == null || !"C".equals(again.getType()));
    }

    @Test
    public void linesAfterTheFortiethCarryTheNote() throws Exception {
        // Each pass builds a fresh view with one line, so the count of lines that leads to the
        // note is not held by any single view. fortieth keeps the view holding line forty.
        ChatLogView fortieth = new ChatLogView(Phone.controller(), 0, 2, 176, 180, 50, false);
        for (int i = 0; i < 40; i++) {
            fortieth = new ChatLogView(Phone.controller(), 0, 2, 176, 180, 50, false);
            fortieth.addMessage(false, "bob", "hi");
        }
        ChatLogView next = new ChatLogView(Phone.controller(), 0, 2, 176, 180, 50, false);
        next.addMessage(false, "bob", "hi");
        // the same line, now wrapped with the 119-character note
        assertTrue(next.drawY > fortieth.drawY * 2);
    }
}
