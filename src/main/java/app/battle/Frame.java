/*
 * Plain data: coordinate arrays, two flags, and byte size and offset values.
 */
package app.battle;

public class Frame {
    public short[] xs;

    public short[][] ys;

    public boolean flipped;

    public boolean loop;

    public byte width;

    public byte height;

    public byte offsetX;

    public byte offsetY;
}
