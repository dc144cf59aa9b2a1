/*
 * Shows wrapped text with a close button and two 40x20 action buttons. Event 3001 asks
 * BattleScreen to drop an item and event 3000 asks it to use one. Each action button's focused
 * flag marks it disabled: it gets no hit region and its event is ignored. Close, and each enabled
 * action after it runs, removes the dialog from its owner. With showButtons false, both action
 * buttons are dropped and the box is 26 px shorter.
 */
package app.ui;

import app.battle.ScrollBar;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.net.Slot;
import app.screen.BattleScreen;
import app.ui.component.SelectionGroup;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class ThreeButtonDialog extends SelectionGroup {
    private Button2[] buttons;
    public String[] textLines;
    private ScrollBar[] widgetLayouts;
    private ScrollBar textLayout;

    public ThreeButtonDialog(int posX, int posY, int dialogWidth, WidgetGroup parent, String text, boolean useDisabled, boolean dropDisabled, boolean showButtons) {
        this.buttons = new Button2[3];
        this.owner = parent;
        this.left = (short) posX;
        this.top = (short) posY;
        this.textLines = Slot.getLineArray(Slot.slotB, text, dialogWidth - 20);
        int textHeight = this.textLines.length;
        if (textHeight > 10) {
            textHeight = 10;
        }

        textHeight *= 13;
        // Same sizing as the one-button box: up to 10 rows of 13 px plus 10, never under 100.
        int boxHeight = textHeight + 10;
        if (boxHeight < 100) {
            boxHeight = 100;
        }

        this.width = (short) dialogWidth;
        this.height = (short) boxHeight;
        this.buttons[0] = new Button2(dialogWidth - 17, 3, 0, 0, "", parent, 2001, 52);
        this.buttons[1] = new Button2(dialogWidth - 45, this.height - 26, 0, 0, UiStrings.quantitySoldLabel, parent, 3001, 7);
        Button2[] dialogButtons = this.buttons;
        dialogButtons[1].width = 40;
        dialogButtons[1].height = 20;
        // dropDisabled disables the 3001 drop button and useDisabled the 3000 use button, through
        // focused.
        dialogButtons[1].focused = dropDisabled;
        this.buttons[2] = new Button2(dialogWidth - 90, this.height - 26, 0, 0, UiStrings.chooseTitle, parent, 3000, 7);
        dialogButtons = this.buttons;
        dialogButtons[2].width = 40;
        dialogButtons[2].height = 20;
        dialogButtons[2].focused = useDisabled;
        this.widgetLayouts = createMarkers(dialogButtons);
        // The text area is the box height minus 36, leaving the button row free; at the 100 px
        // minimum it is 64.
        this.textLayout = new ScrollBar((byte) 1, 0, 5, dialogWidth, boxHeight - 36, 13, this.textLines.length);
        // Without buttons, both action slots become null and the box shrinks by 26 px, e.g. 100 to
        // 74; the text layout keeps the height set above.
        if (!showButtons) {
            this.buttons[1] = null;
            this.buttons[2] = null;
            this.height = (short) (boxHeight - 26);
            this.width = this.width;
        }

    }

    @Override
    public void paint(CanvasPainter painter) {
        this.drawBorderSimple(painter, 0, 0, this.width, this.height, -11, 55, 56);
        int ox = painter.getTranslateX();
        int oy = painter.getTranslateY();
        this.draw(painter, this.textLayout);

        for (int idx = 0; idx < this.textLines.length; ++idx) {
            Slot.drawText(Slot.slotB, painter, this.textLines[idx], 8, this.textLayout.cellSize * idx + 5, 0, -1, -16777216);
        }

        this.restore(painter);
        this.drawFrame(painter, ox, oy);
        this.textLayout.paintAt(painter, -21, 0);
        // Buttons are drawn last, over the frame and the text.
        this.drawAll(painter, this.buttons, ox, oy);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int mouseX, int mouseY) {
        int type = waypoint.type;
        // Event 2000 is ignored and 2001 goes straight to removal. 3000 and 3001 act and close
        // only when their button is enabled. Any other type, such as 1011, returns without
        // closing.
        if (type != 2000) {
            if (type != 2001) {
                if (type == 3000) {
                    if (this.buttons[2].focused) {
                        return;
                    }

                    // Use and drop requests go through the BattleScreen singleton, not through the
                    // owner.
                    BattleScreen screen = BattleScreen.getInstance();
                    screen.sendUseItem();
                } else {
                    if (type != 3001 || this.buttons[1].focused) {
                        return;
                    }

                    BattleScreen screen = BattleScreen.getInstance();
                    screen.sendDropItem();
                }
            }

            this.owner.removeChild(this);
        }

    }

    @Override
    public Vector buildItems() {
        Vector items = new Vector();

        for (int idx = 0; idx < this.buttons.length; ++idx) {
            // Null and disabled buttons are skipped, so a dialog without buttons offers only the
            // close button.
            if (this.buttons[idx] != null && !this.buttons[idx].locked && !this.buttons[idx].focused) {
                items.addElement(this.widgetLayouts[idx].createItem(this.buttons[idx].eventId, this));
            }
        }

        items.add(this.textLayout.createItem(2000, this));
        // Region 1011 covers the whole dialog and ends in the early return in handleEvent.
        items.addElement(new Waypoint(1011, 0, 0, this.width, this.height, this.textLayout, this));
        return items;
    }

    @Override
    public void onFocusGained() {
        this.textLayout.animate();
        this.updateStates(this.buttons, this.widgetLayouts);
    }
}
