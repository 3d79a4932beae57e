/*
 * Tests HebrewText's measuring, wrapping and drawing on the instance that the main menu keeps in
 * its navigator field, so the fonts and settings are those the MIDlet loaded.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HebrewTextTest {

    static HebrewText text() {
        // Emulator.menu restarts the MIDlet, so each test gets a freshly built HebrewText.
        return (HebrewText) Emulator.field(Emulator.menu(), "navigator");
    }

    @Test
    public void measureTextCountsLettersGapsAndSpacesButNotMarks() throws Exception {
        HebrewText text = text();
        // The width of font 1's first glyph image is the unit used in the expected measures.
        int alef = Image.createImage("/letters1/1.PNG").getWidth();
        // Even the empty string measures 2, a base that is part of every measure.
        assertEquals(2, text.measureText(""));
        // Font 1 at size 1: each letter is its glyph and a gap of 2, a space is 3.
        assertEquals(2 + 2 * (alef + 2) + 3, text.measureText("א א"));
        // Vowel marks, dagesh and \r add nothing to the width.
        assertEquals(text.measureText("א"), text.measureText("אָּ\r"));
    }

    @Test
    public void wrapBreaksAtTheLastSpaceThatFits() {
        HebrewText text = text();
        String line = "(א) בִּימֵי הַמֶּלֶךְ הַגָּדוֹל יָשְׁבוּ יְהוּדִים רַבִּים בְּכָל מְדִינוֹת";
        Vector pieces = text.wrap(line, 100);
        assertTrue(pieces.size() > 2);
        String joined = "";
        for (int i = 0; i < pieces.size(); i++) {
            String piece = (String) pieces.elementAt(i);
            assertTrue(piece, text.measureText(piece) <= 100);
            if (i + 1 < pieces.size()) {
                // The first word of the next piece must not have fitted, which shows that wrapping
                // is greedy.
                String next = ((String) pieces.elementAt(i + 1)).split(" ")[0];
                assertTrue("the next word would have fitted", text.measureText(piece + " " + next) > 100);
            }
            // Joining with single spaces must give back the input, so breaks remove exactly one
            // space and lose nothing else.
            joined += (i == 0 ? "" : " ") + piece;
        }
        assertEquals(line, joined);

        // A word wider than the line stands alone; a line break always breaks.
        String word = "אאאאאאאאאאאאאאאאאאאא";
        // Twenty alefs are wider than 50, yet they form one piece, and the short word after them
        // goes to a second piece.
        assertEquals(2, text.wrap(word + " בב", 50).size());
        assertEquals(word, text.wrap(word + " בב", 50).elementAt(0));
        assertEquals("א ב", text.wrap("א ב\nג ד", 500).elementAt(0));
        assertEquals("ג ד", text.wrap("א ב\nג ד", 500).elementAt(1));
    }

    @Test
    public void drawTextDrawsACharacterOutsideTheGlyphTableWhereMeasureTextLeavesRoom() {
        HebrewText text = text();
        Image image = Image.createImage(100, 30);
        // Draws into a 100-wide image; the test expects the text to be placed from the right edge
        // at x = 100.
        text.drawText("א1", image.getGraphics(), 100, 0, 0, 0, 0);
        int[] ink = ContentScreenTest.ink(Emulator.pixels(image), 100, 0, 29, 0);
        // The digit's ink must lie further left than the alef's width alone reaches, but not
        // beyond the measure of both characters.
        assertTrue("digit left of the alef: " + ink[0], ink[0] < 100 - text.measureText("א"));
        assertTrue("within its measure: " + ink[0], ink[0] >= 100 - text.measureText("א1"));
    }
}
