/*
 * Takes a quantity in a text field and a choice from a list of gold amounts, and sends both as
 * message -89 when the action button, code 100, is pressed. The unit price sent and drawn is
 * (listData.count + 1) * 100. paint recomputes the bill and collect figures from the two controls
 * on every draw. Failures while sending are dropped silently, and the dialog stays open.
 */
package app.screen;

import app.battle.Util;
import app.battle.LocalPlayer;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.ItemListPanel;
import app.net.Message;
import app.net.Slot;
import app.ui.StatusPanel;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class StatsDialog extends PanelBase
{
    private StatusPanel actionButton;
    private ItemListPanel slider;
    
    @Override
    public void handleEvent(final Waypoint waypoint, final int n, final int n2) {
        if (waypoint.type == 100) {
            try {
                final Message message = Message.create((byte)(-89));
                message.writeInt(this.actionButton.getValue());
                // Unit price: a listData.count of 0 sends 100 and a count of 2 sends 300.
                message.writeInt((this.slider.listData.count + 1) * 100);
                message.sendIfConnected();
            }
            catch (Exception ex) {}
        }
    }
    
    @Override
    public void paint(final CanvasPainter graphics) {
        this.drawFrame(graphics, 0, 0, this.width, this.height, 80, 55, 56);
        Slot.drawTextWidth(Slot.slotB, graphics, UiStrings.priceOfLockedSilverMessage, 9, 14, 0, -1, -16777216);
        Slot.drawTextWidth(Slot.slotB, graphics, UiStrings.oneGoldLabel, 84, 34, 1, -1, -16777216);
        Slot.drawTextWidth(Slot.slotB, graphics, UiStrings.quantitySoldLabel, 84, 79, 1, -1, -16777216);
        Slot.drawTextWidth(Slot.slotB, graphics, UiStrings.feeLabel, 84, 99, 1, -1, -16777216);
        Slot.drawTextWidth(Slot.slotB, graphics, "50%", 94, 99, 0, -1, -16777216);
        Slot.drawTextWidth(Slot.slotB, graphics, UiStrings.availableLabelShort, 84, 119, 1, -1, -16777216);
        // Available amount is read from LocalPlayer's defenceXp on every paint.
        Slot.drawTextWidth(Slot.slotB, graphics, new StringBuilder().append(Util.formatNumber(LocalPlayer.getInstance().defenceXp)).append(UiStrings.lockedSilverSuffix).toString(), 94, 119, 0, -1, -16777216);
        Slot.drawTextWidth(Slot.slotB, graphics, UiStrings.billLabel, 84, 139, 1, -1, -16777216);
        // Bill is unit price times quantity, so a count of 2 and a quantity of 4 give 300 * 4 =
        // 1200.
        Slot.drawTextWidth(Slot.slotB, graphics, new StringBuilder().append(UiStrings.tailLabel).append(Util.formatNumber((this.slider.listData.count + 1) * 100 * this.actionButton.getValue())).append(UiStrings.lockedSilverSuffix).toString(), 94, 139, 0, -1, -16777216);
        // Collect is half the unit price, so a count of 2 shows 150.
        Slot.drawTextWidth(Slot.slotB, graphics, new StringBuilder().append(UiStrings.collectLabel).append(Util.formatNumber((this.slider.listData.count + 1) * 50)).append(UiStrings.goldSuffix).toString(), 94, 154, 0, -1, -16777216);
    }
    
    public StatsDialog(final Stage parent) {
        this.mode = 2;
        this.screen = parent;
        this.doubleRow = false;
        this.setSize(260, 200);
        final String[] rewardPriceOptions = UiStrings.goldAmountOptions;
        final StringTable stringTable = new StringTable(0, rewardPriceOptions);
        // Both controls are created here, which must happen before handleEvent or paint reads
        // them.
        this.addComponent(this.actionButton = new StatusPanel(90, 25, 100, "", this, 0, 2, 1));
        this.slider = this.createList(90, 70, 100, 5, stringTable, this, 0);
        this.addActionButton(UiStrings.expLabel, 100);
    }
    
    @Override
    public Vector buildItems() {
        super.buildItems();
        final Vector vector = new Vector();
        // One waypoint covering the whole panel replaces the list from super.buildItems.
        vector.addElement(new Waypoint(0, 0, 0, this.width, this.height, this.shape, this));
        return vector;
    }
    
    @Override
    public void onMessage(final int n, final Object o, final Widget widget) {
    }
    
    @Override
    public void onFocusGained() {
    }
}
