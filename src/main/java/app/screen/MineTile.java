/*
 * Slot grid for the mine, bound to sub-code -57: building it asks for the whole panel, and
 * handleMessage refills the slots.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Util;
import app.net.Message;
import app.ui.component.Stage;

/**
 * The mine of the map (opened from an NPC menu): what can be dug there and how much is left,
 * sent by the server as -123/-57.
 */
public class MineTile extends SlotGrid {
    public MineTile(Stage stage) {
        super(stage, UiStrings.mineTitle, -57);
    }

    /** S:-123/-57 {slots as SlotGrid.readSlots}. */
    public void handleMessage(Message msg) {
        try {
            readSlots(msg);
        } catch (Exception e) {
            // A bad answer is only logged; the previous slots stay, since readSlots assigns them
            // only at the end.
            Util.logError();
        }
    }
}
