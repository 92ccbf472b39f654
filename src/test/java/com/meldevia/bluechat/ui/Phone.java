package com.meldevia.bluechat.ui;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Starts Bluechat headless in this JVM, as MicroEmulator runs it, on
 * BlueCove's emulated air (its server in-process), with a home of its own.
 */
public class Phone {
    public static BlueChat midlet;
    public static File home;

    public static BlueChat start() throws Exception {
        EmulatorTestsHelper.startInProcessServer();
        // the phone's device serves every thread that has none of its own
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        home = Files.createTempDirectory("phone").toFile();
        new File(home, ".microemulator/filesystem/root1").mkdirs();
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] { "--usesystemclassloader",
                "--impl", "org.microemu.cldc.file.FileSystem",
                "com.meldevia.bluechat.ui.BlueChat" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
        midlet = (BlueChat) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> current() instanceof GridCanvas);
        return midlet;
    }

    /** The controller, as the main menu's items hand it on. */
    public static ChatController controller() {
        return (ChatController) ((ListItem) controllerMenu().getItems().elementAt(0)).listener;
    }

    private static GridCanvas controllerMenu;

    private static GridCanvas controllerMenu() {
        if (controllerMenu == null) {
            controllerMenu = (GridCanvas) current();
        }
        return controllerMenu;
    }

    public static Displayable current() {
        return midlet.getDisplay().getCurrent();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 90000);
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(200);
        }
    }
}
