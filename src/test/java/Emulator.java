/*
 * Helpers that every test uses to drive the emulator. start and menu launch the MIDlet, and await
 * polls the displayed screen until it has a given type. key and choose post a key or command event
 * and then call sync. field, pixels and pause read private state, image pixels and time. All other
 * helpers act on the current MIDlet, so start or menu must come first.
 */
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

/**
 * The tests' host: MicroEmulator's headless mode with an in-memory record store, running
 * MainMIDLet from target/classes with the MIDlet attributes of the jar's manifest.
 */
final class Emulator {

    static MainMIDLet start() {
        // The first argument puts the application classes on the system classpath. The second
        // takes the MIDlet attributes from the built manifest. The last names the MIDlet class to
        // run.
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
                "target/classes/META-INF/MANIFEST.MF", "MainMIDLet" });
        // The cast expects MainMIDLet to be the current MIDlet once main returns.
        return (MainMIDLet) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and waits for the main menu. */
    static MenuList menu() {
        start();
        return await(MenuList.class);
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static <T> T await(Class<T> type) {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 s; the error names the screen that is shown instead.
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + type.getName() + " on display, but " + current());
            }
            pause(20);
        }
        return type.cast(current());
    }

    /** Waits until the host has handled every event posted so far. */
    static void sync() {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the runnable after events already queued, so when it runs, the earlier
        // events have been handled.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            // If 5 s pass without a release, await returns and the test goes on; the next
            // assertion then decides.
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void key(int keyCode) {
        display().keyPressed(keyCode);
        sync();
    }

    /** The command of the screen on display with this label, as its soft-key menu lists it. */
    static Command command(String label) {
        // The soft-key commands of the displayed screen; the first one whose label matches is
        // returned.
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        throw new AssertionError("no command " + label);
    }

    static void choose(String label) {
        // The command is delivered directly to the displayed screen, as if picked from the
        // soft-key menu.
        display().commandAction(command(label), current());
        sync();
    }

    /** Chooses a main-menu entry with the select key. */
    static void select(MenuList menu, int index) {
        menu.setSelectedIndex(index, true);
        key(gameKey(Canvas.FIRE));
    }

    static int gameKey(int gameAction) {
        // Asking the device's input method for the key code keeps the tests free of
        // device-specific key numbers.
        return DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses;
            // setAccessible allows reading private fields.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        // With the scan length equal to the width, the pixel at (x, y) is at index y*width + x.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
