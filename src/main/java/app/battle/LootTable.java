/*
 * Appends a copy of each loot template named in ids to the sink, last id first, each with the
 * given count.
 */
package app.battle;

import app.net.GameCore;
import java.util.Vector;

public class LootTable {
    public short[] ids;

    public void addCopies(Vector sink, int count) {
        try {
            for (int i = this.ids.length - 1; i >= 0; i--) {
                Loot item = (GameCore.getInstance()).tileSets[this.ids[i]].clone();
                item.count = count;
                sink.addElement(item);
            }
        } catch (Exception e) {
            return;
        }
    }
}
