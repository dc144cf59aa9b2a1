package app.ui;

import app.battle.ListScroller;
import app.battle.Util;
import app.battle.UiStrings;
import app.bitmap.CanvasPainter;
import app.hud.Activity2;
import app.input.ImageUtils;
import app.input.TelexKeyboard;
import app.net.Slot;
import app.ui.component.ShortPoint;
import app.ui.component.WidgetGroup;

/**
 * Value entry panel that draws its amount followed by one of four tpOptions labels chosen by mode.
 * The base Activity2 holds the value and text. This class adds a stretched background, a frame and
 * the label line, unless the panel sits on a TelexKeyboard.
 */
public class StatusPanel
extends Activity2 {
    /**
     * Modes 0 to 3 pick tpOptions 2, 3, 0 and 1; any other value draws no label.
     */
    private byte mode;

    public StatusPanel(int value1, int value2, int value3, String label, WidgetGroup group, int value4, int value5, int mode) {
        super(value1, value2, value3, label, group, value4, value5);
        this.frameStyle = 8;
        this.mode = (byte)mode;
        this.scroll = new ListScroller((byte)0, 5, 2, this.width - 10 - 22, this.height - 4, this.width, 0);
    }

    @Override
    public void paint(CanvasPainter painter) {
        // The background is stretched to twice the panel height minus 6.
        ImageUtils.drawScaledUnit(painter, 305, 0, 0, 2, this.width, this.height * 2 - 6);
        super.paint(painter);
        ShortPoint parent = this.owner;
        // Inside a TelexKeyboard, only the background and the base painting are shown.
        if (parent instanceof TelexKeyboard) {
            return;
        }
        // The frame is placed at the parent's offset plus this panel's own.
        this.drawFrame(painter, parent.left + this.left, parent.top + this.top);
        if (this.mode == 0) {
            Slot.drawText(Slot.slotB, painter, Util.formatValue(this.getValue()) + " " + UiStrings.tpOptions[2], 5, 29, 0, -3089954, -16777216);
        } else if (this.mode == 1) {
            Slot.drawText(Slot.slotB, painter, Util.formatValue(this.getValue()) + " " + UiStrings.tpOptions[3], 5, 29, 0, -3089954, -16777216);
        } else if (this.mode == 2) {
            // Modes 2 and 3 use a different text colour from modes 0 and 1.
            Slot.drawText(Slot.slotB, painter, Util.formatValue(this.getValue()) + " " + UiStrings.tpOptions[0], 5, 29, 0, -2560, -16777216);
        } else if (this.mode == 3) {
            Slot.drawText(Slot.slotB, painter, Util.formatValue(this.getValue()) + " " + UiStrings.tpOptions[1], 5, 29, 0, -2560, -16777216);
        }
    }

    /** Other names callers use for getValue and getText. */
    public int getQuantity() {
        return this.getValue();
    }

    public String getValueText() {
        return this.getText();
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();
        Util.formatValue(this.getValue());
    }
}
