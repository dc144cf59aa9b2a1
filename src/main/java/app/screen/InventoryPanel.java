/*
 * Shows a scrollable table of rows decoded from a server message, plus three buttons. Button 100
 * opens a StatsDialog, button 101 opens a CodeDialog, and button 102 sends a bare createCode123
 * request with code -87. The constructor lays out the buttons before calling loadItems, because
 * loadItems sets the focused flags on the two toggle buttons. Each row holds a string and two
 * ints, stored in the ListItem text, width and height fields and drawn as four columns with a
 * 1-based row number first.
 */
package app.screen;

import app.battle.ListItem;
import app.battle.Util;
import app.battle.ScrollBar;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class InventoryPanel extends PanelBase {
    private ScrollBar scrollBar;
    private Vector entries = new Vector();
    private Button2 toggleOn;
    private Button2 toggleOff;

    public InventoryPanel(Stage stage, Message message) {
        this.mode = 1;
        this.screen = stage;
        this.doubleRow = false;
        setSize(300, 220);
        // Works out to two pixels below the panel's top y.
        int buttonY = getTopY() + 29 - 27;
        toggleOn = addButton(8, buttonY, UiStrings.enterFriendNameLabel, this, 100, 15);
        toggleOn.width = 60;
        Button2 buyButton = addButton(71, buttonY, UiStrings.buyLabel2, this, 101, 15);
        buyButton.width = 60;
        // Right-aligned so that it ends 6 pixels inside the right edge.
        toggleOff = addButton(4 + (width - 8) - 70, buttonY, UiStrings.nextLabel, this, 102, 15);
        toggleOff.width = 64;
        toggleOff.height = buyButton.height;
        loadItems(message);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int keyCode, int dir) {
        switch (waypoint.type) {
            case 100:
                this.screen.addChild(new StatsDialog(this.screen));
                return;
            case 101:
                this.screen.addChild(new CodeDialog(this.screen));
                return;
            case 102:
                try {
                    Message.createCode123((byte) -87).sendIfConnected();
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void paint(CanvasPainter p) {
        drawStandardPanel(p, left, top, width, this.height, UiStrings.tradingLockedSilverLabel, (byte) 2, doubleRow);
        drawBorderSimple(p, 4, 29, width - 8, 28, 4, 55, 56);
        Slot.drawText(Slot.slotC, p, UiStrings.numberLabel2, 19, 42, 0, -10831436, -16777216);
        Slot.drawText(Slot.slotC, p, UiStrings.traderLabel2, 59, 42, 0, -10831436, -16777216);
        Slot.drawText(Slot.slotC, p, UiStrings.lockedSilverAmountLabel2, 129, 42, 0, -10831436, -16777216);
        Slot.drawText(Slot.slotC, p, UiStrings.ratioPerGoldLabel, 209, 42, 0, -10831436, -16777216);
        draw(p, scrollBar);
        for (int i = 0; i < entries.size(); i++) {
            ListItem item = (ListItem) entries.get(i);
            // Rows are spaced 18 pixels apart, the same 18 passed to the scroll bar in loadItems.
            Slot.drawTextWidth(Slot.slotB, p, "" + (i + 1), 24, (i * 18) + 7, 2, -1, -16777216);
            Slot.drawTextWidth(Slot.slotB, p, item.text, 74, (i * 18) + 7, 2, -1, -16777216);
            Slot.drawTextWidth(Slot.slotB, p, Util.format(item.width), 154, (i * 18) + 7, 2, -1, -16777216);
            Slot.drawTextWidth(Slot.slotB, p, Util.format(item.height) + UiStrings.lockedSilverSuffix2, 229, (i * 18) + 7, 2, -1, -16777216);
        }
        drawChildren(p);
    }

    public void loadItems(Message message) {
        try {
            entries.clear();
            // The flag is applied to the two toggle buttons in opposite senses, so exactly one of
            // them is marked focused.
            boolean control = message.readBoolean();
            toggleOn.focused = control;
            toggleOff.focused = !control;
            // A negative count byte skips the loop and leaves the table empty.
            byte rows = message.readByte();
            for (int i = 0; i < rows; i++) {
                ListItem item = new ListItem();
                item.text = message.readString();
                item.width = message.readInt();
                item.height = message.readInt();
                // The fourth int of each row is read only to keep the stream aligned for the next
                // row; it is not stored.
                message.readInt();
                entries.add(item);
            }
        } catch (Exception ex) {
        }
        // Built after the try block, so after a read failure the scroll bar still covers the rows
        // that were decoded before the error.
        scrollBar = new ScrollBar((byte) 1, 4, 59, width - 8, 126, 18, entries.size());
    }

    @Override
    public void onMessage(int code, Object target, Widget focus) {
    }

    @Override
    public Vector buildItems() {
        super.buildItems();
        Vector items = new Vector();
        // The scroll bar is the only navigable item; the buttons do not appear in this list.
        items.addElement(scrollBar.createItem(1003, this));
        return items;
    }

    @Override
    public void onFocusGained() {
        scrollBar.animate();
    }
}
