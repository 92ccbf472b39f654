package com.meldevia.bluechat.bluetooth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChatMessageTest {
    @Test
    public void wireFormatKeepsEveryFieldAndEmptyOnes() {
        String wire = "00AA%^hello%^%^%^C%^123%^bob%^btspp://x:1%^00BB%~00CC%~%^bob%^true%^"
                + "%^%^%^%^en%^ROOM1%~%^%^JAZZ%^%^%^";
        ChatMessage m = new ChatMessage(wire);
        assertEquals("00AA", m.getSourceAddress());
        assertEquals("hello", m.getSenderName());
        assertEquals("", m.getRecipient());
        assertEquals("C", m.getType());
        assertEquals("btspp://x:1", m.getOrigin());
        assertEquals(2, m.getVisited().size());
        assertEquals("00CC", m.getVisited().elementAt(1));
        assertEquals("bob", m.getSettings().getStatusMessage());
        assertEquals(true, m.getSettings().isTrusted());
        assertEquals("", m.getSettings().getBackupAddress());
        assertEquals("ROOM1", m.getSettings().getBlockedAddresses().elementAt(0));
        assertEquals(0, m.getSettings().getFavoriteAddresses().size());
        assertEquals("JAZZ", m.getBody());
        assertEquals("", m.getGroupId());
        assertEquals(wire, m.toString());
    }
}
