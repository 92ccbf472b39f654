package com.meldevia.bluechat.ui;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.meldevia.bluechat.bluetooth.ChatMessage;
import com.meldevia.bluechat.bluetooth.DeviceDiscoverer;

/**
 * Starts Bluechat headless in this JVM, as MicroEmulator runs it, on
 * BlueCove's emulated air (its server in-process), with a home of its own.
 */
public class Phone {
    public static BlueChat midlet;
    public static File home;

    public static BlueChat start() throws Exception {
        // The phone's device serves every thread without one of its own, so a Peer must set its
        // stack id explicitly.
        EmulatorTestsHelper.startInProcessServer();
        // the phone's device serves every thread that has none of its own
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        // A fresh temporary home per start; user.home points the emulator's file system at it.
        home = Files.createTempDirectory("phone").toFile();
        new File(home, ".microemulator/filesystem/root1").mkdirs();
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] { "--usesystemclassloader",
                "--impl", "org.microemu.cldc.file.FileSystem",
                "com.meldevia.bluechat.ui.BlueChat" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
        midlet = (BlueChat) MIDletBridge.getCurrentMIDlet();
        // the controller, as the main menu's items hand it on
        controller = (ChatController) ((ListItem) shown(GridCanvas.class).getItems().elementAt(0)).listener;
        return midlet;
    }

    private static ChatController controller;

    public static ChatController controller() {
        return controller;
    }

    /** Waits until a screen of the class is shown, and returns it. */
    public static <T> T shown(final Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(current()));
        return type.cast(current());
    }

    public static void waitShown(final Displayable screen) throws Exception {
        waitFor(() -> current() == screen);
    }

    /** Waits until the main menu is shown, and returns it. */
    public static GridCanvas menu() throws Exception {
        // Rebuilds the menu and waits until that screen is the one shown.
        GridCanvas menu = controller.buildMenu();
        waitShown(menu);
        return menu;
    }

    /** Presses a command on a screen, as its soft key does. */
    public static void press(Displayable screen, Command command) throws Exception {
        // The listener is private to Displayable; commandAction runs on the test thread, not the
        // UI thread.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(screen)).commandAction(command, screen);
    }

    /** Presses the command that the screen offers under the label. */
    public static void press(Displayable screen, String label) throws Exception {
        // The first command with the label wins; a missing label fails the test.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector offered = (Vector) commands.invoke(screen);
        for (int i = 0; i < offered.size(); i++) {
            if (((Command) offered.elementAt(i)).getLabel().equals(label)) {
                press(screen, (Command) offered.elementAt(i));
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Chooses the entry of a list and presses its select command, as FIRE on it does. */
    public static void choose(List list, String entry) throws Exception {
        select(list, entry);
        // List keeps its select command in this private field.
        Field select = List.class.getDeclaredField("selCommand");
        select.setAccessible(true);
        press(list, (Command) select.get(list));
    }

    public static void select(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            // Every entry with the label gets selected; if none matches, the selection stays as it
            // was.
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
            }
        }
    }

    /** Presses and releases the key of a game action on a grid. */
    public static void key(GridCanvas grid, int gameAction) {
        int code = grid.getKeyCode(gameAction);
        grid.keyPressed(code);
        grid.keyReleased(code);
    }

    /** How far down the room's log has been drawn. */
    public static int drawn(ChatCanvas room) throws Exception {
        Field view = ChatCanvas.class.getDeclaredField("messageView");
        view.setAccessible(true);
        return ((ChatLogView) view.get(room)).drawY;
    }

    /** Selects the main menu's item (0 Search, 1 Rooms, 2 Profile, 3 Exit) with the arrows and FIRE. */
    public static void open(int item) throws Exception {
        GridCanvas menu = menu();
        // Three LEFT presses reach item 0 from any of the four items, so the cursor starts from a
        // known place.
        for (int i = 0; i < 3; i++) {
            key(menu, Canvas.LEFT);
        }
        for (int i = 0; i < item; i++) {
            key(menu, Canvas.RIGHT);
        }
        key(menu, Canvas.FIRE);
    }

    public static RecipientScreen rooms() throws Exception {
        open(1);
        return shown(RecipientScreen.class);
    }

    /** Lets the phone know the peer by its presence message, then closes the browser it shows. */
    public static void meet(Peer peer) throws Exception {
        meet(peer, peer.message("P"));
    }

    public static void meet(Peer peer, ChatMessage presence) throws Exception {
        // The browser must list one entry more than the cache held, so the peer has to be new to
        // the phone.
        final int known = DeviceDiscoverer.getInstance().getMessageCache().size() + 1;
        peer.send(presence);
        waitFor(() -> current() instanceof DeviceListScreen
                && ((DeviceListScreen) current()).getItems().size() == known);
        press(current(), "Close");
        menu();
    }

    public static Displayable current() {
        return midlet.getDisplay().getCurrent();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // By default the wait lasts 90 seconds.
        waitFor(condition, 90000);
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // A null result counts as false, and an exception from the condition ends the wait at
        // once.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(200);
        }
    }
}
