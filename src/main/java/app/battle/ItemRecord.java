/*
 * The constructor ignores its id argument, so a record does not store its own position in the
 * list.
 */
package app.battle;

/**
 * A named place from the game data file (portal labels and linked items show its name); the id is
 * its position in GameCore.itemRecords.
 */
public class ItemRecord {
    public String name;
    public short type;
    public byte level;

    public ItemRecord(int id) {
    }
}
