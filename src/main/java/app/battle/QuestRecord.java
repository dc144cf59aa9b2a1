/*
 * Holds only the name; the constructor ignores its id argument.
 */
package app.battle;

/**
 * A character class name from the game data file; the id is its position in
 * GameCore.questRecords.
 */
public class QuestRecord {
    public String name;

    public QuestRecord(int id) {
    }
}
