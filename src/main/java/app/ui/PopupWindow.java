/*
 * Keeps a short shared history of chat lines and shows it as a small scrollable list. Each popup
 * copies the history when it is built, paints it through its ScrollBar, and the first event it
 * receives closes it. When that event falls on a row, the popup passes that row's line to its
 * owner. The ScrollBar is the popup's only selectable item, so every pick arrives through it.
 */
package app.ui;

import app.battle.ScrollBar;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.Slot;
import app.ui.component.SelectionGroup;
import app.ui.component.WidgetGroup;

import java.util.Vector;

/**
 * The keyboard's list of recent chat lines (its extra key on a chat field): the last lines sent
 * from chat fields, newest first. Picking one sends it to the owner as eventId with the line, and
 * the popup closes.
 */
public class PopupWindow extends SelectionGroup {
    /**
     * Static, so every popup reads the same history.
     */
    private static final Vector recent = new Vector();
    private final int eventId;
    private final String[] lines;
    private final ScrollBar list;

    /** Keeps a sent chat line for the list (at most 5, newest first, no repeats). */
    public static void remember(String line) {
        if (line == null || line.trim().length() == 0) {
            return;
        }
        // removeElement matches by equals, so a repeated line moves to the front instead of
        // appearing twice; e.g. [a, b, c] remembering b gives [b, a, c].
        recent.removeElement(line);
        recent.insertElementAt(line, 0);
        if (recent.size() > 5) {
            // The history never holds more than five lines, so removing index 5 drops the sixth
            // and oldest one.
            recent.removeElementAt(5);
        }
    }

    public PopupWindow(int x, int y, int eventId, WidgetGroup owner) {
        this.owner = owner;
        this.eventId = eventId;
        this.left = (short) x;
        this.top = (short) y;
        // The lines are copied here, so lines remembered while the popup is open do not appear in
        // it.
        this.lines = new String[recent.size()];
        recent.copyInto(this.lines);
        this.width = 120;
        // Each row is 16 pixels high, plus 6 for the border, and an empty list still keeps one
        // row; e.g. 3 lines give 54 and 0 lines give 22.
        this.height = (short) (Math.max(1, this.lines.length) * 16 + 6);
        this.list = new ScrollBar((byte) 1, 0, 3, this.width, this.height - 6, 16, this.lines.length);
    }

    @Override
    public void paint(CanvasPainter g) {
        this.drawBorderSimple(g, 0, 0, this.width, this.height, -11, 55, 56);
        this.beginClip(g, this.list);
        for (int i = 0; i < this.lines.length; i++) {
            int color = i == this.list.hoverIndex ? -2560 : -1;
            // Row i is drawn at y = i * 16 + 8, and the hovered row gets its own colour.
            Slot.drawTextPart(Slot.slotB, g, this.lines[i], 5, i * 16 + 8, 0, color, -16777216);
        }
        this.endClip(g);
    }

    @Override
    public void handleEvent(Waypoint w, int x, int y) {
        // The hovered row is read before the popup removes itself, and a missing parent counts as
        // no row.
        int row = w.parent != null ? w.parent.hoverIndex : -1;
        this.owner.removeChild(this);
        // A row outside the copied lines only closes the popup.
        if (row >= 0 && row < this.lines.length) {
            this.owner.dispatchEvent(this.eventId, this.lines[row], this);
        }
    }

    @Override
    public Vector buildItems() {
        Vector v = new Vector();
        v.addElement(this.list.createItem(this.eventId, this));
        return v;
    }

    @Override
    public void onFocusGained() {
        this.list.animate();
    }
}
