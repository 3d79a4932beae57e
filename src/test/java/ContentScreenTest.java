/*
 * Tests ContentScreen through the emulator by reading its private fields with reflection. open
 * picks a main-menu entry and waits until layout is finished. shot paints the screen into an
 * offscreen image and returns its pixels, and ink scans bands of those pixels. The tests check
 * right-to-left drawing, colours, scrolling by keys, pointer and commands, the full-screen toggle,
 * layout's marker replacement and paint's wait for a passage end. Each test starts the MIDlet
 * afresh through Emulator.menu, so state never carries over from one test to the next.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ContentScreenTest {

    /** Opens a text from the main menu and waits until its layout thread is done. */
    static ContentScreen open(int entry) {
        // Emulator.menu restarts the MIDlet, so every call to open begins from a fresh main menu.
        Emulator.select(Emulator.menu(), entry);
        ContentScreen screen = Emulator.await(ContentScreen.class);
        // The 5 s deadline turns a layout that never finishes into a failed assertion rather than
        // an endless loop.
        long end = System.currentTimeMillis() + 5000;
        // Both conditions must hold: the flag must be set and the thread must have exited, so the
        // lines read afterwards are final.
        while (!(Boolean) Emulator.field(screen, "layoutDone")
                || ((Thread) Emulator.field(screen, "layoutThread")).isAlive()) {
            assertTrue("layout not done", System.currentTimeMillis() < end);
            Emulator.pause(20);
        }
        return screen;
    }

    static int[] shot(ContentScreen screen) {
        // Painting on the test thread into an image makes the pixels independent of when the
        // emulator itself repaints.
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        return Emulator.pixels(image);
    }

    static int scroll(ContentScreen screen) {
        return (Integer) Emulator.field(screen, "scrollPosition");
    }

    static String line(ContentScreen screen, int i) {
        return (String) ((Vector) Emulator.field(screen, "lines")).elementAt(i);
    }

    /** Leftmost and rightmost x of non-white pixels in rows y0..y1, and how many are of colour rgb. */
    static int[] ink(int[] pixels, int width, int y0, int y1, int rgb) {
        // The minimum starts at width and the maximum at -1, so a band with no ink gives {width,
        // -1, 0}.
        int[] found = { width, -1, 0 };
        for (int y = y0; y <= y1; y++) {
            for (int x = 0; x < width; x++) {
                // Masking drops alpha so that only RGB is compared, and 0xffffff counts as
                // background.
                int p = pixels[y * width + x] & 0xffffff;
                if (p != 0xffffff) {
                    found[0] = Math.min(found[0], x);
                    found[1] = Math.max(found[1], x);
                }
                // With rgb 0, black pixels are counted, and these are also part of the ink extent.
                if (p == rgb) {
                    found[2]++;
                }
            }
        }
        return found;
    }

    @Test
    public void firstTextIsDrawnRightToLeftWithGreenVerseNumbersAndARedPassage() {
        ContentScreen screen = open(0);
        int width = screen.getWidth();
        int step = ((HebrewText) Emulator.field(screen, "app")).letterHeight + 2;
        int[] page = shot(screen);
        for (int k = 0; k < 7; k++) {
            int[] row = ink(page, width, 2 + k * step, 1 + (k + 1) * step, 0);
            // Allowing 4 px at the edge tolerates a right margin and glyph side bearings.
            assertTrue("line " + k + " ends at the right edge", row[1] >= width - 4);
            assertTrue("line " + k + " is black", row[2] > 0);
        }
        // The include's fourth line is one short word: right aligned, nothing on the left half.
        int[] shortLine = ink(page, width, 2 + 3 * step + 2, 3 * step + step - 4, 0);
        assertTrue("short line " + shortLine[0], shortLine[0] > width / 2);

        Emulator.key(Emulator.gameKey(Canvas.LEFT));
        assertEquals("(א)", line(screen, 8).substring(0, 3));
        // The first drawn line now starts with the verse number, so green pixels must appear in
        // its band.
        int[] verse = ink(shot(screen), width, 2, 1 + step, 0x009600);
        assertTrue("green verse number", verse[2] > 0);

        Emulator.choose("פרק ב");
        Emulator.key(Emulator.gameKey(Canvas.LEFT));
        // The band covers the whole screen, because the red passage may be drawn on any row of the
        // page.
        int[] red = ink(shot(screen), width, 2, screen.getHeight() - 1, 0xff0000);
        assertTrue("red passage", red[2] > 0);
    }

    @Test
    public void secondTextShowsItsOwnLinesAndABluePassage() {
        // Entry 1 is the second text in the main menu.
        ContentScreen screen = open(1);
        assertTrue(line(screen, 8).startsWith("(א) קוֹרְאִים"));
        Emulator.choose("הרעשן");
        int[] blue = ink(shot(screen), screen.getWidth(), 2, screen.getHeight() - 1, 0x0000ff);
        assertTrue("blue passage", blue[2] > 0);
    }

    @Test
    public void keysPointerAndCommandsMoveInTheText() {
        ContentScreen screen = open(0);
        // A single DOWN scrolls by one line; the second UP from 0 shows that scrolling stops at
        // the top.
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        assertEquals(1, scroll(screen));
        Emulator.key(Emulator.gameKey(Canvas.UP));
        Emulator.key(Emulator.gameKey(Canvas.UP));
        assertEquals(0, scroll(screen));
        Emulator.key(Emulator.gameKey(Canvas.LEFT));
        assertEquals(8, scroll(screen));
        Emulator.key(Emulator.gameKey(Canvas.RIGHT));
        assertEquals(0, scroll(screen));

        // Half a line's height of drag scrolls by one line; dragging up moves on in the text.
        Emulator.display().pointerPressed(80, 100);
        // 15 px of drag upward is taken as enough for one line.
        Emulator.display().pointerDragged(80, 85);
        // sync makes sure the drag has been handled before scrollPosition is read.
        Emulator.sync();
        assertEquals(1, scroll(screen));
        // Dragging back to the press point undoes the line.
        Emulator.display().pointerDragged(80, 100);
        Emulator.sync();
        assertEquals(0, scroll(screen));

        Emulator.choose("פרק ג");
        // A section command scrolls to that section's first line, which begins with its first
        // verse.
        assertTrue(line(screen, scroll(screen)).startsWith("(א) אַחֲרֵי"));
        Emulator.choose("להתחלה");
        assertEquals(0, scroll(screen));
        Emulator.choose("חזור");
        // The back command leaves the text and shows the main menu again.
        Emulator.await(MenuList.class);
    }

    @Test
    public void hashAndItsCommandToggleFullScreen() {
        ContentScreen screen = open(0);
        int height = screen.getHeight();
        Emulator.key('#');
        // Full screen gives the canvas more height than the normal mode with its title and soft
        // keys.
        assertTrue(screen.getHeight() > height);
        // The screen is painted first, so linesPerPage is read after a paint at the full-screen
        // size.
        shot(screen);
        assertEquals(10, Emulator.field(screen, "linesPerPage"));
        Emulator.choose("החלף מצב מסך (#)");
        // The command restores exactly the earlier height.
        assertEquals(height, screen.getHeight());
    }

    @Test
    public void layoutReplacesSectionColourAndIncludeMarkers() {
        ContentScreen screen = open(0);
        Vector lines = (Vector) Emulator.field(screen, "lines");
        // The include line gives way to the lines of "brachot", the first section points at them.
        assertEquals("לִפְנֵי הַקְּרִיאָה מְבָרְכִים", lines.elementAt(0));
        assertEquals(0, ((IndexedCommand) Emulator.command("פרק א")).index);
        // No line may keep any of the section, colour or include markers at its start, even after
        // trimming.
        for (int i = 0; i < lines.size(); i++) {
            String s = ((String) lines.elementAt(i)).trim();
            assertFalse(s, s.startsWith("()") || s.startsWith("-----") || s.startsWith("([")
                    || s.startsWith("])") || s.startsWith("(:") || s.startsWith(":)"));
        }
        String[] sections = { "פרק ב", "פרק ג", "פרק ד" };
        for (int i = 0; i < sections.length; i++) {
            int index = ((IndexedCommand) Emulator.command(sections[i])).index;
            // Each section command must point at a line that opens with verse "(א)".
            assertEquals(sections[i], "(א)", line(screen, index).substring(0, 3));
        }
        // Start and end markers come in pairs: first and last coloured line, and the colour.
        Vector highlights = (Vector) Emulator.field(screen, "highlights");
        // Two passages give four entries, each start followed by its end.
        assertEquals(4, highlights.size());
        Bounds redStart = (Bounds) highlights.elementAt(0), redEnd = (Bounds) highlights.elementAt(1);
        assertEquals("(ג) וְהַמֶּלֶךְ בָּחַר", line(screen, redStart.line));
        assertEquals("וְהִיא הָיְתָה לְמַלְכָּה.", line(screen, redEnd.line));
        // Red 255 and blue 0 mark the first pair as the red passage.
        assertEquals(255, redStart.red);
        assertEquals(0, redStart.blue);
        Bounds blueStart = (Bounds) highlights.elementAt(2), blueEnd = (Bounds) highlights.elementAt(3);
        assertEquals("(ג) וְהָמָן הִטִּיל גּוֹרָל,", line(screen, blueStart.line));
        assertEquals("חֹדֶשׁ אֲדָר.", line(screen, blueEnd.line));
        assertEquals(0, blueStart.red);
        assertEquals(255, blueEnd.blue);
    }

    @Test
    public void aLineThatIsOnlyAVerseNumberDoesNotStopThePage() {
        ContentScreen screen = open(0);
        ((Vector) Emulator.field(screen, "lines")).setElementAt("(א)", 0);
        int step = ((HebrewText) Emulator.field(screen, "app")).letterHeight + 2;
        int[] page = shot(screen);
        assertTrue("green verse number", ink(page, screen.getWidth(), 2, 1 + step, 0x009600)[2] > 0);
        assertTrue("next line drawn", ink(page, screen.getWidth(), 2 + step, 1 + 2 * step, 0)[2] > 0);
    }

    @Test
    public void paintWaitsForAPassagesEndMarkerWithoutPilingUpThreads() throws Exception {
        final ContentScreen screen = open(0);
        Vector highlights = (Vector) Emulator.field(screen, "highlights");
        // As while the layout thread is still inside a passage that starts on the first line.
        highlights.removeAllElements();
        highlights.addElement(new Bounds(0, 255, 0, 0));
        // An array cell lets the anonymous thread hand back its result through a final local.
        final int[][] page = new int[1][];
        Thread painter = new Thread() {
            public void run() {
                page[0] = shot(screen);
            }
        };
        int threads = Thread.activeCount();
        painter.start();
        Emulator.pause(300);
        assertTrue("paint waits", painter.isAlive());
        // After 300 ms of waiting, fewer than 20 extra threads must exist, so the wait does not
        // start new threads over and over.
        assertTrue("threads " + Thread.activeCount(), Thread.activeCount() < threads + 20);
        highlights.addElement(new Bounds(1, 255, 0, 0));
        // join is limited to 5 s; if it runs out, page[0] stays null and the assertion below
        // fails.
        painter.join(5000);
        int step = ((HebrewText) Emulator.field(screen, "app")).letterHeight + 2;
        assertTrue("red first line", ink(page[0], screen.getWidth(), 2, 1 + step, 0xff0000)[2] > 0);
    }
}
