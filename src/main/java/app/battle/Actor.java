/*
 * Holds a battle participant's name, position, level, speed and flags; getTypeName reads the
 * iconId of GameCore's map record at the private type index.
 */
package app.battle;

import app.net.GameCore;

public class Actor {
    public String name;
    public int posX;
    public int posY;
    public byte level;
    private byte typeIndex;
    public short speed;
    public byte flags;
    public boolean visible;
    public boolean alive;

    public int getTypeName() {
        return GameCore.getInstance().mapRecords[this.typeIndex].iconId;
    }

    public void setType(byte typeIndex) {
        this.typeIndex = typeIndex;
    }
}
