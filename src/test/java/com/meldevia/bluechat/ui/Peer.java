/*
 * Plays a second phone on its own emulated Bluetooth stack. Its server loop turns each incoming
 * connection into a ChatMessage, keeps any file bytes, and queues the message for the test to
 * read. The stack id saved at start lets onDevice run calls as this device, and message, send and
 * findBluepages all go through onDevice. The constructor returns only once address and url are
 * set.
 */
package com.meldevia.bluechat.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.BluetoothConnectionException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.meldevia.bluechat.bluetooth.BluetoothServer;
import com.meldevia.bluechat.bluetooth.ChatMessage;

/**
 * A second phone played by the test: a device of its own on BlueCove's
 * emulated air, serving BLUEPAGES and speaking Bluechat's wire format.
 */
public class Peer {
    public final String name;
    public String address;
    public String url;
    public byte[] file;
    /** True once a file stopped before its end. */
    public volatile boolean cut;
    public final LinkedBlockingQueue<ChatMessage> received = new LinkedBlockingQueue<ChatMessage>();
    /**
     * The BlueCove stack id of this peer's device, set on its server thread and bound to each
     * thread that onDevice starts.
     */
    private Object stack;

    public Peer(String name) throws Exception {
        this.name = name;
        final CountDownLatch ready = new CountDownLatch(1);
        // The server runs on a thread that belongs to a new emulator stack, so this peer is a
        // separate device on the air.
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            try {
                stack = BlueCoveImpl.getThreadBluetoothStackID();
                LocalDevice local = LocalDevice.getLocalDevice();
                // Limited-inquiry discoverable, so the phone's searches can find this peer.
                local.setDiscoverable(DiscoveryAgent.LIAC);
                address = local.getBluetoothAddress();
                // Serves under the same service URI as Bluechat, so the phone connects to it as it
                // would to another phone.
                StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(BluetoothServer.getServiceUri());
                url = local.getRecord(notifier).getConnectionURL(0, false);
                // Counted down only after address and url are set, which the constructor waits on.
                ready.countDown();
                // Each connection carries one message, read as a single UTF string, and then the
                // connection is closed.
                while (true) {
                    StreamConnection c = notifier.acceptAndOpen();
                    DataInputStream in = c.openDataInputStream();
                    ChatMessage m = new ChatMessage(in.readUTF());
                    if ("F".equals(m.getType())) {
                        // A file message is followed by its length as a long, cast to an int for
                        // the buffer size.
                        byte[] bytes = new byte[(int) in.readLong()];
                        try {
                            in.readFully(bytes);
                            file = bytes;
                        } catch (EOFException e) {
                            cut = true;
                        }
                    }
                    in.close();
                    c.close();
                    // The message is queued only after its bytes are stored, so a test that sees F
                    // can read file at once.
                    received.add(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        ready.await();
    }

    /** Runs the call on this peer's own device. */
    public <T> T onDevice(final Callable<T> call) throws Exception {
        // Slot 0 carries the result and slot 1 any exception from the call, back across the
        // thread.
        final Object[] result = new Object[2];
        Thread t = new Thread(() -> {
            // BlueCove picks the stack per thread, so a fresh thread is bound to this peer's stack
            // before the call runs.
            BlueCoveImpl.setThreadBluetoothStackID(stack);
            try {
                result[0] = call.call();
            } catch (Exception e) {
                result[1] = e;
            }
        });
        t.start();
        // Joining makes the call synchronous for the caller; a caught exception is thrown again
        // here.
        t.join();
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return (T) result[0];
    }

    /** A message from this peer, as Bluechat makes one. */
    public ChatMessage message(final String type) throws Exception {
        // The origin is this peer's own server URL, and the settings carry its name.
        return onDevice(() -> {
            ChatMessage m = new ChatMessage();
            m.setType(type);
            m.setOrigin(url);
            m.getSettings().setName(name);
            return m;
        });
    }

    public void send(final ChatMessage m) throws Exception {
        send(m, null);
    }

    /** Sends the message, and after it the file's bytes as Bluechat streams a file. */
    public void send(final ChatMessage m, final byte[] file) throws Exception {
        // Read on the caller's thread, which falls back to the phone's default stack, giving the
        // phone's server URL.
        final String to = ChatController.getConnectionThread().getServiceUrl();
        onDevice(() -> {
            // the emulated air takes one link a port: wait while the phone's own is open
            StreamConnection c = null;
            // Up to 22 attempts with 500 ms between them, about 10.5 seconds, before the last
            // connection error is thrown.
            for (int tries = 0; c == null; tries++) {
                try {
                    c = (StreamConnection) Connector.open(to);
                } catch (BluetoothConnectionException e) {
                    if (tries > 20) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
            DataOutputStream out = c.openDataOutputStream();
            // The same framing the phone reads: a UTF string, then for files a long length and the
            // raw bytes.
            out.writeUTF(m.toString());
            if (file != null) {
                out.writeLong(file.length);
                out.write(file);
            }
            out.close();
            c.close();
            return null;
        });
    }

    /** Waits for the next message of the type, skipping others. */
    public ChatMessage next(String type) throws Exception {
        // Polls once a second for up to 90 seconds. Messages of other types are taken off the
        // queue and lost.
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end) {
            ChatMessage m = received.poll(1, TimeUnit.SECONDS);
            if (m != null && type.equals(m.getType())) {
                return m;
            }
        }
        throw new AssertionError("no message " + type + " for " + name);
    }

    /** Searches the air for a BLUEPAGES service and returns its URL. */
    public String findBluepages() throws Exception {
        // Runs an inquiry as this peer, then a service search on each device found, and returns
        // the last matching connection URL, or null.
        return onDevice(() -> {
            final String[] found = new String[1];
            final CountDownLatch done = new CountDownLatch(1);
            final DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            final java.util.Vector devices = new java.util.Vector();
            agent.startInquiry(DiscoveryAgent.LIAC, new DiscoveryListener() {
                public void deviceDiscovered(RemoteDevice d, DeviceClass c) {
                    devices.addElement(d);
                }
                public void inquiryCompleted(int type) {
                    try {
                        for (int i = 0; i < devices.size(); i++) {
                            // Asks for the ServiceName attribute, 0x0100, on services with the
                            // RFCOMM UUID.
                            agent.searchServices(new int[] { 0x0100 }, new UUID[] { new UUID(3) },
                                    (RemoteDevice) devices.elementAt(i), this);
                        }
                    } catch (Exception e) {
                        // If a search cannot start, the latch is released so the wait does not
                        // last the full minute.
                        done.countDown();
                    }
                    // With no devices found no search runs, so the latch is released here.
                    if (devices.size() == 0) {
                        done.countDown();
                    }
                }
                public void servicesDiscovered(int id, ServiceRecord[] records) {
                    for (int i = 0; i < records.length; i++) {
                        DataElement name = records[i].getAttributeValue(0x0100);
                        // Records whose trimmed name equals BLUEPAGES are taken; a later match
                        // replaces an earlier one.
                        if (name != null && "BLUEPAGES".equals(String.valueOf(name.getValue()).trim())) {
                            found[0] = records[i].getConnectionURL(0, false);
                        }
                    }
                }
                public void serviceSearchCompleted(int id, int code) {
                    // The first finished search releases the latch, so results from devices still
                    // being searched can be missed.
                    done.countDown();
                }
            });
            // Waits at most a minute; found[0] stays null when nothing matched.
            done.await(60, TimeUnit.SECONDS);
            return found[0];
        });
    }
}
