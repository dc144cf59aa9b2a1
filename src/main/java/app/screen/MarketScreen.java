/*
 * Market slot screen with one fixed main place and a seventeen-place list of listed items.
 */
package app.screen;

import app.battle.Skill;
import app.ui.component.Stage;

/**
 * The player market building: the items the player lists (extraSlots, at most 17, one of each
 * kind; put in: Skill.isNotLocked) and the item shown for pricing in the main slot.
 */
public class MarketScreen extends SlotScreen {
    /** The item shown in the main slot. */
    public Skill currentItem;

    public MarketScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.mainSlots = new Skill[1];
        this.extraSlots = new Skill[17];
    }

    /** Shows an item in the main slot (null clears it); the list keeps its own items. */
    public void addItem(Skill item) {
        this.currentItem = item;
        // Placing the item in mainSlots as well lets SlotScreen's closing hand it back with the
        // other held items.
        this.mainSlots[0] = item;
    }
}
