/*
 * Parses one full wire string into a ChatMessage and checks each top-level field and the nested
 * settings. Empty fields and empty lists must come back as empty values, and toString must give
 * back exactly the same string.
 */
package com.meldevia.bluechat.bluetooth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChatMessageTest {
    @Test
    public void wireFormatKeepsEveryFieldAndEmptyOnes() {
        // Fields are split by %^, and each entry of a list ends with %~. Here the recipients hold
        // 00BB and 00CC, the open rooms hold ROOM1, and the saved rooms are empty.
        String wire = "00AA%^hello%^%^%^C%^123%^bob%^btspp://x:1%^00BB%~00CC%~%^bob%^true%^"
                + "%^%^%^%^en%^ROOM1%~%^%^JAZZ%^%^%^";
        ChatMessage m = new ChatMessage(wire);
        assertEquals("00AA", m.getSourceAddress());
        assertEquals("hello", m.getText());
        assertEquals("", m.getFileName());
        assertEquals("C", m.getType());
        assertEquals("btspp://x:1", m.getOrigin());
        assertEquals(2, m.getRecipients().size());
        assertEquals("00CC", m.getRecipients().elementAt(1));
        assertEquals("bob", m.getSettings().getName());
        assertEquals(true, m.getSettings().isTrusted());
        assertEquals("", m.getSettings().getBackupAddress());
        assertEquals("ROOM1", m.getSettings().getOpenRooms().elementAt(0));
        assertEquals(0, m.getSettings().getSavedRooms().size());
        assertEquals("JAZZ", m.getRoom());
        assertEquals("", m.getFolder());
        // This round trip shows that no empty field is dropped or merged when the message is
        // written back.
        assertEquals(wire, m.toString());
    }
}
