/*
 * Rectangle whose position, size and flags are all held as shorts and filled by the constructor.
 */
package app.battle;

public class Rect {
    public short x;
    public short y;
    public short width;
    public short height;
    public short flags;

    public Rect(short x, short y, short width, short height, short flags) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.flags = flags;
    }
}
