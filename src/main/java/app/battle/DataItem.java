/*
 * Has no constructor, so every field is 0 until it is assigned.
 */
package app.battle;

/**
 * An image entry of the game data file: its id, size and type.
 */
public class DataItem {
    public short id;
    public short width;
    public short height;
    public byte type;
}
