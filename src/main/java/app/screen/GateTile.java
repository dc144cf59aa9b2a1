/*
 * Slot grid for the gate, bound to sub-code -55: building it asks for the whole panel, and
 * handleMessage refills the slots from the answer.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Util;
import app.net.Message;
import app.ui.component.Stage;

/**
 * The gate of the map: the items it asks for to open and how many are still needed, sent by the
 * server as -123/-55.
 */
public class GateTile extends SlotGrid {
    public GateTile(Stage stage) {
        super(stage, UiStrings.gateTitle, -55);
    }

    /** S:-123/-55 and S:-55 {slots as SlotGrid.readSlots}. */
    public void handleMessage(Message msg) {
        try {
            readSlots(msg);
        } catch (Exception e) {
            // A bad answer is only logged; the old slots stay because readSlots swaps arrays only
            // after reading all.
            Util.logError();
        }
    }
}
