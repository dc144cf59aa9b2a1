/*
 * Item record holding a kind code, texts, and weight, attack and defense values.
 */
package app.battle;

public class ItemInfo2 {
    public byte kind;

    public String name;

    public String description;

    public short weight;

    public short attack;

    public short defense;

    public ItemInfo2(int kind) {
        this.kind = (byte) kind;
    }
}
