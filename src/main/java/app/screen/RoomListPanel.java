/*
 * Builds a room roster from a server Message: a countdown in seconds, the room name, then a byte
 * count of rows, each with two name strings and a byte weight. paint draws each row's number,
 * first name, a middle marker chosen by weight, and second name, with a live countdown footer.
 * Clicking a row inside either name column stores the click x and opens a four-action popup keyed
 * by that row. onMessage then looks the row up again and uses clickX to pick which of the two
 * names the action targets.
 */
package app.screen;

import app.battle.Option2;
import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.battle.ItemList;
import app.battle.NamedGroup;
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

public class RoomListPanel extends PanelBase {
    /**
     * X of the last row click: 70–150 selects the entry's key (first name column) and 180–260 its
     * value (second name column) when a popup action runs.
     */
    private int clickX;
    /**
     * Option2 rows in message order; a row's position here is the index the popup's StringTable
     * key refers to.
     */
    public Vector entries = new Vector();
    private ItemList list;
    private ScrollBar listView;
    private String roomName;
    /**
     * startTime and timeLimit drive the footer countdown: remaining seconds = timeLimit minus
     * whole seconds elapsed since construction.
     */
    private long startTime;
    private int timeLimit;

    public RoomListPanel(Stage stage, Message message) {
        // If any read throws, the exception is dropped and every field assigned after the failing
        // read keeps its default.
        try {
            this.screen = stage;
            setSize(316, 213);
            this.doubleRow = false;
            // The clock is read before parsing, so the countdown starts when the panel is built,
            // not when parsing ends.
            this.startTime = Util.currentMillis();
            this.timeLimit = message.readInt();
            this.roomName = message.readString();
            // The count is a signed byte, so a value above 127 arrives negative and the loop adds
            // no rows.
            byte readByte = message.readByte();
            for (int i = 0; i < readByte; i++) {
                Option2 option2 = new Option2();
                option2.key = message.readString();
                option2.value = message.readString();
                option2.weight = message.readByte();
                this.entries.add(option2);
            }
            // A single tab labelled with the room name, id 1001.
            this.list = new ItemList(new StringTable(1001, new String[]{this.roomName}), 4, 29, this.width - 8, 23, 76, this);
            ItemList itemList = this.list;
            // The row list starts 28 pixels under the tab list, the height of the header strip
            // paint draws above it. Its cell size is 18 and its cell count comes from entries, so
            // it must be built after the read loop.
            this.listView = new ScrollBar((byte) 1, 4, itemList.getBottom() + 28, this.width - 8, 108, 18, this.entries.size());
            this.list.select(0);
        } catch (Exception unused) {
        }
    }

    @Override
    public Vector buildItems() {
        Vector buildItems = super.buildItems();
        buildItems.addElement(this.list.getSelectedArea());
        // The row list registers as an item with id 1003, the type handleEvent reacts to.
        buildItems.addElement(this.listView.createItem(1003, this));
        int index = this.list.model.index;
        return buildItems;
    }

    @Override
    public void paint(CanvasPainter canvasPainter) {
        drawStandardPanel(canvasPainter, this.left, this.top, this.width, this.height, UiStrings.senderTitle, (byte) 2, this.doubleRow);
        this.list.paint(canvasPainter);
        // Drawing after this uses coordinates relative to the row list; the negative y values
        // place the header strip and its titles above the first row.
        drawFrame(canvasPainter, this.left + this.listView.left, this.top + this.listView.top);
        drawBorderSimple(canvasPainter, 0, -28, this.listView.width, 28, 4, 55, 56);
        // Header titles sit at x 40, 110 and 210, the same x values the rows use for number, key
        // and value; the marker column at 160 has no title.
        Slot.drawText(Slot.slotC, canvasPainter, UiStrings.deleteSelectedLabel, 40, -15, 2, -10831436, -16777216);
        Slot.drawText(Slot.slotC, canvasPainter, UiStrings.priceLabel, 110, -15, 2, -10831436, -16777216);
        Slot.drawText(Slot.slotC, canvasPainter, UiStrings.priceLabel, 210, -15, 2, -10831436, -16777216);
        beginClip(canvasPainter, this.listView);
        for (int i = 0; i < this.listView.cellCount; i++) {
            // Only visible rows are drawn. Each row's text is at cellSize * i + 8, so with a cell
            // size of 18, row 2 draws at y 44.
            if (this.listView.isVisibleIndex(i)) {
                Option2 option2 = (Option2) this.entries.get(i);
                // The hovered row is filled with a highlight rectangle one cell high before its
                // text is drawn over it.
                if (i == this.listView.hoverIndex) {
                    canvasPainter.setTint(13136426);
                    ScrollBar scrollBar = this.listView;
                    canvasPainter.fillRect(0, i * scrollBar.cellSize, scrollBar.width, scrollBar.cellSize);
                }
                // Row numbers shown are 1-based while entries is 0-based.
                Slot.drawText(Slot.slotB, canvasPainter, "" + (i + 1), 40, (this.listView.cellSize * i) + 8, 2, -3604601, -16777216);
                Slot.drawText(Slot.slotB, canvasPainter, option2.key, 110, (this.listView.cellSize * i) + 8, 2, -3604601, -16777216);
                Slot.drawText(Slot.slotB, canvasPainter, option2.value, 210, (this.listView.cellSize * i) + 8, 2, -3604601, -16777216);
                // Weight picks the middle marker: 1 draws firstSideLabel, 2 draws dismissLabel,
                // and any other value, including 0, draws "VS".
                int i2 = option2.weight;
                if (i2 == 1) {
                    Slot slot = Slot.slotB;
                    String str = UiStrings.firstSideLabel;
                    ScrollBar scrollBar2 = this.listView;
                    Slot.drawText(slot, canvasPainter, str, 160, (scrollBar2.cellSize * i) + 8, 2, -3604601, -16777216);
                } else if (i2 != 2) {
                    Slot slot2 = Slot.slotB;
                    ScrollBar scrollBar3 = this.listView;
                    Slot.drawText(slot2, canvasPainter, "VS", 160, (scrollBar3.cellSize * i) + 8, 2, -3604601, -16777216);
                } else {
                    Slot slot3 = Slot.slotB;
                    String str2 = UiStrings.dismissLabel;
                    ScrollBar scrollBar4 = this.listView;
                    Slot.drawText(slot3, canvasPainter, str2, 160, (scrollBar4.cellSize * i) + 8, 2, -3604601, -16777216);
                }
            }
        }
        drawOverlay(canvasPainter);
        // Elapsed time is truncated to whole seconds. A timeLimit of 60 after 15.4 seconds gives
        // 60 - 15 = 45, and formatTime receives 45.
        Slot.drawText(Slot.slotB, canvasPainter, UiStrings.roomInfoPrefix + this.roomName + UiStrings.inviteClanRequest + Util.formatTime(this.timeLimit - ((int) ((Util.currentMillis() - this.startTime) / 1000))), this.width / 2, this.height - 18, 2, -1, -16777216);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int i, int i2) {
        // Only events from the row list (type 1003) do anything; other types, including the tab's
        // 1001, fall through.
        if (waypoint.type != 1001 && waypoint.type == 1003) {
            // The row under the pointer; a negative value means no row, and the click is ignored.
            int i3 = waypoint.parent.hoverIndex;
            if (i3 >= 0) {
                // clickX is saved before the column test, so onMessage later sees the x of the
                // most recent row click.
                this.clickX = i;
                // Only clicks on one of the two name columns open the menu
                if ((i >= 70 && i <= 150) || (i >= 180 && i <= 260)) {
                    Vector vector = new Vector();
                    vector.addElement(new NamedGroup(2002, UiStrings.viewInfoLabelShort));
                    vector.addElement(new NamedGroup(2003, UiStrings.insuranceTitle));
                    vector.addElement(new NamedGroup(2004, UiStrings.privateChatLabel));
                    vector.addElement(new NamedGroup(2005, UiStrings.notLockedLabel));
                    if (vector.size() > 0) {
                        String[] strArr = new String[vector.size()];
                        short[] sArr = new short[vector.size()];
                        for (int i4 = 0; i4 < vector.size(); i4++) {
                            NamedGroup namedGroup = (NamedGroup) vector.elementAt(i4);
                            strArr[i4] = namedGroup.name;
                            // The labels and the groups' priority values go into parallel arrays
                            // at the same index; the priority values are the ids 2002–2005 that
                            // onMessage switches on.
                            sArr[i4] = (short) namedGroup.priority;
                        }
                        // The StringTable's first argument is the hovered row index; onMessage
                        // reads it back as key to find the entry. The popup opens 25 pixels right
                        // of the click.
                        this.popup = UiFactory.addLabel(this, i + 25, i2, new StringTable(i3, sArr, strArr));
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(int i, Object obj, Widget widget) {
        String str;
        // 1002 is ignored; 2002–2005 are the four popup actions.
        if (i != 1002) {
            if (i == 2002) {
                StringTable stringTable = (StringTable) obj;
                try {
                    // The row comes from the popup's key; an index outside entries throws and is
                    // silently dropped.
                    Option2 option2 = (Option2) this.entries.get(stringTable.key);
                    str = "";
                    // clickX picks the column: 70–150 gives key, 180–260 gives value, and anything
                    // else leaves the name empty.
                    if (this.clickX >= 70 && this.clickX <= 150) {
                        str = option2.key;
                    } else if (this.clickX >= 180 && this.clickX <= 260) {
                        str = option2.value;
                    }
                    // Action 2002 passes the chosen name to sendTextCommand.
                    GameScreen2.getInstance().sendTextCommand(str);
                } catch (Exception unused) {
                }
            } else if (i == 2003) {
                StringTable stringTable2 = (StringTable) obj;
                try {
                    Option2 option22 = (Option2) this.entries.get(stringTable2.key);
                    str = "";
                    if (this.clickX >= 70 && this.clickX <= 150) {
                        str = option22.key;
                    } else if (this.clickX >= 180 && this.clickX <= 260) {
                        str = option22.value;
                    }
                    // Action 2003 passes the chosen name to sendAddFriend.
                    GameScreen2.getInstance().sendAddFriend(str);
                } catch (Exception unused2) {
                }
            } else if (i == 2004) {
                StringTable stringTable3 = (StringTable) obj;
                try {
                    Option2 option23 = (Option2) this.entries.get(stringTable3.key);
                    str = "";
                    if (this.clickX >= 70 && this.clickX <= 150) {
                        str = option23.key;
                    } else if (this.clickX >= 180 && this.clickX <= 260) {
                        str = option23.value;
                    }
                    // Action 2004 stores the name in MenuPanel.selectedName before opening a
                    // private chat with a new DefaultPanel of type 6.
                    MenuPanel.selectedName = str;
                    GameScreen2.getInstance().startPrivateChat(str, new DefaultPanel(GameScreen2.getInstance(), 6));
                } catch (Exception unused3) {
                }
            } else if (i == 2005) {
                // Action 2005 uses the row index itself, not a name, as the payload. Nothing is
                // sent when it equals the game screen's baseY, and paused3 is set before the
                // message goes out.
                int i2 = ((StringTable) obj).key;
                try {
                    if (i2 != GameScreen2.getInstance().baseY) {
                        GameScreen2.paused3 = true;
                        Message message = new Message((byte) -7);
                        message.writeByte(i2);
                        message.sendIfConnected();
                    }
                } catch (Exception unused4) {
                    Util.logError();
                }
            }
        }
    }

    @Override
    public void onFocusGained() {
        // Regaining focus resets the tab list and calls animate() on the row list.
        this.list.reset();
        this.listView.animate();
    }
}
