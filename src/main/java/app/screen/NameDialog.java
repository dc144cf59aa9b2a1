/*
 * Small dialog with one text field that sends an add-friend request for the typed name. Its
 * confirm button (1001) and cancel button (1002) raise the ids that drive handleEvent.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class NameDialog extends PanelBase {
    private Activity2 nameField;
    public FriendListPanel parent;

    @Override
    public void handleEvent(Waypoint item, int px, int py) {
        switch (item.type) {
            case 1002: {
                this.close();
                break;
            }
            case 1001: {
                try {
                    // A blank or whitespace-only name sends nothing. Otherwise the untrimmed text
                    // is sent and the dialog stays open.
                    if (this.nameField.getText().trim().length() == 0) {
                        return;
                    }
                    GameScreen2.getInstance().sendAddFriend(this.nameField.getText());
                    break;
                } catch (Exception ex) {
                    // Failures while reading the field or sending are logged, not rethrown.
                    Util.logError();
                    break;
                }
            }
        }
    }

    public NameDialog(Stage screen, FriendListPanel parent) {
        this.mode = 2;
        this.screen = screen;
        this.doubleRow = false;
        this.parent = parent;
        this.setSize(180, 112);
        this.nameField = this.addTextInput(10, 40, 100, "", this, 0);
        this.addButton(26, this.height - 35, UiStrings.confirmLabel, this, 1001, -8);
        // Cancel sits 86 pixels from the right edge, which is x 94 in the 180-wide dialog.
        this.addButton(this.width - 86, this.height - 35, UiStrings.cancelShort, this, 1002, -8);
    }

    @Override
    public void paint(CanvasPainter g) {
        this.drawBorderSimple(g, 0, 0, this.width, this.height, 80, 55, 56);
        Slot.drawText(Slot.slotB, g, UiStrings.tradeTitle, 10, 25, 0, -1, -16777216);
    }

    @Override
    public void onMessage(int msgId, Object data, Widget source) {
    }

    @Override
    public Vector buildItems() {
        super.buildItems();
        Vector items = new Vector();
        // Only one hit area is returned, and it covers the whole dialog with its shape.
        items.addElement(new Waypoint(0, 0, 0, this.width, this.height, this.shape, this));
        return items;
    }

    @Override
    public void onFocusGained() {
    }
}
