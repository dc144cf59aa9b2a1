/*
 * A three-tab panel listing friends, enemies and nearby players, where the current tab index is
 * read from tabs.model.count (0, 1 or 2). The constructor builds the tab strip, buttons and two
 * filter check boxes, then refreshFriends and refreshEnemies copy the game screen's lists into
 * local Vectors and build one scroll view per tab plus per-row check boxes. A click on a row makes
 * handleEvent open a popup of actions, and the popup's event id comes back through onMessage,
 * which sends a network message or calls a game screen helper with the row name from getRowName.
 * buildItems registers hit areas on each call and paint draws only the current tab, both reading
 * shownList, which updateShownList must have pointed at the tab's Vector first.
 */
package app.screen;

import app.battle.ProxyUnit;
import app.battle.ItemList;
import app.battle.NamedGroup;
import app.battle.Util;
import app.battle.ScrollBar;
import app.battle.SortableItem;
import app.battle.Option;
import app.battle.LocalPlayer;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.hud.Button2;
import app.hud.ToggleButton;
import app.bitmap.CanvasPainter;
import app.net.AssetCache;
import app.net.Message;
import app.net.Slot;
import app.net.Cache;
import app.net.GameCore;
import app.ui.component.UiFactory;
import app.ui.component.Stage;
import app.ui.component.Widget;
import app.input.ImageUtils;
import app.game.GameScreen2;

import java.util.Collections;
import java.util.Vector;

public class FriendListPanel extends BaseScreen {
    /**
     * Tab captions, wrapped in the StringTable that feeds the tab strip.
     */
    private String[] labels = UiStrings.relationshipTabs;
    /**
     * Filtered, sorted copy of the game screen's friend list, rebuilt by refreshFriends; enemies
     * below is the same for the enemy list.
     */
    public Vector friends = new Vector();
    public Vector enemies = new Vector();
    /**
     * Filled once in the constructor: the local player first, then the nearby players at that
     * moment.
     */
    public Vector allPlayers = new Vector();
    /**
     * Points at friends, enemies or allPlayers (not a copy), chosen by updateShownList from the
     * current tab.
     */
    private Vector shownList;
    private ItemList tabs;
    private ToggleButton friendFilter;
    private ToggleButton enemyFilter;
    /**
     * Indexed [tab][row] for tabs 0 and 1 only; each row array is sized by the game's unfiltered
     * list, so it can hold more check boxes than there are shown rows.
     */
    private ToggleButton[][] rowChecks;
    /**
     * Hit areas for the check boxes, same indexing as rowChecks; buildItems moves them to
     * on-screen positions.
     */
    private ScrollBar[][] rowViews;
    /**
     * One list view per tab, indexed 0..2 like the tab number.
     */
    private ScrollBar[] listViews;
    /**
     * Set when a profile is opened from the popup; while false, buildItems drops the first base
     * item and paint draws its own frame instead of calling super.paint.
     */
    private boolean listReady;
    private int rowHeight;
    /**
     * Static, so a newly built panel reopens on the tab chosen last in any instance.
     */
    private static int lastSelected;

    public FriendListPanel(Stage parent, int index) {
        super(parent, index, UiStrings.cloakTitle);
        this.screen = parent;
        this.doubleRow = false;
        setSize(300, 220);
        // The tab strip sits at (4, 29), width-8 wide and 23 high; the 1001 given here matches the
        // tab-switch case in handleEvent.
        this.tabs = new ItemList(new StringTable(1001, this.labels), 4, 29, this.width - 8, 23, 66, this, false);
        short buttonWidth = 60;
        short buttonHeight = 20;
        // The filter check boxes must exist before refreshFriends and refreshEnemies run, since
        // both read isChecked; the 100 passed here is the id onMessage answers by rebuilding both
        // lists.
        this.friendFilter = addCheckBox(34, (bodyHeight() + 29) - 20, UiStrings.onlineStatusLabel, 100);
        // Id 1004 removes every checked row of the current tab; adding the button to tabs 0 and 1
        // ties it to those tabs.
        Button2 classesBtn = addButton(this.width - 70, (bodyHeight() + 29) - 23, UiStrings.classTitle, this, 1004, 7);
        classesBtn.width = buttonWidth;
        classesBtn.height = buttonHeight;
        this.tabs.addToTab(classesBtn, 0);
        this.tabs.addToTab(classesBtn, 1);
        // Id 1005 removes every friend of kind 2; it is added to tab 0 only.
        Button2 chatBtn = addButton(this.width - 134, (bodyHeight() + 29) - 23, UiStrings.privateChatLabel, this, 1005, 7);
        chatBtn.width = buttonWidth;
        chatBtn.height = buttonHeight;
        this.tabs.addToTab(chatBtn, 0);
        // Restores the filter state saved per account; refreshFriends writes it back each time it
        // runs.
        this.friendFilter.setChecked(AssetCache.getBoolean("friend" + LocalPlayer.getInstance().accountId));
        this.tabs.addToTab(this.friendFilter, 0);
        // Sits at x 9 on tab 1, while the friend filter sits at x 34 on tab 0, where x 9 holds the
        // 1002 button that opens a NameDialog.
        this.enemyFilter = addCheckBox(9, (bodyHeight() + 29) - 20, UiStrings.onlineStatusLabel, 100);
        this.enemyFilter.setChecked(AssetCache.getBoolean("enermy" + LocalPlayer.getInstance().accountId));
        this.tabs.addToTab(this.enemyFilter, 1);
        this.tabs.addToTab(addButton(9, (bodyHeight() + 29) - 22, "", this, 1002, 65), 0);
        // Two check-box tabs but three list views; these arrays must be allocated before the
        // refresh calls fill slots 0 and 1.
        this.rowChecks = new ToggleButton[2][];
        this.rowViews = new ScrollBar[2][];
        this.listViews = new ScrollBar[3];
        this.refreshFriends();
        this.refreshEnemies();
        this.allPlayers.clear();
        this.allPlayers.add(LocalPlayer.getInstance());
        this.allPlayers.addAll(GameScreen2.getInstance().nearbyPlayers);
        // Player rows are 42 high in a 126-high view, so three rows show at once, against six rows
        // of 21 for the other two tabs.
        this.listViews[2] = new ScrollBar((byte) 1, 8, 59, this.width - 8 - 10, 126, 42, this.allPlayers.size());
        this.tabs.collectItems(this.getList(0));
        // Goes through the override below, which picks the tab from lastSelected and sets
        // shownList.
        this.selectItem(0);
    }

    /**
     * Maps the current tab to its Vector; a tab number outside 0..2 leaves shownList unchanged.
     */
    private void updateShownList() {
        // Guards the case where tabs has not been assigned yet.
        if (this.tabs == null) {
            return;
        }
        switch (this.tabs.model.count) {
            case 2:
                this.shownList = this.allPlayers;
                break;
            case 0:
                this.shownList = this.friends;
                break;
            case 1:
                this.shownList = this.enemies;
                break;
        }
    }

    /**
     * Rebuilds the friend Vector, its list view and its row check boxes; any existing check states
     * are lost because new ToggleButtons replace the old ones.
     */
    public void refreshFriends() {
        this.friends.clear();
        // With the filter on, only entries whose selected flag is set are kept, so the view's cell
        // count can be smaller than the game list.
        if (this.friendFilter.isChecked()) {
            for (int i = 0; i < GameScreen2.getInstance().friendList.size(); ){
                SortableItem fr = (SortableItem)GameScreen2.getInstance().friendList.elementAt(i);
                if (fr.selected) {
                    this.friends.add( fr);
                }
                ++i;
            }
        } else {
            this.friends.addAll( GameScreen2.getInstance().friendList);
        }
        AssetCache.putBoolean("friend" + LocalPlayer.getInstance().accountId, this.friendFilter.isChecked());
        Collections.sort( this.friends, SortableItem.ORDER);
        this.rowHeight = 21;
        // View at (8, 59), width-18 wide and 21 * 6 = 126 high, so six rows are visible; its cell
        // count is the filtered size.
        this.listViews[0] = new ScrollBar((byte) 1, 8,
                59,
                this.width - 8 - 10,
                this.rowHeight * 6,
                    this.rowHeight,
                    this.friends.size());
        // Sized by the unfiltered list: with 10 friends and 4 shown, 10 check boxes exist, and
        // rows 4 to 9 lie below the last drawn row.
        this.rowChecks[0] = new ToggleButton[GameScreen2.getInstance().friendList.size()];
        this.rowViews[0] = new ScrollBar[GameScreen2.getInstance().friendList.size()];
        int i = 0;
        while (i < GameScreen2.getInstance().friendList.size()) {
            // Check box i sits at y = i * cellSize + 2 inside the view's content, e.g. row 3 at
            // 65, so it lines up with row i.
            this.rowChecks[0][i] = new ToggleButton(2, i * this.listViews[0].cellSize + 2, "", this, 0);
            // Hit area the size of the check box, bound to the friend view so it follows that
            // view's scrolling.
            this.rowViews[0][i] = new ProxyUnit((byte) 1, 0, 0, this.rowChecks[0][i].width, this.rowChecks[0][i].height, this.rowChecks[0][i].height, 1, this.listViews[0]);
            ++i;
        }
    }

    /**
     * Same steps as refreshFriends for the enemy list, sorted by name and saved under its own
     * per-account key.
     */
    public void refreshEnemies() {
        this.enemies.clear();
        if (this.enemyFilter.isChecked()) {
            for (int i = 0; i < GameScreen2.getInstance().enemyList.size(); ) {
                Option ene = (Option)GameScreen2.getInstance().enemyList.elementAt(i);
                if (ene.selected) {
                    this.enemies.add( ene);
                }
                ++i;
            }
        } else {
            this.enemies.addAll( GameScreen2.getInstance().enemyList);
        }
        AssetCache.putBoolean("enermy" + LocalPlayer.getInstance().accountId, this.enemyFilter.isChecked());
        Collections.sort( this.enemies, Option.BY_NAME);
        this.rowHeight = 21;
        this.listViews[1] = new ScrollBar((byte) 1, 8, 59, this.width - 8 - 10, this.rowHeight * 6, this.rowHeight, this.enemies.size());
        this.rowChecks[1] = new ToggleButton[GameScreen2.getInstance().enemyList.size()];
        this.rowViews[1] = new ScrollBar[GameScreen2.getInstance().enemyList.size()];
        int i = 0;
        while (i < GameScreen2.getInstance().enemyList.size()) {
            this.rowChecks[1][i] = new ToggleButton(2, i * this.listViews[1].cellSize + 2, "", this, 0);
            this.rowViews[1][i] = new ProxyUnit((byte) 1, 0, 0, this.rowChecks[1][i].width, this.rowChecks[1][i].height, this.rowChecks[1][i].height, 1, this.listViews[1]);
            ++i;
        }
    }

    @Override
    public void handleEvent(Waypoint ev, int px, int py) {
        super.handleEvent(ev, px, py);
        int i;
        // ids 8000..8999 toggle the check box of a row
        if (ev.type >= 8000 && ev.type < 9000) {
            // The row is the event id minus 8000, matching the 8000 + row ids issued in
            // buildItems; e.g. 8003 flips row 3 of the current tab, and such ids only come from
            // tabs 0 and 1.
            i = ev.type - 8000;
            this.rowChecks[this.tabs.model.count][i].setChecked(!this.rowChecks[this.tabs.model.count][i].isChecked());
            return;
        }
        // The remaining events are ignored while a sub page such as a profile is shown.
        if (this.currentPage() != 0) {
            return;
        }
        switch (ev.type) {
            case 1003:
                // hoverIndex of the list view that fired 1003 is the clicked row; a negative value
                // means no row was hit.
                i = ev.parent.hoverIndex;
                if (i < 0) {
                    return;
                }
                // Collects NamedGroup entries whose priority field carries the event id sent back
                // to onMessage.
                Vector items = new Vector();
                if (this.tabs.model.count == 0) {
                    SortableItem fr = (SortableItem)this.friends.elementAt(i);
                    // Kind 2 rows get both 2000 and 2001, kinds below 2 get only 2001 with another
                    // caption, and any larger kind gets neither.
                    if (fr.kind == 2) {
                        items.addElement(new NamedGroup(2000, UiStrings.chestRewardLabel));
                        items.addElement(new NamedGroup(2001, UiStrings.disagreeLabel));
                    }
                    if (fr.kind < 2) {
                        items.addElement(new NamedGroup(2001, UiStrings.transactionFullMessage));
                    }
                    // The group entry is offered when there is no group status, or when the player
                    // leads the group and this name is not yet a member.
                    if (GameScreen2.getInstance().friendStatus == null || GameScreen2.getInstance().friendStatus.isEmpty()) {
                        items.addElement(new NamedGroup(2005, UiStrings.inviteToGroupLabel));
                    }else if (GameScreen2.getInstance().friendStatus.isLeader() && !GameScreen2.getInstance().friendStatus.hasMember(fr.label)) {
                        items.addElement(new NamedGroup(2005, UiStrings.inviteToGroupLabel));
                    }
                    items.addElement(new NamedGroup(2002, UiStrings.chatLabel));
                    items.addElement(new NamedGroup(2003, UiStrings.viewInformationLabel));
                    items.addElement(new NamedGroup(2004, UiStrings.tradeLabel));
                    items.addElement(new NamedGroup(2008, UiStrings.blockLabel));
                }else if (this.tabs.model.count == 1) {
                    Option en = (Option)this.shownList.elementAt(i);
                    items.addElement(new NamedGroup(2001, UiStrings.removeEnemiesLabel));
                    if (GameScreen2.getInstance().friendStatus == null || GameScreen2.getInstance().friendStatus.isEmpty()) {
                        items.addElement(new NamedGroup(2005, UiStrings.inviteToGroupLabel));
                    }else if (GameScreen2.getInstance().friendStatus.isLeader() && !GameScreen2.getInstance().friendStatus.hasMember(en.label)) {
                        items.addElement(new NamedGroup(2005, UiStrings.inviteToGroupLabel));
                    }
                    items.addElement(new NamedGroup(2002, UiStrings.chatLabel));
                    items.addElement(new NamedGroup(2003, UiStrings.viewInformationLabel));
                    items.addElement(new NamedGroup(2004, UiStrings.tradeLabel));
                    items.addElement(new NamedGroup(2008, UiStrings.blockLabel));
                }else if (this.tabs.model.count == 2) {
                    LocalPlayer other = (LocalPlayer)this.shownList.elementAt(i);
                    // The local player's own row, at index 0 of allPlayers, opens no popup.
                    if (other.equals( LocalPlayer.getInstance())) {
                        return;
                    }
                    if (GameScreen2.getInstance().friendStatus == null || GameScreen2.getInstance().friendStatus.isEmpty()) {
                        items.addElement(new NamedGroup(2005, UiStrings.inviteToGroupLabel));
                    }else if (GameScreen2.getInstance().friendStatus.isLeader() && !GameScreen2.getInstance().friendStatus.hasMember(other.displayName)) {
                        items.addElement(new NamedGroup(2005, UiStrings.inviteToGroupLabel));
                    }
                    items.addElement(new NamedGroup(2006, UiStrings.makeFriendLabel));
                    items.addElement(new NamedGroup(2002, UiStrings.chatLabel));
                    items.addElement(new NamedGroup(2003, UiStrings.viewInformationLabel));
                    items.addElement(new NamedGroup(2004, UiStrings.tradeLabel));
                    items.addElement(new NamedGroup(2008, UiStrings.blockLabel));
                }
                if (items.size() > 0) {
                    // Splits the entries into parallel caption and event-id arrays; the ids are
                    // cast to short to fit StringTable.
                    String[] strs = new String[items.size()];
                    short[] evs = new short[items.size()];
                    int li = 0;
                    while (li < items.size()) {
                        NamedGroup nam = (NamedGroup)items.elementAt(li);
                        strs[li] = nam.name;
                        evs[li] = (short)nam.priority;
                        ++li;
                    }
                    // Opens the popup 25 px right of the pointer; the row index i becomes the
                    // StringTable key that onMessage reads back.
                    this.popup = UiFactory.addLabel(this, px + 25, py, new StringTable(i, evs, strs));
                }
                return;
            case 1002:
                NameDialog sDialog = new NameDialog(this.screen, this);
                this.screen.addChild(sDialog);
                return;
            case 1001:
                i = ev.parent.hoverIndex;
                if (i < 0) {
                    return;
                }
                // Kept in the static field so selectItem and later panels return to this tab.
                FriendListPanel.lastSelected = i;
                this.tabs.select(FriendListPanel.lastSelected);
                this.updateShownList();
                return;
            case 1005:
                // Sends a remove message for each kind-2 friend and counts them; removeRow leaves
                // the local Vector unchanged, so indexes stay valid during the loop.
                int k = 0;
                int li = 0;
                while (li < this.friends.size()) {
                    if (((SortableItem)this.friends.get(li)).kind == 2) {
                        this.removeRow(li);
                        ++k;
                    }
                    ++li;
                }
                GameCore.getInstance().getMessageLog().show(Util.format(UiStrings.removedCountFormat, String.valueOf(k)), -1);
                return;
            case 1004:
                // Walks every check box of the current tab; removeRow resolves the row through
                // getRowName, so check box n maps to position n of shownList.
                int n = 0;
                int row = 0;
                while (row < this.rowChecks[this.tabs.model.count].length) {
                    if (this.rowChecks[this.tabs.model.count][row].isChecked()) {
                        this.removeRow( row);
                        ++n;
                    }
                    ++row;
                }
                // With nothing checked, a warning is shown instead of sending anything.
                if (n == 0) {
                    GameCore.getInstance().getMessageLog().show(UiStrings.noSelectionMessage, -65536);
                }
                return;
        }
    }

    @Override
    public void onMessage(int msg, Object value, Widget sender) {
        super.onMessage(msg, value, sender);
        // Popup actions are only handled while the list page is shown.
        if (this.currentPage() != 0) {
            return;
        }
        switch (msg) {
            // Sends message 79 with the row's name; tab 0 reads the friend list, tab 2 the player
            // list, and tab 1 sends nothing.
            case 2000:
                StringTable myScrollList0 = (StringTable)value;
                try {
                    Message msg0;
                    if (this.tabs.model.count == 0) {
                        // key is the row index stored when the popup was built.
                        SortableItem fr0 = (SortableItem)this.friends.elementAt(myScrollList0.key);
                        msg0 = new Message( (byte) 79);
                        msg0.writeString( fr0.label);
                        msg0.send();
                    }else if (this.tabs.model.count == 2) {
                        LocalPlayer other0 = (LocalPlayer)this.allPlayers.elementAt(myScrollList0.key);
                        msg0 = new Message( (byte) 79);
                        msg0.writeString( other0.displayName);
                        msg0.send();
                    }
                }
                catch (Exception msg0) {
                    Util.logError();
                }
                return;
            // Sends the same per-tab messages as removeRow: 76 for a friend, -18 for an enemy.
            case 2001:
                StringTable myScrollList = (StringTable)value;
                try {
                    Message msg1;
                    if (this.tabs.model.count == 0) {
                        msg1 = new Message( (byte) 76);
                        msg1.writeString( this.getRowName(myScrollList.key));
                        msg1.send();
                    }else if (this.tabs.model.count == 1) {
                        msg1 = new Message( (byte) -18);
                        msg1.writeString( this.getRowName(myScrollList.key));
                        msg1.send();
                    }
                }
                catch (Exception msg1) {
                    Util.logError();
                }
                return;
            case 2002:
                StringTable myScrollList1 = (StringTable)value;
                try {
                    GameScreen2.getInstance().sendChatMessage( this.getRowName(myScrollList1.key));
                }
                catch (Exception msg2) {
                    Util.logError();
                }
                return;
            case 2008:
                StringTable myScrollList2 = (StringTable)value;
                GameScreen2.getInstance().sendNameCommand( this.getRowName(myScrollList2.key));
                return;
            case 2003:
                StringTable myScrollList3 = (StringTable)value;
                try {
                    // listReady is set before switching to the sub page, so buildItems and paint
                    // use the full base behaviour from then on.
                    this.listReady = true;
                    this.beginSubPage();
                    this.selectItem( this.getLastIndex());
                    GameScreen2.getInstance().openProfile( this.getRowName(myScrollList3.key), this);
                }
                catch (Exception msg3) {
                    Util.logError();
                }
                return;
            case 2005:
                StringTable myScrollList5 = (StringTable)value;
                try {
                    GameScreen2.getInstance().sendLeaveRequest( this.getRowName(myScrollList5.key));
                }
                catch (Exception ex) {
                    Util.logError();
                }
                return;
            case 2006:
                StringTable myScrollList6 = (StringTable)value;
                try {
                    GameScreen2.getInstance().sendAddFriend( this.getRowName(myScrollList6.key));
                }
                catch (Exception ex2) {
                    Util.logError();
                }
                return;
            case 2007:
                StringTable myScrollList7 = (StringTable)value;
                GameScreen2.getInstance().sendNameRequest( this.getRowName(myScrollList7.key));
                return;
            case 2004:
                StringTable myScrollList8 = (StringTable)value;
                try {
                    GameScreen2.getInstance().sendPlayerAction( this.getRowName(myScrollList8.key));
                }
                catch (Exception msg5) {
                    Util.logError();
                }
                return;
            // Sent by either filter check box; both lists are rebuilt, which also saves both
            // filter states.
            case 100:
                this.refreshFriends();
                this.refreshEnemies();
                return;
        }
    }

    @Override
    public Vector buildItems() {
        Vector items = super.buildItems();
        // Until a profile has been opened, the first base item is dropped.
        if (!this.listReady) {
            items.removeElementAt( 0);
        }
        if (this.currentPage() != 0) {
            return items;
        }
        // Only the friend and enemy tabs have row check boxes.
        if (this.tabs.model.count < 2) {
            int row = 0;
            while (row < this.rowViews[this.tabs.model.count].length) {
                // Converts the check box from view content to panel coordinates by adding the view
                // origin and subtracting the scroll offset: with top 59, row 3 at 65 and pos 42,
                // ry is 82.
                int rx = this.listViews[this.tabs.model.count].left + this.rowChecks[this.tabs.model.count][row].left;
                int ry = this.listViews[this.tabs.model.count].top + this.rowChecks[this.tabs.model.count][row].top - this.listViews[this.tabs.model.count].pos;
                // only check boxes lying wholly inside the list view get a hit area
                if (Util.pointInRect(this.listViews[this.tabs.model.count].left, this.listViews[this.tabs.model.count].top, this.listViews[this.tabs.model.count].left + this.listViews[this.tabs.model.count].width, this.listViews[this.tabs.model.count].top + this.listViews[this.tabs.model.count].height, rx, ry) && Util.pointInRect(this.listViews[this.tabs.model.count].left, this.listViews[this.tabs.model.count].top, this.listViews[this.tabs.model.count].left + this.listViews[this.tabs.model.count].width, this.listViews[this.tabs.model.count].top + this.listViews[this.tabs.model.count].height, rx + this.rowChecks[this.tabs.model.count][row].width, ry + this.rowChecks[this.tabs.model.count][row].height)) {
                    // The hit area is moved to the on-screen spot and registered with id 8000 +
                    // row.
                    this.rowViews[this.tabs.model.count][row].left = (short)rx;
                    this.rowViews[this.tabs.model.count][row].top = (short)ry;
                    items.addElement(this.rowViews[this.tabs.model.count][row].toItem(8000 + row, this));
                }
                ++row;
            }
        }
        items.addElement(this.tabs.toItem());
        // The list view reports clicks as 1003, which opens the row popup.
        items.addElement(this.listViews[this.tabs.model.count].toItem(1003, this));
        return items;
    }

    /**
     * Resolves a row to a name: tabs 0 and 1 read shownList, tab 2 reads allPlayers; an index out
     * of range is logged and gives "", as does any other tab number.
     */
    public String getRowName(int index) {
        try {
            if (this.tabs.model.count == 0) {
                return ((SortableItem)this.shownList.elementAt(index)).label;
            }
            if (this.tabs.model.count == 1) {
                return ((Option)this.shownList.elementAt(index)).label;
            }
            if (this.tabs.model.count == 2) {
                return ((LocalPlayer)this.allPlayers.elementAt(index)).displayName;
            }
        }
        catch (Exception ghost) {
            Util.logError();
        }
        return "";
    }

    /**
     * Sends a remove message for the row's name, 76 on tab 0 and -18 on tab 1, and nothing on tab
     * 2; the local lists are left as they are.
     */
    public void removeRow(int index) {
        try {
            if (this.tabs.model.count == 0) {
                Message msg = new Message((byte) 76);
                msg.writeString( this.getRowName(index));
                msg.send();
            }else if (this.tabs.model.count == 1) {
                Message msg = new Message((byte) -18);
                msg.writeString( this.getRowName(index));
                msg.send();
            }
        }
        catch (Exception msg0) {
            Util.logError();
        }
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        if (this.currentPage() != 0) {
            return;
        }
        this.tabs.reset();
        int i = 0;
        while (i < this.listViews.length) {
            this.listViews[this.tabs.model.count].update();
            ++i;
        }
    }

    @Override
    public void paint(CanvasPainter g) {
        int oldx = g.getTranslateX();
        int oldy = g.getTranslateY();
        // Before a profile has been opened, the standard panel, frame and title centred at width /
        // 2 are drawn here in place of super.paint.
        if (this.listReady) {
            super.paint(g);
        }else {
            drawStandardPanel(g, this.left, this.top, this.width, this.height, "", (byte) 2, this.doubleRow);
            drawFrame(g, this.left, this.top);
            Slot.drawText(Slot.slotC, g, UiStrings.cloakTitle, this.width >> 1, 15, 2, -2560, 0);
            translateTo(g, oldx, oldy);
        }
        // A sub page gets only the frame; the list is not drawn.
        if (this.currentPage() != 0) {
            return;
        }
        try {
            this.tabs.paint(g);
            drawFrame(g, this.left + 4, this.top + 29 + 22);
            this.drawPanel(g, -1, 0, this.width - 8 + 1, this.bodyHeight() - 48, 4, 55, 56);
            // Rows are drawn in the view's content coordinates at y = i * cellSize under its clip,
            // and isRowVisible skips rows scrolled out.
            this.beginClip(g, this.listViews[this.tabs.model.count]);
            int i = 0;
            // cellCount was fixed when the view was built, so for tab 2 it is the player count at
            // construction.
            while (i < this.listViews[this.tabs.model.count].cellCount) {
                if (this.listViews[this.tabs.model.count].isRowVisible(i)) {
                    // Tabs 0 and 1 get a hover band here; tab 2 draws its own highlight in
                    // paintPlayerRow.
                    if (i == this.listViews[this.tabs.model.count].hoverIndex && this.tabs.model.count != 2) {
                        g.setColor(13136426);
                        g.fillRect(0, i * this.listViews[this.tabs.model.count].cellSize, this.listViews[this.tabs.model.count].width, this.listViews[this.tabs.model.count].cellSize - 1);
                        g.fillRect(0, i * this.listViews[this.tabs.model.count].cellSize, this.listViews[this.tabs.model.count].width, this.listViews[this.tabs.model.count].cellSize - 1);
                    }
                    switch (this.tabs.model.count) {
                        case 2:
                            this.paintPlayerRow(g, i, (LocalPlayer) this.shownList.elementAt(i), i == this.listViews[this.tabs.model.count].hoverIndex);
                            break;
                        case 0:
                            this.paintFriendRow(g, i, (SortableItem) this.shownList.elementAt(i));
                            break;
                        case 1:
                            this.paintEnemyRow(g, i, (Option) this.shownList.elementAt(i));
                            break;
                    }
                }
                ++i;
            }
        }
        catch (Exception ignore) {
            // painting errors are ignored
        }
        // Runs even after a row throws, since the exception is caught above, so the clip is always
        // reset.
        this.resetClip(g);
        drawFrame(g, this.left + 4, this.top + 29);
        // Footer: tab 2 shows the total player count; tabs 0 and 1 show the shown count at
        // slightly different x and draw the scroll bar.
        switch (this.tabs.model.count) {
            default:
                return;
            case 2:
                Slot.drawTextSimple(Slot.slotB, g, UiStrings.playerCountLabel + this.allPlayers.size(), 10, this.bodyHeight() - 10, 0, -1);
                return;
            case 0:
                Slot.drawTextSimple(Slot.slotB, g, UiStrings.listCountLabel + this.shownList.size(), 112, this.bodyHeight() - 13, 0, -1);
                this.listViews[this.tabs.model.count].paintScrollBar(g, -17, -40);
                return;
            case 1:
                Slot.drawTextSimple(Slot.slotB, g, UiStrings.listCountLabel + this.shownList.size(), 97, this.bodyHeight() - 13, 0, -1);
                this.listViews[this.tabs.model.count].paintScrollBar(g, -17, -40);
        }
    }

    /**
     * Draws one friend row: a status icon, the name with a suffix for kind 2, and the row's check
     * box.
     */
    public void paintFriendRow(CanvasPainter g, int i, SortableItem fr) {
        try {
            // Icon 302 for selected entries, 304 for kind 1, 303 otherwise.
            if (fr.selected) {
                Cache.drawIcon(g, 302, 0, 22, i * this.listViews[this.tabs.model.count].cellSize + 6, 20);
            } else if (fr.kind == 1) {
                Cache.drawIcon(g, 304, 0, 22, i * this.listViews[this.tabs.model.count].cellSize + 6, 20);
            } else {
                Cache.drawIcon(g, 303, 0, 22, i * this.listViews[this.tabs.model.count].cellSize + 6, 20);
            }
            // The anchor row's text is drawn one pixel right and one up, at (35, 10) instead of
            // (34, 11).
            if (i == this.listViews[this.tabs.model.count].anchorIndex) {
                Slot.drawText(Slot.slotB, g, fr.label + (fr.kind == 2 ? UiStrings.pendingSuffix : ""), 35, 10 + i * this.listViews[this.tabs.model.count].cellSize, 0, -3089954, -16777216);
            }else {
                Slot.drawText(Slot.slotB, g, fr.label + (fr.kind == 2 ? UiStrings.pendingSuffix : ""), 34, 11 + i * this.listViews[this.tabs.model.count].cellSize, 0, -3089954, -16777216);
            }
            // The check box paints relative to a translate moved to its position; the saved
            // translate is restored after.
            int tx = g.getTranslateX();
            int ty = g.getTranslateY();
            drawFrame(g, tx + this.rowChecks[this.tabs.model.count][i].left, ty + this.rowChecks[this.tabs.model.count][i].top);
            this.rowChecks[this.tabs.model.count][i].paint(g);
            translateTo(g, tx, ty);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same layout as a friend row, with icon 302 for selected enemies and 304 otherwise.
     */
    public void paintEnemyRow(CanvasPainter g, int i, Option en) {
        Cache.drawIcon(g, en.selected ? 302 : 304, 0, 22, i * this.listViews[this.tabs.model.count].cellSize + 6, 20);
        if (i == this.listViews[this.tabs.model.count].anchorIndex) {
            Slot.drawText(Slot.slotB, g, en.label, 35, 10 + i * this.listViews[this.tabs.model.count].cellSize, 0, -1, -16777216);
        }else {
            Slot.drawText(Slot.slotB, g, en.label, 34, 11 + i * this.listViews[this.tabs.model.count].cellSize, 0, -1, -16777216);
        }
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        drawFrame(g, tx + this.rowChecks[this.tabs.model.count][i].left, ty + this.rowChecks[this.tabs.model.count][i].top);
        this.rowChecks[this.tabs.model.count][i].paint(g);
        translateTo(g, tx, ty);
    }

    public void paintPlayerRow(CanvasPainter g, int i, LocalPlayer pl, boolean selected) {
        if (selected) {
            g.setColor(-3640790);
            g.fillRect(1, 1 + i * this.listViews[this.tabs.model.count].cellSize, this.listViews[this.tabs.model.count].width - 2, 38);
        }
        this.drawPanel(g, 0, i * this.listViews[this.tabs.model.count].cellSize, this.listViews[this.tabs.model.count].width, 40, -13, 84, 5, 1, 1);
        Cache.drawImage(g, GameCore.getInstance().mapRecords[pl.baseFrame].iconId, 0, 10, 5 + i * this.listViews[this.tabs.model.count].cellSize, 83);
        // The hovered row uses a different text colour.
        int textColor = i == this.listViews[this.tabs.model.count].hoverIndex ? -2560 : -1;
        int y = 10 + i * this.listViews[this.tabs.model.count].cellSize;
        int x;
        // The anchor row's text shifts one pixel right and down, except on the local player's row.
        if (i == this.listViews[this.tabs.model.count].anchorIndex && !pl.displayName.equals( LocalPlayer.getInstance().displayName)) {
            ++y;
            x = 47;
        } else {
            x = 46;
        }
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.playerFieldLabels[3] + " " + pl.displayName, x, y, 0, textColor);
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.playerFieldLabels[5] + " " + pl.getStatusText(), x, y + 10, 0, textColor);
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.playerFieldLabels[4] + " " + GameCore.getInstance().npcRecords[pl.runMode].name, x, y + 20, 0, textColor);
    }

    @Override
    public void selectItem(int ignored) {
        super.selectItem(ignored);
        if (this.tabs == null) {
            return;
        }
        if (this.currentPage() == 0) {
            this.tabs.select( FriendListPanel.lastSelected);
            this.updateShownList();
        }
    }

    /** The list panel's body height (the list area between the bars). */
    private int bodyHeight() {
        return getListHeight();
    }

    @Override
    public void close() {
        super.close();
    }
}
