/*
 * Plain row with no methods; readers use typeIndex as an index into the class names, so it has to
 * fall inside GameCore.questRecords.
 */
package app.battle;

/**
 * One row of a ranking page (S:76, list 0) shown by RecordsPanel: the player's name, a second
 * label, a level, a count and an index into the class names (GameCore.questRecords).
 */
public class RecordEntry {
    public String name;
    public String label;
    public int level;
    public int count;
    public int typeIndex;
}
