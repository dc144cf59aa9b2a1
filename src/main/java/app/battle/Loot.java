/*
 * Item entry with an id, level, count and attributes, copied so each use can set its own count.
 */
package app.battle;

public class Loot {
    public int itemId;

    public int level;

    public int count = 0;

    public ItemAttribute[] attributes;

    @Override
    public Loot clone() {
        Loot copy = new Loot();
        copy.itemId = this.itemId;
        copy.level = this.level;
        copy.count = this.count;
        // The copy shares this attribute array rather than duplicating it.
        copy.attributes = this.attributes;
        return copy;
    }
}
