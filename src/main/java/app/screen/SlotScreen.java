/*
 * The three item arrays start empty and each subclass sizes the ones it uses. Closing the screen
 * moves every held item back into the player's arrays.
 */
package app.screen;

import app.battle.LocalPlayer;
import app.battle.Skill;
import app.ui.component.Stage;

/**
 * Base of the building screens whose items ItemMenu moves: the first page holds the building's
 * slots, then come the equipment page and the inventory (ShopPanel). ItemMenu's "put in" takes an
 * item out of the player's arrays (slotsFor) into mainSlots (fixed places), extraSlots (a list)
 * or slots; its "take out" puts it back. mode is the slot group tapped last (1 a main slot,
 * 2 and up the others), which decides the take-out button; it hides WidgetGroup's stage layer
 * field under the name ItemMenu uses.
 */
public abstract class SlotScreen extends ShopPanel {
    public Skill[] mainSlots = new Skill[0];
    public Skill[] extraSlots = new Skill[0];
    public Skill[] slots = new Skill[0];
    public int mode;

    protected SlotScreen(Stage stage, String[] pages) {
        super(stage, pages);
    }

    /** Closing the screen hands every item still held back to the array and place it came from. */
    @Override
    public void layout() {
        // The order of the three calls does not matter, because each item returns to its own group
        // and index.
        giveBack(mainSlots);
        giveBack(extraSlots);
        giveBack(slots);
    }

    private static void giveBack(Skill[] held) {
        for (int i = 0; i < held.length; i++) {
            if (held[i] != null) {
                // slotGroup picks the player array and slotIndex the place in it; whatever is
                // there now is overwritten.
                LocalPlayer.getInstance().getItemArray(held[i].slotGroup)[held[i].slotIndex] = held[i];
                // Clearing the cell keeps a second close from handing the same item back twice.
                held[i] = null;
            }
        }
    }
}
