package app.ui;

import app.battle.ScrollBar;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.Slot;
import app.ui.component.SelectionGroup;
import app.ui.component.WidgetGroup;

import java.util.Vector;

/**
 * Shows a string wrapped to 106-pixel lines in a 120-pixel-wide panel that shows up to eight
 * 13-pixel rows and scrolls the rest.
 */
public class StringListPanel
extends SelectionGroup {
    public String[] items;
    private ScrollBar scroller;

    public StringListPanel(int x, int y, WidgetGroup group, String string) {
        this.owner = group;
        this.left = (short)(x);
        this.top = (short)(y);
        this.items = Slot.getLineArray(Slot.slotB, string, 106);
        int visibleCount = this.items.length > 8 ? 8 : this.items.length;
        // Twelve wrapped lines give 8 visible rows and a height of 8×13+10 = 114; three lines give
        // 3×13+10 = 49.
        int panelHeight = (this.items.length > 8 ? 8 : this.items.length) * 13 + 10;
        this.width = (short)(120);
        this.height = (short)(panelHeight);
        this.scroller = new ScrollBar((byte)1, 0, 5, this.width, visibleCount * 13, 13, this.items.length);
    }

    @Override
    public void paint(CanvasPainter painter) {
        this.drawFrame(painter, 0, 0, this.width, this.height, -12, 380, -12);
        this.beginScroll(painter, this.scroller);
        for (int i = 0; i < this.items.length; ++i) {
            // Every line is drawn at its unscrolled row, inside the scroll region set up by
            // beginScroll.
            Slot.drawTextPart(Slot.slotB, painter, this.items[i], 8, 5 + i * this.scroller.cellSize, 0, -16777216, 0);
        }
        this.endScroll(painter);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int x, int y) {
    }

    @Override
    public Vector buildItems() {
        Vector<Waypoint> vector = new Vector<Waypoint>();
        return vector;
    }

    @Override
    public void onFocusGained() {
        // Advances the scroller's animation on each focus tick.
        this.scroller.animate();
    }
}
