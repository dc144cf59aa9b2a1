/*
 * Plain item record, a name and count, stored in GameCore's shopRecords.
 */
package app.battle;

public class ItemData {
    public int count;
    public String name;
}
