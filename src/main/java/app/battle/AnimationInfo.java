/*
 * Holds an animation's name, description and numeric settings in public fields; the constructor
 * sets none of them.
 */
package app.battle;

public class AnimationInfo
{
    public String name;
    public String description;
    public byte priority;
    public byte maxLevel;
    public short duration;
    public short damage;
    public byte recordId;

    public AnimationInfo(int id)
{
    }
}
