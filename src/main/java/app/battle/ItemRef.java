/*
 * Refers to a GameCore shopRecords entry by index; getItem reads the array afresh on each call.
 */
package app.battle;

import app.net.GameCore;

public class ItemRef {
    public boolean selected;
    public int index;
    public int count;

    public ItemRef(int index) {
        this.index = index;
    }

    public ItemData getItem() {
        return GameCore.getInstance().shopRecords[this.index];
    }
}
