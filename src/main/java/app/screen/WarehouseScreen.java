/*
 * Slot screen with a sixteen-place slots array and a pendingItem field. removeAt finds a stored
 * item by its inventory place and puts it back.
 */
package app.screen;

import app.battle.LocalPlayer;
import app.battle.Skill;
import app.ui.component.Stage;

/**
 * The warehouse building: a list of inventory items put in (slots; put in: Skill.isPaused, a fully
 * charged category-11 item). pendingItem is an item waiting to go in; taking it out again removes
 * it by the inventory place it came from.
 */
public class WarehouseScreen extends SlotScreen {
    /**
     * Set and read elsewhere; nothing in this class changes it.
     */
    public Skill pendingItem;

    public WarehouseScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.slots = new Skill[16];
    }

    /** Hands back to the inventory the stored item that came from inventory place {@code index}. */
    public void removeAt(int index) {
        // Only the first match moves, and with no match nothing changes; the item always goes to
        // the inventory, not to its slotGroup's array as on close.
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null && this.slots[i].slotIndex == index) {
                LocalPlayer.getInstance().inventory[index] = this.slots[i];
                this.slots[i] = null;
                return;
            }
        }
    }
}
