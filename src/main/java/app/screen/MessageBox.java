/*
 * A 180x120 prompt panel: wrapped text above one input field and a top button whose event id the
 * caller supplies. handleEvent turns that id into an outgoing message built from the field. Type
 * 100 sends the text, 101 sends the numeric value, 102 sends the text through
 * Message.createCode123, and each of these closes the panel after sending. Type 300 sends the text
 * plus amount and leaves the panel open.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Activity2;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class MessageBox extends PanelBase {
    private Activity2 activity2;
    /**
     * Set by the caller from outside; only the type-300 branch reads it, writing it as a short
     * after the field text.
     */
    public int amount;
    /**
     * The prompt, wrapped once in the constructor to the panel width minus 20 and drawn line by
     * line in paint.
     */
    private String[] lines;

    @Override
    public void handleEvent(Waypoint waypoint, int i, int i2) {
        int i3 = waypoint.type;
        if (i3 != 300) {
            switch (i3) {
                case 100:
                    try {
                        // close() runs only if sendIfConnected returns normally; if building or
                        // sending throws, the catch returns and the panel stays open.
                        Message message = new Message((byte) -93);
                        message.writeString(this.activity2.getText());
                        message.sendIfConnected();
                        close();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                case 101:
                    try {
                        Message message2 = new Message((byte) -92);
                        // Unlike 100 and 102, this branch writes the field's numeric value as an
                        // int rather than its text.
                        message2.writeInt(this.activity2.getValue());
                        message2.sendIfConnected();
                        close();
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                case 102:
                    try {
                        // Same payload as type 100, but built with the createCode123 factory and
                        // the code -92.
                        Message createCode123 = Message.createCode123((byte) -92);
                        createCode123.writeString(this.activity2.getText());
                        createCode123.sendIfConnected();
                        close();
                        return;
                    } catch (Exception e3) {
                        return;
                    }
                default:
                    return;
            }
        } else {
            try {
                // Text first, then amount as a short; there is no close() here, so the panel stays
                // up after sending.
                Message message3 = new Message((byte) -33);
                message3.writeString(this.activity2.getText());
                message3.writeShort(this.amount);
                message3.sendIfConnected();
            } catch (Exception e4) {
            }
        }
    }

    @Override
    public void paint(CanvasPainter canvasPainter) {
        drawBorderSimple(canvasPainter, 0, 0, this.width, this.height, 80, 55, 56);
        for (int i = 0; i < this.lines.length; i++) {
            // Lines are 12 pixels apart and the block is centred on half the list height by
            // subtracting 6 per line. With 3 lines and a list height of 100, the y values are 32,
            // 44 and 56; x is (180 - 8) / 2 = 86.
            Slot.drawTextWidth(Slot.slotB, canvasPainter, this.lines[i], (this.width - 8) / 2, ((getListHeight() / 2) + (i * 12)) - (this.lines.length * 6), 2, -1, -16777216);
        }
    }

    public MessageBox(Stage screen, String str, int i, int i2) {
        this.mode = 2;
        this.screen = screen;
        this.doubleRow = false;
        setSize(180, 120);
        // The constructor's third argument i goes straight through as the field's last argument,
        // and the field is added as a child explicitly.
        this.activity2 = addInputField(20, 52, 120, "", this, 0, i);
        addChild(this.activity2);
        this.lines = Slot.getLineArray(Slot.slotB, str, this.width - 20);
        // The caller's i2 becomes the top button's event id, which selects the handleEvent branch
        // that runs.
        addTopButton(UiStrings.expLabel, i2);
    }

    @Override
    public Vector buildItems() {
        // Here the parent's items are kept, and a Waypoint covering the whole panel is appended to
        // them.
        Vector buildItems = super.buildItems();
        buildItems.addElement(new Waypoint(0, 0, 0, this.width, this.height, this.shape, this));
        return buildItems;
    }

    @Override
    public void onFocusGained() {
    }

    @Override
    public void onMessage(int i, Object obj, Widget widget) {
    }
}
