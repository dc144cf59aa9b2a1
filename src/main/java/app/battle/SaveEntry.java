/*
 * Plain row with three public fields and no methods; status is drawn exactly as it was set.
 */
package app.battle;

/**
 * One row of a ranking page (S:76, list 1) shown by SaveListScreen: the player's name, level and
 * the status text drawn in the last column.
 */
public class SaveEntry {
    public String name;
    public int level;
    public String status;
}
