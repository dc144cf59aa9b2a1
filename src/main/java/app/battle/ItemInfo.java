package app.battle;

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
}
