/**
 * Holds a line index and a colour with public, mutable fields.
 */
public final class Bounds {
    public int line;
    public int red;
    public int green;
    public int blue;

    public Bounds(int line, int red, int green, int blue) {
        this.line = line;
        this.red = red;
        // The green argument is not used, and the field always starts at 0.
        this.green = 0;
        this.blue = blue;
    }
}
