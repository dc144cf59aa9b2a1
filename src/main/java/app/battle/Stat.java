package app.battle;

/**
 * Holds one stat value; the id is not stored.
 */
public class Stat
{
    public short value;

    public Stat(int id)
{
    }
}
