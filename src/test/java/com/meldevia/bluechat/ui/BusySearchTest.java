/*
 * Holds the phone's Bluetooth busy with a competing inquiry, and then with service searches that
 * block, to check that a search still ends. After the slots are freed, a new search finds the peer
 * and sends it a presence.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import org.junit.Test;

import com.meldevia.bluechat.bluetooth.DeviceDiscoverer;

public class BusySearchTest {
    @Test
    public void searchEndsWhileBluetoothIsBusyAndWorksAfter() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        final CountDownLatch free = new CountDownLatch(1);
        // servicesDiscovered blocks on the latch, so any search reporting to this listener keeps
        // its slot until free is counted down.
        DiscoveryListener busy = new DiscoveryListener() {
            public void deviceDiscovered(RemoteDevice d, DeviceClass c) {
            }
            public void inquiryCompleted(int type) {
            }
            public void servicesDiscovered(int id, ServiceRecord[] records) {
                try {
                    free.await();
                } catch (InterruptedException e) {
                }
            }
            public void serviceSearchCompleted(int id, int code) {
            }
        };
        DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();

        // another inquiry runs on the phone: the search can't start
        agent.startInquiry(DiscoveryAgent.GIAC, busy);
        Phone.open(0);
        DeviceListScreen browser = Phone.shown(DeviceListScreen.class);
        agent.cancelInquiry(busy);

        // all service searches taken: the search ends without the peer
        for (int i = 0; i < 7; i++) {
            // RemoteDevice's constructor is protected in the Bluetooth API, so an empty anonymous
            // subclass makes a device for bob's address.
            agent.searchServices(null, new UUID[] { new UUID(3) }, new RemoteDevice(bob.address) {}, busy);
        }
        Phone.press(browser, Commands.searchAgainCommand);
        // Right after the press, discovery is running. The next line waits for it to finish while
        // every slot is still taken.
        assertTrue(DeviceDiscoverer.getInstance().isDiscovering());
        Phone.waitFor(() -> !DeviceDiscoverer.getInstance().isDiscovering());
        // Releasing the latch lets the blocked callbacks return, which frees the search slots for
        // the next search.
        free.countDown();

        // free again: the search finds the peer
        Phone.open(0);
        // The presence message P reaching bob proves the later search found him.
        bob.next("P");
    }
}
