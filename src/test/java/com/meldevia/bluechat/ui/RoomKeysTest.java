/*
 * Exercises key handling across two rooms. A room named chess is created, and 6 and 4 move between
 * it and the public room, with an entry of the manager's modes array checked after each switch. 5
 * followed by # toggles a key lock, reported by an alert and the manager's locked flag; while it
 * is locked, 6 leaves chess on screen. Finally the settings are reloaded and a fresh ScreenManager
 * is built, so the saved room can be reached with 6 and then left, which drops it from the
 * profile's saved rooms.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class RoomKeysTest {
    @Test
    public void keysSwitchRoomsLockAndClose() throws Exception {
        Phone.start();
        RecipientScreen rooms = Phone.rooms();
        Phone.press(rooms, "New room");
        TextBox name = Phone.shown(TextBox.class);
        name.setString("chess");
        Phone.press(name, "OK");
        ChatCanvas chess = Phone.shown(ChatCanvas.class);
        ScreenManager manager = Phone.controller().getDisplay();
        ChatScreen publicRoom = manager.getPublicRoom();

        chess.keyPressed(Canvas.KEY_NUM6);
        Phone.waitShown((Canvas) publicRoom);
        // modes[0] is checked right after the 6 press and modes[1] right after the 4 press; both
        // must hold 4.
        assertEquals(4, manager.getModes()[0]);
        ((ChatCanvas) publicRoom).keyPressed(Canvas.KEY_NUM4);
        Phone.waitShown(chess);
        assertEquals(4, manager.getModes()[1]);

        // The same 5 then # pair is pressed again below to undo the lock.
        chess.keyPressed(Canvas.KEY_NUM5);
        chess.keyPressed(Canvas.KEY_POUND);
        assertEquals("Keys locked", Phone.shown(Alert.class).getString());
        assertTrue(manager.locked);
        Phone.waitShown(chess);
        chess.keyPressed(Canvas.KEY_NUM6);
        // The half-second pause gives a room switch time to happen, so an unchanged current screen
        // shows that 6 was ignored while locked.
        Thread.sleep(500);
        assertEquals(chess, Phone.current());
        chess.keyPressed(Canvas.KEY_NUM5);
        chess.keyPressed(Canvas.KEY_POUND);
        assertEquals("Keys unlocked", Phone.shown(Alert.class).getString());
        assertFalse(manager.locked);

        Phone.waitShown(chess);
        Phone.press(chess, "Close");
        Phone.menu();

        // after a restart the saved room comes first: 6 reaches it, and it can be left
        Phone.controller().loadSettings();
        // A new ScreenManager over the same midlet, controller and display stands for a restart;
        // the saved room is looked up under its upper-cased name.
        ScreenManager restarted = new ScreenManager(Phone.midlet, Phone.controller(), Phone.midlet.getDisplay());
        ((ChatCanvas) restarted.getPublicRoom()).keyPressed(Canvas.KEY_NUM6);
        ChatCanvas saved = (ChatCanvas) restarted.getRoomsByName().get("CHESS");
        Phone.waitShown(saved);
        Phone.press(saved, "Leave");
        assertFalse(Utils.loadOrCreateProfile(Phone.controller()).getSavedRooms().contains("CHESS"));
    }
}
