/*
 * Runs a two-way file exchange between the phone and a test peer through the real screens. An
 * offer is type 1, an acceptance is type 2, and type F carries the bytes. Along the way it checks
 * accepting, an unopenable folder, rejecting, and cancelling mid-transfer. Fixed Random seeds keep
 * the bytes the same on every run, so whole arrays can be compared.
 */
package com.meldevia.bluechat.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.meldevia.bluechat.bluetooth.ChatMessage;
import com.meldevia.bluechat.bluetooth.DeviceDiscoverer;
import com.meldevia.bluechat.file.FileBrowser;

public class FileTransferTest {
    @Test
    public void fileGoesBothWaysByteForByte() throws Exception {
        Phone.start();
        Peer bob = new Peer("bob");
        Phone.meet(bob);
        File root = new File(Phone.home, ".microemulator/filesystem/root1");
        // The inbox folder is where the received file is saved later.
        new File(root, "inbox").mkdir();
        byte[] notes = new byte[3000];
        new Random(7).nextBytes(notes);
        Files.write(new File(root, "notes.txt").toPath(), notes);
        String me = DeviceDiscoverer.getInstance().getLocalAddress();

        // send: browser, Send file, pick the file; bob accepts and gets the bytes
        Phone.open(0);
        Phone.press(Phone.shown(DeviceListScreen.class), "Send file");
        FileBrowser files = open(Phone.shown(FileBrowser.class), "root1/");
        open(files, "notes.txt");
        // The phone's offer names the file. The transfer starts only when bob answers with a type
        // 2 message addressed to the phone.
        ChatMessage offer = bob.next("1");
        assertEquals("notes.txt", offer.getFileName());
        ChatMessage accepted = bob.message("2");
        // The acceptance must list the phone's address as a recipient before the phone will send
        // the bytes.
        accepted.addRecipient(me);
        bob.send(accepted);
        bob.next("F");
        assertArrayEquals(notes, bob.file);

        // receive: accept bob's offer into a folder, then take his bytes
        byte[] song = new byte[2000];
        new Random(9).nextBytes(song);
        bob.send(offer(bob, "song.txt", me));
        Alert alert = Phone.shown(Alert.class);
        assertEquals("bob offers you the file song.txt. Accept it?", alert.getString());
        Phone.press(alert, "Accept");
        new File(root, "gone").mkdir();
        FileBrowser folders = open(Phone.shown(FileBrowser.class), "root1/");
        // This listing is taken while the gone folder still exists.
        assertEquals(3, folders.size());
        // a folder that can't be opened gives its alert
        new File(root, "gone").delete();
        Phone.choose(folders, "gone/");
        Alert cannot = Phone.shown(Alert.class);
        assertTrue(cannot.getString().startsWith("Cannot open the folder"));
        Phone.press(cannot, Alert.DISMISS_COMMAND);
        Phone.waitShown(folders);
        Phone.select(folders, "inbox/");
        Phone.press(folders, "Save");
        // The phone's acceptance of bob's offer names bob as its recipient.
        assertTrue(bob.next("2").getRecipients().contains(bob.address));
        bob.send(bob.message("F"), song);
        File received = new File(root, "inbox/song.txt");
        // Waits until the file on disk has its full length before the contents are compared.
        Phone.waitFor(() -> received.length() == song.length);
        assertArrayEquals(song, Files.readAllBytes(received.toPath()));

        // reject: back to the menu, nothing sent
        bob.send(offer(bob, "other.txt", me));
        Phone.press(Phone.shown(Alert.class), "Reject");
        Phone.menu();
        // Waits up to three seconds; any message that arrives must not be an acceptance.
        ChatMessage answer = bob.received.poll(3, TimeUnit.SECONDS);
        assertFalse(answer != null && "2".equals(answer.getType()));

        // Cancel on the gauge stops the transfer: bob gets no whole file
        Files.write(new File(root, "big.bin").toPath(), new byte[1000000]);
        Phone.open(0);
        Phone.press(Phone.shown(DeviceListScreen.class), "Send file");
        open(open(Phone.shown(FileBrowser.class), "root1/"), "big.bin");
        bob.next("1");
        // The acceptance built earlier is reused, since it still names the phone.
        bob.send(accepted);
        Form gauge = Phone.shown(Form.class);
        Phone.press(gauge, "Cancel");
        Phone.waitFor(() -> Phone.current() != gauge);
        Phone.waitFor(() -> bob.cut, 20000);
        // A stopped transfer never replaces bob.file, so it still holds the notes from the first
        // send.
        assertArrayEquals(notes, bob.file);
    }

    /**
     * Builds a type 1 offer from the peer for the named file, addressed to one recipient.
     */
    private ChatMessage offer(Peer from, String name, String to) throws Exception {
        ChatMessage m = from.message("1");
        m.setFileName(name);
        m.addRecipient(to);
        return m;
    }

    /** Picks the entry and returns the browser shown next. */
    static FileBrowser open(FileBrowser files, String entry) throws Exception {
        Phone.choose(files, entry);
        Phone.waitFor(() -> Phone.current() != files);
        // Gives null when the next screen is not a browser, for example after a file is picked.
        return Phone.current() instanceof FileBrowser ? (FileBrowser) Phone.current() : null;
    }
}
