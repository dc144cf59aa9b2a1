/*
 * Settings panel with a radio group that picks setting 2, a toggle for flag 8 and, on large
 * screens, a fullscreen toggle. The number of radios, their positions and their labels depend on
 * GameCore's levelCount, and paint repeats the same switch to label each radio. Radio and
 * fullscreen changes are not applied at once. onMessage reverts what is shown and asks for
 * confirmation, and the confirm or cancel id returns through handleEvent, which applies or
 * discards the change. savedValue carries the pending choice between those two steps.
 */
package app.screen;

import app.battle.ListModel;
import app.battle.Settings2;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import game.NinjaGame;
import app.hud.RadioButton;
import app.hud.ToggleButton;
import app.net.AssetCache;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

public class SettingsScreen extends PanelBase {
    private RadioButton[] options;
    private ToggleButton soundToggle;
    private ToggleButton optionToggle;
    /**
     * Radio value that is accepted or awaiting confirmation. It is compared with selector.scroll
     * to detect a real change.
     */
    private int savedValue;
    /**
     * Model shared by every radio. Its scroll is the chosen index, and it is built with 100, the
     * id handled in onMessage.
     */
    private ListModel selector;

    public SettingsScreen(Stage screen) {
        this.screen = screen;
        int yOffset = 0;
        // Only a screen of at least 1120 by 840 gets the fullscreen toggle. There the radios and
        // the panel height shift by 12 pixels; on smaller screens optionToggle stays null.
        if (NinjaGame.getInstance().gameScreen.getScreenWidth() >= 1120 && NinjaGame.getInstance().gameScreen.getScreenHeight() >= 840) {
            yOffset = 12;
            this.optionToggle = this.addToggle(25, 68, UiStrings.fullscreenOptions[0], 102);
            this.optionToggle.setChecked(Settings2.getInstance().isFullscreen());
        }
        // Height is 210, or 224 when levelCount is 3 and a fourth radio is needed, plus the
        // offset. On a large screen with levelCount 3 that gives 236.
        this.setSize(230, (GameCore.getInstance().levelCount == 3) ? yOffset + 224 : yOffset + 210);
        this.selector = new ListModel(100);
        this.selector.scroll = this.savedValue = Settings2.getInstance().getSetting(2);
        // The radio index is the stored value, but screen order differs from index order. With
        // levelCount 2, option 2 is the top row at 75 and option 1 the bottom row at 145. A
        // levelCount outside 1 to 6 creates no radios.
        switch (GameCore.getInstance().levelCount) {
            case 1: {
                this.options = new RadioButton[1];
                this.options[0] = this.addRadio(25, yOffset + 75, UiStrings.statusLabel, this, this.selector);
                break;
            }
            case 2: {
                this.options = new RadioButton[3];
                this.options[0] = this.addRadio(25, yOffset + 110, UiStrings.mediumQualityImageLabel, this, this.selector);
                this.options[1] = this.addRadio(25, yOffset + 145, UiStrings.statusLabel, this, this.selector);
                this.options[2] = this.addRadio(25, yOffset + 75, UiStrings.levelAbbrev, this, this.selector);
                break;
            }
            case 3: {
                this.options = new RadioButton[4];
                this.options[0] = this.addRadio(25, yOffset + 105, UiStrings.levelAbbrev, this, this.selector);
                this.options[1] = this.addRadio(25, yOffset + 135, UiStrings.mediumQualityImageLabel, this, this.selector);
                this.options[2] = this.addRadio(25, yOffset + 165, UiStrings.statusLabel, this, this.selector);
                this.options[3] = this.addRadio(25, yOffset + 75, UiStrings.practiceLabel, this, this.selector);
                break;
            }
            case 4:
            case 5:
            case 6: {
                this.options = new RadioButton[3];
                this.options[0] = this.addRadio(25, yOffset + 75, UiStrings.levelAbbrev, this, this.selector);
                this.options[1] = this.addRadio(25, yOffset + 110, UiStrings.mediumQualityImageLabel, this, this.selector);
                this.options[2] = this.addRadio(25, yOffset + 145, UiStrings.statusLabel, this, this.selector);
                break;
            }
        }
        // A stored value of 0 or below, or past the last radio, is rewritten as 0 and only option
        // 0 is checked. For example, 5 with three radios becomes 0. A stored 0 also takes this
        // path and is saved again unchanged.
        if (this.selector.scroll <= 0 || this.selector.scroll >= this.options.length) {
            this.selector.scroll = this.savedValue = 0;
            Settings2.getInstance().setSetting(2, this.savedValue);
            for (int i = 0; i < this.options.length; ++i) {
                this.options[i].setChecked(false);
            }
            this.options[this.selector.scroll].setChecked(true);
        }
        // Placed 30 pixels above the bottom, so it follows the height chosen above.
        this.soundToggle = this.addToggle(25, this.height - 30, UiStrings.trainingShort, 101);
        this.soundToggle.setChecked(Settings2.getInstance().getFlag(8));
    }

    @Override
    public void onMessage(int msgId, Object data, Widget source) {
        switch (msgId) {
            case 100: {
                // Notifications that leave the choice where it was are ignored.
                if (this.selector.scroll == this.savedValue) break;
                // savedValue now holds the new pick while the radios and selector go back to the
                // stored setting. For example, with 1 stored and 2 picked, savedValue becomes 2
                // and selector returns to 1.
                int previous = this.savedValue;
                this.savedValue = this.selector.scroll;
                for (int i = 0; i < this.options.length; ++i) {
                    this.options[i].setChecked(false);
                }
                this.options[Settings2.getInstance().getSetting(2)].setChecked(true);
                // the stored choice stays shown until the change is confirmed
                this.selector.scroll = previous;
                // Confirm id 2002 applies savedValue, and cancel id 2003 restores it; both are
                // handled in handleEvent.
                GameCore.getInstance().getSession().showConfirm(UiStrings.levelUpMessage, 2002, 2003, this);
                break;
            }
            case 101: {
                // Stored immediately, with no prompt.
                Settings2.getInstance().setFlag(8, this.soundToggle.isChecked());
                break;
            }
            case 102: {
                Stage optBtn;
                String txt;
                // The toggle is reset to the actual fullscreen state before asking, so the click
                // alone changes nothing. The prompt text depends on whether fullscreen is on now.
                this.optionToggle.setChecked(Settings2.getInstance().isFullscreen());
                if (this.optionToggle.isChecked()) {
                    optBtn = GameCore.getInstance().getSession();
                    txt = UiStrings.fullscreenOptions[1];
                } else {
                    optBtn = GameCore.getInstance().getSession();
                    txt = UiStrings.fullscreenOptions[2];
                }
                optBtn.showConfirm(txt, 2004, 2005, this);
                break;
            }
        }
    }

    @Override
    public void paint(CanvasPainter g) {
        this.drawTitledPanel(g, this.left, this.top, this.width, this.height, UiStrings.stoneBelowLabel, (byte) 2);
        // The two heading lines align with the first radio, which sits at x 25 in every layout.
        Slot.drawText(Slot.slotB, g, UiStrings.ramMinimumLabel, this.options[0].left, 47, 0, -2560, -16777216);
        Slot.drawText(Slot.slotB, g, UiStrings.dealMessage, this.options[0].left, 60, 0, -2560, -16777216);
        // Labels follow the same levelCount cases as the constructor and sit 18 right and 21 below
        // each radio. Which statOptions entry a radio gets differs by layout.
        switch (GameCore.getInstance().levelCount) {
            case 1: {
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[0], this.options[0].left + 18, this.options[0].top + 21, 0, -6488, -10275328);
                break;
            }
            case 2: {
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[2], this.options[0].left + 18, this.options[0].top + 21, 0, -6488, -10275328);
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[3], this.options[1].left + 18, this.options[1].top + 21, 0, -6488, -10275328);
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[1], this.options[2].left + 18, this.options[2].top + 21, 0, -6488, -10275328);
                break;
            }
            case 3: {
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[3], this.options[0].left + 18, this.options[0].top + 21, 0, -6488, -10275328);
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[4], this.options[1].left + 18, this.options[1].top + 21, 0, -6488, -10275328);
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[5], this.options[2].left + 18, this.options[2].top + 21, 0, -6488, -10275328);
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[1], this.options[3].left + 18, this.options[3].top + 21, 0, -6488, -10275328);
                break;
            }
            case 4:
            case 5:
            case 6: {
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[5], this.options[0].left + 18, this.options[0].top + 21, 0, -6488, -10275328);
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[6], this.options[1].left + 18, this.options[1].top + 21, 0, -6488, -10275328);
                Slot.drawText(Slot.slotB, g, UiStrings.statOptions[7], this.options[2].left + 18, this.options[2].top + 21, 0, -6488, -10275328);
                break;
            }
        }
    }

    @Override
    public void handleEvent(Waypoint button, int param1, int param2) {
        try {
            switch (button.type) {
                case 2002: {
                    // Confirmed radio change: store savedValue as setting 2, check the matching
                    // radio and clear the asset cache.
                    for (int i = 0; i < this.options.length; ++i) {
                        this.options[i].setChecked(false);
                    }
                    Settings2.getInstance().setSetting(2, this.savedValue);
                    this.options[Settings2.getInstance().getSetting(2)].setChecked(true);
                    AssetCache.clearCache();
                    break;
                }
                case 2003: {
                    // Cancelled: selector.scroll still holds the previous value set in onMessage,
                    // so savedValue returns to it.
                    this.savedValue = this.selector.scroll;
                    break;
                }
                case 2004: {
                    // Confirmed fullscreen switch: flip the toggle, store it as flag 15, clear
                    // cached assets and report the window size.
                    this.optionToggle.setChecked(!this.optionToggle.isChecked());
                    Settings2.getInstance().setFlag(15, this.optionToggle.isChecked());
                    AssetCache.clearCache();
                    GameScreen2.getInstance().sendWindowSize(NinjaGame.getInstance().gameScreen.getWindowWidth(), NinjaGame.getInstance().gameScreen.getWindowHeight());
                    break;
                }
                case 2005: {
                    // Cancelled: the toggle shows the current fullscreen state again.
                    this.optionToggle.setChecked(Settings2.getInstance().isFullscreen());
                    break;
                }
            }
        } catch (Exception ex) {
            // A failure in any branch is logged, and the panel stays open.
            Util.logError();
        }
    }

    @Override
    public void onFocusGained() {
    }
}
