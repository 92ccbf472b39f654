package com.meldevia.bluechat.ui;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        BlueChat midlet = Phone.start();
        GridCanvas menu = Phone.menu();
        for (int i = 0; i < 3; i++) {
            Phone.key(menu, Canvas.RIGHT);
        }
        Phone.key(menu, Canvas.FIRE);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 10000);
    }
}
