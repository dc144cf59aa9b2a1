/*
 * Shows wrapped text in a box with a single close button at the top right that raises event 2001.
 * That event removes the dialog from its owner, while event 2000 from the text area does nothing.
 * Text wraps at dialogWidth - 20 in slotB, and onFocusGained animates the text and refreshes the
 * button state.
 */
package app.ui;

import app.battle.ScrollBar;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.net.Slot;
import app.ui.component.SelectionGroup;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class OneButtonDialog extends SelectionGroup {
    private Button2[] buttons;
    public String[] textLines;
    private ScrollBar[] widgetLayouts;
    private ScrollBar textLayout;

    public OneButtonDialog(int posX, int posY, int dialogWidth, WidgetGroup parent, String text) {
        this.buttons = new Button2[1];
        this.owner = parent;
        this.left = (short) posX;
        this.top = (short) posY;
        this.textLines = Slot.getLineArray(Slot.slotB, text, dialogWidth - 20);
        int textHeight = this.textLines.length;
        // Visible rows are capped at 10 of 13 px, and the box has a 100 px minimum. For example, 3
        // lines give 49, raised to 100, while 15 lines give 130 + 10 = 140.
        if (textHeight > 10) {
            textHeight = 10;
        }

        textHeight *= 13;
        int boxHeight = textHeight + 10;
        if (boxHeight < 100) {
            boxHeight = 100;
        }

        this.width = (short) dialogWidth;
        this.height = (short) boxHeight;
        // The close button sits 17 px in from the right edge and raises event 2001.
        this.buttons[0] = new Button2(dialogWidth - 17, 3, 0, 0, "", parent, 2001, 52);
        this.widgetLayouts = createMarkers(this.buttons);
        // The layout gets every wrapped line while its height covers at most ten rows.
        this.textLayout = new ScrollBar((byte) 1, 0, 5, dialogWidth, textHeight, 13, this.textLines.length);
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
        this.drawAll(painter, this.buttons, ox, oy);
        this.drawFrame(painter, ox, oy);
        this.textLayout.paintAt(painter, -21, -5);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int mouseX, int mouseY) {
        int type = waypoint.type;
        // Only 2001 closes; 2000 and any other type are ignored.
        if (type != 2000) {
            if (type == 2001) {
                this.owner.removeChild(this);
            }
        }

    }

    @Override
    public Vector buildItems() {
        Vector items = new Vector();
        // Two hit regions: the close button's marker, and the text layout as event 2000.
        items.addElement(this.widgetLayouts[0].createItem(this.buttons[0].eventId, this));
        items.add(this.textLayout.createItem(2000, this));
        return items;
    }

    @Override
    public void onFocusGained() {
        this.textLayout.animate();
        this.updateStates(this.buttons, this.widgetLayouts);
    }
}
