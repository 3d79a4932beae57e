/**
 * Holds a position and size with public, mutable fields.
 */
public final class Bounds {
    public int x;
    public int y;
    public int offset;
    public int size;

    public Bounds(int x, int y, int offset, int size) {
        this.x = x;
        this.y = y;
        // The offset argument is not used, and the field always starts at 0.
        this.offset = 0;
        this.size = size;
    }
}
