/*
 * Chat history lives in static per-channel vectors, so it outlives any panel; addMenuItem appends,
 * trims to the newest 60 lines and counts every line ever added. A panel shows one channel. rewrap
 * compares that channel's count with the count it last wrapped, and only on a change wraps every
 * kept line into shown, sizes the list and scrolls to the end. Tab taps switch the channel, and
 * the button and the field both send through GameScreen2.
 */
package app.ui;

import app.battle.ItemList;
import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

/**
 * The chat panel: one tab per channel with the lines received on it, a field to type in and a
 * send button. The lines are kept here while the panel is closed; the server's notices go to
 * channel 7, private messages to channel 1 and go to selectedName.
 */
public class MenuPanel extends PanelBase {
    /**
     * One channel per tab label built in the constructor, indexes 0 to 7.
     */
    private static final int CHANNELS = 8;
    /** Lines kept per channel; older ones are dropped. */
    private static final int KEPT_LINES = 60;
    private static final int ROW_HEIGHT = 14;
    /**
     * Shared by all panels; the static block fills every entry, so none is null.
     */
    private static final Vector[] history = new Vector[CHANNELS];
    /** Lines ever added per channel, so a full channel still shows its new lines. */
    private static final int[] added = new int[CHANNELS];

    /** The partner of private chat (channel 1). */
    public static String selectedName;
    /** The channel last shown, opened again next time. */
    public static int currentChannel;

    public int channel;
    public Activity2 input;
    private ItemList tabs;
    private ScrollBar list;
    /**
     * Wrapped display rows of the current channel; one kept line can give several rows.
     */
    private Vector shown = new Vector();
    /**
     * added[channel] as of the last wrap; -1 never equals a count, so it forces the next rewrap.
     */
    private int shownCount = -1;

    static {
        for (int i = 0; i < CHANNELS; i++) {
            history[i] = new Vector();
        }
    }

    /** Adds a line "title: text" to a channel. */
    public static void addMenuItem(int channel, String title, String text) {
        // Out-of-range channels and null text are dropped; a null or empty title gives the text
        // alone.
        if (channel < 0 || channel >= CHANNELS || text == null) {
            return;
        }
        Vector lines = history[channel];
        // e.g. title "A" and text "hi" store "A: hi".
        lines.addElement(title == null || title.length() == 0 ? text : title + ": " + text);
        added[channel]++;
        // Trimming from the front keeps the newest 60, so the 61st line drops the oldest.
        while (lines.size() > KEPT_LINES) {
            lines.removeElementAt(0);
        }
    }

    /** Lines ever added to a channel; it keeps growing once old lines are dropped. */
    public static int getAddedCount(int channel) {
        // No range check here, unlike addMenuItem: channel must be 0 to 7.
        return added[channel];
    }

    /** The lines of a channel, oldest first. */
    public static Vector getLines(int channel) {
        // The live vector is returned, so callers see later additions and trims.
        return history[channel];
    }

    public MenuPanel(Stage stage, int channel) {
        this.screen = stage;
        setSize(300, 210);
        // The tab order fixes the channel numbers: 0 to 4 are the chat tabs, 5 and 6 two news
        // filter labels, 7 the notice tab.
        String[] labels = {
            UiStrings.chatTabs[0], UiStrings.chatTabs[1], UiStrings.chatTabs[2], UiStrings.chatTabs[3],
            UiStrings.chatTabs[4], UiStrings.newsFilterOptions[1], UiStrings.newsFilterOptions[3], UiStrings.noticeLabel
        };
        tabs = new ItemList(new StringTable(1001, labels), 4, 29, width - 8, 23, 66, this, false);
        // The list runs from y 56 to 34 pixels above the bottom: 210 - 56 - 34 = 120 high.
        list = new ScrollBar((byte) 1, 8, 56, width - 16, height - 56 - 34, ROW_HEIGHT, 0);
        // The field's id is 1002, which onMessage treats as a send.
        input = addActivity(8, height - 28, width - 80, "", this, 1002, 0);
        input.submitOnEnter = true;
        input.maxLength = 80;
        addButton(width - 66, height - 30, UiStrings.sendLabel, this, 1003, 7);
        // Selected last, so the tabs, list and field exist before the first wrap.
        selectChannel(channel);
    }

    private void selectChannel(int index) {
        channel = index;
        currentChannel = index;
        tabs.select(index);
        // Forces a rewrap even when the new channel's count happens to equal the old one's.
        shownCount = -1;
        rewrap();
    }

    /** Wraps the channel's lines to the list width again when lines were added. */
    private void rewrap() {
        Vector lines = history[channel];
        // An unchanged count means no new lines since the last wrap, so the whole rewrap is
        // skipped.
        if (added[channel] == shownCount) {
            return;
        }
        shownCount = added[channel];
        shown.clear();
        for (int i = 0; i < lines.size(); i++) {
            // Each kept line wraps to the list width less 8: 60 lines of two rows each give 120
            // rows.
            shown.addAll(Slot.getLinesRaw(Slot.slotB, (String) lines.elementAt(i), list.width - 8));
        }
        list.resize(ROW_HEIGHT, shown.size());
        // Scrolls to the newest row.
        list.setIndexSafe(shown.size() - 1);
    }

    private void send() {
        GameScreen2.getInstance().processChatInput(input);
        // Marks the rows stale, so the next focus call wraps again whatever the count.
        shownCount = -1;
    }

    public void handleEvent(Waypoint waypoint, int x, int y) {
        switch (waypoint.type) {
            case 1001:
                // The tab index is the channel number; a tap outside any tab (hoverIndex < 0)
                // changes nothing.
                if (waypoint.parent != null && waypoint.parent.hoverIndex >= 0) {
                    selectChannel(waypoint.parent.hoverIndex);
                }
                break;
            case 1003:
                send();
                break;
            default:
                break;
        }
    }

    public void onMessage(int id, Object data, Widget sender) {
        // The field reports 1002 and the button can report 1003 here; either sends once and skips
        // the parent handler.
        if (id == 1002 || id == 1003) {
            send();
            return;
        }
        super.onMessage(id, data, sender);
    }

    public Vector buildItems() {
        Vector items = super.buildItems();
        items.addElement(tabs.getSelectedArea());
        items.addElement(list.createItem(1004, this));
        return items;
    }

    public void onFocusGained() {
        // Each focus call rewraps only when lines have arrived, so new lines show while the panel
        // is open.
        rewrap();
        list.animate();
        tabs.reset();
    }

    public void paint(CanvasPainter g) {
        // The private partner's name appears in the title only on channel 1, and only when a
        // partner is set.
        String title = channel == 1 && selectedName != null ? UiStrings.chatTabs[1] + ": " + selectedName : UiStrings.chatLabel;
        drawStandardPanel(g, left, top, width, height, title, (byte) 2, doubleRow);
        tabs.paint(g);
        beginClip(g, list);
        for (int i = 0; i < shown.size(); i++) {
            // Only rows in the list's visible range are drawn; row i sits at i * 14 + 7 inside the
            // clip.
            if (list.isVisibleIndex(i)) {
                Slot.drawTextSimple(Slot.slotB, g, (String) shown.elementAt(i), 0, i * ROW_HEIGHT + ROW_HEIGHT / 2, 0, -1);
            }
        }
        endClip(g);
    }
}
