/*
 * One drawn part of an action: sprite, alignment and pixel offset.
 */
package app.battle;

public class FrameSlot {
    public short spriteId;

    public byte alignment;

    public short offsetX;

    public short offsetY;
}
