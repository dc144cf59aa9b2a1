/*
 * Holds an action's type code and its ordered frame slots.
 */
package app.battle;

public class ActionSet {
    public byte type;

    public FrameSlot[] parts;
}
