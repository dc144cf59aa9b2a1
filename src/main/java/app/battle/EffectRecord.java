package app.battle;

/**
 * An effect entry of the game data file; the id is its position in GameCore.effectRecords.
 */
public class EffectRecord {
    public String name;
    public byte type;
    public byte level;
    public String description;

    public EffectRecord(int id) {
    }
}
