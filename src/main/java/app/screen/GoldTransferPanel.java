/*
 * Shows a small dialog with a text field of up to 12 characters and a single top button of type
 * 100. Pressing it sends a request built by createCode123 with code -95 that carries the field
 * text unchanged as a string; the field is not checked as a number here. If building or sending
 * fails, a notice message is shown instead. Paint shows the player's strengthXp value formatted
 * with a suffix, and buildItems replaces the parent's items with one waypoint covering the whole
 * panel.
 */
package app.screen;

import app.battle.Util;
import app.battle.LocalPlayer;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.StatusPanel;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class GoldTransferPanel extends PanelBase {
    private StatusPanel amountField;

    public GoldTransferPanel(Stage stage) {
        this.mode = 2;
        this.screen = stage;
        this.doubleRow = false;
        setSize(220, 125);
        amountField = new StatusPanel(85, 40, 100, "", this, 0, 2, 0);
        amountField.maxLength = 12;
        this.add(amountField);
        addTopButton(UiStrings.expLabel, 100);
    }

    @Override
    public void handleEvent(Waypoint it, int keyCode, int dir) {
        try {
            switch (it.type) {
                case 100:
                    try {
                        // Exceptions here are caught by this inner handler, so the outer catch
                        // only covers the switch itself.
                        Message message = Message.createCode123((byte) -95);
                        message.writeString(amountField.getValueText());
                        message.sendIfConnected();
                    } catch (Exception ex) {
                        GameCore.getInstance().getSession().showMessage(UiStrings.noticeTitle, -1);
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void paint(CanvasPainter p) {
        drawBorderSimple(p, 0, 0, this.width, this.height, 80, 55, 56);
        Slot.drawText(Slot.slotB, p, UiStrings.availableTitleShort + Util.format(LocalPlayer.getInstance().strengthXp) + UiStrings.silverSuffix, 10, 28, 0, -1, -16777216);
        Slot.drawText(Slot.slotB, p, UiStrings.makeFriendTitle, 10, 50, 0, -1, -16777216);
    }

    @Override
    public void onMessage(int code, Object target, Widget focus) {
    }

    @Override
    public Vector buildItems() {
        // The parent's result is discarded; only the whole-panel waypoint is navigable.
        super.buildItems();
        Vector items = new Vector();
        items.addElement(new Waypoint(0, 0, 0, this.width, this.height, this.shape, this));
        return items;
    }

    @Override
    public void onFocusGained() {
    }
}
