package app.battle;

/**
 * Animation metadata; the id is not stored.
 */
public class AnimationInfo
{
    public String name;
    public String resourcePath;
    public byte priority;
    public byte hitCount;
    public short duration;
    public short damage;
    public byte cooldown;

    public AnimationInfo(int id)
{
    }
}
