/*
 * Keeps two parallel arrays, items and values, which readSlots replaces together and setSlot edits
 * by index. The grid scroller is rebuilt each time the slots are replaced, so its row count
 * follows the slot count. The constructor asks for the whole panel with slot -1. A tap on a filled
 * cell opens its icon and sends that cell's index.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.Skill;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.io.IOException;
import java.util.Vector;

/**
 * A server-driven panel of item slots, each with a number under it (a count, a price, a time
 * left). The server fills it ({@link #readSlots}) and changes one number at a time (S:-123/-85,
 * {@link #setSlot}); a tap on a slot asks for it with the panel's own request code.
 */
public class SlotGrid extends PanelBase {
    /**
     * Cell side in pixels; also the grid's row height and column width.
     */
    private static final int CELL = 36;
    private static final int COLUMNS = 6;
    /**
     * items[i] and values[i] always describe the same cell; both start empty, so nothing is drawn
     * before the server answers.
     */
    protected Skill[] items = new Skill[0];
    protected int[] values = new int[0];
    private GridScroller grid;
    private final String title;
    /** The -123 sub-code this panel's requests and the server's answers use. */
    private final int code;

    public SlotGrid(Stage stage, String title, int code) {
        this.screen = stage;
        this.title = title;
        this.code = code;
        // Six cells plus 24 pixels of frame: 6 * 36 + 24 = 240 wide.
        setSize(COLUMNS * CELL + 24, 200);
        layoutGrid();
        request(-1);
    }

    private void layoutGrid() {
        // Rows are ceil(n / 6), and at least one: 13 items give 3 rows, 0 items still give 1. The
        // visible window is six cells wide and four cells high.
        grid = new GridScroller((byte) 1, 12, 36, COLUMNS * CELL, CELL * 4, CELL, Util.ceilDiv(Math.max(items.length, COLUMNS), COLUMNS), COLUMNS);
    }

    /** -123/code {i8 slot (-1: the whole panel)}: asks for the panel, or takes what a slot holds. */
    protected void request(int slot) {
        try {
            Message m = Message.createCode123((byte) code);
            // The slot goes out as one signed byte, so -1 and indexes up to 127 fit.
            m.writeByte(slot);
            m.sendIfConnected();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** {u8 n, n x (item, i32 value)}: the panel's slots. */
    public void readSlots(Message msg) throws IOException {
        // The count is unsigned, 0 to 255; 0 empties the panel.
        int count = msg.readUnsignedByte();
        Skill[] newItems = new Skill[count];
        int[] newValues = new int[count];
        for (int i = 0; i < count; i++) {
            Skill item = new Skill();
            item.readFrom(msg);
            // A negative itemId marks an empty cell that stays null, so taps skip it; its value is
            // still read to keep the stream in step.
            newItems[i] = item.itemId < 0 ? null : item;
            newValues[i] = msg.readInt();
        }
        // Both arrays are swapped only after the whole list is read, so an IOException midway
        // leaves the old slots intact.
        items = newItems;
        values = newValues;
        layoutGrid();
    }

    /** The server's new number for one slot. */
    public void setSlot(short slot, int value) {
        // A slot index beyond the current cells is ignored; only the number changes, never the
        // item.
        if (slot >= 0 && slot < values.length) {
            values[slot] = value;
        }
    }

    public void handleEvent(Waypoint waypoint, int x, int y) {
        // Type 1000 is the grid's hit area from buildItems; its hoverIndex is the tapped cell.
        if (waypoint.type == 1000 && waypoint.parent != null) {
            int slot = waypoint.parent.hoverIndex;
            // Out-of-range and empty cells do nothing: no popup and no request.
            if (slot >= 0 && slot < items.length && items[slot] != null) {
                popup = UiFactory.addIconAtCell(waypoint, this, items[slot]);
                request(slot);
            }
        }
    }

    public void onMessage(int id, Object data, Widget sender) {
        super.onMessage(id, data, sender);
    }

    public Vector buildItems() {
        Vector list = super.buildItems();
        // The grid's area carries type 1000, the only type handleEvent reacts to.
        list.addElement(grid.createItem(1000, this));
        return list;
    }

    public void onFocusGained() {
        grid.animate();
    }

    public void paint(CanvasPainter g) {
        drawStandardPanel(g, left, top, width, height, title, (byte) 2, doubleRow);
        beginClip(g, grid);
        for (int i = 0; i < items.length; i++) {
            // Cell origin from the index: index 8 is column 2, row 1, so it sits at (72, 36).
            int cx = (i % COLUMNS) * CELL;
            int cy = (i / COLUMNS) * CELL;
            UiFactory.drawSlot(g, cx + 2, cy + 2, items[i], i == grid.hoverIndex);
            // The value is drawn at the cell's horizontal middle, 4 pixels above its bottom.
            Slot.drawTextSimple(Slot.slotA, g, String.valueOf(values[i]), cx + CELL / 2, cy + CELL - 4, 2, -1);
        }
        endClip(g);
    }
}
