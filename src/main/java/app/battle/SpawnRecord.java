/*
 * Plain record; the constructor ignores its id. level, mapId and count are shorts, so values above
 * 32767 do not fit.
 */
package app.battle;

/**
 * A spawn entry of the game data file: what appears, on which map and how many; the id is its
 * position in GameCore.spawnRecords.
 */
public class SpawnRecord {
    public String name;
    public String description;
    public short level;
    public short mapId;
    public short count;

    public SpawnRecord(int id) {
    }
}
