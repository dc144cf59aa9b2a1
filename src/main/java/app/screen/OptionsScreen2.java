/*
 * Builds and runs a tabbed options dialog and owns the per-player auto-play settings. The settings
 * are a 50-byte array read from and written to storage under "auto" plus the player id. Flags in
 * it hold -1 for off and 0 for on, and dropdown choices are stored as list indexes. The getters
 * here turn those bytes into booleans, percentages and levels for the rest of the game.
 * getInstance lazily builds the single panel and re-syncs its controls from the array on every
 * call. Control ids select the handler: handleEvent takes taps and key cells, and onMessage takes
 * widget changes, mapping id ranges onto array slots or Settings2 values.
 */
package app.screen;

import app.battle.ListModel;
import app.battle.LocalPlayer;
import app.battle.ProxyUnit;
import app.battle.ScrollBar;
import app.battle.Settings2;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.battle.ItemList;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.hud.ItemListPanel;
import app.hud.RadioButton;
import app.hud.ToggleButton;
import app.input.ImageUtils;
import app.input.Keys;
import app.input.Sound;
import app.net.AssetCache;
import app.net.GameCore;
import app.net.Message;
import app.net.MessageWriter;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.PanelBase;
import app.ui.component.Widget;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import java.util.Vector;

public class OptionsScreen2 extends PanelBase
{
    /**
     * Floor and player position recorded by setActive(true). Deactivating does not reset them.
     */
    public static int savedFloor = -1;
    public static int savedPosX = -1;
    public static int savedPosY = -1;
    /**
     * Floor recorded when auto-play starts; setActive(false) resets it to -1.
     */
    public short savedLevel = -1;
    /**
     * Changed only through setActive. isActive, canAct, isOption10On and getSlider2Percent read
     * it.
     */
    private boolean active;
    /**
     * This flag and the next two are set true by handleEvent just before it opens the matching
     * window; nothing in this class clears them.
     */
    public static boolean hasPhysicalBoost;
    public static boolean hasMentalBoost;
    public static boolean hasSpecialBoost;
    public static boolean hasExtraUnlock;
    /**
     * Mirrors active after every setActive call.
     */
    public static boolean inGame;
    /**
     * Set once the desktop toggle has been changed in this session.
     */
    public static boolean hasDesktopOption;
    /**
     * Slots 0-9 hold checkbox flags. Slots 10-16 hold the dropdown indexes for sliders[0..6].
     * Slots 17 and 21-25 hold the pick options, slot 30 the stone pick dropdown, and slot 40
     * checkbox 10.
     */
    private byte[] settings;
    private int columnX;
    /**
     * Base row for the layout. The GameScreen2 branch of the constructor adds 20 to it for good,
     * which is why later rows use literal offsets.
     */
    private int rowY;
    /**
     * 20 while the tabs are laid out, then 24 for the key-binding list.
     */
    public int rowSpacing;
    /**
     * Tab strip. Its model.count is the selected tab index: 0 and 1 hold the auto-play controls, 2
     * the Settings2 controls, 3 the desktop key list, and the last tab the session choice.
     */
    ItemList menuPanel;
    /**
     * Only index 2 is filled here, holding the session-page radio choice.
     */
    private ListModel[] counters;
    /**
     * Seven dropdowns built from optionLists. Their tables carry ids 400 to 406, which onMessage
     * maps back to slots 10 to 16.
     */
    private ItemListPanel[] sliders;
    /**
     * Single stone-pick dropdown (table id 500) whose index lands in slot 30.
     */
    private ItemListPanel[] volumeSliders;
    private ToggleButton soundToggle;
    private ToggleButton musicToggle;
    private ToggleButton languageToggle;
    private ToggleButton notifyToggle;
    private ToggleButton desktopToggle;
    private ListModel tutorialOption;
    /**
     * These three fields keep only the last radio button added to them; the buttons live on in
     * menuPanel.
     */
    private RadioButton helpLink;
    private RadioButton hintLink;
    private RadioButton aboutLink;
    /**
     * Shared model for the difficulty radios, with id 1000, backed by Settings2 value 9.
     */
    private ListModel difficultyOption;
    /**
     * Only built on desktop when the screen is a GameScreen2, so other code must check the
     * platform before touching it.
     */
    private ItemListPanel[] resolutionSlider;
    /**
     * One-character key-capture field. It sits off-screen at (-200,-200) until a key cell is
     * tapped.
     */
    public Activity2 messageBox;
    /**
     * Scrollable list of hotkey rows. Its cellCount sizes gridCellsX and gridCells, and its
     * cellSize spaces the rows.
     */
    private ScrollBar scrollBarX;
    Button2[] gridCellsX;
    /**
     * Key codes per hotkey row, loaded from storage and rewritten by reset or rebinding.
     */
    short[] keyCodes;
    /**
     * Invisible hit areas matching each key button. buildItems moves them to screen coordinates
     * each frame.
     */
    private ScrollBar[] gridCells;
    /**
     * Advanced from 0 to 1 by the tutorial branch of onFocusGained.
     */
    public  int stage;
    /**
     * Reset-keys button (id 5000) on the key tab.
     */
    private Button2 exitButton;
    /**
     * Row 0 holds the main checkboxes (ids 300+i) and row 1 the pick options (ids 201+j); rows 2
     * and 3 are not allocated here.
     */
    private ToggleButton[][] buttons;
    /**
     * Static, but each constructor run replaces all seven tables.
     */
    private static StringTable[] optionLists;
    private static OptionsScreen2 instance;
    
    /**
     * The constructor calls this first, so getInstance returns the panel under construction
     * instead of building a second one.
     */
    public static void setInstance( final OptionsScreen2 screen) {
        OptionsScreen2.instance = screen;
    }
    
    /**
     * Every call resyncs the checkboxes and dropdowns from the settings array, so callers always
     * see stored values.
     */
    public static OptionsScreen2 getInstance() {
        if (OptionsScreen2.instance == null) {
            OptionsScreen2.instance = new OptionsScreen2();
        }
        OptionsScreen2.instance.syncControls();
        return OptionsScreen2.instance;
    }
    
    /**
     * Returns the raw slot 16. Unlike the getters below, it does not clamp -1 to 0.
     */
    public int getSlider6Value() {
        return this.settings[16];
    }
    
    /**
     * This getter and the next two clamp a negative stored value to 0, so an unset slot reads as
     * the first list entry.
     */
    public int getSlider3Value() {
        if (this.settings[13] < 0) {
            return 0;
        }
        return this.settings[13];
    }
    
    public int getExtraSliderValue() {
        if (this.settings[30] < 0) {
            return 0;
        }
        return this.settings[30];
    }
    
    public int getSlider4Value() {
        if (this.settings[14] < 0) {
            return 0;
        }
        return this.settings[14];
    }
    
    /**
     * Pushes the settings array into the widgets. It needs the constructor to have built buttons
     * and sliders first.
     */
    public void syncControls() {
        for (int index = 0; index < this.buttons[0].length; ++index) {
            // checkbox 10 is stored in slot 40
            if (index == 10) {
                this.buttons[0][index].setChecked(this.settings[40] != -1);
            }
            else {
                this.buttons[0][index].setChecked(this.settings[index] != -1);
            }
        }
        // Dropdown k takes its selection from slot 10+k. A -1 from an old file becomes 0 so the
        // list index stays valid.
        for (int index = 0; index < this.sliders.length; ++index) {
            byte value = this.settings[index + 10];
            if (value < 0) {
                value = 0;
            }
            this.sliders[index].listData.count = value;
        }
        // Only the first pick option is resynced; the other pick boxes are set once in the
        // constructor.
        this.buttons[1][0].setChecked(this.isExtraOption0On());
    }
    
    /**
     * Slots 0-9 count as on for any value other than -1, while slots 17 and 21-25 use >= 0 and
     * slots 8, 9 and 40 need exactly 0.
     */
    public boolean isOption6On() {
        return this.settings[6] != -1;
    }
    
    public boolean isOption9On() {
        // Also needs rank 1 or higher, the same threshold that disables checkbox 9 in the
        // constructor.
        return this.settings[9] == 0 && LocalPlayer.getInstance().rank >= 1;
    }
    
    public boolean isActive() {
        return this.active;
    }
    
    /** Whether auto-play is acting (Monster.isStatic: then display-type-3 monsters count as static). */
    public boolean canAct() {
        return this.active;
    }

    public boolean isOption4On() {
        return this.settings[4] != -1;
    }
    
    public boolean isOption5On() {
        return this.settings[5] != -1;
    }
    
    public boolean isExtraOption0On() {
        return this.settings[17] >= 0;
    }
    
    public boolean isOption3On() {
        return this.settings[3] != -1;
    }
    
    public boolean isExtraOption5On() {
        return this.settings[25] >= 0;
    }
    
    public boolean isOption10On() {
        // True only while auto-play is active, GameScreen2 is not blocked and checkbox 10 (slot
        // 40) is on.
        return !GameScreen2.getInstance().isBlocked() && this.active && this.settings[40] == 0;
    }
    
    public boolean isExtraOption1On() {
        return this.settings[21] >= 0;
    }
    
    public boolean isExtraOption4On() {
        return this.settings[24] >= 0;
    }
    
    public boolean isExtraOption2On() {
        return this.settings[22] >= 0;
    }
    
    public boolean isExtraOption3On() {
        return this.settings[23] >= 0;
    }
    
    public boolean isOption8On() {
        return this.settings[8] == 0;
    }
    
    /**
     * A file shorter than 50 bytes is thrown away whole and rebuilt from defaults. Loading does
     * not save; the defaults reach storage on the next saveSettings.
     */
    public void loadSettings() {
        this.settings = AssetCache.readFile(TextHelper.builder("auto").append(LocalPlayer.getInstance().id).toString());
        if (this.settings != null && this.settings.length >= 50) {
            return;
        }
        // missing or outdated data: fill in the defaults
        this.settings = new byte[50];
        // Every slot starts at -1. The first if turns slots 3 and 6 on, and the separate else-if
        // chain then sets the dropdown and pick defaults. Example: slot 10 gets 9, which selects
        // "50%" in optionLists[0]; slot 12 gets 3, and slots 13-16, 17, 19, 21-25 and 30 get 0.
        for (int index = 0; index < this.settings.length; ++index) {
            this.settings[index] = -1;
            if (index == 3 || index == 6) {
                this.settings[index] = 0;
            }
            if (index == 10 || index == 11) {
                this.settings[index] = 9;
            }
            else if (index == 12) {
                this.settings[index] = 3;
            }
            else if (index == 15) {
                this.settings[index] = 0;
            }
            else if (index >= 10 && index <= 16) {
                this.settings[index] = 0;
            }
            else if (index == 17) {
                this.settings[index] = 0;
            }
            else if (index == 19) {
                this.settings[index] = 0;
            }
            else if (index >= 21 && index <= 25) {
                this.settings[index] = 0;
            }
            else if (index == 30) {
                this.settings[index] = 0;
            }
        }
    }
    
    /**
     * Writes slot 17 and saves at once, without waiting for the tab-based save in onMessage.
     */
    public void setExtraOption0(final boolean enabled) {
        this.settings[17] = (byte)(enabled ? 0 : -1);
        this.saveSettings();
    }
    
    /**
     * The value is cut to a byte. An index outside 0-49 throws ArrayIndexOutOfBoundsException
     * before anything is saved.
     */
    public void setSetting(final int index, final int value) {
        this.settings[index] = (byte)value;
        this.saveSettings();
    }
    
    private void saveSettings() {
        // Uses the same key as loadSettings, so each player id has its own file.
        AssetCache.saveBytes(TextHelper.builder("auto").append(LocalPlayer.getInstance().id).toString(), this.settings);
    }
    
    public void setActive(final boolean active) {
        // Any queued action is dropped whether auto-play is turning on or off.
        GameScreen2.getInstance().pendingAction = null;
        // Assigns the field and tests the new value in one step.
        if (this.active = active) {
            // Floor and position are recorded before stopAction runs, then the array is saved so
            // the enabled state is on disk.
            this.savedLevel = (short) GameScreen2.getInstance().currentFloor;
            OptionsScreen2.savedFloor = GameScreen2.getInstance().currentFloor;
            OptionsScreen2.savedPosX = LocalPlayer.getInstance().left;
            OptionsScreen2.savedPosY = LocalPlayer.getInstance().top;
            GameScreen2.getInstance().stopAction();
            this.saveSettings();
        }
        else {
            this.savedLevel = -1;
        }
        // GameScreen2 is notified after both the field and inGame are updated.
        inGame = this.active;
        GameScreen2.getInstance().onSettingsChanged();
    }
    
    @Override
    public void onFocusGained() {
        // Remembers the selected tab so the next constructor can reopen it.
        this.menuPanel.update();
        GameScreen2.savedOptionsTab = this.menuPanel.model.count;
        if (this.scrollBarX != null) {
            this.scrollBarX.update();
        }
        // tutorial hints pointing at the controls still to be used
        if (GameScreen2.getInstance().tutorialState == 0 && GameScreen2.getInstance().tutorialStep == 1) {
            // Once the first two checkboxes are ticked, the arrow points at the panel's top-right
            // corner.
            if (this.buttons[0][0].isChecked() && this.buttons[0][1].isChecked()) {
                GameCore.getInstance().hintArrow.setPosition(this.left + this.width - 5, this.top + 5);
                GameCore.getInstance().hintArrow.show();
            }
            else if (this.menuPanel.model.count == 0) {
                if (this.stage == 0) {
                    this.stage = 1;
                }
                boolean b = false;
                // ORs the expanded state of every dropdown, so no arrow is shown while a list is
                // open over the checkboxes.
                for (int n = 0; n < this.sliders.length; b |= this.sliders[n].expanded, ++n) {}
                if (!b) {
                    if (!this.buttons[0][0].isChecked()) {
                        GameCore.getInstance().hintArrow.setPosition(this.left + 23, this.top + 90);
                        GameCore.getInstance().hintArrow.show();
                    }
                    else if (!this.buttons[0][1].isChecked()) {
                        GameCore.getInstance().hintArrow.setPosition(this.left + 23, this.top + 110);
                        GameCore.getInstance().hintArrow.show();
                    }
                }
            }
            else {
                // On any other tab the arrow points back at the tab strip.
                GameCore.getInstance().hintArrow.setPosition(this.left + 60, this.top + 42);
                GameCore.getInstance().hintArrow.show();
            }
        }
        // Uses the same rank thresholds as the constructor's setDisabled calls and isOption9On.
        this.buttons[0][7].setFocused(LocalPlayer.getInstance().rank < 5);
        this.buttons[0][9].setFocused(LocalPlayer.getInstance().rank < 1);
        this.sliders[5].setFocused(LocalPlayer.getInstance().rank < 5);
        this.sliders[6].setFocused(LocalPlayer.getInstance().rank < 1);
    }
    
    @Override
    public void layout() {
        // Errors in the window switch are swallowed so layout never throws.
        try {
            if (GameScreen2.getInstance().getActiveWindow() != null && GameScreen2.getInstance().getActiveWindow().type == 43) {
                GameScreen2.getInstance().switchWindow(92);
            }
        }
        catch (Exception ex) {}
    }
    
    public OptionsScreen2() {
        try {
            setInstance(this);
            // Settings must load before any checkbox reads them below.
            this.loadSettings();
            this.screen = GameScreen2.getInstance();
            // The size must be set before centering, because both center methods read width and
            // height.
            this.setSize(260, 210);
            this.doubleRow = false;
            this.centerHorizontally();
            this.columnX = 16;
            this.centerVertically();
            this.rowY = 63;
            this.rowSpacing = 20;
            String[] array;
            // the last tab is only offered on desktop
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                array = UiStrings.autoTabs;
            }
            else {
                // Copies all tab names except the last.
                array = new String[UiStrings.autoTabs.length - 1];
                for (int index = 0; index < array.length; ++index) {
                    array[index] = UiStrings.autoTabs[index];
                }
            }
            // The auto-play's session choice (counters[2], sent with T-15) has a page of its own
            // after the others.
            final String[] pages = new String[array.length + 1];
            // The session tab index equals array.length, so it moves with the platform. For that
            // reason the key-tab checks in buildItems and paint also test gridCellsX, which is
            // only built on desktop.
            System.arraycopy(array, 0, pages, 0, array.length);
            pages[array.length] = UiStrings.autoLabel;
            // Table id 2000 matches the tab-strip case in handleEvent.
            final StringTable filterTable = new StringTable(2000, pages);
            this.centerHorizontally();
            this.centerVertically();
            this.menuPanel = new ItemList(filterTable, 4, 29, this.getContentWidth(), 23, 60, this);
            this.buttons = new ToggleButton[4][];
            this.counters = new ListModel[3];
            this.buttons[0] = new ToggleButton[UiStrings.autoSettingLabels.length];
            // With rowY 63 and spacing 20, checkbox 0 lands at (16,83), 1 and 2 at (16,103), 3 at
            // (16,123), 4 at (129,123), 5-7 at (16,143..183), 8 at (129,143), 9 at (129,163) and
            // 10 at (129,63). Each action id is 300 plus its index.
            for (int i = 0; i < this.buttons[0].length; ++i) {
                final int row = (i > 1) ? i : (i + 1);
                if (i == 4) {
                    this.buttons[0][i] = this.addCheckBox(129, this.rowY + (i - 1) * this.rowSpacing, UiStrings.autoSettingLabels[i], this, 300 + i);
                }
                else if (i == 8) {
                    this.buttons[0][i] = this.addCheckBox(129, this.rowY + 4 * this.rowSpacing, UiStrings.autoSettingLabels[i], this, 300 + i);
                }
                else if (i == 9) {
                    this.buttons[0][i] = this.addCheckBox(129, this.rowY + 5 * this.rowSpacing, UiStrings.autoSettingLabels[i], this, 300 + i);
                }
                else if (i == 10) {
                    this.buttons[0][i] = this.addCheckBox(129, this.rowY + 0 * this.rowSpacing, UiStrings.autoSettingLabels[i], this, 300 + i);
                }
                else if (i > 4) {
                    this.buttons[0][i] = this.addCheckBox(this.columnX, this.rowY + (i - 1) * this.rowSpacing, UiStrings.autoSettingLabels[i], this, 300 + i);
                }
                else {
                    this.buttons[0][i] = this.addCheckBox(this.columnX, this.rowY + row * this.rowSpacing, UiStrings.autoSettingLabels[i], this, 300 + i);
                }
                this.menuPanel.add(this.buttons[0][i], 0);
            }
            this.buttons[0][2].setDisabled(true);
            // Rank gates here only disable the checkbox; isOption9On repeats the rank check for
            // checkbox 9.
            this.buttons[0][7].setDisabled(LocalPlayer.getInstance().rank < 5);
            this.buttons[0][9].setDisabled(LocalPlayer.getInstance().rank < 1);
            this.buttons[1] = new ToggleButton[UiStrings.autoPickOptions.length];
            // Pick options after the first are indented 25 px. Option j reads slot 20+j (j=3 reads
            // slot 23) and reports as action 201+j.
            for (int j = 0; j < this.buttons[1].length; ++j) {
                this.buttons[1][j] = this.addCheckBox(this.columnX + ((j > 0) ? 25 : 0), this.rowY + j * this.rowSpacing, UiStrings.autoPickOptions[j], this, 201 + j);
                ToggleButton toggleButton;
                boolean checked;
                if (j == 0) {
                    toggleButton = this.buttons[1][j];
                    checked = this.isExtraOption0On();
                }
                else {
                    toggleButton = this.buttons[1][j];
                    checked = this.settings[j + 20] == 0;
                }
                toggleButton.setChecked(checked);
                this.menuPanel.add(this.buttons[1][j], 1);
            }
            (OptionsScreen2.optionLists = new StringTable[7])[0] = new StringTable(400, new String[] { "5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%" });
            OptionsScreen2.optionLists[1] = new StringTable(401, new String[] { "5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%" });
            OptionsScreen2.optionLists[2] = new StringTable(402, UiStrings.rangeOptions);
            OptionsScreen2.optionLists[3] = new StringTable(403, UiStrings.hpPotionOptions);
            OptionsScreen2.optionLists[4] = new StringTable(404, UiStrings.hpPotionOptions);
            OptionsScreen2.optionLists[5] = new StringTable(405, UiStrings.stoneMergeOptions);
            OptionsScreen2.optionLists[6] = new StringTable(406, UiStrings.graphFilterOptions);
            this.sliders = new ItemListPanel[OptionsScreen2.optionLists.length];
            // Traced with rowY 63: dropdown 0 sits at y 82 beside checkbox 0, dropdown 1 is moved
            // to y 102 beside checkbox 1, and dropdown 2 at y 62. Dropdowns 3 and 4 sit at x 129,
            // y 82 and 102, and 5 and 6 at fixed y 181 and 161.
            for (int k = 0; k < this.sliders.length; ++k) {
                if (k == 0) {
                    this.sliders[k] = this.addDropDown(this.getContentWidth() - 180, this.rowY + k * this.rowSpacing - 1 + this.rowSpacing, 55, 5, OptionsScreen2.optionLists[k], this, 0);
                }
                else if (k == 1) {
                    this.sliders[k] = this.addDropDown(this.getContentWidth() - 63, this.rowY - 1, 55, 5, OptionsScreen2.optionLists[k], this, 0);
                    this.sliders[k].setPosition(this.getContentWidth() - 180, this.rowY + this.rowSpacing - 1 + this.rowSpacing);
                }
                else if (k == 2) {
                    this.sliders[k] = this.addDropDown(this.getContentWidth() - 180, this.rowY + k * this.rowSpacing - 1 - this.rowSpacing * 2, 55, 5, OptionsScreen2.optionLists[k], this, 0);
                }
                else if (k == 3) {
                    this.sliders[k] = this.addDropDown(129, this.rowY + this.rowSpacing - 1, 125, 5, OptionsScreen2.optionLists[k], this, 0);
                }
                else if (k == 4) {
                    this.sliders[k] = this.addDropDown(129, this.rowY + this.rowSpacing - 1 + this.rowSpacing, 125, 5, OptionsScreen2.optionLists[k], this, 0);
                }
                else if (k == 5) {
                    this.sliders[k] = this.addDropDown(129, 181, 125, 5, OptionsScreen2.optionLists[k], this, 1);
                }
                else if (k == 6) {
                    this.sliders[k] = this.addDropDown(190, 181 - this.rowSpacing, 64, 5, OptionsScreen2.optionLists[k], this, 1);
                }
                this.menuPanel.add(this.sliders[k], 0);
            }
            this.volumeSliders = new ItemListPanel[1];
            final StringTable filterTable2 = new StringTable(500, UiStrings.stonePickOptions);
            this.volumeSliders[0] = this.addDropDown(this.getContentWidth() - 145, this.rowY + this.rowSpacing - 2, 123, 5, filterTable2, this, 0);
            // Slot 30 selects only when positive, so -1 and 0 both show the first entry.
            this.volumeSliders[0].setSelectedIndex((this.settings[30] > 0) ? this.settings[30] : 0);
            this.menuPanel.add(this.volumeSliders[0], 1);
            (this.soundToggle = this.addToggle(this.columnX, this.rowY, UiStrings.soundLabel, 1001)).setChecked(Settings2.getInstance().getFlag(1));
            this.menuPanel.add(this.soundToggle, 2);
            (this.musicToggle = this.addToggle(this.columnX, this.rowY + 20, UiStrings.musicLabel, 1002)).setChecked(Settings2.getInstance().getFlag(0));
            this.menuPanel.add(this.musicToggle, 2);
            (this.notifyToggle = this.addToggle(130, this.rowY, UiStrings.notifyLabel, 1004)).setChecked(Settings2.getInstance().getFlag(11));
            this.menuPanel.add(this.notifyToggle, 2);
            // Inside a GameScreen2 the difficulty radios drop 20 px to clear the desktop toggle
            // placed at rowY+40 below.
            final int radioOffset = (this.screen instanceof GameScreen2) ? 20 : 0;
            this.difficultyOption = new ListModel(1000, Settings2.getInstance().getValue(9));
            this.helpLink = this.addRadioButton(this.columnX, this.rowY + 45 + radioOffset, UiStrings.firstDifficultyLabel, this, this.difficultyOption);
            this.menuPanel.add(this.helpLink, 2);
            this.helpLink = this.addRadioButton(this.columnX, this.rowY + 70 + radioOffset, UiStrings.secondDifficultyLabel, this, this.difficultyOption);
            this.menuPanel.add(this.helpLink, 2);
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                // The third difficulty choice exists only on desktop.
                this.helpLink = this.addRadioButton(this.columnX, this.rowY + 95 + radioOffset, UiStrings.thirdDifficultyLabel, this, this.difficultyOption);
                this.menuPanel.add(this.helpLink, 2);
            }
            if (this.screen instanceof GameScreen2) {
                (this.languageToggle = this.addToggle(130, this.rowY + 20, UiStrings.languageLabel, 1003)).setChecked(Settings2.getInstance().getFlag(10));
                this.menuPanel.add(this.languageToggle, 2);
                (this.desktopToggle = this.addToggle(this.columnX, this.rowY + 40, UiStrings.desktopLabel, 1006)).setChecked(Settings2.getInstance().getFlag(18));
                this.menuPanel.add(this.desktopToggle, 2);
                // Every row placed after this uses rowY 83, so the tutorial radios land at y 128
                // and 153 and the resolution dropdown at y 103.
                this.rowY += 20;
                // Settings2 flag 12 maps to radio 1 when set and radio 0 otherwise.
                this.tutorialOption = new ListModel(1005, Settings2.getInstance().getFlag(12) ? 1 : 0);
                this.hintLink = this.addRadioButton(130, this.rowY + 45, UiStrings.firstTutorialLabel, this, this.tutorialOption);
                this.menuPanel.add(this.hintLink, 2);
                this.aboutLink = this.addRadioButton(130, this.rowY + 70, UiStrings.secondTutorialLabel, this, this.tutorialOption);
                this.menuPanel.add(this.aboutLink, 2);
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    this.resolutionSlider = new ItemListPanel[1];
                    this.resolutionSlider[0] = this.addDropDown(130, this.rowY + 20, 115, 5, new StringTable(600, UiStrings.resolutionOptions), this, 0);
                    this.resolutionSlider[0].setSelectedIndex((Settings2.getInstance().getValue(19) > 0) ? ((int)Settings2.getInstance().getValue(19)) : 0);
                    this.menuPanel.add(this.resolutionSlider[0], 2);
                    // Starts disabled unless the desktop toggle is checked. The 1006 handler later
                    // changes its focus as the toggle flips.
                    this.resolutionSlider[0].setDisabled(!this.desktopToggle.isChecked());
                }
            }
            // key binding tab, desktop only
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                // The wider spacing makes each key button 20 px tall (rowSpacing - 4) in
                // buildKeyButtons.
                this.rowSpacing = 24;
                (this.messageBox = this.addTextField(-200, -200, 100, "", this, 1083, 0)).setMaxLength(1);
                this.messageBox.setDisabled(true);
                this.messageBox.setKeyCaptureMode(true);
                this.gridCells = new ScrollBar[UiStrings.hotkeyActions.length];
                this.centerHorizontally();
                this.centerVertically();
                this.scrollBarX = new ScrollBar((byte)1, 9, 59, this.width - 10, 5 * this.rowSpacing, this.rowSpacing, UiStrings.hotkeyActions.length);
                this.gridCellsX = new Button2[this.scrollBarX.cellCount];
                // buildKeyButtons indexes this array up to cellCount, so it must hold at least
                // that many codes.
                this.keyCodes = AssetCache.loadKeyBindings();
                this.buildKeyButtons();
                this.exitButton = this.addButton(this.width / 2 - 30, this.height - 30, UiStrings.resetKeysLabel, this, 5000, -8);
                this.menuPanel.add(this.exitButton, 3);
            }
            // A pick on the session page sends it (action 100, T-15) and closes the options.
            this.counters[2] = new ListModel(100, 0);
            // Session radios use a literal base of 63 because rowY may already be shifted. All
            // share counters[2], whose id 100 triggers the send in onMessage.
            for (int i = 0; i < UiStrings.autoReconnectOptions.length; ++i) {
                this.menuPanel.add(this.addRadioButton(this.columnX, 63 + i * 20, UiStrings.autoReconnectOptions[i], this, this.counters[2]), array.length);
            }
            // Controls are synced after every widget exists, then the last viewed tab is restored.
            this.syncControls();
            this.menuPanel.selectTab(GameScreen2.savedOptionsTab);
        }
        catch (Exception ex2) {
            Util.logError();
        }
    }
    
    @Override
    public void handleEvent(final Waypoint waypoint, final int touchX, final int touchY) {
        // ids 4000..4999 are the key binding cells
        if (waypoint.type >= 4000 && waypoint.type < 5000) {
            // The waypoint type is rewritten in place to the row index (4003 becomes 3) before it
            // goes to the listener.
            waypoint.type -= 4000;
            this.messageBox.setText("");
            this.messageBox.setFocused(false);
            // Centers the capture field across the panel width and places it 122 px above the
            // screen bottom before opening text input.
            this.messageBox.setPosition((this.width - 8) / 2 - this.messageBox.width / 2, GameCore.getInstance().screenHeight - 112 - 10);
            ImageUtils.openTextInput(this.messageBox);
            ImageUtils.input.listener = new KeyBindingListener(this, waypoint);
            return;
        }
        switch (waypoint.type) {
            // Each boost costs a check of at least 10 points. On a shortfall only a message is
            // shown and the panel stays open; otherwise auto-play stops and the break leads to
            // close.
            case 3000: {
                if (LocalPlayer.getInstance().getPoints() < 10) {
                    GameCore.getInstance().getMessages().show(UiStrings.notEnoughMessage, -2560);
                    return;
                }
                this.setActive(false);
                hasPhysicalBoost = true;
                GameScreen2.getInstance().openWindow(99);
                break;
            }
            case 3001: {
                if (LocalPlayer.getInstance().getPoints() < 10) {
                    GameCore.getInstance().getMessages().show(UiStrings.notEnoughMessage, -2560);
                    return;
                }
                this.setActive(false);
                hasMentalBoost = true;
                GameScreen2.getInstance().openWindow(28);
                break;
            }
            case 3002: {
                if (LocalPlayer.getInstance().getPoints() < 10) {
                    GameCore.getInstance().getMessages().show(UiStrings.notEnoughMessage, -2560);
                    return;
                }
                this.setActive(false);
                hasSpecialBoost = true;
                GameScreen2.getInstance().openWindow(99);
                break;
            }
            case 2000: {
                // hoverIndex is -1 when no tab is under the touch, and then nothing changes.
                // Returning keeps the panel open.
                final int u = waypoint.parent.hoverIndex;
                if (u >= 0) {
                    this.menuPanel.selectTab(u);
                }
                return;
            }
            case 5000: {
                // restore the default key bindings
                this.keyCodes = new short[] { 45, 51, 33, 46, 19, 20, 21, 22, 48 };
                this.buildKeyButtons();
                Keys.apply(this.keyCodes);
                this.saveKeyBindings();
                return;
            }
            // Unknown types return, so only the three boost cases reach close below.
            default: {
                return;
            }
        }
        this.close();
    }
    
    @Override
    public void onMessage(final int actionId, final Object source, final Widget widget) {
        if (actionId == 100) {
            try {
                final Message message = new Message((byte)(-15));
                int value;
                // Radio 0 sends 0 and radio n sends n+1 (radio 1 sends 2), so 1 is never sent.
                // Send errors are swallowed and the panel closes anyway.
                if (this.counters[2].getIndex() != 0) {
                    value = this.counters[2].getIndex() + 1;
                }
                else {
                    value = 0;
                }
                message.writeInt(value);
                message.send();
            }
            catch (Exception ex) {}
            try {
                this.close();
            }
            catch (Exception ex2) {}
        }
        else {
            try {
                if (actionId == 200) {
                    // Action 200 writes slot 16 from the source model's scroll value instead of a
                    // dropdown count.
                    this.settings[16] = (byte)((ListModel)source).scroll;
                }
                else if (actionId >= 201 && actionId < 300) {
                    final int index = actionId - 201;
                    // Ticking any pick option after the first also copies the stone-pick dropdown
                    // into slot 30, so the two stay paired.
                    if (index != 0) {
                        this.settings[index + 20] = (byte)(this.buttons[1][index].isChecked() ? 0 : -1);
                        if (this.buttons[1][index].isChecked()) {
                            this.settings[30] = (byte)this.volumeSliders[0].listData.count;
                        }
                    }
                    else {
                        this.settings[17] = (byte)(this.buttons[1][0].isChecked() ? 0 : -1);
                    }
                    GameScreen2.getInstance().onSettingsChanged();
                }
                else if (actionId >= 300 && actionId < 400) {
                    final int index = actionId - 300;
                    // Checkbox 10 is stored in slot 40 instead of slot 10, which holds dropdown 0.
                    if (index == 10) {
                        this.settings[40] = (byte)(this.buttons[0][index].isChecked() ? 0 : -1);
                    }
                    else {
                        this.settings[index] = (byte)(this.buttons[0][index].isChecked() ? 0 : -1);
                    }
                    if (index == 2) {
                        // Checkbox 2 drives auto-play itself, with the floor and position
                        // recording done in setActive.
                        this.setActive(this.buttons[0][index].isChecked());
                    }
                    if (index == 7 && this.buttons[0][index].isChecked()) {
                        GameCore.getInstance().getMessages().showNotice(UiStrings.rankFiveNotice, -2560);
                    }
                    if (index == 9 && this.buttons[0][index].isChecked()) {
                        GameCore.getInstance().getMessages().showNotice(UiStrings.rankOneNotice, -2560);
                    }
                    // options 5 and 8 exclude each other
                    if (index == 8 && this.buttons[0][index].isChecked()) {
                        this.buttons[0][5].setChecked(false);
                        this.settings[5] = -1;
                    }
                    if (index == 5 && this.buttons[0][index].isChecked()) {
                        this.buttons[0][8].setChecked(false);
                        this.settings[8] = -1;
                    }
                }
                else if (actionId >= 400 && actionId < 500) {
                    final int index = actionId - 400;
                    // Dropdown k goes to slot 10+k. Example: action 402 writes slot 12, which
                    // getSlider2Percent reads.
                    this.settings[index + 10] = (byte)this.sliders[index].listData.count;
                }
                else if (actionId >= 500 && actionId < 600) {
                    final int index = actionId - 500;
                    this.settings[index + 30] = (byte)this.volumeSliders[index].listData.count;
                    GameScreen2.getInstance().onSettingsChanged();
                }
                else if (actionId >= 600 && actionId < 700) {
                    // The resolution choice goes straight to Settings2 value 19, not the settings
                    // array.
                    Settings2.getInstance().setValue(19, this.resolutionSlider[actionId - 600].listData.count);
                }
                else {
                    switch (actionId) {
                        case 1001: {
                            Sound.getInstance().setSoundEnabled(this.soundToggle.isChecked());
                            break;
                        }
                        case 1002: {
                            Sound.getInstance().setMusicEnabled(this.musicToggle.isChecked());
                            break;
                        }
                        case 1000: {
                            // The difficulty and toggle cases below write Settings2, so the byte
                            // array is untouched by them.
                            Settings2.getInstance().setValue(9, this.difficultyOption.scroll);
                            break;
                        }
                        case 1003: {
                            Settings2.getInstance().setFlag(10, this.languageToggle.isChecked());
                            break;
                        }
                        case 1004: {
                            Settings2.getInstance().setFlag(11, this.notifyToggle.isChecked());
                            break;
                        }
                        case 1006: {
                            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                                this.resolutionSlider[0].setFocused(!this.desktopToggle.isChecked());
                            }
                            // The focus update happens before the flag is stored.
                            Settings2.getInstance().setFlag(18, this.desktopToggle.isChecked());
                            OptionsScreen2.hasDesktopOption = true;
                            break;
                        }
                        case 1005: {
                            Settings2.getInstance().setFlag(12, this.tutorialOption.scroll == 1);
                            GameScreen2.getInstance().statusPanel.refresh();
                            break;
                        }
                    }
                }
                // The byte array is saved only while tab 0 or 1 is selected; Settings2 changes
                // from other tabs are not written here. An exception above skips the save.
                if (this.menuPanel.model.count == 0 || this.menuPanel.model.count == 1) {
                    this.saveSettings();
                }
            }
            catch (Exception ex3) {}
        }
    }
    
    final void buildKeyButtons() {
        // Rebuilds every key button and hit area, replacing the old objects. It needs scrollBarX,
        // gridCellsX, gridCells and keyCodes to exist, so it runs only after the desktop setup.
        for (int i = 0; i < this.scrollBarX.cellCount; ++i) {
            // the arrow keys get their own icons instead of a key name
            switch (this.keyCodes[i]) {
                case 19: {
                    // Button y is relative to the list, at row index times cellSize; buildItems
                    // and paint add the list origin and scroll offset.
                    this.gridCellsX[i] = new Button2(this.width - 30 - 80, i * this.scrollBarX.cellSize, 0, 0, "", this, 1000, -19);
                    break;
                }
                case 20: {
                    this.gridCellsX[i] = new Button2(this.width - 30 - 80, i * this.scrollBarX.cellSize, 0, 0, "", this, 1000, -20);
                    break;
                }
                case 21: {
                    this.gridCellsX[i] = new Button2(this.width - 30 - 80, i * this.scrollBarX.cellSize, 0, 0, "", this, 1000, -21);
                    break;
                }
                case 22: {
                    this.gridCellsX[i] = new Button2(this.width - 30 - 80, i * this.scrollBarX.cellSize, 0, 0, "", this, 1000, -22);
                    break;
                }
                default: {
                    // Other keys show the libGDX key name as text on the button.
                    this.gridCellsX[i] = new Button2(this.width - 30 - 80, i * this.scrollBarX.cellSize, 0, 0, Input.Keys.toString(this.keyCodes[i]), this, 1000, -23);
                    break;
                }
            }
            this.gridCellsX[i].width = (short)30;
            this.gridCellsX[i].height = (short)(this.rowSpacing - 4);
            // The hit area takes the button's final size, so the 30 px width above must be set
            // first.
            this.gridCells[i] = new ProxyUnit((byte)1, 0, 0, this.gridCellsX[i].width, this.gridCellsX[i].height, this.gridCellsX[i].height, 1, this.scrollBarX);
        }
    }
    
    final void saveKeyBindings() {
        MessageWriter messageWriter = null;
        try {
            messageWriter = new MessageWriter();
            // Exactly nine codes are written in row order, so keyCodes needs at least nine entries
            // or this throws and is logged.
            messageWriter.writeShort(this.keyCodes[0]);
            messageWriter.writeShort(this.keyCodes[1]);
            messageWriter.writeShort(this.keyCodes[2]);
            messageWriter.writeShort(this.keyCodes[3]);
            messageWriter.writeShort(this.keyCodes[4]);
            messageWriter.writeShort(this.keyCodes[5]);
            messageWriter.writeShort(this.keyCodes[6]);
            messageWriter.writeShort(this.keyCodes[7]);
            messageWriter.writeShort(this.keyCodes[8]);
            AssetCache.saveBytes("arr_keys", messageWriter.toByteArray());
            // Reloads right after writing; the returned codes are not kept here.
            AssetCache.loadKeyBindings();
        }
        catch (Exception ex) {
            Util.logError();
        }
        finally {
            if (messageWriter != null) {
                // The writer is closed on both success and failure.
                messageWriter.close();
            }
        }
    }
    
    @Override
    public Vector buildItems() {
        final Vector items = super.buildItems();
        // The tab area is always touchable; key cells are added only on the desktop key tab.
        items.addElement(this.menuPanel.getTabArea());
        if (this.menuPanel.model.count == 3 && this.gridCellsX != null) {
            for (int i = 0; i < this.gridCellsX.length; ++i) {
                final int cellX = this.scrollBarX.left + this.gridCellsX[i].left;
                // The scroll offset is subtracted to get screen position. With cellSize 24 and pos
                // 30, row 2 sits at list top + 48 - 30 = top + 18.
                final int cellY = this.scrollBarX.top + this.gridCellsX[i].top - this.scrollBarX.pos;
                // only cells lying fully inside the visible list are touchable
                if (Util.contains(this.scrollBarX.left, this.scrollBarX.top, this.scrollBarX.left + this.scrollBarX.width, this.scrollBarX.top + this.scrollBarX.height, cellX, cellY) && Util.contains(this.scrollBarX.left, this.scrollBarX.top, this.scrollBarX.left + this.scrollBarX.width, this.scrollBarX.top + this.scrollBarX.height, cellX + this.gridCellsX[i].width, cellY + this.gridCellsX[i].height)) {
                    this.gridCells[i].left = (short)cellX;
                    this.gridCells[i].top = (short)cellY;
                    // The id 4000+i carries the row index into handleEvent.
                    items.addElement(new Waypoint(4000 + i, this.gridCells[i].left, this.gridCells[i].top, this.gridCells[i].left + this.gridCells[i].width, this.gridCells[i].top + this.gridCells[i].height, this.gridCells[i], this));
                }
            }
            // The list's own target (1002) is added after the cells.
            items.addElement(new Waypoint(1002, this.scrollBarX.left, this.scrollBarX.top, this.scrollBarX.left + this.scrollBarX.width, this.scrollBarX.top + this.scrollBarX.height, this.scrollBarX, this));
        }
        return items;
    }
    
    @Override
    public void paint(final CanvasPainter canvasPainter) {
        this.drawStandardPanel(canvasPainter, this.left, this.top, this.width, this.height, UiStrings.optionsTitle, (byte)2, this.doubleRow);
        this.menuPanel.paint(canvasPainter);
        if (this.menuPanel.model.count == 0) {
            // On tab 0 the label of checkbox 2 is drawn as plain text at (16,70).
            Slot.drawString(Slot.slotB, canvasPainter, UiStrings.autoSettingLabels[2], 16, 70, 0, -1, -16777216);
        }
        else if (this.menuPanel.model.count == 3 && this.gridCellsX != null) {
            this.drawBox(canvasPainter, 30, 54, this.width - 8 - 60, this.height - 72, -22, 84, 5, 1, 1);
            // Rows are clipped to the list, and each row is drawn only when its y position is
            // visible.
            this.clipTo(canvasPainter, this.scrollBarX);
            final int i = canvasPainter.getTranslateX();
            final int j = canvasPainter.getTranslateY();
            for (int row = 0; row < this.scrollBarX.cellCount; ++row) {
                if (this.scrollBarX.isVisiblePos(row * this.scrollBarX.cellSize)) {
                    Slot.drawString(Slot.slotB, canvasPainter, UiStrings.hotkeyActions[row], 50, this.scrollBarX.cellSize * row + 10, 0, -1, -16777216);
                    // Moves the drawing origin onto the button to paint it, then back to the saved
                    // translation for the next row.
                    this.drawFrame(canvasPainter, i + this.gridCellsX[row].left, j + this.gridCellsX[row].top);
                    this.gridCellsX[row].paint(canvasPainter);
                    this.drawFrame(canvasPainter, i, j);
                }
            }
            // The clip is restored before the scroll bar is drawn outside the list.
            this.resetClip(canvasPainter);
            this.scrollBarX.paintScrollBar(canvasPainter, -57, -12);
        }
    }
    
    /** Puts the panel in the middle of the screen across. */
    private void centerHorizontally() {
        this.setPosition(GameCore.getInstance().screenWidth / 2 - this.width / 2, this.top);
    }

    /** Puts the panel in the middle of the screen down. */
    private void centerVertically() {
        this.setPosition(this.left, GameCore.getInstance().screenHeight / 2 - this.height / 2);
    }

    public int getSlider2Percent() {
        // Returns 0 whenever auto-play is inactive, regardless of the stored choice.
        if (!this.active) {
            return 0;
        }
        // An out-of-range slot 12 is reset to 0 in memory only; it is saved with the next write.
        if (this.settings[12] < 0 || this.settings[12] >= OptionsScreen2.optionLists[2].strings.length) {
            this.settings[12] = 0;
        }
        // the last entry means no limit
        if (this.settings[12] == OptionsScreen2.optionLists[2].strings.length - 1) {
            // 100000 stands for the last, unbounded entry of rangeOptions.
            return 100000;
        }
        // Strips "%" and parses the rest. Integer.parseInt throws NumberFormatException if an
        // entry is not numeric.
        return Integer.parseInt(OptionsScreen2.optionLists[2].strings[this.settings[12]].replaceAll("%", ""));
    }
    
    public int getSlider5Level() {
        // Checkbox 7 gates the level. When it is on, the level is dropdown 5's index plus one, so
        // the default index 0 gives 1.
        if (this.settings[7] == -1) {
            return 0;
        }
        return this.settings[15] + 1;
    }
    
    public int getSlider0Percent() {
        if (this.settings[0] == -1) {
            return 0;
        }
        // Clamps slot 10 into the list. The default index 9 reads "50%" and returns 50, while
        // index 0 returns 5.
        if (this.settings[10] < 0 || this.settings[10] >= OptionsScreen2.optionLists[0].strings.length) {
            this.settings[10] = 0;
        }
        return Integer.parseInt(OptionsScreen2.optionLists[0].strings[this.settings[10]].replaceAll("%", ""));
    }
    
    public int getSlider1Percent() {
        if (this.settings[1] == -1) {
            return 0;
        }
        // Same as getSlider0Percent, but gated by checkbox 1 and reading slot 11 against
        // optionLists[1].
        if (this.settings[11] < 0 || this.settings[11] >= OptionsScreen2.optionLists[1].strings.length) {
            this.settings[11] = 0;
        }
        return Integer.parseInt(OptionsScreen2.optionLists[1].strings[this.settings[11]].replaceAll("%", ""));
    }
}
