/*
 * Starts a search from the menu and checks the device browser up to a peer's answer. With no peer
 * known, the browser's first item is a TextLabel. Bob then receives a "P" message carrying the
 * local device name and answers with an "R" message, and the test waits until the browser lists
 * bob as its active ListItem. Search again must make bob receive another "P" message.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.meldevia.bluechat.bluetooth.ChatMessage;

public class SearchTest {
    @Test
    public void searchFindsPeerAndListsItsReply() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        Phone.key((GridCanvas) Phone.current(), Canvas.FIRE);

        // nobody known yet: the browser says so while it searches
        DeviceListScreen browser = Phone.shown(DeviceListScreen.class);
        assertTrue(browser.getItems().elementAt(0) instanceof TextLabel);

        ChatMessage presence = bob.next("P");
        assertEquals(Phone.controller().getLocalDevice().getName(), presence.getSettings().getName());
        bob.send(bob.message("R"));
        // Each poll re-reads and type-checks the current screen before casting, so the wait
        // neither throws while another screen shows nor passes before bob is listed.
        Phone.waitFor(() -> Phone.current() instanceof DeviceListScreen
                && ((DeviceListScreen) Phone.current()).getItems().elementAt(0) instanceof ListItem
                && "bob".equals(((DeviceListScreen) Phone.current()).getActiveItem().getLabel()));

        // Search again forgets the peer and asks again
        Phone.press(Phone.current(), Commands.searchAgainCommand);
        bob.next("P");
    }
}
