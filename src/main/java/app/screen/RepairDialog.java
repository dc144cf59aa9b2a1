/*
 * Shows a budget figure given at construction in a 220 by 125 dialog and takes a number in a text
 * field. Its action button, code 100, sends that number as message -94. The dialog stays open
 * after sending, and any exception while reading or sending shows an error message instead.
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
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class RepairDialog extends PanelBase
{
    /**
     * Budget drawn in paint with the silver suffix; only the constructor sets it.
     */
    private int count;
    private StatusPanel actionButton;
    
    public RepairDialog(final Stage parent, final int count) {
        this.count = count;
        this.mode = 2;
        this.screen = parent;
        this.doubleRow = false;
        this.setSize(220, 125);
        (this.actionButton = new StatusPanel(95, 50, 100, "", this, 0, 2, 0)).maxLength = 12;
        this.addComponent(this.actionButton);
        this.addActionButton(UiStrings.expLabel, 100);
    }
    
    @Override
    public void handleEvent(final Waypoint waypoint, final int n, final int n2) {
        try {
            if (waypoint.type == 100) {
                try {
                    final Message message = Message.create((byte)(-94));
                    // getValue runs inside the try, so an exception while reading the value goes
                    // to the catch, which shows the error message and sends nothing.
                    message.writeInt(this.actionButton.getValue());
                    message.sendIfConnected();
                }
                catch (Exception ex) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.incorrectInfoMessage2, -1);
                }
            }
        }
        catch (Exception ex2) {}
    }
    
    @Override
    public void paint(final CanvasPainter canvasPainter) {
        this.drawFrame(canvasPainter, 0, 0, this.width, this.height, 80, 55, 56);
        Slot.drawText(Slot.slotB, canvasPainter, UiStrings.currentBudgetLabel, 90, 20, 1, -1, -16777216);
        Slot.drawText(Slot.slotB, canvasPainter, new StringBuilder().append(Util.formatNumber(this.count)).append(UiStrings.silverSuffix).toString(), 95, 20, 0, -1, -16777216);
        Slot.drawText(Slot.slotB, canvasPainter, UiStrings.socketSlotLabel, 90, 38, 1, -1, -16777216);
        Slot.drawText(Slot.slotB, canvasPainter, "1%", 95, 38, 0, -3089954, -16777216);
        UiFactory.drawArrow(canvasPainter, 95, 38, "1%", (byte)0);
        Slot.drawText(Slot.slotB, canvasPainter, UiStrings.enterSilverAmountMessage2, 90, 56, 1, -1, -16777216);
    }
    
    @Override
    public void onMessage(final int n, final Object o, final Widget widget) {
    }
    
    @Override
    public Vector buildItems() {
        super.buildItems();
        final Vector vector = new Vector();
        // The result is a single type-0 waypoint covering the whole panel, in place of the list
        // that super.buildItems returns.
        vector.addElement(new Waypoint(0, 0, 0, this.width, this.height, this.shape, this));
        return vector;
    }
    
    @Override
    public void onFocusGained() {
    }
}
