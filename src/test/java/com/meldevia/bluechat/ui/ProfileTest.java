/*
 * Fills the profile form and saves it. The profile must be stored with the sync id unchanged and
 * announced to a known peer in a message of type R. Then it reopens the form, dismisses an edit,
 * and checks the name did not change.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.meldevia.bluechat.bluetooth.UserProfile;

public class ProfileTest {
    @Test
    public void savesStoresAndAnnouncesProfile() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        Phone.meet(bob);
        String code = Phone.controller().getLocalDevice().getLastSyncId();

        // The menu is kept so it can be pressed again later without moving its selection.
        GridCanvas menu = Phone.menu();
        Phone.open(2);
        ProfileForm form = Phone.shown(ProfileForm.class);
        form.getNameField().setString("Alice");
        form.getAliasField().setString("ali");
        form.getAgeField().setString("29");
        form.getStatusField().setString("busy");
        Phone.press(form, Commands.saveCommand);
        Phone.menu();

        // the record read back, as the next start loads it
        UserProfile stored = Utils.loadOrCreateProfile(Phone.controller());
        assertEquals("Alice", stored.getName());
        assertEquals("ali", stored.getBackupAddress());
        assertEquals("29", stored.getAvatarUrl());
        assertEquals("busy", stored.getStatus());
        // Saving keeps the existing device code instead of making a new one.
        assertEquals(code, stored.getLastSyncId());

        // The saved name reaches bob in the type R message.
        assertEquals("Alice", bob.next("R").getSettings().getName());

        // the other command leaves the profile as it is
        Phone.key(menu, Canvas.FIRE);
        form = Phone.shown(ProfileForm.class);
        form.getNameField().setString("Zed");
        Phone.press(form, Commands.dismissCommand);
        Phone.menu();
        // The live device still has the saved name, so dismissing applied nothing.
        assertEquals("Alice", Phone.controller().getLocalDevice().getName());
    }
}
