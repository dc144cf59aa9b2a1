/*
 * A single public byte, which stays 0 until it is assigned.
 */
package app.battle;

/**
 * One item category listed in the game data file (Skill tests an item's category against them).
 */
public class FlagRecord {
    public byte itemCategory;
}
