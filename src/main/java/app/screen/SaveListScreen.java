/*
 * Lists save entries in a four-column table under a dropdown and reports the dropdown choice over
 * the network. The dropdown index is kept in a static field, so a new screen reselects it and
 * sends it again. A row click (1003) opens a popup whose StringTable key is the row index. The
 * chosen action comes back through onMessage, which looks the entry up by that key. After entries
 * is replaced, message 1002 must rebuild the list so its cell count matches.
 */
package app.screen;

import app.battle.ItemList;
import app.battle.NamedGroup;
import app.battle.SaveEntry;
import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.Message;
import app.net.Slot;
import app.ui.MenuPanel;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class SaveListScreen extends PanelBase {
    /**
     * Starts empty. paint indexes it for each list cell, so its length must match the list built
     * by rebuildList.
     */
    public SaveEntry[] entries;
    private ScrollBar list;
    private ItemList dropdown;
    /**
     * Static, so the last dropdown choice is shared by every instance and survives closing the
     * screen.
     */
    private static int selectedSlot = 0;

    public SaveListScreen(Stage screen) {
        this.entries = new SaveEntry[0];
        this.screen = screen;
        this.setSize(316, 213);
        this.doubleRow = false;
        this.dropdown = new ItemList(new StringTable(1001, UiStrings.severalOptions), 4, 29, this.width - 8, 23, 76, this);
        this.rebuildList();
        this.saveSelection(selectedSlot);
    }

    /**
     * Selects idx in the dropdown, then sends a message of type -22 that carries the dropdown
     * model's count and a zero byte. Send failures are logged.
     */
    private void saveSelection(int idx) {
        this.dropdown.select(idx);
        try {
            Message m = new Message((byte) -22);
            m.writeByte(this.dropdown.model.count);
            m.writeByte(0);
            m.sendIfConnected();
        } catch (Exception ex) {
            Util.logError();
        }
    }

    @Override
    public void handleEvent(Waypoint item, int px, int py) {
        if (item.type == 1001) {
            // Row of the dropdown under the touch. A negative value means no row was hit, and then
            // nothing changes.
            int idx = item.parent.hoverIndex;
            if (idx >= 0) {
                selectedSlot = idx;
                this.saveSelection(idx);
            }
        } else if (item.type == 1003) {
            int idx = item.parent.hoverIndex;
            if (idx >= 0) {
                // Every row offers the same three actions. Each NamedGroup's priority becomes the
                // message id (2002 to 2004) that onMessage handles.
                Vector opts = new Vector();
                opts.addElement(new NamedGroup(2002, UiStrings.viewInfoLabelShort));
                opts.addElement(new NamedGroup(2003, UiStrings.insuranceTitle));
                opts.addElement(new NamedGroup(2004, UiStrings.privateChatLabel));
                if (opts.size() > 0) {
                    String[] names = new String[opts.size()];
                    short[] types = new short[opts.size()];
                    for (int i = 0; i < opts.size(); ++i) {
                        NamedGroup o = (NamedGroup) opts.elementAt(i);
                        names[i] = o.name;
                        types[i] = (short) o.priority;
                    }
                    // The popup opens 25 pixels right of the touch point, and the row index
                    // travels as the table key.
                    this.popup = UiFactory.addLabel(this, px + 25, py, new StringTable(idx, types, names));
                }
            }
        }
    }

    @Override
    public void onMessage(int msgId, Object data, Widget source) {
        // Each action reads the row index from the table key. An out-of-range key or a send error
        // is caught and dropped.
        switch (msgId) {
            // Sends the entry's name as a text command.
            case 2002: {
                StringTable st = (StringTable) data;
                try {
                    GameScreen2.getInstance().sendTextCommand(this.entries[st.key].name);
                } catch (Exception ex) {
                    // failures are ignored
                }
                break;
            }
            case 2003: {
                StringTable st = (StringTable) data;
                try {
                    // Sends the entry's name as an add-friend request.
                    GameScreen2.getInstance().sendAddFriend(this.entries[st.key].name);
                } catch (Exception ex) {
                    // failures are ignored
                }
                break;
            }
            case 2004: {
                StringTable st = (StringTable) data;
                try {
                    // The name is stored in MenuPanel before the chat opens with a new
                    // DefaultPanel built with 6.
                    MenuPanel.selectedName = this.entries[st.key].name;
                    DefaultPanel handler = new DefaultPanel(GameScreen2.getInstance(), 6);
                    GameScreen2.getInstance().startPrivateChat(this.entries[st.key].name, handler);
                } catch (Exception ex) {
                    // failures are ignored
                }
                break;
            }
            case 1002: {
                // Replaces the list object with one sized to the current entries length, so the
                // old list's state is gone.
                this.rebuildList();
                break;
            }
        }
    }

    @Override
    public Vector buildItems() {
        Vector ret = super.buildItems();
        // Hit areas come after the base panel's: first the dropdown, then the list as type 1003.
        ret.addElement(this.dropdown.getSelectedArea());
        ret.addElement(this.list.createItem(1003, this));
        int currentScroll = this.dropdown.model.count;
        return ret;
    }

    public void rebuildList() {
        // Placed 28 pixels below the dropdown to leave room for the column header band painted
        // above the rows.
        this.list = new ScrollBar((byte) 1, 4, this.dropdown.getBottom() + 28, this.width - 8, 126, 18, this.entries.length);
    }

    @Override
    public void paint(CanvasPainter g) {
        this.drawStandardPanel(g, this.left, this.top, this.width, this.height, UiStrings.senderTitle, (byte) 2, this.doubleRow);
        this.dropdown.paint(g);
        this.drawFrame(g, this.left + this.list.left, this.top + this.list.top);
        // The header band spans the 28 pixels above the rows (negative y). Its four titles line up
        // with the row columns at x 20, 95, 170 and 245.
        this.drawBorderSimple(g, 0, -28, this.list.width, 28, -11, 55, 56);
        Slot.drawText(Slot.slotC, g, UiStrings.rankLabel, 20, -15, 2, -6488, -10275328);
        Slot.drawText(Slot.slotC, g, UiStrings.deleteLabelShort, 95, -15, 2, -6488, -10275328);
        Slot.drawText(Slot.slotC, g, UiStrings.betPrompt, 170, -15, 2, -6488, -10275328);
        Slot.drawText(Slot.slotC, g, UiStrings.clanLabel, 245, -15, 2, -6488, -10275328);
        this.beginClip(g, this.list);
        // Only rows the list reports as visible are drawn. Row i is filled from y i*cellSize and
        // its text is drawn 8 lower. With a cell size of 18, row 2 fills from y 36 and its text
        // sits at y 44.
        for (int i = 0; i < this.list.cellCount; ++i) {
            if (this.list.isVisibleIndex(i)) {
                if (i == this.list.hoverIndex) {
                    g.setTint(13136426);
                    g.fillRect(0, i * this.list.cellSize, this.list.width, this.list.cellSize);
                }
                SaveEntry entry = this.entries[i];
                // The rank column is one-based, so row 0 shows 1.
                Slot.drawText(Slot.slotB, g, "" + (i + 1), 20, this.list.cellSize * i + 8, 2, -3604601, -16777216);
                Slot.drawText(Slot.slotB, g, entry.name, 95, this.list.cellSize * i + 8, 2, -3604601, -16777216);
                Slot.drawText(Slot.slotB, g, Util.formatLevel(entry.level), 170, this.list.cellSize * i + 8, 2, -3604601, -16777216);
                Slot.drawText(Slot.slotB, g, entry.status, 245, this.list.cellSize * i + 8, 2, -3604601, -16777216);
            }
        }
        this.drawChildren(g);
    }

    @Override
    public void onFocusGained() {
        // Gaining focus resets the dropdown and restarts the list's animation.
        this.dropdown.reset();
        this.list.animate();
    }
}
