/*
 * Enters a wrong activation code on the password form and checks the refusal alert. The device
 * must stay hidden both in memory and in the stored profile.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ActivationTest {
    @Test
    public void wrongCodeIsRefused() throws Exception {
        Phone.start();
        Phone.press(Phone.current(), Commands.activateSelfCommand);
        PasswordForm form = Phone.shown(PasswordForm.class);
        String code = Phone.controller().getLocalDevice().getLastSyncId();
        // The code shown to the user is the local device's last sync id.
        assertEquals("Your device code is " + code, ((StringItem) form.get(0)).getText());

        ((TextField) form.get(1)).setString("12345");
        Phone.press(form, Commands.enableCommand);
        assertEquals("Wrong activation code.", Phone.shown(Alert.class).getString());
        // Both the live device and the profile reloaded from storage are checked, so the refusal
        // changed neither of them.
        assertFalse(Phone.controller().getLocalDevice().isPeerVisible());
        assertFalse(Utils.loadOrCreateProfile(Phone.controller()).isPeerVisible());
    }
}
