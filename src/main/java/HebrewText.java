/*
 * Renders text right to left from a table of 53 bitmap glyphs, falling back to the device font for
 * any other character, and wraps text into lines that fit a pixel width. The constructor reads the
 * font, ratio and full-screen settings from a record store, writing defaults when the store is
 * empty. It then loads glyph file n from folder letters<font> for table index n-1, enlarging each
 * glyph by ratio. letterWidths and letterHeight come from those images, and measureText,
 * charWidth, drawText and wrap all read them. drawText and measureText apply the same spacing
 * rules, so a measured width matches the drawn one, and wrap calls measureText repeatedly while
 * keeping its scan position in instance fields.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreException;

public final class HebrewText {

    public MainMIDLet midlet;
    private MenuList menu;
    Renderer renderer;
    public Preferences prefs;
    /**
     * One scaled glyph per index of the glyph table string; index i is loaded from file i+1.
     */
    private Image[] letterImages;
    /**
     * Pixel widths of letterImages, cached so measuring text needs no image calls.
     */
    private int[] letterWidths;
    /**
     * Height of glyph 0, used as the base for the vertical offsets of marks in drawText.
     */
    public int letterHeight;
    /**
     * Whole-number enlargement factor for glyphs and for every spacing constant in drawText and
     * measureText; 1 leaves glyphs at file size.
     */
    public int ratio;
    public boolean fullScreen;
    /**
     * Selects the glyph folder and the mark offset tables; the gap between letters is
     * (3-font)*ratio, so font 1 with ratio 1 gives 2 pixels.
     */
    public int font;
    public List currentScreen;
    /**
     * Scan state for wrap: position is where findBreak resumes and lineStart is where the next
     * returned line begins; all five are reset on each wrap call.
     */
    private String text;
    private int textLength;
    private int maxWidth;
    private int position;
    private int lineStart;

    public HebrewText(MainMIDLet midlet) {
        // set up instance variables
        this.letterImages = new Image[53];
        this.letterWidths = new int[53];

        this.midlet = midlet;
        this.menu = new MenuList(this);
        // If the record store cannot be opened or read, the catch only prints the trace, so font
        // and ratio keep the Java default of 0 and fullScreen stays false.
        try {
            this.prefs = new Preferences("megilonPrefs");

            String fontS;
            String ratioS;
            String fullScreenS;

            // A fresh store gets all three keys written and saved together; a store that lacks
            // only some keys falls back to the same defaults below without writing them.
            if (this.prefs.isEmpty()) {
                this.prefs.put("font", "1");
                this.prefs.put("ratio", "1");
                this.prefs.put("full", "false");
                this.prefs.save();
            }

            fontS = this.prefs.get("font");
            if (fontS == null) {
                fontS = "1";
            }
            // parseInt throws NumberFormatException on a malformed stored value, and that
            // exception is not caught here, so it leaves the constructor.
            this.font = Integer.parseInt(fontS);

            ratioS = this.prefs.get("ratio");
            if (ratioS == null) {
                ratioS = "1";
            }
            this.ratio = Integer.parseInt(ratioS);

            fullScreenS = this.prefs.get("full");
            if (fullScreenS == null) {
                fullScreenS = "false";
            }
            // Only the exact string true enables full screen; any other stored value reads as
            // false.
            this.fullScreen = fullScreenS.compareTo("true") == 0;
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        try {
            for (int i = 0; i < 53; i++) {
                // Glyph files are numbered from 1 while table indexes start at 0, so index i loads
                // (i+1).PNG from the folder of the current font.
                this.letterImages[i] = scaleImage(Image.createImage(this.getClass().getResourceAsStream("letters" + this.font + "/" + (i + 1) + ".PNG")), this.ratio);
                this.letterWidths[i] = this.letterImages[i].getWidth();
            }
            // Glyph 0 supplies the height for all glyphs. If any load throws, the loop stops and
            // the later slots stay null.
            this.letterHeight = this.letterImages[0].getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.renderer = new Renderer(this);
    }

    public final void show(Displayable displayable) {
        Display.getDisplay(this.midlet).setCurrent(displayable);
    }

    final void showMenu() {
        this.show(this.menu);
        this.currentScreen = this.menu;
    }

    /**
     * Reads the whole resource into a buffer sized by available(), then closes it. The bytes are
     * decoded with the platform default charset.
     */
    public final String readResource(String fileName) {
        InputStream stream = this.getClass().getResourceAsStream(fileName);
        byte[] buffer = null;

        try {
            // The buffer holds exactly the count that available() reports, and readFully reads
            // that many bytes, so anything beyond that count is not read.
            buffer = new byte[stream.available()];
        } catch (IOException e) {
            System.out.println(fileName);
        }

        try {
            new DataInputStream(stream).readFully(buffer);
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println(fileName);
        }

        return new String(buffer);
    }

    public final void quit() {
        // Cleanup runs first because notifyDestroyed only tells the platform the MIDlet has ended;
        // it does not call destroyApp itself.
        this.midlet.destroyApp(true);
        this.midlet.notifyDestroyed();
    }

    /**
     * Nearest-neighbour enlargement by a whole factor: each source pixel becomes a scaleFactor by
     * scaleFactor block, and alpha is kept because the result is created with processAlpha true.
     */
    private static Image scaleImage(Image image, int scaleFactor) {
        int orgWidth = image.getWidth();
        int orgHeight = image.getHeight();
        int newWidth = orgWidth * scaleFactor;
        int newHeight = orgHeight * scaleFactor;
        int[] rgbOrg = new int[orgWidth * orgHeight];
        image.getRGB(rgbOrg, 0, orgWidth, 0, 0, orgWidth, orgHeight);
        int[] rgbNew = new int[newWidth * newHeight];

        for (int j = 0; j < newHeight; j++) {
            int idx = j * newWidth;
            // Integer division maps target row j to source row j*orgHeight/newHeight.
            int rowOffset = j * orgHeight / newHeight * orgWidth;

            for (int i = 0; i < newWidth; i++) {
                // Same integer mapping for columns; with orgWidth 5 and factor 2, target columns 6
                // and 7 give 30/10 and 35/10, so both read source column 3.
                int xPos = i * orgWidth / newWidth;
                rgbNew[idx + i] = rgbOrg[rowOffset + xPos];
            }
        }

        return Image.createRGBImage(rgbNew, newWidth, newHeight, true);
    }

    /**
     * Draws right to left: x is the right edge, anchored TOP|RIGHT. Space moves x left by 3*ratio.
     * A letter moves it by its width plus (3-font)*ratio. Marks are drawn over the previous letter
     * and do not move x.
     */
    final void drawText(String text, Graphics graphics, int x, int y, int red, int green, int blue) {
        char[] chars = text.toCharArray();
        // Starts 2 pixels left of x, matching the 2 that measureText counts before the first
        // character.
        x -= 2;
        graphics.setColor(red, green, blue);
        // last holds the previous non-space, non-mark character, and marks are positioned against
        // it. Spaces do not reset it, and its start value 0 is outside the table, so a leading
        // mark is measured against the default font width.
        char last = 0;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ') {
                x -= 3 * this.ratio;
            } else if (!this.isMark(chars[i])) {
                Image letterImage = this.getLetterImage(chars[i], red, green, blue);
                // A character outside the table is drawn with the font, as measureText counts it.
                if (letterImage != null) {
                    graphics.drawImage(letterImage, x, y, Graphics.TOP | Graphics.RIGHT);
                } else {
                    graphics.drawChar(chars[i], x, y, Graphics.TOP | Graphics.RIGHT);
                }
                // This advance equals what measureText adds for the same character, so a string
                // drawn at x ends at x minus its measured width.
                x = x - this.charWidth(chars[i]) - (3 - this.font) * this.ratio;
                last = chars[i];
            } else {
                // combining marks are placed relative to the preceding letter and do not advance x
                Image letterImage = this.getLetterImage(chars[i], red, green, blue);
                // Every mark is in the table, so this index is valid and gives the mark's own
                // glyph width.
                int letterWidth = this.letterWidths["\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05da\u05dd\u05df\u05e3\u05e5.,:'()[]-\"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05c2\u05c1\u05b9\u05bc\u05bb?H".indexOf(chars[i])];
                int xShift = 0;
                // Horizontal offsets have one table for font 1 and another for every other font;
                // most cases are fixed multiples of ratio, and the centring cases use the actual
                // glyph widths.
                if (this.font == 1) {
                    switch (chars[i]) {
                        case '\u05b0':
                        case '\u05b1':
                        case '\u05b2':
                        case '\u05b3':
                        case '\u05b4':
                        case '\u05b5':
                        case '\u05b6':
                        case '\u05b7':
                        case '\u05b8':
                        case '\u05bb':
                            // Centres the mark on the previous letter: with a previous letter 10
                            // wide and a mark 4 wide, xShift is -(5 + 2) = -7.
                            xShift = -(this.charWidth(last) / 2 + letterWidth / 2);
                            break;
                        case '\u05b9':
                            if (last == '\u05d5') {
                                xShift = -3 * this.ratio;
                                break;
                            }
                            xShift = 0;
                            break;
                        case '\u05bc':
                            // For this mark the offset depends on which letter comes before it;
                            // letters not listed leave xShift at 0.
                            switch (last) {
                                case '\u05d0':
                                case '\u05d4':
                                case '\u05d8':
                                case '\u05de':
                                case '\u05e1':
                                case '\u05e4':
                                case '\u05e7':
                                    xShift = -5 * this.ratio;
                                    break;
                                case '\u05d1':
                                case '\u05da':
                                case '\u05db':
                                case '\u05e8':
                                    xShift = -4 * this.ratio;
                                    break;
                                case '\u05d2':
                                case '\u05e0':
                                case '\u05e6':
                                    xShift = -2 * this.ratio;
                                    break;
                                case '\u05d3':
                                case '\u05dc':
                                    xShift = -3 * this.ratio;
                                    break;
                                case '\u05d5':
                                case '\u05d6':
                                case '\u05d9':
                                    xShift = -this.ratio;
                                    break;
                                case '\u05e9':
                                    xShift = -8 * this.ratio;
                                    break;
                                case '\u05ea':
                                    xShift = -7 * this.ratio;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case '\u05c1':
                            xShift = -10 * this.ratio;
                            break;
                        case '\u05c2':
                            if (last == '\u05e9') {
                                xShift = -2 * this.ratio;
                                break;
                            }
                            xShift = 0;
                            break;
                        default:
                            xShift = -(this.charWidth(last) / 2 - letterWidth / 2);
                            break;
                    }
                } else {
                    switch (chars[i]) {
                        case '\u05b0':
                        case '\u05b1':
                        case '\u05b2':
                        case '\u05b3':
                        case '\u05b4':
                        case '\u05b5':
                        case '\u05b6':
                        case '\u05b7':
                        case '\u05b8':
                        case '\u05bb':
                            xShift = -(this.charWidth(last) / 2 + letterWidth / 2);
                            break;
                        case '\u05b9':
                            if (last == '\u05d5') {
                                xShift = -2 * this.ratio;
                                break;
                            }
                            xShift = 0;
                            break;
                        case '\u05bc':
                            switch (last) {
                                case '\u05d0':
                                case '\u05d1':
                                case '\u05d4':
                                case '\u05da':
                                case '\u05db':
                                case '\u05e7':
                                case '\u05e8':
                                    xShift = -4 * this.ratio;
                                    break;
                                case '\u05d2':
                                case '\u05d3':
                                case '\u05e0':
                                    xShift = -2 * this.ratio;
                                    break;
                                case '\u05d5':
                                case '\u05d6':
                                case '\u05d9':
                                case '\u05e6':
                                    xShift = -this.ratio;
                                    break;
                                case '\u05d8':
                                case '\u05de':
                                    xShift = -5 * this.ratio;
                                    break;
                                case '\u05dc':
                                    xShift = -3 * this.ratio;
                                    break;
                                case '\u05e1':
                                case '\u05e4':
                                case '\u05e9':
                                case '\u05ea':
                                    xShift = -6 * this.ratio;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case '\u05c1':
                            xShift = -10 * this.ratio;
                            break;
                        case '\u05c2':
                            if (last == '\u05e9') {
                                xShift = -this.ratio;
                                break;
                            }
                            xShift = 0;
                            break;
                        default:
                            xShift = -(this.charWidth(last) / 2 - letterWidth / 2);
                            break;
                    }
                }
                // x has already moved past the previous letter by its width plus the gap, so
                // adding the gap back puts markX on that letter's left edge, and subtracting the
                // negative xShift moves it right into the letter. Continuing the example, leftEdge
                // + 7 becomes the mark's right edge, so a 4-wide mark spans leftEdge+3 to
                // leftEdge+7 and is centred on the 10-wide letter's midpoint at leftEdge+5.
                int markX = x - xShift + (3 - this.font) * this.ratio;
                int yShift = 0;
                // yShift is added to y, the top of the letters; letterHeight minus a few ratio
                // units places a mark near the bottom of the letter, while negative values raise
                // it above the top.
                if (this.font == 1) {
                    switch (chars[i]) {
                        case '\u05b0':
                        case '\u05b1':
                        case '\u05b2':
                        case '\u05b3':
                        case '\u05b4':
                        case '\u05b5':
                        case '\u05b6':
                        case '\u05b7':
                        case '\u05b8':
                        case '\u05bb':
                            yShift = this.letterHeight - 3 * this.ratio;
                            break;
                        case '\u05b9':
                            if (last == '\u05dc') {
                                yShift = -4 * this.ratio;
                                break;
                            }
                            yShift = -2 * this.ratio;
                            break;
                        case '\u05bc':
                            switch (last) {
                                case '\u05d0':
                                    yShift = this.letterHeight - 7 * this.ratio;
                                    break;
                                case '\u05d1':
                                case '\u05d3':
                                case '\u05d4':
                                case '\u05d5':
                                case '\u05d6':
                                case '\u05da':
                                case '\u05db':
                                case '\u05e0':
                                case '\u05e1':
                                case '\u05e8':
                                case '\u05ea':
                                    yShift = this.letterHeight - 11 * this.ratio;
                                    break;
                                case '\u05d2':
                                case '\u05d9':
                                case '\u05e4':
                                    yShift = this.letterHeight - 13 * this.ratio;
                                    break;
                                case '\u05d8':
                                case '\u05de':
                                case '\u05e6':
                                case '\u05e9':
                                    yShift = this.letterHeight - 10 * this.ratio;
                                    break;
                                case '\u05dc':
                                case '\u05e7':
                                    yShift = this.letterHeight - 12 * this.ratio;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case '\u05c1':
                        case '\u05c2':
                            yShift = -2 * this.ratio;
                            break;
                        default:
                            yShift = this.letterHeight - 1000;
                            break;
                    }
                } else {
                    switch (chars[i]) {
                        case '\u05b0':
                        case '\u05b1':
                        case '\u05b2':
                        case '\u05b3':
                        case '\u05b4':
                        case '\u05b5':
                        case '\u05b6':
                        case '\u05b7':
                        case '\u05b8':
                        case '\u05bb':
                            yShift = this.letterHeight - 3 * this.ratio;
                            break;
                        case '\u05b9':
                            if (last == '\u05dc') {
                                yShift = -2 * this.ratio;
                                break;
                            }
                            yShift = -this.ratio;
                            break;
                        case '\u05bc':
                            switch (last) {
                                case '\u05d0':
                                case '\u05e6':
                                    yShift = this.letterHeight - 7 * this.ratio;
                                    break;
                                case '\u05d1':
                                case '\u05d2':
                                case '\u05d3':
                                case '\u05d4':
                                case '\u05d5':
                                case '\u05d6':
                                case '\u05d8':
                                case '\u05da':
                                case '\u05db':
                                case '\u05dc':
                                case '\u05de':
                                case '\u05e0':
                                case '\u05e1':
                                case '\u05e7':
                                case '\u05e8':
                                case '\u05ea':
                                    yShift = this.letterHeight - 10 * this.ratio;
                                    break;
                                case '\u05d9':
                                    yShift = this.letterHeight - 11 * this.ratio;
                                    break;
                                case '\u05e4':
                                case '\u05e9':
                                    yShift = this.letterHeight - 9 * this.ratio;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case '\u05c1':
                        case '\u05c2':
                            yShift = -this.ratio;
                            break;
                        default:
                            yShift = this.letterHeight - 1000;
                            break;
                    }
                }
                // The mark uses the same top-right anchor as the letters, and x is left unchanged,
                // so the next letter starts where it would without the mark.
                graphics.drawImage(letterImage, markX, y + yShift, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Returns the width in pixels of s as drawText lays it out: 2 to start, 3*ratio per space, and
     * for each other non-mark character its width plus the (3-font)*ratio gap, while marks and
     * carriage returns add nothing. For example, with font 1, ratio 1 and two table letters of
     * widths 8 and 6, the pair measures 2 + 8+2 + 6+2 = 20.
     */
    public final int measureText(String s) {
        char[] chars = s.toCharArray();
        int length = 2;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ') {
                length += 3 * this.ratio;
            } else if (chars[i] != '\r' && !this.isMark(chars[i])) {
                length = length + this.charWidth(chars[i]) + (3 - this.font) * this.ratio;
            }
        }

        return length;
    }

    // true for the vowel points and other combining marks of the glyph table
    private boolean isMark(char character) {
        // Indexes 37 to 50 of the table string hold the 14 combining marks; the -1 returned for an
        // absent character fails both bounds.
        int idx = "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05da\u05dd\u05df\u05e3\u05e5.,:'()[]-\"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05c2\u05c1\u05b9\u05bc\u05bb?H".indexOf(character);
        return idx >= 37 && idx <= 50;
    }

    private int charWidth(char character) {
        int index = "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05da\u05dd\u05df\u05e3\u05e5.,:'()[]-\"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05c2\u05c1\u05b9\u05bc\u05bb?H".indexOf(character);
        // Characters outside the table fall back to the default font's width for that character.
        return index != -1 ? this.letterWidths[index] : Font.getDefaultFont().charWidth(character);
    }

    /**
     * Splits the text into trimmed lines no wider than maxWidth, breaking at spaces and newlines.
     * This is not reentrant, because the scan state lives in instance fields. Empty text gives an
     * empty Vector.
     */
    public final Vector wrap(String text, int maxWidth) {
        this.text = text;
        this.textLength = text.length();
        this.maxWidth = maxWidth;
        this.position = 0;
        this.lineStart = 0;

        Vector vector = new Vector();
        // Each pass returns one line and advances position; the loop ends once position reaches
        // the end of the text.
        while (this.position < this.textLength) {
            vector.addElement(this.wrapInternal().trim());
        }

        return vector;
    }

    /**
     * Takes the text from lineStart to the break chosen by findBreak, then moves lineStart there.
     * When the break lands on a space or newline, both position and lineStart step past it, so the
     * separator appears in neither line. For "ab cd", where "ab" fits but "ab cd" does not,
     * findBreak returns 2, the line is "ab", and both indexes move to 3; the next call returns
     * "cd".
     */
    private String wrapInternal() {
        int length = this.text.length();
        int breakIndex = this.findBreak();
        String result = null;
        if (this.lineStart < length && breakIndex <= length) {
            result = this.text.substring(this.lineStart, breakIndex);
            this.lineStart = breakIndex;
            if (this.text.length() > this.lineStart && (this.text.charAt(this.lineStart) == '\n' || this.text.charAt(this.lineStart) == ' ')) {
                this.position++;
                this.lineStart++;
            }
        }

        return result;
    }

    /**
     * Extends the line one word at a time: nextBreak jumps to the next separator, and the text
     * from position up to it is measured, continuing while that text fits within maxWidth. A space
     * that ends a fitting prefix is remembered, and a newline is remembered and ends the scan at
     * once.
     */
    private int findBreak() {
        int nextBreak = this.findSeparator(this.position);
        int spacePosition = -1;
        int textWidth = this.measureText(this.text.substring(this.position, nextBreak));

        while (nextBreak < this.textLength && textWidth <= this.maxWidth) {
            if (this.text.charAt(nextBreak) == ' ') {
                spacePosition = nextBreak;
            } else if (this.text.charAt(nextBreak) == '\n') {
                spacePosition = nextBreak;
                break;
            }

            // Stepping past the separator before searching again keeps findSeparator from
            // returning the same index.
            if (++nextBreak < this.textLength) {
                nextBreak = this.findSeparator(nextBreak);
                textWidth = this.measureText(this.text.substring(this.position, nextBreak));
            }
        }

        // There are four outcomes. If the rest of the text fits, the break is the end. If the only
        // recorded separator is at position itself, the break moves one character ahead so the
        // scan progresses. If no separator was recorded, the break is the end of the first word,
        // even when that word alone is wider than maxWidth. Otherwise the break is the last
        // fitting space or the newline.
        if (nextBreak == this.textLength && textWidth <= this.maxWidth) {
            this.position = nextBreak;
        } else if (spacePosition == this.position) {
            this.position++;
        } else if (spacePosition < this.position) {
            this.position = nextBreak;
        } else {
            this.position = spacePosition;
        }

        return this.position;
    }

    /**
     * Returns the index of the first space or newline at or after index, or textLength when
     * neither remains, so callers can use the result directly as a substring end.
     */
    private int findSeparator(int index) {
        int spaceIndex = this.text.indexOf(' ', index);
        int newlineIndex = this.text.indexOf('\n', index);
        if (spaceIndex == -1) {
            spaceIndex = this.textLength;
        }

        if (newlineIndex == -1) {
            newlineIndex = this.textLength;
        }

        return spaceIndex < newlineIndex ? spaceIndex : newlineIndex;
    }

    /**
     * Black pixels are recoloured to the requested colour, while other colours and the alpha are
     * kept. Black itself returns the cached image, not a copy. A character not in the table gives
     * null.
     */
    private Image getLetterImage(char letter, int red, int green, int blue) {
        int index = "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05da\u05dd\u05df\u05e3\u05e5.,:'()[]-\"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05c2\u05c1\u05b9\u05bc\u05bb?H".indexOf(letter);
        if (index == -1) {
            return null;
        }
        if (red != 0 || green != 0 || blue != 0) {
            // A new image is built on every call with a non-black colour.
            int[] rgbData = new int[this.letterImages[index].getWidth() * this.letterImages[index].getHeight()];
            this.letterImages[index].getRGB(rgbData, 0, this.letterImages[index].getWidth(), 0, 0, this.letterImages[index].getWidth(), this.letterImages[index].getHeight());

            for (int i = 0; i < rgbData.length; i++) {
                // Only pixels whose RGB part is exactly 0 are recoloured; for example, 0x80000000
                // with red 255 becomes 0x80FF0000, keeping its alpha.
                if ((rgbData[i] & 0xFFFFFF) == 0) {
                    rgbData[i] = rgbData[i] & 0xFF000000 | red << 16 | green << 8 | blue;
                }
            }

            return Image.createRGBImage(rgbData, this.letterImages[index].getWidth(), this.letterImages[index].getHeight(), true);
        } else {
            return this.letterImages[index];
        }
    }
}
