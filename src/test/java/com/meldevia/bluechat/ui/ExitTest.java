/*
 * Selects Exit, menu item 3, and waits up to ten seconds for the emulator's current MIDlet to stop
 * being this one.
 */
package com.meldevia.bluechat.ui;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        BlueChat midlet = Phone.start();
        Phone.open(3);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 10000);
    }
}
