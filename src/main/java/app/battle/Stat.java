package app.battle;

/**
 * Holds one stat value; the id is not stored.
 */
public class Stat
{
    /** The look's bare body: a GameCore.actionSets index (LocalPlayer.buildActionList). */
    public short value;
    /** The look's portrait image. */
    public short iconId;

    public Stat(int id)
{
    }
}
