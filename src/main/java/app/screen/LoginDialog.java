/*
 * A 200x120 panel with a name field and a masked second field. Its top button is registered with
 * event id 100, the id handleEvent checks; that event writes both field texts into one message
 * built by Message.createCode123((byte) -106) and sends it if connected. The panel never closes
 * itself here.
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

public class LoginDialog extends PanelBase {
    private Activity2 nameField;
    private Activity2 passwordField;

    @Override
    public void handleEvent(Waypoint waypoint, int i, int i2) {
        // Any exception while building or sending the message is dropped, so a failed send gives
        // no feedback.
        try {
            if (waypoint.type == 100) {
                Message createCode123 = Message.createCode123((byte) -106);
                // The name field is written first and the masked field second, so that is the
                // order of the two strings in the message.
                createCode123.writeString(this.nameField.getText());
                createCode123.writeString(this.passwordField.getText());
                createCode123.sendIfConnected();
            }
        } catch (Exception unused) {
        }
    }

    public LoginDialog(Stage stage) {
        this.mode = 2;
        this.screen = stage;
        this.doubleRow = false;
        setSize(200, 120);
        this.nameField = addInputField(60, 40, 100, "", this, 0, 0);
        this.nameField.maxLength = 12;
        // The second field sits 25 pixels below the first with the same width; it takes at most 3
        // characters and its text is masked.
        this.passwordField = addInputField(60, 65, 100, "", this, 0, 0);
        Activity2 activity2 = this.passwordField;
        activity2.maxLength = 3;
        activity2.masked = true;
        addTopButton(UiStrings.expLabel, 100);
    }

    @Override
    public void paint(CanvasPainter canvasPainter) {
        drawStandardPanel(canvasPainter, this.left, this.top, this.width, this.height, UiStrings.onlineLabel, (byte) 2, true);
        Slot.drawTextWidth(Slot.slotB, canvasPainter, UiStrings.notEnhancedLabel, 10, 49, 0, -1, -16777216);
    }

    @Override
    public void onMessage(int i, Object obj, Widget widget) {
    }

    @Override
    public Vector buildItems() {
        // The result of super.buildItems() is not used; the returned vector holds one Waypoint
        // spanning the panel's full width and height.
        super.buildItems();
        Vector vector = new Vector();
        vector.addElement(new Waypoint(0, 0, 0, this.width, this.height, this.shape, this));
        return vector;
    }

    @Override
    public void onFocusGained() {
    }
}
