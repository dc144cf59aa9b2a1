/*
 * Sorts a value into tiers: above 25 is 2, 21 to 25 is 1, anything else 0.
 */
package app.battle;

public class Tier {
    public int value;

    public Tier(int val) {
        this.value = val;
    }

    public int getTier() {
        if (this.value > 25)
            return 2;
        if (this.value > 20)
            return 1;
        return 0;
    }
}
