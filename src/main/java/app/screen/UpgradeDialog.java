/*
 * Shows one available count for one of four kinds, 0 to 3, and takes a number. Its action button,
 * code 100, sends message -45 carrying the kind byte and then the entered value, and closes the
 * dialog. Each kind shows a different stored count with its stat name: kind 0 shows defenseBonus,
 * 1 speedBonus, 2 level and 3 attackBonus. If building or sending the message throws, close is
 * skipped and a notice appears instead.
 */
package app.screen;

import app.battle.Util;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.StatusPanel;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class UpgradeDialog extends PanelBase
{
    private StatusPanel actionButton;
    /**
     * Picks the text drawn in paint, is written first in the message and is passed to the input
     * field.
     */
    private byte kind;
    /**
     * BuildingScreen passes its stone, iron, wood and gold counts into level, attackBonus,
     * defenseBonus and speedBonus, in that order.
     */
    public int level;
    public int attackBonus;
    public int defenseBonus;
    public int speedBonus;
    
    public UpgradeDialog(final Stage parent, final byte kind, final int level, final int attackBonus, final int defenseBonus, final int speedBonus) {
        this.kind = kind;
        this.level = level;
        this.attackBonus = attackBonus;
        this.defenseBonus = defenseBonus;
        this.speedBonus = speedBonus;
        this.mode = 2;
        this.screen = parent;
        this.doubleRow = false;
        this.setSize(220, 125);
        (this.actionButton = new StatusPanel(85, 40, 100, "", this, 0, 2, kind)).maxLength = 12;
        this.addComponent(this.actionButton);
        this.addActionButton(UiStrings.expLabel, 100);
    }
    
    @Override
    public void handleEvent(final Waypoint waypoint, final int n, final int n2) {
        try {
            if (waypoint.type == 100) {
                try {
                    final Message message = Message.create((byte)(-45));
                    message.writeByte(this.kind);
                    message.writeInt(this.actionButton.getValue());
                    message.sendIfConnected();
                    // close runs only if creating and sending the message did not throw, so a
                    // failure leaves the dialog open for another try.
                    this.close();
                }
                catch (Exception ex) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.noticeTitle, -1);
                }
            }
        }
        catch (Exception ex2) {}
    }
    
    @Override
    public void paint(final CanvasPainter graphics) {
        this.drawFrame(graphics, 0, 0, this.width, this.height, 80, 55, 56);
        // A kind outside 0 to 3 draws only the frame.
        switch (this.kind) {
            case 0: {
                // Kind 0 shows defenseBonus with statNames[2]; when opened from BuildingScreen,
                // that is the wood count.
                Slot.drawText(Slot.slotB, graphics, new StringBuilder().append(UiStrings.availableTitleShort).append(this.defenseBonus).append(UiStrings.statNames[2]).toString(), 10, 28, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, graphics, Util.format(UiStrings.reviveCostMessage, UiStrings.statNames[2]), 10, 50, 0, -1, -16777216);
                break;
            }
            case 1: {
                // Kind 1 shows speedBonus, which BuildingScreen fills with its gold count.
                Slot.drawText(Slot.slotB, graphics, new StringBuilder().append(UiStrings.availableTitleShort).append(this.speedBonus).append(UiStrings.statNames[3]).toString(), 10, 28, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, graphics, Util.format(UiStrings.reviveCostMessage, UiStrings.statNames[3]), 10, 50, 0, -1, -16777216);
                break;
            }
            case 2: {
                // Kind 2 shows level, which BuildingScreen fills with its stone count.
                Slot.drawText(Slot.slotB, graphics, new StringBuilder().append(UiStrings.availableTitleShort).append(this.level).append(UiStrings.statNames[0]).toString(), 10, 28, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, graphics, Util.format(UiStrings.reviveCostMessage, UiStrings.statNames[0]), 10, 50, 0, -1, -16777216);
                break;
            }
            case 3: {
                // Kind 3 shows attackBonus, which BuildingScreen fills with its iron count.
                Slot.drawText(Slot.slotB, graphics, new StringBuilder().append(UiStrings.availableTitleShort).append(this.attackBonus).append(UiStrings.statNames[1]).toString(), 10, 28, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, graphics, Util.format(UiStrings.reviveCostMessage, UiStrings.statNames[1]), 10, 50, 0, -1, -16777216);
                break;
            }
        }
    }
    
    @Override
    public Vector buildItems() {
        super.buildItems();
        final Vector vector = new Vector();
        // One waypoint covering the whole panel replaces whatever super.buildItems returned.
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
