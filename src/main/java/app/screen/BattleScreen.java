/*
 * Builds and drives a tabbed information window for one player, either the local player or another
 * player whose LocalPlayer record is passed in. The constructor creates the tab bar, the per-tab
 * grids (through buildLayout3), four stat spinners with step buttons, and two toggles.
 * applyServerState then fills the stat fields from a server message, sets loaded and seeds the
 * spinners. Painting, the focusable item list (buildItems) and input (handleEvent) each branch on
 * the current phase and the selected tab, and the event type numbers that buildItems hands out are
 * the same ones handleEvent switches on. Stat allocation lives in freePoints, which the step
 * buttons, the reset action, clampStat and onButtonClicked all adjust, and each user action is
 * sent to the server as a Message.
 */
package app.screen;

import app.battle.ItemInfo;
import app.battle.ItemList;
import app.battle.GridScroller;
import app.battle.LocalPlayer;
import app.battle.NamedGroup;
import app.battle.HighlightCursor;
import app.battle.ScrollBar;
import app.battle.ScrollList;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.Trait;
import app.battle.UiStrings;
import app.battle.Unit;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.hud.ItemListPanel;
import app.hud.ToggleButton;
import app.input.Sound;
import app.input.InputListener;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.ItemMenu;
import app.ui.ThreeButtonDialog;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;
import app.text.TextHelper;

import java.util.Vector;

/**
 * Acts as its own InputListener: every widget it creates is given this as its listener, so clicks
 * come back through handleEvent, onMessage, onButtonClicked and clampStat.
 */
public class BattleScreen extends TradeScreen2 implements InputListener {

    /**
     * Set by the constructor before any step that can throw, so getInstance returns the most
     * recently built screen, even one whose construction failed partway; it is null until the
     * first construction.
     */
    private static BattleScreen instance;

    /**
     * Index into units of the entry whose detail text was last built. buildItemText and event 1030
     * set it, and updateButtons, sendUseItem, sendDropItem and drawSlots read it, so it must stay
     * below units.length.
     */
    private int selectedIndex;
    /**
     * Indexed first by tab number and sized to the tab count; buildLayout3 fills only tabs 0, 1
     * and 4, so every loop over it skips null rows.
     */
    private GridScroller[][] slotGrids;
    /**
     * Indexed by tab and then by sub-list; buildLayout3 fills tabs 0 to 4, and tab 4 has a second,
     * null entry.
     */
    private ScrollBar[][] cellGrids;

    /**
     * Stays false until applyServerState has read the whole message. updateButtons compares the
     * spinners with the server stats only when it is true, and handleEvent sends the display-name
     * message (code 63) on every event while it is false.
     */
    public boolean loaded;
    /**
     * The server's current value for the first stat; hpStat, attackStat, defenseStat and speedStat
     * together are the baseline that reset, clampStat and updateButtons measure the spinners
     * against.
     */
    public int hpStat;
    public int attackStat;
    public int speedStat;
    public int defenseStat;
    /**
     * The free-point count as last received; clampStat derives freePoints from it by subtracting
     * the points the spinners have added above the baseline.
     */
    public int totalPoints;
    /**
     * Wrapped detail lines from buildItemText, tagged 0 for the wrapped title line and 1 for the
     * rest.
     */
    private NamedGroup[] lines;

    private ItemListPanel session;
    /**
     * Extra slot entry built by onFocusGained when state.staminaRegen is above zero, drawn first
     * on tab 0 and opened by event 1090.
     */
    private Skill tooltip;
    /**
     * Grid cell for the tooltip slot; onFocusGained sets and clears it together with tooltip, and
     * buildItems adds a focus item for it only while it is non-null.
     */
    private GridScroller tooltipArea;
    /**
     * True after the tooltip cell is clicked (event 1090) and reset by selectSlot, so the tooltip
     * slot and the grid slots are never drawn as selected at the same time.
     */
    private boolean highlighted;
    /**
     * Size in pixels of one equipment slot, used for grid sizes and offsets; with 32 the second
     * column sits 160 px, five cells, to the right of the first.
     */
    private int cellWidth;

    /**
     * Row height handed to the tab 3 list in buildLayout3, where it is 26 (five rows plus one
     * pixel gives 131); updateButtons sets it back to 15 afterwards.
     */
    private int rowSize;

    /**
     * Seventeen values from applyServerState, shown one per row in sub-list 1 of tab 2; the first
     * two arrive as ints and the rest as shorts.
     */
    public int[] levelStats;
    /**
     * Twelve values from applyServerState, shown in sub-list 2 of tab 2; entry 6 also sets
     * state.walkSpeed.
     */
    public int[] levelValues;

    /**
     * The player whose information is shown; isOwnPlayer tells whether it is the local player by
     * display name.
     */
    public LocalPlayer state;
    /**
     * Entries listed on tab 3; their count sizes that tab's list, and buildItemText and the send
     * methods index into it.
     */
    public Unit[] units;
    /**
     * Tab strip that owns each tab's widgets; its selection decides what paint, buildItems and
     * handleEvent do.
     */
    private ScrollList tabBar;
    private Button2 useButton;
    private Button2 confirmButton;
    private Button2 resetButton;
    /**
     * Toggle with tag 1234 whose state onMessage sends to the server. When it is checked and the
     * viewed player is not the local player, tab 3 shows only a hidden-info message and has no
     * list.
     */
    public ToggleButton autoCheck;
    private ItemList[] itemLists;
    /**
     * Four number fields whose order matches the stat fields hpStat, attackStat, defenseStat,
     * speedStat and the order sendStats writes them.
     */
    private Activity2[] statSpinners;
    private Button2 decStat0;
    private Button2 incStat0;
    private Button2 decTrait;
    private Button2 incTrait;
    /**
     * Toggle with tag 1235 on tab 0, seeded from state.pendingFlag and sent to the server by
     * onMessage.
     */
    public ToggleButton autoSwitch;
    /**
     * Points still free to spend: each increase button takes one, each decrease returns one, and
     * reset, clampStat and applyServerState recompute or replace it.
     */
    public int freePoints;
    /**
     * Second point pool, read from the server; updateButtons needs it above zero before the tab 3
     * upgrade flag is cleared, and onFocusGained flags tab 3 from it.
     */
    public int bonusPoints;



    /**
     * Fields are given their values here rather than at declaration, and buildLayout3 needs
     * cellWidth, state and units before it runs.
     */
    public BattleScreen(Stage stage, LocalPlayer state, Unit[] units) {
        super(stage, new String[] { UiStrings.informationTitle });
        cellWidth = 32;
        rowSize = 15;
        levelStats = new int[17];
        levelValues = new int[12];
        try {
            // Assigned before anything inside the try can fail, so getInstance already returns
            // this screen even if construction throws later.
            instance = this;
            this.screen = stage;
            this.state = state;
            this.units = units;
            doubleRow = false;
            setSize(299, 212);
            // The tab list's id 1001 is the same value handleEvent handles as a tab click.
            StringTable strings = new StringTable(1001);
            strings.strings = UiStrings.characterInfoTabs;
            tabBar = new ScrollList(strings, width, 1, 26, 87, getContentTop() + 6, 33, this);
           // Must run after tabBar exists, because every grid is placed relative to
           // tabBar.getRight() or tabBar.top.
           buildLayout3();
            // Tag 1100 sends the close message (sendClose); onFocusGained sets its focused flag
            // from the hidden item slots.
            this.useButton = new Button2(width - 8 - 131, cellWidth + 29 + 84, 0, 0, UiStrings.useLabel, this, 1100, 7);
            this.useButton.width = (short)61;
            this.useButton.height = (short)20;
            this.tabBar.addItem(this.useButton, 1);
            Vector buttons = new Vector();
            // Tag 2010 sends the four spinner values (sendStats); stored as confirmButton, whose
            // flags updateButtons and onFocusGained use.
            Button2 useButton2 = newButton(width - 8 - 45, height - 33, UiStrings.quantitySoldLabel, this, 2010, 7);
            useButton2.width = (short)40;
            useButton2.height = (short)20;
            this.confirmButton = useButton2;
            buttons.addElement(this.confirmButton);
            // Tag 2009 puts the spinners back to the server values and returns the added points to
            // freePoints; stored as resetButton.
            Button2 useButton3 = newButton(width - 8 - 88, height - 33, UiStrings.availableLabel, this, 2009, 7);
            useButton3.width = (short)40;
            useButton3.height = (short)20;
            buttons.addElement(useButton3);
            this.resetButton = useButton3;
            this.autoCheck = addButton(this.tabBar.getRight() + 62, getContentTop() + 29 - 41, UiStrings.hideButton, 1234);
            buttons.addElement(this.resetButton);
            buttons.addElement(this.autoCheck);
            // Two sub-tab selectors: the first for tab 2 (ids 2000), the second for tab 4 (ids
            // 2011); model.count holds the chosen sub-tab and drives drawing and focus.
            this.itemLists = new ItemList[2];
            this.itemLists[0] = new ItemList(new StringTable(2000, UiStrings.battlePointLabels), this.tabBar.getRight() + 5, 36, 196, 23, 64, this, false);
            this.itemLists[1] = new ItemList(new StringTable(2011, UiStrings.recordTabOptions), this.tabBar.getRight() + 5, 36, 196, 23, 64, this, false);
            this.statSpinners = new Activity2[4];
            // Each of the four stat rows is a spinner with a decrease button (tags 2001, 2003,
            // 2005, 2007) and an increase button (2002, 2004, 2006, 2008); rows sit 25 px apart at
            // y 67, 92, 117 and 142, with their buttons 3 px lower.
            this.statSpinners[0] = newSpinner(this.tabBar.getRight() + 62, 67, 93, "", this, 2);
            buttons.addElement(this.statSpinners[0]);
            this.decStat0 = newButton(this.tabBar.getRight() + 145 + 17, 70, "", this, 2001, 58);
            buttons.addElement(this.decStat0);
            this.incStat0 = newButton(this.tabBar.getRight() + 145 + 37, 70, "", this, 2002, 57);
            buttons.addElement(this.incStat0);
            this.statSpinners[1] = newSpinner(this.tabBar.getRight() + 62, 92, 93, "", this, 2);
            buttons.addElement(this.statSpinners[1]);
            Button2 useButton4 = newButton(this.tabBar.getRight() + 145 + 17, 95, "", this, 2003, 58);
            buttons.addElement(useButton4);
            Button2 useButton5 = newButton(this.tabBar.getRight() + 145 + 37, 95, "", this, 2004, 57);
            buttons.addElement(useButton5);
            this.statSpinners[2] = newSpinner(this.tabBar.getRight() + 62, 117, 93, "", this, 2);
            buttons.addElement(this.statSpinners[2]);
            Button2 useButton6 = newButton(this.tabBar.getRight() + 145 + 17, 120, "", this, 2005, 58);
            buttons.addElement(useButton6);
            Button2 useButton7 = newButton(this.tabBar.getRight() + 145 + 37, 120, "", this, 2006, 57);
            buttons.addElement(useButton7);
            this.statSpinners[3] = newSpinner(this.tabBar.getRight() + 62, 142, 93, "", this, 2);
            buttons.addElement(this.statSpinners[3]);
            Button2 useButton8 = newButton(this.tabBar.getRight() + 145 + 17, 145, "", this, 2007, 58);
            buttons.addElement(useButton8);
            Button2 useButton9 = newButton(this.tabBar.getRight() + 145 + 37, 145, "", this, 2008, 57);
            buttons.addElement(useButton9);
           // All stat widgets belong to tab 2 of the tab bar and to sub-tab 0 of the first
           // selector.
           this.tabBar.addItems(buttons, 2);
            this.itemLists[0].addItems(buttons, 0);
            Vector buttons2 = new Vector();
            // Tag 3001 sends the drop message (sendDropItem) and tag 3000 the use message
            // (sendUseItem), both for units[selectedIndex]; updateButtons sets their locked and
            // focused flags.
            Button2 useButton10 = newButton(width - 8 - 45, height - 33, UiStrings.quantitySoldLabel, this, 3001, 7);
            useButton10.width = (short)40;
            useButton10.height = (short)20;
            this.decTrait = useButton10;
            buttons2.addElement(this.decTrait);
            Button2 useButton11 = newButton(width - 8 - 88, height - 33, UiStrings.chooseTitle, this, 3000, 7);
            useButton11.width = (short)40;
            useButton11.height = (short)20;
            this.incTrait = useButton11;
            buttons2.addElement(this.incTrait);
           this.tabBar.addItems(buttons2, 3);
            // The toggle is registered with tab 0 only.
            this.autoSwitch = addButton(this.tabBar.getRight() + 70, 29 + getContentTop() - 59, UiStrings.leafVillageLabel, 1235);
            this.autoSwitch.setChecked(state.pendingFlag);
            this.tabBar.addItem(autoSwitch, 0);
           this.tabBar.setAllEnabled(!isOwnPlayer());
            this.itemLists[0].setAllEnabled((isOwnPlayer() ? false : true));
            // Tab 0 is selected and the text for units[0] is built so that selectedIndex and lines
            // are set before the first paint; an empty units array throws here and lands in the
            // catch.
            this.tabBar.select(0);
           buildItemText(0);
            // For the local player the phase saved by layout() in GameScreen2.gold is restored;
            // any other player's screen opens in phase 0.
            if (state.isLocalPlayer())
                selectItem(GameScreen2.getInstance().gold);
            else {
                selectItem(0);
            }
       } catch (Exception e) {e.printStackTrace();
            Util.logError();
        }
        // For the own player both pools start from GameScreen2 values; applyServerState overwrites
        // both when the server reply arrives.
        if (isOwnPlayer()) {
            freePoints = GameScreen2.getInstance().experienceTotal;
            bonusPoints = GameScreen2.getInstance().chatLineCount;
        }
    }



    /**
     * Re-applies the first selector's current sub-tab and then clamps the scroll index of one tab
     * list: sub-tab 1 uses list 0, 2 uses list 1, 3 uses list 2, and sub-tab 0 or any other value
     * clamps nothing.
     */
    private void applySelection() {
        this.itemLists[0].select(this.itemLists[0].model.count);
        int phase = this.itemLists[0].model.count;
        ScrollBar grid = null;
        switch (phase) {
            case 0:
                break;
            case 1:
                grid = this.cellGrids[this.tabBar.getSelected()][0];
                break;
            case 2:
                grid = this.cellGrids[this.tabBar.getSelected()][1];
                break;
            case 3:
                grid = this.cellGrids[this.tabBar.getSelected()][2];
                break;
        }

        if (grid != null)
            grid.clampIndex();
    }

    /**
     * Re-applies the second selector's current sub-tab, for tab 4.
     */
    private void applyRightSelection() {
        this.itemLists[1].select(this.itemLists[1].model.count);
    }

    /**
     * Sends message code -24 with one byte, the session list's count; used by event 200, and any
     * failure is logged.
     */
    private void sendAction() {
        try {
            Message m = new Message((byte) -24);
            m.writeByte(session.listData.count);
            m.sendIfConnected();
        } catch (Exception e) {e.printStackTrace();
            Util.logError();
        }
    }

    /**
     * Sets the action buttons' flags for the selected tab; tabs other than 2, 3 and 4 are left
     * unchanged.
     */
    private void updateButtons() {
        Unit tmp_item;
        switch (this.tabBar.getSelected()) {
            // Both buttons start focused and are cleared only once the server stats are loaded and
            // at least one spinner differs from them, for example a first spinner at 11 against an
            // hpStat of 10.
            case 2:
                this.itemLists[0].reset();
                this.confirmButton.focused = true;
                this.resetButton.focused = true;
                if (this.loaded) {
                    if ((statSpinners[0]).getValue() != hpStat ||
                            (statSpinners[1]).getValue() != attackStat ||
                            (statSpinners[2]).getValue() != defenseStat ||
                            (statSpinners[3]).getValue() != speedStat) {
                        confirmButton.focused = false;
                        resetButton.focused = false;
                    }

                }
                return;
            // Both tab 3 buttons are locked when stance is 0 or another player is shown, and then
            // no focused flag is changed.
            case 3:
                this.rowSize = 15;
                if (this.state.stance == 0 || !isOwnPlayer()) {
                    this.incTrait.locked = true;
                    this.decTrait.locked = true;
                    return;
                }
                this.incTrait.locked = false;
                this.decTrait.locked = false;
                // An index outside effectArray leaves incTrait focused and skips to the end, where
                // decTrait is focused too; a null entry returns with decTrait's flag unchanged.
                if (this.selectedIndex < 0 || this.selectedIndex >= (GameScreen2.getInstance()).effectArray.length) {
                    this.incTrait.focused = true;
                } else {
                    tmp_item = (GameScreen2.getInstance()).effectArray[this.selectedIndex];
                    if (tmp_item == null)
                        return;

                    // incTrait loses focus only when the entry has a level above 0, is melee, and
                    // its typeIndex differs from the appearance's typeIndex; otherwise it is
                    // focused.
                    if (tmp_item.state == 0 || !tmp_item.isMelee()) {
                        this.incTrait.focused = true;
                    } else {
                        this.incTrait.focused = false;
                        if ((this.state.appearance).typeIndex != tmp_item.typeIndex) {
                            this.incTrait.focused = false;
                        } else {
                            this.incTrait.focused = true;
                        }
                    }


                    // decTrait is cleared only when bonus points remain, the entry is below its
                    // type's maxLevel, and the next-level record's rank is not above the player's
                    // experience level; every other path reaches the focused assignment below.
                    if (bonusPoints > 0 && tmp_item.state < (tmp_item.getType()).maxLevel && (

                            findItem(tmp_item.typeIndex, tmp_item.state + 1)).rank <= this.state.getExperienceLevel()) {
                        this.decTrait.focused = false;

                        return;
                    }
                }

                this.decTrait.focused = true;
                return;
            // Tab 4 only resets the second selector.
            case 4:
                this.itemLists[1].reset();
                return;
        }
    }

    /**
     * Appends detail lines for one record to lines: the rank line, attack, range, cooldown and
     * faction depending on type, and one line per trait text; buildItemText calls it for the
     * current level, the next level or both.
     */
    private void addItemInfo(Vector lines, Unit tmp_item) {
        if (this.state.getExperienceLevel() >= tmp_item.rank) {

            lines.addElement(TextHelper.newStringBuilder("").append(UiStrings.skillInfoLabels[3]).append(tmp_item.rank).toString());
        } else {
            lines.addElement(TextHelper.newStringBuilder("").append(UiStrings.skillInfoLabels[3]).append(tmp_item.rank).toString());
        }

        short item_type = tmp_item.typeIndex;
        // typeIndex 15 to 17 inclusive get an extra attack line, computed against
        // state.damageTaken and truncated to int.
        if (item_type >= 15 && item_type <= 17) {

            lines.addElement(UiStrings.billLabel + (int) tmp_item.getAttack(this.state.damageTaken));
        }

        // Entries whose type priority is below 5 get range and cooldown lines, and the attack and
        // faction lines unless isFlying() is true; cooldownMs 1500 is shown as 1.5 followed by the
        // seconds label.
        if ((tmp_item.getType()).priority < 5) {

            lines.addElement(UiStrings.skillInfoLabels[7] + (int) tmp_item.range);

            lines.addElement(UiStrings.skillInfoLabels[8] + (tmp_item.cooldownMs / 1000.0F) + UiStrings.secondsLabel);

            if (!tmp_item.isFlying()) {

                lines.addElement(UiStrings.skillInfoLabels[9] + (int) tmp_item.getAttack(this.state.damageTaken));

                lines.addElement(UiStrings.skillInfoLabels[10] + tmp_item.faction);
            }
        } else if (tmp_item.typeIndex == 29) {

            // typeIndex 29 is the one case above priority 4 that still shows its cooldown.
            lines.addElement(UiStrings.skillInfoLabels[8] + (tmp_item.cooldownMs / 1000.0F) + UiStrings.secondsLabel);
        }

        Trait[] traits;
        // displayName is split with Util.split and each piece becomes a Trait; a null or empty
        // name gives no traits.
        if (tmp_item.displayName != null && tmp_item.displayName.length() > 0) {
            String[] names = Util.split(tmp_item.displayName, "");
            traits = new Trait[names.length];
            for (int i = 0; i < names.length; i++)
                traits[i] = new Trait(names[i]);
        } else {
            traits = null;
        }


        if (traits != null) {
            for (Trait trait : traits) {
                // Each trait is described for the viewed player's stance, and null or empty
                // descriptions add no line.
                String text = trait.describeFor(this.state.stance);
                if (text != null && text.length() > 0)

                    lines.addElement(text);
            }
        }
    }

    /**
     * Paints tab 3: the bonus point line, then one row per units entry with its name, its level or
     * the max-level label, and its icon.
     */
    private void drawSlots(CanvasPainter painter) {
        int x = this.tabBar.getRight() + 15;
        int i = this.tabBar.top + 7 + 18;

        // The list shows for the local player, or for another player whose hide toggle is off;
        // otherwise only the hidden message is drawn.
        if (this.state.isLocalPlayer() || !this.autoCheck.isChecked()) {
            Slot.drawTextWidth(Slot.slotB, painter, UiStrings.potentialLabels[0] + " " + bonusPoints + UiStrings.rewardColonLabel, x - 7, i + 5 + 135, 0,
                    -11393019, 0);

            // draw sets up the list area and must be matched by the restore at the end; the hidden
            // branch never calls draw, so it returns without a restore.
            draw(painter, this.cellGrids[3][0]);

            for (int j = 0; j < this.units.length; j++) {
                // Row positions are relative to the list, so with a cell size of 26 the entry at
                // index 2 starts at y 52, and isVisiblePos skips rows scrolled out of view.
                int row_y = j * this.cellGrids[3][0].cellSize;

                if (this.cellGrids[3][0].isVisiblePos(row_y)) {
                    // The selected row gets a different panel style value from the other rows; all
                    // other arguments are the same.
                    if (this.selectedIndex == j) {
                        drawPanel(painter, 28, row_y + 1, (this.cellGrids[3][0]).height - 29, 25, -15, 84, 5, 1, 1);
                    } else {
                        drawPanel(painter, 28, row_y + 1, (this.cellGrids[3][0]).height - 29, 25, -14, 84, 5, 1, 1);
                    }

                    Slot.drawTextPart(Slot.slotC, painter, this.units[j].getType().name, 28 + 1 + 6, row_y + 8, 0, -7812062, 0);

                    // An entry at its type's maxLevel shows the max label instead of a level
                    // number.
                    if (this.units[j].state == (this.units[j].getType()).maxLevel) {

                        Slot.drawTextPart(Slot.slotB, painter, UiStrings.winLabel, 28 + 1 + 6, row_y + 8 + 10, 0, -2560, 0);
                    } else {

                        Slot.drawTextPart(Slot.slotB, painter, UiStrings.currentLevelLabel + (int) this.units[j].state, 28 + 1 + 6, row_y + 8 + 10, 0, -1, 0);
                    }

                    Cache.drawIcon(painter, (this.units[j].getType()).damage, 0, 1, row_y + 1, 20);
                }
            }
        } else {
            Slot.drawTextPart(Slot.slotB, painter, UiStrings.skillInfoHiddenMessage, x, i, 0, -11393019, 0);
            return;
        }

        // While a ThreeButtonDialog popup is open, a frame is drawn around the selected row so the
        // entry the dialog refers to stays marked.
        if (popup != null && this.popup instanceof ThreeButtonDialog) {
            int sel_y = this.selectedIndex * (this.cellGrids[3][0]).cellSize;
            painter.setTint(-1);
            painter.drawFrame(0, sel_y, 26, 26);
        }
        restore(painter);
    }

    /**
     * Paints tab 4 according to the second selector: sub-list 0 is the timed entries list and
     * sub-list 1 is a row of state.slotItems.
     */
    private void drawSkillPanel(CanvasPainter painter) {
        this.itemLists[1].paint(painter);
        int phase = this.itemLists[1].model.count;
        switch (phase) {
            case 0:
                // This branch uses beginClip rather than draw; the restore after the loop closes
                // it.
                beginClip(painter, this.cellGrids[this.tabBar.getSelected()][this.itemLists[1].model.count]);
                // Each entry of state.animations takes two rows, a name row and a time-left row,
                // so the list has twice as many cells and the loop steps by 2.
                for (int j = 0; j < this.cellGrids[this.tabBar.getSelected()][this.itemLists[1].model.count].cellCount; j += 2) {
                    if (this.cellGrids[this.tabBar.getSelected()][this.itemLists[1].model.count].isVisibleIndex(j)) {
                        int row_y = this.cellGrids[this.tabBar.getSelected()][this.itemLists[1].model.count].cellSize * j;
                        int text_y = row_y + (this.cellGrids[this.tabBar.getSelected()][this.itemLists[1].model.count]).cellSize / 2;


                        Cache.drawIcon(painter, 10, 0, 15, text_y, 3);

                        // j / 2 gives the entry number, so j = 4 draws animations[2].
                        int pageIndex = j / 2;
                        // The entry whose number equals state.titleIndex gets a second icon drawn
                        // over the first one.
                        if (pageIndex == this.state.titleIndex) {

                            Cache.drawIcon(painter, 11, 0, 15, text_y, 3);
                        }
                        String animName = this.state.animations[pageIndex].name;
                        // A duration of -1 shows the permanent label; any other value is taken as
                        // seconds and multiplied by 1000 for Util.formatTime.
                        String animName2 = (this.state.animations[pageIndex].duration == -1) ? UiStrings.permanentLabel : Util.formatTime(this.state.animations[pageIndex].duration * 1000L);

                        Slot.drawTextPart(Slot.slotB, painter, animName, 28, text_y, 0, -11393019, 0);
                        Slot.drawTextPart(Slot.slotB, painter, UiStrings.timeLeftLabel + animName2, 28, text_y + this.cellGrids[this.tabBar.getSelected()][this.itemLists[1].model.count].cellSize, 0, -1, 0);
                    }
                }

                restore(painter);
                return;
            case 1:
                // Slots are laid out across, cellWidth apart, and the hovered one is drawn as
                // selected with its label from mountGearNames.
                for (int i = 0; i < (this.slotGrids[this.tabBar.getSelected()][0]).initialOffset; i++) {
                    int row_y = (this.slotGrids[this.tabBar.getSelected()][0]).left + i * cellWidth;
                    UiFactory.drawSlotNamed(painter, row_y, this.slotGrids[this.tabBar.getSelected()][0].top, this.state.slotItems[i], (i == this.slotGrids[this.tabBar.getSelected()][0].hoverIndex), UiStrings.mountGearNames[i]);
                }
                return;
        }
    }

    /**
     * Paints tab 2 below the first selector, according to its sub-tab: 0 is the point allocation
     * page, 1 lists levelStats, 2 lists levelValues.
     */
    private void drawStatsTab(CanvasPainter painter) {
        int x = this.tabBar.getRight() + 2;
        int y = this.itemLists[0].top + this.itemLists[0].height + 10;

        this.itemLists[0].paint(painter);

        int phase = this.itemLists[0].model.count;
        String s = null;
        // Sub-tab 0 draws four row labels 24 or 25 px apart, matching the rows of the stat
        // spinners and buttons.
        switch (phase) {
            case 0:
                s = UiStrings.potentialLabels[1];
                Slot.drawTextPart(Slot.slotB, painter, s, x + 6, y + 10, 0, -11393019, 0);
                s = UiStrings.potentialLabels[2];
                Slot.drawTextPart(Slot.slotB, painter, s, x + 6, y + 10 + 24, 0, -11393019, 0);
                s = UiStrings.potentialLabels[3];
                Slot.drawTextPart(Slot.slotB, painter, s, x + 6, y + 10 + 24 + 25, 0, -11393019, 0);
                s = UiStrings.potentialLabels[4];
                Slot.drawTextPart(Slot.slotB, painter, s, x + 6, y + 10 + 24 + 25 + 25, 0, -11393019, 0);

                // The underlined message shows only for the own player with a stance above 0; the
                // underline is as long as Slot.lineCount reports for that text.
                if (isOwnPlayer() && this.state.stance > 0) {

                    int pos_y = y + 10 + 24 + 25 + 25 + 21;
                    Slot.drawTextPart(Slot.slotA, painter, UiStrings.silverNotEnoughMessage, x + 6, pos_y, 0, -1, -10275328);

                    painter.setTint(-1);
                    painter.drawLine(x + 6, pos_y + 4, x + 6 + Slot.lineCount(Slot.slotA, UiStrings.silverNotEnoughMessage), pos_y + 4);
                }


                // The free point line is placed from the tab bar top, not from the labels above
                // it.
                Slot.drawTextPart(Slot.slotB, painter, UiStrings.potentialLabels[0] + " " + this.freePoints + UiStrings.rewardColonLabel, x + 6, this.tabBar.top + 7 + 23 + 135, 0, -11393019, 0);
                return;

            case 1:
                draw(painter, this.cellGrids[this.tabBar.getSelected()][1]);
                // One row per attackStatNames entry; the hovered row is filled first, and restore
                // and paintAt below close the list and draw its scroll bar.
                for (int i = 0; i < UiStrings.attackStatNames.length; i++) {
                    int text_y = this.cellGrids[this.tabBar.getSelected()][1].cellSize * i;
                    if (this.cellGrids[this.tabBar.getSelected()][1].isVisiblePos(text_y)) {
                        if (this.cellGrids[this.tabBar.getSelected()][1].hoverIndex == i) {
                            painter.setTint(15195601);
                            painter.fillRect(3, text_y, (this.cellGrids[this.tabBar.getSelected()][1]).height - 9, (this.cellGrids[this.tabBar.getSelected()][1]).cellSize);
                        }
                        // The first row shows 90% of the value, with integer division, ahead of
                        // the full value: 255 gives 255 * 90 / 100 = 229.
                        if (i == 0) {
                            String value = UiStrings.attackStatNames[i] + "" + this.levelStats[i] * 90 / 100 + "" + this.levelStats[i];

                            Slot.drawTextPart(Slot.slotB, painter, value, 10, text_y + this.cellGrids[this.tabBar.getSelected()][1].cellSize / 2, 0, -11393019, 0);
                        } else {
                            String value = UiStrings.attackStatNames[i] + "" + this.levelStats[i] + ((i == 5 || i == 16) ? "" : "");

                            Slot.drawTextPart(Slot.slotB, painter, value, 10, text_y + this.cellGrids[this.tabBar.getSelected()][1].cellSize / 2, 0, -11393019, 0);
                        }
                    }
                }

                restore(painter);
                this.cellGrids[this.tabBar.getSelected()][1].paintAt(painter, -17, -13);
                return;

            // Sub-tab 2 has as many rows as the list was given in buildLayout3
            // (defenseStatNames.length) and reads levelValues by the same index.
            case 2:
                draw(painter, this.cellGrids[this.tabBar.getSelected()][2]);
                for (int i = 0; i < this.cellGrids[this.tabBar.getSelected()][2].cellCount; i++) {
                    int text_y = this.cellGrids[this.tabBar.getSelected()][2].cellSize * i;
                    if (this.cellGrids[this.tabBar.getSelected()][2].isVisiblePos(text_y)) {
                        if ((this.cellGrids[this.tabBar.getSelected()][2]).hoverIndex == i) {
                            painter.setTint(15195601);
                            painter.fillRect(3, text_y, (this.cellGrids[this.tabBar.getSelected()][2]).height - 9, (this.cellGrids[this.tabBar.getSelected()][2]).cellSize);
                        }
                        String value;
                        int runMode = this.state.runMode;
                        // The last two rows depend on state.runMode: above 0 they add a name
                        // picked from chakraNatureNames, and at 0 they use a fixed label instead
                        // of the row name.
                        if (i == UiStrings.defenseStatNames.length - 2) {

                            if (runMode > 0) {
                                // run modes 1..5 pick entries 1, 2, 3, 4, 0
                                int modeIndex = runMode == 1 ? 2 : runMode == 2 ? 3 : runMode == 3 ? 4 : runMode == 4 ? 5 : runMode == 5 ? 1 : 0;
                                value = UiStrings.defenseStatNames[i] + UiStrings.chakraNatureNames[modeIndex - 1] + "" + this.levelValues[i];

                                Slot.drawTextPart(Slot.slotB, painter, value, 10, text_y + (this.cellGrids[this.tabBar.getSelected()][2]).cellSize / 2, 0, -11393019, 0);
                            } else {
                                value = UiStrings.stageLabel + "" + this.levelValues[i];

                                Slot.drawTextPart(Slot.slotB, painter, value, 10, text_y + (this.cellGrids[this.tabBar.getSelected()][2]).cellSize / 2, 0, -11393019, 0);
                            }
                        } else if (i == UiStrings.defenseStatNames.length - 1) {
                            if (runMode > 0) {
                                // run modes 1..5 pick entries 4, 0, 1, 2, 3
                                int modeIndex = runMode == 1 ? 5 : runMode == 2 ? 1 : runMode == 3 ? 2 : runMode == 4 ? 3 : runMode == 5 ? 4 : 0;
                                value = UiStrings.defenseStatNames[i] + UiStrings.chakraNatureNames[modeIndex - 1] + "" + this.levelValues[i];

                                Slot.drawTextPart(Slot.slotB, painter, value, 10, text_y + (this.cellGrids[this.tabBar.getSelected()][2]).cellSize / 2, 0, -11393019, 0);
                            } else {
                                value = UiStrings.itemsLabel + "" + this.levelValues[i];

                                Slot.drawTextPart(Slot.slotB, painter, value, 10, text_y + (this.cellGrids[this.tabBar.getSelected()][2]).cellSize / 2, 0, -11393019, 0);
                            }
                        } else {
                            // All other rows show their name followed by the value.
                            value = UiStrings.defenseStatNames[i] + "" + this.levelValues[i] + ((i == 8 || i == 9) ? "" : "");

                            Slot.drawTextPart(Slot.slotB, painter, value, 10, text_y + (this.cellGrids[this.tabBar.getSelected()][2]).cellSize / 2, 0, -11393019, 0);
                        }
                    }
                }

                restore(painter);
                this.cellGrids[this.tabBar.getSelected()][2].paintAt(painter, -17, -13);
                return;
        }
    }

    /**
     * Paints tab 5: saves the painter's translation, draws an outline for every non-null slot of
     * layoutTree, then passes the saved translation back to drawFrame.
     */
    private void drawOverlays(CanvasPainter painter) {
        int drawTranslateX = painter.getTranslateX();
        int drawTranslateY = painter.getTranslateY();

        drawFrame(painter, this.left, this.top);

        painter.setTint(-65536);

        if (this.layoutTree != null) {
            for (int i = 0; i < this.layoutTree.slots.length; i++) {
                if (this.layoutTree.slots[i] != null) {

                    // Each outline runs from the slot's x, y to its targetX, targetY, so the width
                    // and height are the differences.
                    painter.drawFrame((this.layoutTree.slots[i]).x, (this.layoutTree.slots[i]).y, (this.layoutTree.slots[i]).targetX - (this.layoutTree.slots[i]).x, (this.layoutTree.slots[i]).targetY - (this.layoutTree.slots[i]).y);
                }
            }

        }
        drawFrame(painter, drawTranslateX, drawTranslateY);
    }

    /**
     * Sends message code 126 with the typeIndex of units[selectedIndex] as a short; event 3000
     * calls it, and failures are logged.
     */
    public void sendUseItem() {
        short id = this.units[this.selectedIndex].typeIndex;
        try {
            Message m = new Message((byte) 126);
            m.writeShort(id);
            m.sendIfConnected();
        } catch (Exception e) {e.printStackTrace();
            Util.logError();
        }
    }

    /**
     * Same as sendUseItem but with message code 14; event 3001 calls it.
     */
    public void sendDropItem() {
        short id = this.units[this.selectedIndex].typeIndex;
        try {
            Message m = new Message((byte) 14);
            m.writeShort(id);
            m.sendIfConnected();
        } catch (Exception e) {e.printStackTrace();
            Util.logError();
        }
    }

    /**
     * Creates every tab's grids, placed from tabBar.getRight() and tabBar.top, so tabBar, units
     * and state must already be set; tabs 0 and 1 get the same five-grid slot layout.
     */
    public void buildLayout3() {
        this.slotGrids = new GridScroller[(UiStrings.characterInfoTabs).length][];
        this.slotGrids[0] = new GridScroller[5];
        // Per tab the five grids are: a column of five slots, a second column 160 px to the right,
        // a row of four, and two single cells above that row; drawMainPanel, drawAltPanel and
        // handleEvent rely on this order.
        this.slotGrids[0][0] = new GridScroller((byte) 1, this.tabBar.getRight() + 8, 40, this.cellWidth, this.cellWidth * 5, this.cellWidth, 5, 1);
        this.slotGrids[0][1] = new GridScroller((byte) 1, this.tabBar.getRight() + 8 + 160, 40, this.cellWidth, this.cellWidth * 5, this.cellWidth, 5, 1);
        this.slotGrids[0][2] = new GridScroller((byte) 1, this.tabBar.getRight() + 8 + this.cellWidth, this.cellWidth * 4 + 40, this.cellWidth * 4, this.cellWidth, this.cellWidth, 1, 4);
        this.slotGrids[0][3] = new GridScroller((byte) 1, this.tabBar.getRight() + 8 + this.cellWidth, this.cellWidth * 3 + 40, this.cellWidth, this.cellWidth, this.cellWidth, 1, 1);
        this.slotGrids[0][4] = new GridScroller((byte) 1, this.cellWidth * 4 + this.tabBar.getRight() + 8, this.cellWidth * 3 + 40, this.cellWidth, this.cellWidth, this.cellWidth, 1, 1);

        this.slotGrids[1] = new GridScroller[5];
        this.slotGrids[1][0] = new GridScroller((byte) 1, this.tabBar.getRight() + 8, 40, this.cellWidth, this.cellWidth * 5, this.cellWidth, 5, 1);
        this.slotGrids[1][1] = new GridScroller((byte) 1, this.tabBar.getRight() + 8 + 160, 40, this.cellWidth, this.cellWidth * 5, this.cellWidth, 5, 1);
        this.slotGrids[1][2] = new GridScroller((byte) 1, this.tabBar.getRight() + 8 + this.cellWidth, this.cellWidth * 4 + 40, this.cellWidth * 4, this.cellWidth, this.cellWidth, 1, 4);
        this.slotGrids[1][3] = new GridScroller((byte) 1, this.tabBar.getRight() + 8 + this.cellWidth, this.cellWidth * 3 + 40, this.cellWidth, this.cellWidth, this.cellWidth, 1, 1);
        this.slotGrids[1][4] = new GridScroller((byte) 1, this.cellWidth * 4 + this.tabBar.getRight() + 8, this.cellWidth * 3 + 40, this.cellWidth, this.cellWidth, this.cellWidth, 1, 1);

        // Tabs 0 and 1 each get one list sized to optionListOne.
        this.cellGrids = new ScrollBar[(UiStrings.characterInfoTabs).length][];
        this.cellGrids[0] = new ScrollBar[1];
        this.cellGrids[0][0] = new ScrollBar((byte) 1, this.tabBar.getRight() + 40, 40, 128, 91, 13, (UiStrings.optionListOne).length);

        this.cellGrids[1] = new ScrollBar[1];
        this.cellGrids[1][0] = new ScrollBar((byte) 1, this.tabBar.getRight() + 40, 40, 128, 91, 13, (UiStrings.optionListOne).length);

        // Tab 2 has four lists, one per sub-tab of the first selector: a small list, then lists
        // sized to attackStatNames, defenseStatNames and pointStatNames.
        this.cellGrids[2] = new ScrollBar[4];
        this.cellGrids[2][0] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 169, 40, 12, 24, 4);
        this.cellGrids[2][1] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 63, this.width - 8 - 96, 135, 15, (UiStrings.attackStatNames).length);
        this.cellGrids[2][2] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 63, this.width - 8 - 96, 135, 15, (UiStrings.defenseStatNames).length);
        this.cellGrids[2][3] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 63, this.width - 8 - 96, 135, 15, (UiStrings.pointStatNames).length);
        this.cellGrids[3] = new ScrollBar[1];
        // rowSize is set to 26 only for the tab 3 list just below, which has one row per units
        // entry and five rows visible.
        this.rowSize = 26;
        this.cellGrids[3][0] = new ScrollBar((byte) 1, this.tabBar.getRight() + 8, this.tabBar.top + 7 + 6, 190, this.rowSize * 5 + 1,
                this.rowSize, this.units.length);
        this.cellGrids[4] = new ScrollBar[2];
        // Two cells per timed entry, matching the two-row drawing in drawSkillPanel.
        this.cellGrids[4][0] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 63, this.width - 8 - 96, 136, 17, this.state.animations.length * 2);
        // Tab 4's slot grid is a single row of six cells.
        this.slotGrids[4] = new GridScroller[1];
        this.slotGrids[4][0] = new GridScroller((byte) 1, this.tabBar.getRight() + 8, this.cellWidth * 4 + 40, this.cellWidth * 6, this.cellWidth, this.cellWidth, 1, 6);
    }

    /**
     * Reads a player status reply in a fixed field order and opens a popup with the player's name,
     * level, class, hp, mp, clan line, set level and point stats.
     */
    public void readStatus(Message m) {
        // Every entry starts at 0, so if a read throws partway the text is still built with zeros
        // for the fields not yet read.
        long[] stats = new long[29];

        // The field types vary (shorts, ints, longs, bytes) and must match the server's write
        // order; any read error is swallowed.
        try {
            this.state.maxHp = m.readInt();
            this.state.currentHp = m.readInt();
            this.state.maxEnergy = m.readInt();
            this.state.currentEnergy = m.readInt();
            this.state.weaponType = m.readByte();
            stats[0] = m.readShort();
            stats[1] = m.readInt();
            stats[2] = m.readShort();
            stats[3] = m.readShort();
            stats[4] = m.readLong();
            stats[5] = m.readInt();
            stats[6] = m.readInt();
            stats[7] = m.readInt();
            stats[8] = m.readShort();
            stats[9] = m.readLong();
            stats[10] = m.readInt();
            stats[11] = m.readShort();
            stats[12] = m.readShort();
            stats[13] = m.readShort();
            stats[14] = m.readShort();
            stats[15] = m.readShort();
            stats[16] = m.readShort();
            stats[17] = m.readShort();
            stats[18] = m.readShort();
            stats[19] = m.readShort();
            stats[20] = m.readShort();
            stats[21] = m.readByte();
            stats[22] = m.readByte();
            stats[23] = m.readByte();
            stats[24] = m.readByte();
            stats[25] = m.readByte();
            stats[26] = m.readByte();
            stats[27] = m.readByte();
            stats[28] = m.readByte();
        } catch (Exception exception) {
        }


        // Class and second name come from GameCore records indexed by state.stance and
        // state.runMode, so both must be valid indexes.
        String text = TextHelper.newStringBuilder("")
                .append(UiStrings.profileOptions[3]).append(" ").append(this.state.displayName).append("")
                .append(UiStrings.levelLabelCaps).append(this.state.getExperienceLevel()).append(UiStrings.onlineResetMessage)
                .append(this.state.weaponType).append("")
                .append(UiStrings.classLabel).append("").append(GameCore.getInstance().questRecords[this.state.stance].name).append("")
                .append(GameCore.getInstance().npcRecords[this.state.runMode].name).append("")
                .append(UiStrings.hpLabel).append(this.state.currentHp).append("").append(this.state.maxHp).append("")
                .append(UiStrings.mpLabel).append(this.state.currentEnergy).append("").append(this.state.maxEnergy).append("")
                .toString();

        StringBuilder classDescription = TextHelper.newStringBuilder("");
        // With a chat line set, its name and a label chosen by its role (3, 4, 5 or any other) are
        // added; without one the no-clan text is used.
        if (this.state.chatLine != null) {

            classDescription.append(TextHelper.appendTwoStrings(TextHelper.newStringBuilder(text).append(UiStrings.openingLabel), this.state.chatLine.name, "")).append(UiStrings.bannerLabel);

            switch (this.state.chatLine.role) {
                case 3:
                    classDescription.append(UiStrings.currentTitleLabel);
                    break;
                case 4:
                    classDescription.append(UiStrings.ghostLabel);
                    break;
                case 5:
                    classDescription.append(UiStrings.deleteLabelShort);
                    break;
                default:
                    classDescription.append(UiStrings.npcNotFoundMessage);
                    break;
            }
        } else {

            classDescription.append(text).append(UiStrings.noClanMessage);
        }
        text = classDescription.append("\n").toString();

        // highest set threshold reached by at least 10 worn items
        int[] indices = {0, 4, 8, 12, 14, 16};
        int indexSetNumber;

        // Walks thresholds from the highest down and stops at the first with at least ten basic
        // worn items at or above it; for example twelve basic items all at slotIndex 13 count 0 at
        // 16 and 14, then 12 at 12, so 12 is chosen.
        for (indexSetNumber = indices.length - 1; indexSetNumber >= 0; indexSetNumber--) {
            int baseIndex = indices[indexSetNumber];
            int count = 0;
            for (int j = 0; j < this.state.wornItems.length; j++) {
                if (this.state.wornItems[j] != null && this.state.wornItems[j].isBasicType() && this.state.wornItems[j].slotIndex >= baseIndex)
                    count++;
            }
            if (count >= 10) {
                break;
            }
        }
        // Threshold 0 counts every basic item, so the loop falls through to -1 only when fewer
        // than ten are worn, and that case is treated as 0.
        if (indexSetNumber < 0)
            indexSetNumber = 0;
        indexSetNumber = indices[indexSetNumber];

        // A threshold below 4 adds one fixed line; higher values add the set lines with the
        // number.
        if (indexSetNumber < 4) {
            text = TextHelper.appendTwoStrings(TextHelper.newStringBuilder(text), UiStrings.unusedLabelTwo, "");
        } else {

            text = TextHelper.appendTwoStrings(TextHelper.newStringBuilder(text)
                    .append(UiStrings.enhancedSetLabel)
                    .append(" ")
                    .append(indexSetNumber)
                    .append("\n")
                    .append(UiStrings.needLabel)
                    .append(" ")
                    .append(indexSetNumber), UiStrings.ignoreResistanceLabel, "");
        }
        // The first point stat has no trailing newline and every later one ends with one; only the
        // first pointStatNames.length entries of stats are used.
        for (int i = 0; i < (UiStrings.pointStatNames).length; i++) {
            if (i == 0) {
                text = TextHelper.newStringBuilder(text)
                        .append(UiStrings.pointStatNames[i])
                        .append("")
                        .append(Util.formatNumber(stats[i]))
                        .append("")
                        .toString();
            } else {
                text = TextHelper.newStringBuilder(text)
                        .append(UiStrings.pointStatNames[i])
                        .append("")
                        .append(Util.formatNumber(stats[i]))
                        .append("\n")
                        .toString();
            }
        }

        // The text becomes the popup, replacing any popup already open.
        this.popup = UiFactory.addButton(text, this, 296, 55, 205);
    }

    /**
     * Returns the focusable items for the current tab, each tagged with the event type handleEvent
     * expects.
     */
    @Override
    public Vector buildItems() {
        Vector items = super.buildItems();

        // Another player's screen drops the first inherited item.
        if (!isOwnPlayer()) items.removeElementAt(0);

        // Tab items are added only in phase 0; other phases keep the inherited list.
        if (getState() == 0) {

            items.addElement(this.tabBar.getSelectedArea());

            Waypoint tmp;
            switch (this.tabBar.getSelected()) {
                // Tab 0: the tooltip cell (1090) when present, the five slot grids as 1010 to
                // 1014, and a fixed area with type 1025.
                case 0:
                    if (this.tooltipArea != null)
                        items.addElement(this.tooltipArea.createItem(1090, this));
                    for (int i = 0; i < (this.slotGrids[this.tabBar.getSelected()]).length; i++) {

                        items.addElement(this.slotGrids[this.tabBar.getSelected()][i].createItem(1010 + i, this));
                    }

                    tmp = new Waypoint(1025, 170, 135, 210, 145, null, this);
                    break;
                // Tab 1 uses 1020 to 1024 for the same five grids, over the hidden item slots.
                case 1:
                    for (int i = 0; i < this.slotGrids[this.tabBar.getSelected()].length; i++) {
                        items.addElement(this.slotGrids[this.tabBar.getSelected()][i].createItem(1020 + i, this));
                    }

                    return items;
                // Tab 2 adds the selector and the list of the chosen sub-tab, all as type 1200.
                case 2:

                    items.addElement(this.itemLists[0].getSelectedArea());
                    tmp = this.cellGrids[this.tabBar.getSelected()][this.itemLists[0].model.count].createItem(1200, this);
                    break;
                // Tab 3 gives the list only when it is visible, the same rule drawSlots uses.
                case 3:
                    if (this.state.isLocalPlayer() || !this.autoCheck.isChecked()) {
                        tmp = this.cellGrids[3][0].createItem(1030, this);
                    } else {
                        return items;
                    }
                    break;
                // Tab 4 adds the selector plus either the timed list (1201) or the slot grid as
                // 1040 upward; that grid has one cell group, so only 1040 is produced.
                case 4:

                    items.addElement(this.itemLists[1].getSelectedArea());
                    if (this.itemLists[1].model.count == 0) {
                        tmp = this.cellGrids[this.tabBar.getSelected()][this.itemLists[1].model.count].createItem(1201, this);
                        break;
                    }
                    if (this.itemLists[1].model.count == 1) {
                        for (int i = 0; i < (this.slotGrids[this.tabBar.getSelected()]).length; i++) {

                            items.addElement(this.slotGrids[this.tabBar.getSelected()][i].createItem(1040 + i, this));
                        }

                    }
                    return items;

                default:
                    return items;
            }

            items.addElement(tmp);
        }
        return items;
    }

    /**
     * After the inherited phase change, clears the tab bar's items and, for phase 0, re-selects
     * the current tab and refreshes that tab's state.
     */
    @Override
    public void selectItem(int newPhase) {
        super.selectItem(newPhase);

        // tabBar is null until the constructor assigns it, so a call before that runs only the
        // inherited step.
        if (this.tabBar != null) {
            this.tabBar.clearItems();

            if (newPhase == 0) {

                this.tabBar.select(this.tabBar.getSelected());

                // Tab 0 locks its toggle for any player other than the local one and then, like
                // tab 1, refreshes slot frames.
                switch (this.tabBar.getSelected()) {
                    case 0:
                        this.autoSwitch.locked = !this.state.isLocalPlayer();
                        // falls through
                    case 1:
                        reloadSlots(this.tabBar.getSelected());
                        break;
                    // Tabs 2 and 4 clear their selector's items and re-apply the chosen sub-tab.
                    case 2:
                        this.itemLists[0].clearItems();
                        applySelection();
                        break;
                    case 4:
                        this.itemLists[1].clearItems();
                        this.itemLists[1].select(this.itemLists[1].model.count);
                        break;
                }

            }
        }
    }


    /**
     * Compares display names with the local player instance; a null name on state would throw
     * here.
     */
    public boolean isOwnPlayer() {
        if (this.state.displayName.equals(LocalPlayer.getInstance().displayName))
            return true;
        return false;
    }

    /**
     * Stances 0, 1 and 5 count as free; onFocusGained and event 1200 use the result.
     */
    public boolean isFreeType() {
        return (this.state.stance == 0 || this.state.stance == 1 || this.state.stance == 5);
    }

    public int getTabIndex() {
        return this.tabBar.getSelected();
    }

    public int getPhase() {
        return getState();
    }


    /**
     * Refreshes the screen each time it gains focus: tooltip, button states, grid animations, and
     * the guide pointer for the running tutorial step, then the tab flags.
     */
    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // The tooltip entry is built once, while state.staminaRegen is above zero, and both it and
        // its cell are dropped when the value is 0 or below.
        if (this.state.staminaRegen > 0) {
            if (this.tooltip == null) {
                this.tooltip = new Skill(435);
                this.tooltip.effectList = "";
                this.tooltip.setLevel(this.state.staminaRegen);
                this.tooltipArea = new GridScroller((byte) 1, this.tabBar.getRight() + 8 + this.cellWidth, this.cellWidth * 2 + 40, this.cellWidth, this.cellWidth, this.cellWidth, 5, 1);
            }
        } else {

            this.tooltipArea = null;
            this.tooltip = null;
        }
        // Only the own player can change the hide toggle.
        if (isOwnPlayer()) {
            this.autoCheck.locked = false;
        } else {

            this.autoCheck.locked = true;
        }

        // For the own player with a stance that isFreeType rejects, the first stat's buttons are
        // locked.
        if (isOwnPlayer() && !isFreeType()) {
            this.decStat0.locked = this.incStat0.locked = true;
            this.statSpinners[0].focused = true;
        }
        // In phase 0, the close button is focused only when every hidden item slot is empty, and
        // the tab bar, every grid and the action buttons are refreshed.
        if (getState() == 0) {
            this.useButton.focused = true;
            for (int i = 0; i < (this.state.hiddenItems).length; i++) {
                if (this.state.hiddenItems[i] != null) {
                    this.useButton.focused = false;
                    break;
                }
            }
            this.tabBar.reset();
            for (int k = 0; k < this.slotGrids.length; k++) {
                if (this.slotGrids[k] != null)
                    for (int j2 = 0; j2 < (this.slotGrids[k]).length; j2++) {
                        if (this.slotGrids[k][j2] != null) {
                            this.slotGrids[k][j2].animate();
                        }
                    }
            }
            for (int j = 0; j < this.cellGrids.length; j++) {
                if (this.cellGrids[j] != null) {
                    for (int j2 = 0; j2 < (this.cellGrids[j]).length; j2++) {
                        if (this.cellGrids[j][j2] != null)
                            this.cellGrids[j][j2].animate();
                    }
                }
            }
            updateButtons();
        }
        // Moves the guide pointer by the tutorial action type and stage in GameScreen2. In phases
        // other than 0 it points at a slot, and only while the phase is unchanged and no popup is
        // open; in phase 0 it points at left + 135, top + 10.
        switch ((GameScreen2.getInstance()).actionType) {
            case 0:
                if ((GameScreen2.getInstance()).actionStage == 0) {
                    if (getState() != 0) {
                        if (getState() == getLastState() &&
                                this.popup == null) {
                            // The slot comes from getSlotPosition with the number shown, falling
                            // back to a second number when the first lookup gives null, and the
                            // pointer is set only while wornItems[1] is empty.
                            int[] slot = this.state.getSlotPosition(28);
                            if (slot == null)
                                slot = this.state.getSlotPosition(188);
                            // Slot positions are offset by 15 across and 25 + 15 down, so a slot
                            // at (40, 72) puts the pointer at left + 55, top + 112.
                            if (this.popup == null && (this.state.wornItems[1]) == null) {
                                GameCore.getInstance().screenHolder.trackPointer(this.left + slot[0] + 15,  this.top + 25 + slot[1] + 15);

                                (GameCore.getInstance()).screenHolder.enable();
                            }
                        }
                    } else {

                        GameCore.getInstance().screenHolder.trackPointer(this.left + 135, (this.top + 10));

                        (GameCore.getInstance()).screenHolder.enable();
                    }
                }
                break;
            // Action 3 at stage 1 points at the slot whose number the current event's getIntValue
            // returns.
            case 3:
                if ((GameScreen2.getInstance()).actionStage == 1) {
                    ItemInfo ev = (GameScreen2.getInstance()).getCurrentEvent();

                    if (getState() != 0) {
                        if (getState() == getLastState() &&
                                this.popup == null && ev != null) {
                            int[] slot = this.state.getSlotPosition(ev.getIntValue());

                            GameCore.getInstance().screenHolder.trackPointer(this.left + slot[0] + 15,  this.top + 25 + slot[1] + 15);

                            (GameCore.getInstance()).screenHolder.enable();
                        }
                    } else {

                        GameCore.getInstance().screenHolder.trackPointer(this.left + 135, (this.top + 10));

                        (GameCore.getInstance()).screenHolder.enable();
                    }
                }

                break;
            case 6: {
                ItemInfo ev = (GameScreen2.getInstance()).getCurrentEvent();
                // Actions 6, 11 and 15 also require the local player's position to equal the
                // current event's x and y.
                if ((GameScreen2.getInstance()).actionStage >= 0 && ev != null && (LocalPlayer.getInstance()).left == (ev).x && (LocalPlayer.getInstance()).top == (ev).y) {
                    if (getState() != 0) {
                        if (getState() == getLastState() &&
                                this.popup == null) {
                            int[] slot = this.state.getSlotPosition(ev.getIntValue());

                            GameCore.getInstance().screenHolder.trackPointer(this.left + slot[0] + 15,  this.top + 25 + slot[1] + 15);

                            (GameCore.getInstance()).screenHolder.enable();
                        }
                    } else {

                        GameCore.getInstance().screenHolder.trackPointer(this.left + 135, (this.top + 10));

                        (GameCore.getInstance()).screenHolder.enable();
                    }
                }
                break;
            }
            case 8:
                // Action 8 stage 9 uses the selected slot, with slightly larger offsets (20
                // across, 30 + 15 down).
                if ((GameScreen2.getInstance()).actionStage == 9) {
                    if (getState() != 0) {
                        if (getState() == getLastState() &&
                                this.popup == null) {
                            int[] slot = this.state.findSelectedSlot();

                            GameCore.getInstance().screenHolder.trackPointer(this.left + slot[0] + 20,  this.top + 30 + slot[1] + 15);

                            (GameCore.getInstance()).screenHolder.enable();
                        }
                    } else {

                        GameCore.getInstance().screenHolder.trackPointer(this.left + 135, (this.top + 10));

                        (GameCore.getInstance()).screenHolder.enable();
                    }
                } else if ((GameScreen2.getInstance()).actionStage == 10) {
                    // Stage 10 in phase 0 points at tab 2's row, then at one of two places on tab
                    // 2 chosen by confirmButton.focused; an open popup turns the pointer off again
                    // right after it is enabled.
                    if (getState() == 0) {
                        HighlightCursor cs;
                        if (this.tabBar.getSelected() != 2) {
                            cs = GameCore.getInstance().screenHolder;

                            cs.trackPointer(this.left + 70, (this.top + 120));
                        } else if (this.confirmButton.focused) {
                            cs = GameCore.getInstance().screenHolder;

                            cs.trackPointer(this.left + 272 + 8,  this.top + 93 + 7);
                        } else {
                            cs = GameCore.getInstance().screenHolder;

                            cs.trackPointer(this.left + 272 + 8,  this.top + 183 + 7);
                        }

                    } else {
                        GameCore.getInstance().screenHolder.trackPointer(this.left + 60, (this.top + 10));
                    }

                    (GameCore.getInstance()).screenHolder.enable();

                    if (this.popup != null) {
                        (GameCore.getInstance()).screenHolder.disable();
                    }
                } else if ((GameScreen2.getInstance()).actionStage == 11) {
                    // Stage 11 does the same for tab 3, choosing between two places by
                    // decTrait.focused.
                    if (getState() != 0) {

                        GameCore.getInstance().screenHolder.trackPointer(this.left + 60, (this.top + 10));

                        (GameCore.getInstance()).screenHolder.enable();
                    } else {


                        HighlightCursor cs;
                        if (this.tabBar.getSelected() != 3) {
                            cs = GameCore.getInstance().screenHolder;

                            cs.trackPointer(this.left + 70, (this.top + 150));
                        } else if (this.decTrait.focused) {
                            cs = GameCore.getInstance().screenHolder;

                            cs.trackPointer(this.left + 272 + 8,  this.top + 87 - 7);
                        } else {
                            cs = GameCore.getInstance().screenHolder;

                            cs.trackPointer(this.left + 272 + 8,  this.top + 183 + 7);
                        }

                        (GameCore.getInstance()).screenHolder.enable();

                        if (this.popup != null) {
                            (GameCore.getInstance()).screenHolder.disable();
                        }
                    }

                }
                break;

            case 11: {
                ItemInfo ev = (GameScreen2.getInstance()).getCurrentEvent();
                if ((GameScreen2.getInstance()).actionStage >= 0 && (GameScreen2.getInstance()).actionStage <= 3 && ev != null && (LocalPlayer.getInstance()).left == (ev).x && (LocalPlayer.getInstance()).top == (ev).y) {
                    if (getState() != 0) {
                        if (getState() == getLastState() &&
                                this.popup == null) {
                            // Action 11 points at a slot looked up with its own number, under the
                            // same conditions as action 0.
                            int[] slot = this.state.getSlotPosition(383);
                            if (this.popup == null && (this.state.wornItems[1]) == null) {
                                GameCore.getInstance().screenHolder.trackPointer(this.left + slot[0] + 15,  this.top + 25 + slot[1] + 15);

                                (GameCore.getInstance()).screenHolder.enable();
                            }
                        }
                    } else {

                        GameCore.getInstance().screenHolder.trackPointer(this.left + 135, (this.top + 10));

                        (GameCore.getInstance()).screenHolder.enable();
                    }
                }
                break;
            }

            case 15: {
                ItemInfo ev = (GameScreen2.getInstance()).getCurrentEvent();
                if ((GameScreen2.getInstance()).actionStage >= 0 && (GameScreen2.getInstance()).actionStage <= 3 && ev != null && (LocalPlayer.getInstance()).left == (ev).x && (LocalPlayer.getInstance()).top == (ev).y) {
                    if (getState() != 0) {
                        if (getState() == getLastState() &&
                                this.popup == null) {
                            // Action 15 differs from action 11 only in the number passed to
                            // getSlotPosition.
                            int[] slot = this.state.getSlotPosition(205);
                            if (this.popup == null && (this.state.wornItems[1]) == null) {
                                GameCore.getInstance().screenHolder.trackPointer(this.left + slot[0] + 15,  this.top + 25 + slot[1] + 15);

                                (GameCore.getInstance()).screenHolder.enable();
                            }
                        }
                    } else {

                        GameCore.getInstance().screenHolder.trackPointer(this.left + 135, (this.top + 10));

                        (GameCore.getInstance()).screenHolder.enable();
                    }
                }
                break;
            }
        }

        // For the own player, tab 2 is flagged while free points remain and tab 3 while bonus
        // points remain, both only when stance is not 0.
        if (isOwnPlayer()) {
            if (this.state.stance != 0 && this.freePoints > 0) {
                this.tabBar.flagged[2] = true;
            } else {
                this.tabBar.flagged[2] = false;
            }
            if (this.state.stance != 0 && this.bonusPoints > 0) {
                this.tabBar.flagged[3] = true;
            } else {
                this.tabBar.flagged[3] = false;
            }
        }

        // Every spinner ends focused whatever was set above.
        for (int i = 0; i < (this.statSpinners).length; i++) {
            this.statSpinners[i].focused = true;
        }
    }

    /**
     * Returns the screen stored by the constructor, or null if none was built yet.
     */
    public static BattleScreen getInstance() {
        return instance;
    }

    /**
     * Sends message code 63 with the viewed player's display name; handleEvent calls it while
     * loaded is false.
     */
    private void sendToggleFlag() {
        try {
            Message m = new Message((byte) 63);
            m.writeString(this.state.displayName);
            m.sendIfConnected();
        } catch (Exception e) {e.printStackTrace();
            Util.logError();
        }
    }

    /**
     * Sends the four spinner values as shorts, in the order applyServerState reads the four stats:
     * hpStat, attackStat, defenseStat, speedStat.
     */
    private void sendStats() {
        try {
            Message m = new Message((byte) 62);
            m.writeShort((this.statSpinners[0]).getValue());
            m.writeShort((this.statSpinners[1]).getValue());
            m.writeShort((this.statSpinners[2]).getValue());
            m.writeShort((this.statSpinners[3]).getValue());
            m.sendIfConnected();
        } catch (Exception e) {e.printStackTrace();
            Util.logError();
        }
    }

    /**
     * Sends message code 35 with no payload, for the button with tag 1100.
     */
    private void sendClose() {
        try {
            Message m2 = new Message((byte) 35);
            m2.sendIfConnected();
        } catch (Exception e) {e.printStackTrace();
            Util.logError();
        }
    }

    /**
     * Builds the detail text for units[selectedIndex], stores the wrapped lines in lines, and
     * returns the joined text used by the tab 3 popup.
     */
    private String buildItemText(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        Unit tmp_item1 = this.units[selectedIndex];
        // findItem returns null when no record exists for the next level, which is the usual case
        // at max level.
        Unit tmp_item2 = findItem(tmp_item1.typeIndex, tmp_item1.state + 1);
        Vector lines = new Vector();
        lines.addElement(TextHelper.newStringBuilder("").append(tmp_item1.getType().name).toString());
        if (tmp_item1.getType().description != null && tmp_item1.getType().description.length() > 0) {
            lines.addElement(tmp_item1.getType().description);
        }
        lines.addElement(UiStrings.skillInfoLabels[4] + (int) tmp_item1.getType().maxLevel);
        // Types with priority 5 or above get one note line; flying entries below that get another.
        if (tmp_item1.getType().priority >= 5) {

            lines.addElement(TextHelper.newStringBuilder("").append(UiStrings.cardErrorLabel).toString());
        } else if (tmp_item1.isFlying()) {

            lines.addElement(TextHelper.newStringBuilder("").append(UiStrings.npcListLabel).toString());
        }

        // Level 0 shows only the next level's data, max level shows the current data with the max
        // label, and any level in between shows the current level and, when a next record exists,
        // the next as well; a unit at level 2 of 5 lists level 2 and then level 3.
        if (tmp_item1.state == 0) {

            lines.addElement(TextHelper.newStringBuilder("").append(UiStrings.marketLabel).append(tmp_item2.state).append(UiStrings.notLearnedLabel).toString());

            addItemInfo(lines, tmp_item2);
        } else if (tmp_item1.state == (tmp_item1.getType()).maxLevel) {
            lines.addElement(TextHelper.newStringBuilder("").append(UiStrings.winLabel).toString());
            addItemInfo(lines, tmp_item1);
        } else {

            lines.addElement(TextHelper.newStringBuilder("").append(UiStrings.currentLevelLabel).append(tmp_item1.state).toString());
            addItemInfo(lines, tmp_item1);
            if (tmp_item2 != null) {

                lines.addElement(TextHelper.newStringBuilder("").append(UiStrings.tradeLabel).append(tmp_item2.state).toString());
                addItemInfo(lines, tmp_item2);
            }
        }
        // Every line is wrapped at 180 px: the title line in slotC and tagged 0, all others in
        // slotB and tagged 1.
        Vector<NamedGroup> lines2 = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.elementAt(i));
            Vector strings;
            if (i == 0) {

                strings = Slot.getLinesRaw(Slot.slotC, line, 180);
                for (int j = 0; j < strings.size(); j++) {
                    lines2.add(new NamedGroup(0, (String) strings.elementAt(j)));
                }
            } else {

                strings = Slot.getLinesRaw(Slot.slotB, line, 180);
                for (int j = 0; j < strings.size(); j++) {
                    lines2.add(new NamedGroup(1, (String) strings.elementAt(j)));
                }
            }
        }
        // lines is replaced as a whole, so drawing code never sees a half-built array.
        this.lines = new NamedGroup[lines2.size()];
        String text = "";
        for (int i = 0; i < lines2.size(); i++) {
            this.lines[i] = (NamedGroup) lines2.elementAt(i);
            text = TextHelper.newStringBuilder(text).append(this.lines[i].name).toString();

            if (i < this.lines.length - 1) {

                text = TextHelper.concatStrings(text, "");
            }
        }

        return text;
    }


    /**
     * Drops only the tooltip entry; onFocusGained rebuilds it while staminaRegen is above 0.
     */
    public void clearTooltip() {
        this.tooltip = null;
    }


    /**
     * Saves the current phase into GameScreen2.gold, which the constructor restores for the local
     * player.
     */
    @Override
    public void layout() {
        GameScreen2.getInstance().gold = getState();
    }

    /**
     * The own player's screen uses the inherited frame; others get a standard panel with the view
     * label. Tab content is drawn only in phase 0.
     */
    @Override
    public void paint(CanvasPainter painter) {
        try {
            if (isOwnPlayer()) {
                super.paint(painter);
            } else {


                drawStandardPanel(painter, this.left, this.top, this.width, this.height, UiStrings.viewInformationLabel, (byte)2, this.doubleRow);
            }
            if (getState() == 0) {

                this.tabBar.paintTabs(painter, 61);

                this.tabBar.paintAt(painter, this.left, this.top);

                // Each tab number maps to one drawing method; an unknown tab draws only the tab
                // bar.
                switch (this.tabBar.getSelected()) {
                    case 0:
                        drawMainPanel(painter);
                        break;
                    case 1:
                        drawAltPanel(painter);
                        break;
                    case 2:
                        drawStatsTab(painter);
                        break;
                    case 3:
                        drawSlots(painter);
                        break;
                    case 4:
                        drawSkillPanel(painter);
                        break;
                    case 5:
                        drawOverlays(painter);
                        break;
                    default:
                        return;
                }
            }
        } catch (Exception e) {e.printStackTrace();
            Util.logError();
        }
    }

    /**
     * Reads the server's stat reply in a fixed order, fills fields and spinners, and marks the
     * screen loaded.
     */
    public void applyServerState(Message m) {

        try {
            this.state.prayerPoints = m.readInt();
            this.state.statLevel = m.readInt();
            this.state.staminaRegen = m.readByte();
            this.bonusPoints = m.readShort();
            // The free point value sets both freePoints and totalPoints, so a fresh reply starts
            // with nothing spent.
            this.freePoints = this.totalPoints = m.readShort();
            this.autoCheck.setChecked(m.readBoolean());
            this.autoSwitch.setChecked(m.readBoolean());
            this.hpStat = m.readShort();
            this.attackStat = m.readShort();
            this.defenseStat = m.readShort();
            this.speedStat = m.readShort();
            // The first two levelStats arrive as ints and the other fifteen as shorts; the order
            // must match the server's.
            this.levelStats[0] = m.readInt();
            this.levelStats[1] = m.readInt();
            this.levelStats[2] = m.readShort();
            this.levelStats[3] = m.readShort();
            this.levelStats[4] = m.readShort();
            this.levelStats[5] = m.readShort();
            this.levelStats[6] = m.readShort();
            this.levelStats[7] = m.readShort();
            this.levelStats[8] = m.readShort();
            this.levelStats[9] = m.readShort();
            this.levelStats[10] = m.readShort();
            this.levelStats[11] = m.readShort();
            this.levelStats[12] = m.readShort();
            this.levelStats[13] = m.readShort();
            this.levelStats[14] = m.readShort();
            this.levelStats[15] = m.readShort();
            this.levelStats[16] = m.readShort();
            this.levelValues[0] = m.readShort();
            this.levelValues[1] = m.readShort();
            this.levelValues[2] = m.readShort();
            this.levelValues[3] = m.readShort();
            this.levelValues[4] = m.readShort();
            this.levelValues[5] = m.readShort();
            this.levelValues[6] = m.readShort();
            // Walk speed is the seventh value divided by 100 with integer division, so 350 gives
            // 3.
            this.state.walkSpeed = (short) (this.levelValues[6] / 100);
            this.levelValues[7] = m.readShort();
            this.levelValues[8] = m.readShort();
            this.levelValues[9] = m.readShort();
            this.levelValues[10] = m.readShort();
            this.levelValues[11] = m.readShort();
            (this.statSpinners[0]).setText("" + this.hpStat);
            (this.statSpinners[1]).setText("" + this.attackStat);
            (this.statSpinners[2]).setText("" + this.defenseStat);
            (this.statSpinners[3]).setText("" + this.speedStat);
            (this.statSpinners[0]).setBaseValue(this.hpStat);
            (this.statSpinners[1]).setBaseValue(this.attackStat);
            (this.statSpinners[2]).setBaseValue(this.defenseStat);
            (this.statSpinners[3]).setBaseValue(this.speedStat);
            // loaded is set only after every read succeeds; a failed read leaves earlier fields
            // updated and the flag unchanged.
            this.loaded = true;
            // The detail text is rebuilt because level and rank checks depend on the new values.
            buildItemText(this.selectedIndex);

        } catch (Exception e) {e.printStackTrace();
            Util.logError();
        }
    }


    /**
     * Dispatches clicks by event type in phase 0. Most branches return at once; a successful
     * decrease breaks out of the switch to return a point to the pool.
     */
    @Override
    public void handleEvent(Waypoint event, int eventType, int position) {
        try {
            if (!this.loaded)
                sendToggleFlag();
            String text;
            Skill tmp_item;
            // The inherited handler runs first, and any pending popup is dismissed before this
            // screen opens a new one.
            super.handleEvent(event, eventType, position);
            int phase = getState();
            dismissPending();
            if (phase == 0) {
                // Types 1010 to 1014 map grid cells to worn item slots: the first column uses even
                // indexes 0 to 8, the second column odd indexes 1 to 9, the row uses 10 to 13, and
                // the two single cells use 14 and 15; the drawing code uses the same mapping.
                if (event.type == 1010) {
                    selectSlot(event.parent, event.parent.hoverIndex);

                    switch (event.parent.hoverIndex) {
                        case 0:
                            tmp_item = this.state.wornItems[0];
                            break;
                        case 1:
                            tmp_item = this.state.wornItems[2];
                            break;
                        case 2:
                            tmp_item = this.state.wornItems[4];
                            break;
                        case 3:
                            tmp_item = this.state.wornItems[6];
                            break;
                        case 4:
                            tmp_item = this.state.wornItems[8];
                            break;
                        default:
                            return;
                    }
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                if (event.type == 1011) {
                    selectSlot(event.parent, event.parent.hoverIndex);

                    switch (event.parent.hoverIndex) {
                        case 0:
                            tmp_item = this.state.wornItems[1];
                            break;
                        case 1:
                            tmp_item = this.state.wornItems[3];
                            break;
                        case 2:
                            tmp_item = this.state.wornItems[5];
                            break;
                        case 3:
                            tmp_item = this.state.wornItems[7];
                            break;
                        case 4:
                            tmp_item = this.state.wornItems[9];
                            break;
                        default:
                            return;
                    }
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                if (event.type == 1012) {
                    selectSlot(event.parent, event.parent.hoverIndex);

                    switch (event.parent.hoverIndex) {
                        case 0:
                            tmp_item = this.state.wornItems[10];
                            break;
                        case 1:
                            tmp_item = this.state.wornItems[11];
                            break;
                        case 2:
                            tmp_item = this.state.wornItems[12];
                            break;
                        case 3:
                            tmp_item = this.state.wornItems[13];
                            break;
                        default:
                            return;
                    }
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                if (event.type == 1013) {
                    selectSlot(event.parent, event.parent.hoverIndex);

                    tmp_item = this.state.wornItems[14];
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                if (event.type == 1014) {
                    selectSlot(event.parent, event.parent.hoverIndex);

                    tmp_item = this.state.wornItems[15];
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                // On sub-tab 0 of tab 2, a click on a row opens a guide text chosen by isFreeType,
                // after refreshing the button flags.
                if (event.type == 1200) {
                    if (this.itemLists[0].getSelected() == 0) {
                        if ((event.parent).hoverIndex >= 0) {
                            if (isFreeType()) {

                                text = UiStrings.potentialGuides[0];
                            } else {
                                text = UiStrings.potentialGuides[1];
                            }
                            updateButtons();
                            this.popup = UiFactory.addButton(text, this, event.parent.left + 40, event.parent.top, 205);
                        }
                    }
                    return;
                }
                // Types 1020 to 1024 repeat the worn item mapping for the hidden item slots of tab
                // 1.
                if (event.type == 1020) {
                    selectSlot(event.parent, event.parent.hoverIndex);

                    switch (event.parent.hoverIndex) {
                        case 0:
                            tmp_item = this.state.hiddenItems[0];
                            break;
                        case 1:
                            tmp_item = this.state.hiddenItems[2];
                            break;
                        case 2:
                            tmp_item = this.state.hiddenItems[4];
                            break;
                        case 3:
                            tmp_item = this.state.hiddenItems[6];
                            break;
                        case 4:
                            tmp_item = this.state.hiddenItems[8];
                            break;
                        default:
                            return;
                    }
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                if (event.type == 1021) {
                    selectSlot(event.parent, event.parent.hoverIndex);

                    switch (event.parent.hoverIndex) {
                        case 0:
                            tmp_item = this.state.hiddenItems[1];
                            break;
                        case 1:
                            tmp_item = this.state.hiddenItems[3];
                            break;
                        case 2:
                            tmp_item = this.state.hiddenItems[5];
                            break;
                        case 3:
                            tmp_item = this.state.hiddenItems[7];
                            break;
                        case 4:
                            tmp_item = this.state.hiddenItems[9];
                            break;
                        default:
                            return;
                    }
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                if (event.type == 1022) {

                    selectSlot(event.parent, event.parent.hoverIndex);
                    switch (event.parent.hoverIndex) {
                        case 0:
                            tmp_item = this.state.hiddenItems[10];
                            break;
                        case 1:
                            tmp_item = this.state.hiddenItems[11];
                            break;
                        case 2:
                            tmp_item = this.state.hiddenItems[12];
                            break;
                        case 3:
                            tmp_item = this.state.hiddenItems[13];
                            break;
                        default:
                            return;
                    }
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                if (event.type == 1023) {
                    selectSlot(event.parent, event.parent.hoverIndex);

                    tmp_item = this.state.hiddenItems[14];
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                if (event.type == 1024) {
                    selectSlot(event.parent, event.parent.hoverIndex);

                    tmp_item = this.state.hiddenItems[15];
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                // The fixed area on tab 0 sends the display name with code -73 and then releases
                // sound; a failure is logged.
                if (event.type == 1025) {

                    try {
                        Message c2 = Message.createCode123((byte) -73);
                        c2.writeString(this.state.displayName);
                        c2.sendIfConnected();
                        Sound.getInstance().release();
                    } catch (Exception e2) {
                        Util.logError();
                    }
                    return;
                }
                // The tooltip cell is marked highlighted after selectSlot, which clears the flag.
                if (event.type == 1090) {
                    selectSlot(event.parent, event.parent.hoverIndex);

                    this.highlighted = true;
                    tmp_item = this.tooltip;
                    this.popup = UiFactory.addIconAtCell(event, this, tmp_item);
                    return;
                }
                int tabIndex;
                switch (event.type) {
                    case 200:
                        sendAction();
                        return;

                    // Tab 4 slot cells open a popup with no item.
                    case 1040:
                    case 1041:
                    case 1042:
                        selectSlot(event.parent, event.parent.hoverIndex);

                        this.popup = UiFactory.addIconAtCell(event, this, null);
                        return;

                    // Tab 3 row click: the index is checked against units before use.
                    case 1030:

                        if ((event.parent).hoverIndex < 0)
                            return;
                        this.selectedIndex = (event.parent).hoverIndex;
                        if (this.selectedIndex >= this.units.length)
                            return;
                        // eventType minus the list's left edge is used as the x offset inside the
                        // row, and only clicks in the first 56 px open the popup: with left 100,
                        // 140 gives 40 and opens it.
                        tabIndex = eventType - (event.parent).left;
                        // buildItemText runs before updateButtons so the flags are worked out for
                        // the row just clicked.
                        if (tabIndex < 56) {
                            text = buildItemText(this.selectedIndex);
                            updateButtons();
                            boolean defaultEnable, defaultRemove;
                            // Without a stance or for another player both popup options default to
                            // true; otherwise they follow the tab 3 button flags.
                            if (this.state.stance == 0 || !isOwnPlayer()) {

                                defaultEnable = defaultRemove = true;
                            } else {
                                defaultEnable = this.incTrait.focused;
                                defaultRemove = this.decTrait.focused;
                            }
                            // The popup's y follows the clicked row: with top 20, row 3, cell size
                            // 26 and scroll 30 it is 20 + 78 - 30 + 1 = 69.
                            this.popup = UiFactory.addCheckbox(text, this, event.parent.left + 8 + 19, (event.parent.top + (event.parent).hoverIndex * (event.parent).cellSize - (event.parent).pos) + 1, 220, defaultEnable, defaultRemove, this.state.isLocalPlayer());

                        }

                        return;

                    // Tab click: tabs 0 and 1 refresh slot frames and tabs 2 and 4 re-apply their
                    // selector.
                    case 1001:
                        if ((event.parent).hoverIndex < 0)
                            return;
                        this.tabBar.select((event.parent).hoverIndex);

                        tabIndex = this.tabBar.getSelected();
                        switch (tabIndex) {
                            case 0:
                            case 1:
                                reloadSlots(this.tabBar.getSelected());
                                return;
                            case 2:
                                this.itemLists[0].select(this.itemLists[0].getSelected());

                                return;
                            case 4:
                                this.itemLists[1].select(this.itemLists[1].getSelected());
                                return;
                        }
                        return;

                    case 1100:
                        sendClose();
                        return;

                    // Only even rows of the timed list, the name rows, send code -74 with the
                    // entry number minus one; row 4 sends 1 and row 0 sends -1.
                    case 1201:
                        if ((event.parent).hoverIndex >= 0) {
                            if ((event.parent).hoverIndex % 2 == 0) {
                                Message c2 = Message.createCode123((byte) -74);
                                c2.writeByte((event.parent).hoverIndex / 2 - 1);
                                c2.sendIfConnected();
                            }
                        }
                        return;

                    case 3000:
                        sendUseItem();
                        return;

                    case 3001:
                        sendDropItem();
                        return;

                    // Selector clicks change the sub-tab of tab 2 (2000) or tab 4 (2011) and
                    // re-apply it.
                    case 2000:
                        if ((event.parent).hoverIndex >= 0) {
                            (this.itemLists[0]).select((event.parent).hoverIndex);
                            applySelection();
                        }

                        return;
                    case 2011:
                        if ((event.parent).hoverIndex >= 0) {
                            (this.itemLists[1]).select((event.parent).hoverIndex);
                            applyRightSelection();
                        }

                        return;
                    // Decrease buttons lower a spinner only while it stays at or above its
                    // minimum, then break to the increment of freePoints after the switch.
                    case 2001:
                        if ((this.statSpinners[0]).getValue() - 1 >= (this.statSpinners[0]).getMin()) {
                            this.statSpinners[0].setValue((this.statSpinners[0]).getValue() - 1);
                            break;
                        }
                        return;
                    // Increase buttons raise a spinner only while free points remain and take one
                    // from the pool.
                    case 2002:
                        if (this.freePoints > 0) {
                            this.statSpinners[0].setValue((this.statSpinners[0]).getValue() + 1);

                            this.freePoints--;
                        }
                        return;
                    case 2003:
                        if ((this.statSpinners[1]).getValue() - 1 >= (this.statSpinners[1]).getMin()) {
                            this.statSpinners[1].setValue((this.statSpinners[1]).getValue() - 1);
                            break;
                        }
                        return;
                    case 2004:
                        if (this.freePoints > 0) {
                            this.statSpinners[1].setValue((this.statSpinners[1]).getValue() + 1);

                            this.freePoints--;
                        }
                        return;
                    case 2005:
                        if ((this.statSpinners[2]).getValue() - 1 >= (this.statSpinners[2]).getMin()) {
                            this.statSpinners[2].setValue((this.statSpinners[2]).getValue() - 1);
                            break;
                        }
                        return;
                    case 2006:
                        if (this.freePoints > 0) {
                            this.statSpinners[2].setValue((this.statSpinners[2]).getValue() + 1);

                            this.freePoints--;
                        }
                        return;
                    case 2007:
                        if ((this.statSpinners[3]).getValue() - 1 >= (this.statSpinners[3]).getMin()) {
                            this.statSpinners[3].setValue((this.statSpinners[3]).getValue() - 1);
                            break;
                        }
                        return;
                    case 2008:
                        if (this.freePoints > 0) {
                            this.statSpinners[3].setValue((this.statSpinners[3]).getValue() + 1);

                            this.freePoints--;
                        }
                        return;

                    // Reset adds back every point spent above the server stats: stats 10, 10, 10,
                    // 10 with spinners 12, 10, 11, 10 add 3.
                    case 2009:
                        // freePoints must be updated before the spinner text is reset, because the
                        // sum reads the old spinner values.
                        freePoints += this.statSpinners[0].getValue() + this.statSpinners[1].getValue() + this.statSpinners[2].getValue() + this.statSpinners[3].getValue() - (this.hpStat + this.attackStat + this.defenseStat + this.speedStat);

                        (this.statSpinners[0]).setText("" + this.hpStat);
                        (this.statSpinners[1]).setText("" + this.attackStat);
                        (this.statSpinners[2]).setText("" + this.defenseStat);
                        (this.statSpinners[3]).setText("" + this.speedStat);

                        return;
                    case 2010:
                        sendStats();
                        return;
                    default:
                        return;
                }

                // a point taken back from a stat returns to the free pool
                this.freePoints++;
            }
        } catch (Exception e) {e.printStackTrace();
            Util.logError();
        } finally {
            // Runs on every path, including early returns: on another player's screen an ItemMenu
            // popup is laid out again.
            if (!isOwnPlayer() && this.popup != null && this.popup instanceof ItemMenu)
                ((ItemMenu) this.popup).initLayout();
        }
    }


    /**
     * Clears hoverIndex on every slot grid and then sets it on the given one, so at most one slot
     * is marked across all tabs; also drops the tooltip highlight.
     */
    public void selectSlot(ScrollBar sb, int selectionIndex) {
        this.highlighted = false;
        for (int i = 0; i < this.slotGrids.length; i++) {
            if (this.slotGrids[i] != null)
                for (int j = 0; j < (this.slotGrids[i]).length; j++) {
                    if (this.slotGrids[i][j] != null) {
                        this.slotGrids[i][j].hoverIndex = -1;
                    }
                }
        }
        sb.hoverIndex = selectionIndex;
    }


    @Override
    public void onMessage(int tag, Object payload, Widget widget) {
        super.onMessage(tag, payload, widget);
        try {
            Message m;
            // Tag 1234 sends the hide toggle with code -109 and tag 1235 the second toggle with
            // code -58; other tags do only the inherited work.
            switch (tag) {
                case 1234:
                    m = Message.createCode123((byte) -109);
                    m.writeBoolean(this.autoCheck.isChecked());
                    m.sendIfConnected();
                    return;
                case 1235:
                    m = Message.createCode123((byte) -58);
                    m.writeBoolean(this.autoSwitch.isChecked());
                    m.sendIfConnected();
                    return;
            }
        } catch (Exception enet) {
            // Network failures here are ignored without logging.
            return;
        }
    }


    /**
     * A spinner click calls setNumber with its value plus all free points, so a spinner at 10 with
     * 5 free points is given 15.
     */
    @Override
    public void onButtonClicked(Activity2 btn) {
        if (btn.equals(this.statSpinners[0])) {
            this.statSpinners[0].setNumber((this.statSpinners[0]).getValue() + this.freePoints);
        } else if (btn.equals(this.statSpinners[1])) {
            this.statSpinners[1].setNumber((this.statSpinners[1]).getValue() + this.freePoints);
        } else if (btn.equals(this.statSpinners[2])) {
            this.statSpinners[2].setNumber((this.statSpinners[2]).getValue() + this.freePoints);
        } else if (btn.equals(this.statSpinners[3])) {
            this.statSpinners[3].setNumber((this.statSpinners[3]).getValue() + this.freePoints);
        }
    }

    /**
     * Keeps a typed value within the spinner's range and then recomputes freePoints from all four
     * spinners.
     */
    @Override
    public void clampStat(Activity2 btn) {
        // The value is read before any clamping, so the checks use what was typed.
        int value = btn.getValue();
        if (value > btn.getMax()) {
            btn.setText("" + btn.getMax());
        }
        if (value < btn.getMin()) {
            btn.setText("" + btn.getMin());
        }
        // Points spent are the sum of each spinner's rise above its server stat; with totalPoints
        // 8 and rises of 2, 0, 3, 0 the pool becomes 3.
        int fp = (this.statSpinners[0].getValue() - this.hpStat) + (this.statSpinners[1].getValue() - this.attackStat) + (this.statSpinners[2].getValue() - this.defenseStat) + (this.statSpinners[3].getValue() - this.speedStat);
        this.freePoints = this.totalPoints - fp;
    }

    /**
     * Paints tab 0: the tooltip slot, the worn item grids in the same slot mapping handleEvent
     * uses, the character preview and the status; failures are logged.
     */
    public void drawMainPanel(CanvasPainter painter) {
        try {
            if (this.tooltip != null) {

                UiFactory.drawSlotNamed(painter, this.tooltipArea.left, this.tooltipArea.top, this.tooltip, this.highlighted, "");
            }
            Skill tmp_item = null;
            // The two columns take even and odd worn item indexes, labelled from equipmentSlots
            // and weaponSlots.
            for (int i = 0; i < (this.slotGrids[this.tabBar.getSelected()][0]).cellCount; i++) {
                switch (i) {
                    case 0:
                        tmp_item = this.state.wornItems[0];
                        break;
                    case 1:
                        tmp_item = this.state.wornItems[2];
                        break;
                    case 2:
                        tmp_item = this.state.wornItems[4];
                        break;
                    case 3:
                        tmp_item = this.state.wornItems[6];
                        break;
                    case 4:
                        tmp_item = this.state.wornItems[8];
                        break;
                }
                UiFactory.drawSlotNamed(painter, (this.slotGrids[this.tabBar.getSelected()][0]).left, (this.slotGrids[this.tabBar.getSelected()][0]).top + i * (this.slotGrids[this.tabBar.getSelected()][0]).cellSize, tmp_item, (i == (this.slotGrids[this.tabBar.getSelected()][0]).hoverIndex), UiStrings.equipmentSlots[i]);
            }
            for (int i = 0; i < (this.slotGrids[this.tabBar.getSelected()][1]).cellCount; i++) {

                switch (i) {
                    case 0:
                        tmp_item = this.state.wornItems[1];
                        break;
                    case 1:
                        tmp_item = this.state.wornItems[3];
                        break;
                    case 2:
                        tmp_item = this.state.wornItems[5];
                        break;
                    case 3:
                        tmp_item = this.state.wornItems[7];
                        break;
                    case 4:
                        tmp_item = this.state.wornItems[9];
                        break;
                }
                UiFactory.drawSlotNamed(painter, (this.slotGrids[this.tabBar.getSelected()][1]).left, (this.slotGrids[this.tabBar.getSelected()][1]).top + i * (this.slotGrids[this.tabBar.getSelected()][1]).cellSize, tmp_item, (i == (this.slotGrids[this.tabBar.getSelected()][1]).hoverIndex), UiStrings.weaponSlots[i]);
            }
            // This grid's loop runs to initialOffset rather than cellCount, and cells are placed
            // across, cellWidth apart.
            for (int i = 0; i < (this.slotGrids[this.tabBar.getSelected()][2]).initialOffset; i++) {

                switch (i) {
                    case 0:
                        tmp_item = this.state.wornItems[10];
                        break;
                    case 1:
                        tmp_item = this.state.wornItems[11];
                        break;
                    case 2:
                        tmp_item = this.state.wornItems[12];
                        break;
                    case 3:
                        tmp_item = this.state.wornItems[13];
                        break;
                }
                UiFactory.drawSlotNamed(painter, (this.slotGrids[this.tabBar.getSelected()][2]).left + i * this.cellWidth, (this.slotGrids[this.tabBar.getSelected()][2]).top, tmp_item, (i == (this.slotGrids[this.tabBar.getSelected()][2]).hoverIndex), UiStrings.specialItemSlots[i]);
            }
            UiFactory.drawSlotNamed(painter, (this.slotGrids[this.tabBar.getSelected()][3]).left, (this.slotGrids[this.tabBar.getSelected()][3]).top, this.state.wornItems[14], ((this.slotGrids[this.tabBar.getSelected()][3]).hoverIndex == 0), UiStrings.disguiseTabs[0]);
            UiFactory.drawSlotNamed(painter, (this.slotGrids[this.tabBar.getSelected()][4]).left, (this.slotGrids[this.tabBar.getSelected()][4]).top, this.state.wornItems[15], ((this.slotGrids[this.tabBar.getSelected()][4]).hoverIndex == 0), UiStrings.disguiseTabs[1]);
            // The preview frame flag flips every eight counts of GameCore.pageCount: 0 to 7 give
            // 0, 8 to 15 give 1.
            this.state.drawSortedEntries(painter, 190, 123, this.state.buildActionList(this.state.wornItems), GameCore.getInstance().pageCount / 8 % 2, this.state.frameIndex, false);

            this.state.drawStatus(painter, 190, 68);
            // The label is centred at x 190 and underlined by a fixed 40 px line.
            Slot.drawTextPart(Slot.slotA, painter, UiStrings.viewInfoLabelShort, 190, 140, 2, -1, -10275328);

            painter.setTint(-1);
            painter.drawLine(170, 144, 210, 144);

        } catch (Exception e) {e.printStackTrace();
            Util.logError();
        }
    }

    /**
     * Paints tab 1 with the same grid layout and mapping as drawMainPanel, but from
     * state.hiddenItems and without the tooltip or the label.
     */
    public void drawAltPanel(CanvasPainter painter) {
        Skill tmp_item = null;
        int i;
        for (i = 0; i < (this.slotGrids[this.tabBar.getSelected()][0]).cellCount; i++) {
            switch (i) {
                case 0:
                    tmp_item = this.state.hiddenItems[0];
                    break;
                case 1:
                    tmp_item = this.state.hiddenItems[2];
                    break;
                case 2:
                    tmp_item = this.state.hiddenItems[4];
                    break;
                case 3:
                    tmp_item = this.state.hiddenItems[6];
                    break;
                case 4:
                    tmp_item = this.state.hiddenItems[8];
                    break;
            }
            UiFactory.drawSlotNamed(painter, (this.slotGrids[this.tabBar.getSelected()][0]).left, (this.slotGrids[this.tabBar.getSelected()][0]).top + i * (this.slotGrids[this.tabBar.getSelected()][0]).cellSize, tmp_item, (i == (this.slotGrids[this.tabBar.getSelected()][0]).hoverIndex), UiStrings.equipmentSlots[i]);
        }
        for (i = 0; i < (this.slotGrids[this.tabBar.getSelected()][1]).cellCount; i++) {
            switch (i) {
                case 0:
                    tmp_item = this.state.hiddenItems[1];
                    break;
                case 1:
                    tmp_item = this.state.hiddenItems[3];
                    break;
                case 2:
                    tmp_item = this.state.hiddenItems[5];
                    break;
                case 3:
                    tmp_item = this.state.hiddenItems[7];
                    break;
                case 4:
                    tmp_item = this.state.hiddenItems[9];
                    break;
            }
            UiFactory.drawSlotNamed(painter, (this.slotGrids[this.tabBar.getSelected()][1]).left, (this.slotGrids[this.tabBar.getSelected()][1]).top + i * (this.slotGrids[this.tabBar.getSelected()][1]).cellSize, tmp_item, (i == (this.slotGrids[this.tabBar.getSelected()][1]).hoverIndex), UiStrings.weaponSlots[i]);
        }
        for (i = 0; i < (this.slotGrids[this.tabBar.getSelected()][2]).initialOffset; i++) {
            switch (i) {
                case 0:
                    tmp_item = this.state.hiddenItems[10];
                    break;
                case 1:
                    tmp_item = this.state.hiddenItems[11];
                    break;
                case 2:
                    tmp_item = this.state.hiddenItems[12];
                    break;
                case 3:
                    tmp_item = this.state.hiddenItems[13];
                    break;
            }
            UiFactory.drawSlotNamed(painter, (this.slotGrids[this.tabBar.getSelected()][2]).left + i * this.cellWidth, (this.slotGrids[this.tabBar.getSelected()][2]).top, tmp_item, (i == (this.slotGrids[this.tabBar.getSelected()][2]).hoverIndex), UiStrings.specialItemSlots[i]);
        }
        UiFactory.drawSlotNamed(painter, (this.slotGrids[this.tabBar.getSelected()][3]).left, (this.slotGrids[this.tabBar.getSelected()][3]).top, this.state.hiddenItems[14], ((this.slotGrids[this.tabBar.getSelected()][3]).hoverIndex == 0), UiStrings.disguiseTabs[0]);
        UiFactory.drawSlotNamed(painter, (this.slotGrids[this.tabBar.getSelected()][4]).left, (this.slotGrids[this.tabBar.getSelected()][4]).top, this.state.hiddenItems[15], ((this.slotGrids[this.tabBar.getSelected()][4]).hoverIndex == 0), UiStrings.disguiseTabs[1]);
        this.state.drawSortedEntries(painter, 190, 123, this.state.buildActionList(this.state.hiddenItems), GameCore.getInstance().pageCount / 8 % 2, this.state.frameIndex, false);

        this.state.drawStatus(painter, 190, 68);
    }


    /**
     * Linear search of GameCore.scriptRecords for the first record with the given typeIndex and
     * level; returns null when none matches, so callers must expect null for a level past the
     * last.
     */
    public Unit findItem(int index, int state) {
        for (int i = 0; i < GameCore.getInstance().scriptRecords.length; i++) {
            if (GameCore.getInstance().scriptRecords[i].typeIndex == index && GameCore.getInstance().scriptRecords[i].state == state)
                return GameCore.getInstance().scriptRecords[i];
        }
        return null;
    }

    /**
     * Refreshes frames of the slot items shown on a tab: tab 0 uses worn items and any other value
     * uses hidden items.
     */
    public void reloadSlots(int tabIndex) {
        if (tabIndex == 0) {
            for (int i = 0; i < (this.state.wornItems).length; i++) {
                Skill tmp = this.state.wornItems[i];
                // An item is refreshed when it is in the special list and countMatches for this
                // tab and player gives at least one, or when its requirement tier is 15.
                if (tmp != null && (((tmp.isInSpecialList() && tmp.countMatches(tabIndex, this.state) >= 1) || (tmp.getRequirement()).tier == 15)))
                    tmp.updateFrameFromTier();
            }
        } else {
            for (int j = 0; j < (this.state.hiddenItems).length; j++) {
                Skill tmp = this.state.hiddenItems[j];
                if (tmp != null && (((tmp.isInSpecialList() && tmp.countMatches(tabIndex, this.state) >= 1) || (tmp.getRequirement()).tier == 15)))
                    tmp.updateFrameFromTier();
            }
        }
    }
}
