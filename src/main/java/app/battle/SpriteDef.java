/*
 * Sprite id, size, level and model for a map object type.
 */
package app.battle;

public class SpriteDef {
    public short spriteId;

    public short width;

    public short height;

    public byte level;

    public ZoneFinder model;
}
