/*
 * Holds only the name; the constructor ignores its id argument, so the table position is the only
 * record of the id.
 */
package app.battle;

/**
 * One name from the game data file's second table; the id is its position in
 * GameCore.npcRecords.
 */
public class NpcRecord {
    public String name;

    public NpcRecord(int id) {
    }
}
