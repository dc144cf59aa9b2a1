/*
 * Small draggable dialog with one number field and a confirm button. Confirming moves the typed
 * amount from the player's purse into the exchange's offered gems, but only while the exchange is
 * still at stage 0.
 */
package app.screen;

import app.battle.LocalPlayer;
import app.battle.Util;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.GameCore;
import app.net.Slot;
import app.ui.StatusPanel;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

/**
 * The gems a player adds to a trade offer, opened from the trade's inventory page (ExchangeScreen,
 * button 1002 there). The amount leaves the purse (LocalPlayer.strengthXp) for the offer
 * (ExchangeScreen.leftGems) until the offer is sent (T82 carries it) or the exchange's return
 * button gives it back.
 */
public class ItemPickerDialog extends PanelBase {
    /**
     * The exchange whose stage is checked and whose leftGems grows on confirm.
     */
    private final ExchangeScreen exchange;
    private final StatusPanel amountField;

    public ItemPickerDialog(Stage stage, ExchangeScreen exchange) {
        this.mode = 2;
        this.screen = stage;
        this.doubleRow = false;
        this.exchange = exchange;
        setSize(220, 125);
        // maxLength 9 keeps typed values under ten digits, so at most 999,999,999, which fits an
        // int.
        amountField = new StatusPanel(85, 40, 100, "", this, 0, 2, 0);
        amountField.maxLength = 9;
        add(amountField);
        addTopButton(UiStrings.confirmLabel, 100);
    }

    @Override
    public void handleEvent(Waypoint item, int x, int y) {
        if (item.type != 100) {
            return;
        }
        int amount = amountField.getValue();
        // A zero or negative amount is ignored and the dialog stays open.
        if (amount <= 0) {
            return;
        }
        // Once the offer is locked (stage 1 and on) nothing may be added to it.
        if (exchange.stage == 0) {
            // The purse must cover the amount: with 300 in strengthXp, typing 500 shows the
            // not-enough message and keeps the dialog open, while typing 200 leaves 100 in the
            // purse and adds 200 to leftGems.
            if (amount > LocalPlayer.getInstance().strengthXp) {
                GameCore.getInstance().getSession().showMessage(UiStrings.notEnoughLabel, -65536);
                return;
            }
            LocalPlayer.getInstance().strengthXp -= amount;
            exchange.leftGems += amount;
        }
        // refresh also runs when the offer is locked, so a confirm after stage 0 moves no gems.
        refresh();
    }

    @Override
    public void paint(CanvasPainter g) {
        drawBorderSimple(g, 0, 0, width, height, 80, 55, 56);
        // The purse total is read on every paint, so after a confirm it shows what is left.
        Slot.drawText(Slot.slotB, g, UiStrings.availableTitleShort + Util.formatNumber(LocalPlayer.getInstance().strengthXp), 10, 28, 0, -1, -16777216);
    }

    @Override
    public void onMessage(int id, Object data, Widget sender) {
    }

    @Override
    public Vector buildItems() {
        // One hit area over the whole panel (it drags it), as the other small amount dialogs.
        super.buildItems();
        Vector list = new Vector();
        list.addElement(new Waypoint(0, 0, 0, width, height, shape, this));
        return list;
    }

    @Override
    public void onFocusGained() {
    }
}
