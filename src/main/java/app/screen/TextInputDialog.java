/*
 * Dialog with one text field and a confirm button that sends the typed text in a single message.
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

public class TextInputDialog extends PanelBase {
    private Activity2 inputField;
    private int textY;

    public TextInputDialog(Stage screen) {
        this.screen = screen;
        this.setSize(210, 120);
        this.inputField = this.addTextInput(88, 44, 100, "", this, 0);
        // Input is capped at 30 characters.
        this.inputField.maxLength = 30;
        this.inputField.setText("");
        // Confirm is centred at x 70 in the 210-wide dialog, 28 pixels above the bottom.
        this.addButton(this.width / 2 - 35, this.height - 28, UiStrings.confirmLabel, this, 1001, 15);
    }

    @Override
    public void handleEvent(Waypoint button, int param1, int param2) {
        if (button.type == 1001) {
            try {
                // Built with createCode123 and type -110. The dialog is not closed after sending,
                // and send errors are dropped without logging.
                Message msg = Message.createCode123((byte) -110);
                msg.writeString(this.inputField.getText());
                msg.sendIfConnected();
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    @Override
    public void paint(CanvasPainter g) {
        this.drawStandardPanel(g, this.left, this.top, this.width, this.height, UiStrings.giftTitleLabel, (byte) 2, false);
        // Reset on every paint. The label is drawn 20 pixels below it, at y 55.
        this.textY = 35;
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.notQualifiedLabel, 15, this.textY + 20, 0, -1);
    }

    @Override
    public void onMessage(int msgId, Object data, Widget source) {
    }

    @Override
    public void onFocusGained() {
    }
}
