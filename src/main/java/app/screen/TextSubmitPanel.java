/*
 * Shows a dialog with one text input of up to 30 characters and a confirm button of type 1001.
 * Confirming sends a createCode123 request with code -110 carrying the input text, and any
 * exception while doing so is silently ignored. Paint draws the title and a single label whose y
 * position comes from rowY.
 */
package app.screen;

import app.bitmap.CanvasPainter;
import app.battle.UiStrings;
import app.hud.Activity2;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;
import app.battle.Waypoint;

public class TextSubmitPanel extends PanelBase {
    private Activity2 textInput;
    private int rowY;

    public TextSubmitPanel(Stage stage) {
        this.screen = stage;
        setSize(210, 120);
        textInput = addTextInput(88, 44, 100, "", this, 0);
        textInput.maxLength = 30;
        textInput.setText("");

        // Centred horizontally, since the 70-wide button starts 35 pixels left of the middle.
        addButton((width / 2) - 35, height - 28, UiStrings.confirmLabel, this, 1001, 15);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int keyCode, int direction) {
        switch (waypoint.type) {
            case 1001:
                try {
                    Message message = Message.createCode123((byte) -110);
                    message.writeString(textInput.getText());
                    message.sendIfConnected();
                } catch (Exception e) {
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void paint(CanvasPainter p) {
        drawStandardPanel(p, left, top, width, height, UiStrings.giftTitleLabel, (byte) 2, false);
        // Reset on every paint, so the label is always drawn at y 55.
        rowY = 35;
        Slot.drawTextSimple(Slot.slotB, p, UiStrings.notQualifiedLabel, 15, rowY + 20, 0, -1);
    }

    @Override
    public void onMessage(int code, Object target, Widget focus) {
    }

    @Override
    public void onFocusGained() {
    }
}
