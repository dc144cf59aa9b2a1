/*
 * Dialog that picks a count for one item and sends it together with the item's slotIndex. Minus
 * and plus buttons adjust a numeric text field, and confirm closes the dialog before writing both
 * values as shorts.
 */
package app.screen;

import app.battle.Skill;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Activity2;
import app.hud.Button2;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class QuantityPanel extends PanelBase {
    private Skill item;
    private Activity2 countField;

    @Override
    public void handleEvent(Waypoint event, int x, int y) {
        switch (event.type) {
            case 1001:
                // The decrement clamps at 1: a value of 1 becomes 0 and is raised back to 1.
                int count = this.countField.getIntValue() - 1;
                if (count < 1) {
                    count = 1;
                }

                this.countField.setIntValue(count);
                break;
            case 1002:
                // There is no upper bound on the increment.
                this.countField.setIntValue(this.countField.getIntValue() + 1);
                break;
            case 1003:
                // The panel closes before the send, so it is gone even if building the message
                // throws.
                this.close();

                try {
                    Message message = new Message((byte) 118);
                    message.writeShort(this.item.slotIndex);
                    message.writeShort(this.countField.getIntValue());
                    message.sendIfConnected();
                } catch (Exception e) {
                    Util.reportError();
                }
        }

    }

    @Override
    public void sendEvent(int id, Object data) {
    }

    public QuantityPanel(Stage stage, Skill item) {
        this.mode = 2;
        this.screen = stage;
        this.item = item;
        this.doubleRow = false;
        this.setSize(180, 120);
        // The field starts at "1"; the minus and plus buttons sit to its right with ids 1001 and
        // 1002.
        this.countField = this.createTextField(54, 43, 60, "", this, 2);
        this.countField.setInputType(1);
        this.countField.setText("1");
        this.addField(this.countField);
        this.addButtonAt(119, 46, "", this, 1001, 58);
        this.addButtonAt(140, 46, "", this, 1002, 57);
        Button2 button = this.addButton(UiStrings.confirmLabel, 1003);
        button.setStyle(-8);
        // Confirm moves 27 px left and cancel, id -7, moves 40 px right, so the two sit apart on
        // one row.
        button.setPosition(button.left - 27, button.top);
        button = this.addButton(UiStrings.cancelShort, -7);
        button.setStyle(-8);
        button.setPosition(button.left + 40, button.top);
    }

    @Override
    public void paint(CanvasPainter g) {
        drawPanelFrame(g, 0, 0, this.width, this.height, 80, 55, 56);
        Slot.drawText(Slot.slotD, g, UiStrings.quantityTitle, 9, 20, 0, -1, -16777216);
        Slot.drawText(Slot.slotB, g, UiStrings.quantityLabel, 9, 55, 0, -10831436, -16777216);
    }

    @Override
    public void onMessage(int id, Object data, Widget widget) {
    }

    @Override
    public Vector buildItems() {
        // The base result is discarded, and a single Waypoint covering the whole panel is returned
        // instead.
        super.buildItems();
        Vector items = new Vector();
        items.addElement(new Waypoint(0, 0, 0, this.width, this.height, this.shape, this));
        return items;
    }

    @Override
    public void onFocusGained() {
    }

    @Override
    public int getBarHeight() {
        return 5;
    }
}
