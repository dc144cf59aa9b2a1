/*
 * A quantity prompt for dropping an item. A one-digit number field starts at "1" and has minus
 * (1001) and plus (1002) buttons beside it. Confirm (1003) checks the value against
 * item.getMultiplier(), closes the panel and calls sendItemDrop once per unit. The cancel button
 * is given id -7, which handleEvent does not handle itself.
 */
package app.screen;

import app.battle.Skill;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class QuantityDialog extends PanelBase {
    /**
     * Supplies the upper bound through getMultiplier() and is the object passed to every
     * sendItemDrop call.
     */
    private Skill item;
    private Activity2 quantityField;

    public QuantityDialog(Stage stage, Skill skill) {
        this.mode = 2;
        this.screen = stage;
        this.item = skill;
        this.doubleRow = false;
        setSize(180, 120);
        this.quantityField = addNumberField(54, 43, 60, "", this, 2);
        // One typed character at most; the text starts at "1" so confirm without editing drops a
        // single unit.
        this.quantityField.setMaxLength(1);
        this.quantityField.setText("1");
        addChild(this.quantityField);
        // Small buttons to the right of the field emit 1001 (decrement) and 1002 (increment).
        addButton(119, 46, "", this, 1001, 58);
        addButton(140, 46, "", this, 1002, 57);
        Button2 addTopButton = addTopButton(UiStrings.confirmLabel, 1003);
        // Both top buttons get padding -8 and are shifted, confirm 27 pixels left and cancel 40
        // pixels right, so the two sit side by side.
        addTopButton.setPadding(-8);
        addTopButton.setPosition(addTopButton.left - 27, addTopButton.top);
        Button2 addTopButton2 = addTopButton(UiStrings.cancelShort, -7);
        addTopButton2.setPadding(-8);
        addTopButton2.setPosition(addTopButton2.left + 40, addTopButton2.top);
    }

    @Override
    public void sendEvent(int i, Object obj) {
    }

    @Override
    public void paint(CanvasPainter canvasPainter) {
        drawBorderSimple(canvasPainter, 0, 0, this.width, this.height, 80, 55, 56);
        Slot.drawText(Slot.slotD, canvasPainter, UiStrings.mergeFeeMessage, 9, 20, 0, -1, -16777216);
        Slot.drawText(Slot.slotB, canvasPainter, UiStrings.quantityLabel, 9, 55, 0, -10831436, -16777216);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int i, int i2) {
        int i3 = waypoint.type;
        if (i3 != 1001) {
            if (i3 != 1002) {
                if (i3 == 1003) {
                    try {
                        // Accepted range is 0 to getMultiplier() inclusive. With a multiplier of
                        // 5, a value of 7 shows the message and returns with the panel still open.
                        if (this.quantityField.getValue() < 0 || this.quantityField.getValue() > this.item.getMultiplier()) {
                            GameScreen2.getInstance().showMessage(UiStrings.saleTimeLabel, -65536);
                            return;
                        }
                        // The panel closes before the drops are sent. A value of 3 makes three
                        // sendItemDrop calls; a value of 0 closes and sends nothing.
                        close();
                        for (int i4 = 0; i4 < this.quantityField.getValue(); i4++) {
                            GameScreen2.getInstance().sendItemDrop(this.item);
                        }
                        return;
                    } catch (Exception unused) {
                        // Any exception from reading the field or sending is logged, and the panel
                        // keeps whatever state it reached.
                        Util.logError();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                // Increment has no upper clamp; an oversized value is caught only by the confirm
                // check.
                this.quantityField.setValue(this.quantityField.getValue() + 1);
                return;
            }
        } else {
            // Decrement is clamped at 1: from 1 it computes 0 and resets to 1, so the buttons
            // never reach 0.
            int value = this.quantityField.getValue() - 1;
            if (value < 1) {
                value = 1;
            }
            this.quantityField.setValue(value);
        }
    }

    @Override
    public Vector buildItems() {
        // super.buildItems() runs but its result is not used; only the full-panel Waypoint is
        // returned.
        super.buildItems();
        Vector vector = new Vector();
        vector.addElement(new Waypoint(0, 0, 0, this.width, this.height, this.shape, this));
        return vector;
    }

    public int getPanelType() {
        return 5;
    }

    @Override
    public void onFocusGained() {
    }

    @Override
    public void onMessage(int i, Object obj, Widget widget) {
    }
}
