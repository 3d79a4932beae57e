/*
 * Tests the MIDlet from start to exit. Startup must show a splash scaled to the screen and then
 * the four-entry menu. Saved settings must reach a newly built HebrewText, and cancel must undo
 * changes on the settings form. The about form must show the manifest version, and exit must hand
 * control back to the emulator's launcher.
 */
import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.util.jar.Manifest;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class MainMIDLetTest {

    @Test
    public void startShowsTheSplashScaledToTheScreenThenTheMenu() {
        Emulator.start();
        ScaledImageCanvas splash = Emulator.await(ScaledImageCanvas.class);
        Image shot = Image.createImage(splash.getWidth(), splash.getHeight());
        splash.paint(shot.getGraphics());
        int[] rgb = Emulator.pixels(shot);
        // The index of the first pixel in the middle row of the screen.
        int middle = shot.getWidth() * (shot.getHeight() / 2);
        // 360x480 scaled into 176x176 is 132x176, centred: white beside it, its brown edges inside.
        assertEquals(0xffffff, rgb[middle + 10] & 0xffffff);
        assertEquals(0x78461e, rgb[middle + 25] & 0xffffff);
        assertEquals(0x78461e, rgb[middle + 150] & 0xffffff);
        assertEquals(0xffffff, rgb[middle + 166] & 0xffffff);

        MenuList menu = Emulator.await(MenuList.class);
        assertEquals(4, menu.size());
    }

    @Test
    public void settingsSavedAreReadAtTheNextStartAndCancelRestoresThem() throws Exception {
        MainMIDLet midlet = Emulator.start();
        // Menu entry 2 opens the settings form.
        Emulator.select(Emulator.await(MenuList.class), 2);
        Renderer settings = Emulator.await(Renderer.class);
        ((ChoiceGroup) settings.get(1)).setSelectedIndex(1, true);
        ((ChoiceGroup) settings.get(2)).setSelectedIndex(2, true);
        ((ChoiceGroup) settings.get(3)).setSelectedIndex(1, true);
        Emulator.choose("שמור");
        Emulator.await(MenuList.class);

        // A new HebrewText reads the stored settings. Font choice 1 gives font 2, size choice 2
        // gives ratio 3, and screen choice 1 turns on full screen.
        HebrewText next = new HebrewText(midlet);
        assertEquals("2", next.prefs.get("font"));
        assertEquals(2, next.font);
        assertEquals(3, next.ratio);
        assertTrue(next.fullScreen);
        // The next start draws with font 2's glyphs at three times their size.
        Image alef = Image.createImage("/letters2/1.PNG");
        assertEquals(3 * alef.getHeight(), next.letterHeight);
        // The expected width is the base 2, the glyph at three times its width, and a gap of 3.
        assertEquals(2 + 3 * alef.getWidth() + 3, next.measureText("א"));

        Emulator.select(Emulator.await(MenuList.class), 2);
        Emulator.await(Renderer.class);
        ((ChoiceGroup) settings.get(1)).setSelectedIndex(0, true);
        ((ChoiceGroup) settings.get(3)).setSelectedIndex(0, true);
        Emulator.choose("ביטול");
        Emulator.await(MenuList.class);
        // After cancel, both choices are back at the values saved before.
        assertEquals(1, ((ChoiceGroup) settings.get(1)).getSelectedIndex());
        assertEquals(1, ((ChoiceGroup) settings.get(3)).getSelectedIndex());
        assertEquals(2, new HebrewText(midlet).font);
    }

    @Test
    public void aboutShowsTheManifestVersionAndReturnsToTheMenu() throws Exception {
        // The version comes from the same manifest that the emulator was started with.
        String version = new Manifest(new FileInputStream("target/classes/META-INF/MANIFEST.MF"))
                .getMainAttributes().getValue("MIDlet-Version");
        Emulator.select(Emulator.menu(), 3);
        AboutForm about = Emulator.await(AboutForm.class);
        String text = "";
        for (int i = 0; i < about.size(); i++) {
            if (about.get(i) instanceof StringItem) {
                text += ((StringItem) about.get(i)).getText();
            }
        }
        // The version must be followed by a newline inside the joined text of all StringItems.
        assertTrue(text, text.contains("גרסה " + version + "\n"));
        Emulator.choose("חזור");
        Emulator.await(MenuList.class);
    }

    @Test
    public void exitEndsTheMidlet() {
        Emulator.menu();
        Emulator.choose("יציאה");
        // After exit, the emulator's own launcher becomes the current MIDlet.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
