/*
 * Holds one frame's value, delay, layer and effect id.
 */
package app.battle;

public class FrameData2
{
    public short value;
    public short delay;
    public byte layer;
    public short effectId;
}
