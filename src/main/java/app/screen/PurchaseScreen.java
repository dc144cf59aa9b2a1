/*
 * Shows a 220 by 155 panel for buying a chosen quantity of one unit with the currency picked by
 * its tier fields. Both the constructor and onFocusGained check tierOne to tierFive in order, and
 * the first positive field picks the arrow colour and which player balance pays. onFocusGained is
 * called repeatedly; it recomputes the total cost from the slider and the unit's bonus value,
 * checks it against the balance, and counts down the warning flash. handleEvent reacts to the
 * minus, plus, icon and confirm taps, and confirm sends the purchase only when the cost is
 * positive and affordable.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.LocalPlayer;
import app.battle.Skill;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class PurchaseScreen extends PanelBase {
    private GridScroller unitIcon;
    /**
     * Unit price times the slider quantity, recomputed in onFocusGained: a price of 15 and
     * quantity 3 give 45.
     */
    private int totalCost;
    private Activity2 quantitySlider;
    /**
     * False when the paying balance is below totalCost; this blocks the purchase and shows the
     * warning line.
     */
    private boolean affordable;
    private String ownedText;
    /**
     * Set to 50 by a blocked confirm and reduced by one per onFocusGained call down to 0.
     */
    private int flashTimer;
    public byte variant;
    private Skill unit;
    /**
     * Chosen in the constructor from the first positive tier (2, 3, 0, 1 or 4 for tiers one to
     * five) and passed to each drawArrow call.
     */
    private byte fontColor;

    @Override
    public void paint(final CanvasPainter canvasPainter) {
        this.drawPanelBorder(canvasPainter, 0, 0, this.width, this.height, 80, 55, 56);
        UiFactory.drawSlot(canvasPainter, this.unitIcon.left, this.unitIcon.top, this.unit, false);
        Slot.drawText(Slot.defaultSlot, canvasPainter, this.unit.getTemplate().name, 44, 15, 0, -1, -16777216);
        Slot.drawText(Slot.defaultSlot, canvasPainter, UiStrings.rechargeLabel, 44, 30, 0, -10831436, -16777216);
        Slot.drawText(Slot.defaultSlot, canvasPainter, "" + this.unit.getBonusValue(), 64, 30, 0, -1, -16777216);
        UiFactory.drawArrow(canvasPainter, 64, 30, "" + this.unit.getBonusValue(), this.fontColor);
        Slot.drawText(Slot.defaultSlot, canvasPainter, UiStrings.quantityLabel, 9, 55, 0, -10831436, -16777216);
        Slot.drawText(Slot.defaultSlot, canvasPainter, UiStrings.costLabel, 9, 75, 0, -10831436, -16777216);
        Slot.drawText(Slot.defaultSlot, canvasPainter, TextHelper.appendIntAndString(new StringBuilder(), this.totalCost, ""), 54, 75, 0, -1, -16777216);
        UiFactory.drawArrow(canvasPainter, 54, 75, TextHelper.appendIntAndString(new StringBuilder(), this.totalCost, ""), this.fontColor);
        Slot.drawText(Slot.defaultSlot, canvasPainter, UiStrings.ownedLabel, 9, 95, 0, -10831436, -16777216);
        Slot.drawText(Slot.defaultSlot, canvasPainter, this.ownedText, 54, 95, 0, -2560, -16777216);
        UiFactory.drawArrow(canvasPainter, 54, 95, this.ownedText, this.fontColor);
        if (!this.affordable) {
            // While flashTimer is above 0 the warning is drawn only when its last digit is 6 to 9,
            // four calls in every ten, so it blinks; at 0 it stays on.
            if (this.flashTimer == 0 || this.flashTimer % 10 > 5) {
                String s;
                // The currency name follows the same tier order that onFocusGained uses to pick
                // the paying balance, so the warning names the currency that fell short.
                if (this.unit.tierOne > 0) {
                    s = UiStrings.currencyNames[0];
                }
                else if (this.unit.tierTwo > 0) {
                    s = UiStrings.currencyNames[1];
                }
                else if (this.unit.tierThree > 0) {
                    s = UiStrings.currencyNames[2];
                }
                else if (this.unit.tierFour > 0) {
                    s = UiStrings.currencyNames[3];
                }
                else if (this.unit.tierFive > 0) {
                    s = UiStrings.currencyNames[4];
                }
                else {
                    s = "";
                }
                Slot.drawText(Slot.defaultSlot, canvasPainter, new StringBuilder().append(UiStrings.notEnoughLabel).append(" ").append(s).toString(), 9, 113, 0, -65536, -16777216);
            }
        }
    }

    public PurchaseScreen(final Stage screen, final Skill unit, final byte variant) {
        super();
        this.affordable = true;
        this.ownedText = "";
        this.flashTimer = 0;
        this.variant = variant;
        this.mode = 2;
        this.screen = screen;
        this.unit = unit;
        this.doubleRow = false;
        // With no positive tier field fontColor keeps its default of 0.
        if (unit.tierOne > 0) {
            this.fontColor = 2;
        }
        else if (unit.tierTwo > 0) {
            this.fontColor = 3;
        }
        else if (unit.tierThree > 0) {
            this.fontColor = 0;
        }
        else if (unit.tierFour > 0) {
            this.fontColor = 1;
        }
        else if (unit.tierFive > 0) {
            this.fontColor = 4;
        }
        this.setSize(220, 155);
        (this.quantitySlider = this.addActivityAt(54, 43, 60, "", this, 2)).setStep(1);
        this.quantitySlider.setBaseValue(1);
        this.quantitySlider.setText("1");
        this.addChild(this.quantitySlider);
        // Minus (1001) and plus (1002) buttons sit to the right of the slider.
        this.addButton(119, 46, "", this, 1001, 58);
        this.addButton(140, 46, "", this, 1002, 57);
        // Confirm sends id 1003 to handleEvent; cancel uses id -7, which handleEvent does not
        // handle.
        final Button2 topButton = this.addTopButton(UiStrings.confirmLabel, 1003);
        topButton.setOffset(-8);
        topButton.setPosition(topButton.left - 30 + 4, topButton.top);
        final Button2 topButton2 = this.addTopButton(UiStrings.cancelShort, -7);
        topButton2.setOffset(-8);
        topButton2.setPosition(topButton2.left - 30 + 70, topButton2.top);
        // The unit icon cell is placed at 9,9 in the panel; paint draws the unit at its position
        // and buildItems turns it into the type-1000 tap area.
        this.unitIcon = new GridScroller((byte)1, 9, 9, 30, 30, 30, 1, 1);
    }

    @Override
    public void sendEvent(final int n, final Object o) {
    }

    @Override
    public void onMessage(final int n, final Object o, final Widget widget) {
    }

    @Override
    public void handleEvent(final Waypoint waypoint, final int n, final int n2) {
        switch (waypoint.type) {
            case 1000: {
                // Tapping the unit icon opens a popup for the unit.
                this.popup = UiFactory.addIcon(this, 39, 10, 30, this.unit);
                return;
            }
            case 1001: {
                this.quantitySlider.setValue(this.quantitySlider.getValue() - 1);
                // After decrementing, any value below the min is set back to the min.
                if (this.quantitySlider.getValue() < this.quantitySlider.getMin()) {
                    this.quantitySlider.setValue(this.quantitySlider.getMin());
                    return;
                }
                return;
            }
            case 1002: {
                // Plus adds one with no upper check here.
                this.quantitySlider.setValue(this.quantitySlider.getValue() + 1);
                return;
            }
            case 1003: {
                // A total cost below 1 makes confirm do nothing.
                if (this.totalCost < 1) {
                    return;
                }
                // An unaffordable purchase starts the 50-call warning blink instead of sending.
                if (!this.affordable) {
                    this.flashTimer = 50;
                    return;
                }
                try {
                    // Message 121 carries the unit's itemId and the slider quantity as two shorts;
                    // a failure while building or sending is logged.
                    final Message message = new Message((byte)121);
                    message.writeShort(this.unit.itemId);
                    message.writeShort(this.quantitySlider.getValue());
                    message.sendIfConnected();
                }
                catch (final Exception ex) {
                    Util.logError();
                }
            }
            default: {
                return;
            }
        }
    }

    @Override
    public Vector buildItems() {
        super.buildItems();
        final Vector vector = new Vector();
        vector.addElement(this.unitIcon.createItem(1000, this));
        // The full-panel area has type 0, which handleEvent ignores.
        vector.addElement(new Waypoint(0, 0, 0, this.width, this.height, this.shape, this));
        return vector;
    }

    @Override
    public void onFocusGained() {
        this.affordable = true;
        final int value = this.quantitySlider.getValue();
        // The cost is computed before the balance check so that the check uses the current slider
        // value.
        this.totalCost = this.unit.getBonusValue() * value;
        // Tier one pays with attack XP, two with magic XP, three with strength XP, four with
        // defence XP and five with chatCount; with no positive tier nothing is checked and the
        // purchase stays affordable.
        if (this.unit.tierOne > 0) {
            this.ownedText = TextHelper.appendIntAndString(new StringBuilder(), LocalPlayer.getInstance().attackXp, "");
            if (LocalPlayer.getInstance().attackXp < this.totalCost) {
                this.affordable = false;
            }
        }
        else if (this.unit.tierTwo > 0) {
            this.ownedText = TextHelper.appendIntAndString(new StringBuilder(), LocalPlayer.getInstance().magicXp, "");
            if (LocalPlayer.getInstance().magicXp < this.totalCost) {
                this.affordable = false;
            }
        }
        else if (this.unit.tierThree > 0) {
            this.ownedText = TextHelper.appendIntAndString(new StringBuilder(), LocalPlayer.getInstance().strengthXp, "");
            if (LocalPlayer.getInstance().strengthXp < this.totalCost) {
                this.affordable = false;
            }
        }
        else if (this.unit.tierFour > 0) {
            this.ownedText = TextHelper.appendIntAndString(new StringBuilder(), LocalPlayer.getInstance().defenceXp, "");
            if (LocalPlayer.getInstance().defenceXp < this.totalCost) {
                this.affordable = false;
            }
        }
        else if (this.unit.tierFive > 0) {
            this.ownedText = TextHelper.appendIntAndString(new StringBuilder(), GameScreen2.getInstance().chatCount, "");
            if (GameScreen2.getInstance().chatCount < this.totalCost) {
                this.affordable = false;
            }
        }
        if (this.flashTimer > 0) {
            --this.flashTimer;
        }
        // During stage 0 of action 3 the hint points near the plus button until the total cost
        // reaches 3, then at a point near the bottom of the panel.
        if (GameScreen2.getInstance().actionType == 3) {
            if (GameScreen2.getInstance().actionStage == 0) {
                if (this.totalCost >= 3) {
                    GameCore.getInstance().screenHolder.trackPointer(this.left + 75, this.top + 140);
                    GameCore.getInstance().screenHolder.enable();
                }
                else {
                    GameCore.getInstance().screenHolder.trackPointer(this.left + 150, this.top + 48);
                    GameCore.getInstance().screenHolder.enable();
                }
            }
        }
    }

    @Override
    public int getBarHeight() {
        return 5;
    }
}
