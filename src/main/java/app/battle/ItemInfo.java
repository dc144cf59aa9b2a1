package app.battle;

/**
 * One step of a quest (LocationInfo.steps): its kind, its text, the value it is about (an item to
 * bring or an NPC to see, see getIntValue), where to go for it and how many are needed.
 */
public class ItemInfo {
    public int type;
    public String label;
    public int sellPrice;
    public int weight;
    public int durability;
    public int slot;
    public String text;
    public String hint;
    public int maxLevel;
    public int minLevel;
    private int value;
    /** The NPC or place the step sends the player to. */
    public int itemIndex;
    public int requiredLevel;
    /** Map of the step's place. */
    public int requiredCount;
    /** The step's place on that map; the player must stand there for place steps. */
    public int x;
    public int y;
    /** How many must be brought or beaten; 1 or less for a one-off step. */
    public int count;

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean hasValue() {
        return this.type == 1 || this.type == 29 || this.type == 2 || this.type == 12 || this.type == 10;
    }

    public int getIntValue() {
        try {
            if (this.type == 12 || this.type == 10) {
                return Integer.parseInt(this.text);
            }
        } catch (Exception e) {
            Util.logError();
        }
        return this.value;
    }

    // Other names callers use for the members above.
    public int getItemId() {
        return getIntValue();
    }

    public int getVariant() {
        return getIntValue();
    }

    public boolean isListed() {
        return hasValue();
    }
}
