package app.battle;

/**
 * A small record of three short values and a byte of flags.
 *
 * @see app.battle.PartSet
 */
public class Part {
    /**
     * All fields default to zero.
     */
    public short x;
    public short y;
    public short width;
    public byte flags;
}
