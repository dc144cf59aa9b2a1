/*
 * Builds a fixed 320 by 220 panel. Its tabs come from the first row of the guide table, and its
 * body is the wrapped text of the chosen topic. showTopic rebuilds the line vector and resizes the
 * scroll bar, and paint draws only the rows the scroll bar reports visible, each ROW_HEIGHT apart.
 */
package app.screen;

import app.battle.ItemList;
import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

/**
 * The guide: a tab per topic of UiStrings.tableMainOptions (row 0 the titles, row 1 the texts) and
 * the chosen topic's text in a scrolling list.
 */
public class AuxiliaryPanel extends PanelBase {
    private static final int ROW_HEIGHT = 14;
    private ItemList tabs;
    private ScrollBar list;
    private Vector lines = new Vector();

    public AuxiliaryPanel(Stage stage) {
        this.screen = stage;
        setSize(320, 220);
        // Tab events carry type 1001, which handleEvent matches to switch topics.
        tabs = new ItemList(new StringTable(1001, UiStrings.tableMainOptions[0]), 4, 29, width - 8, 23, 76, this, false);
        list = new ScrollBar((byte) 1, 8, 58, width - 16, height - 70, ROW_HEIGHT, 0);
        showTopic(0);
    }

    private void showTopic(int topic) {
        tabs.select(topic);
        lines.clear();
        // Each paragraph is wrapped on its own, so an explicit newline always starts a new line;
        // lines wrap at the list width less an 8-pixel margin.
        String[] paragraphs = UiStrings.tableMainOptions[1][topic].split("\n");
        for (int i = 0; i < paragraphs.length; i++) {
            lines.addAll(Slot.getLinesRaw(Slot.slotB, paragraphs[i], list.width - 8));
        }
        list.resize(ROW_HEIGHT, lines.size());
    }

    public void handleEvent(Waypoint waypoint, int x, int y) {
        // A negative hoverIndex is ignored, so the current topic stays shown.
        if (waypoint.type == 1001 && waypoint.parent != null && waypoint.parent.hoverIndex >= 0) {
            showTopic(waypoint.parent.hoverIndex);
        }
    }

    public void onMessage(int id, Object data, Widget sender) {
        super.onMessage(id, data, sender);
    }

    public Vector buildItems() {
        Vector items = super.buildItems();
        items.addElement(tabs.getSelectedArea());
        items.addElement(list.createItem(1002, this));
        return items;
    }

    public void onFocusGained() {
        tabs.reset();
        list.animate();
    }

    public void paint(CanvasPainter g) {
        drawStandardPanel(g, left, top, width, height, UiStrings.guideTabs[2], (byte) 2, doubleRow);
        tabs.paint(g);
        beginClip(g, list);
        for (int i = 0; i < lines.size(); i++) {
            if (list.isVisibleIndex(i)) {
                // Row i is drawn at i * 14 + 7, the middle of its row, so row 3 lands at y 49
                // inside the list's clip.
                Slot.drawTextSimple(Slot.slotB, g, (String) lines.elementAt(i), 0, i * ROW_HEIGHT + ROW_HEIGHT / 2, 0, -1);
            }
        }
        endClip(g);
    }
}
