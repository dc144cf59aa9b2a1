/*
 * Shows four equipment slots read from a message, plus a close button, and highlights the slot
 * that is selected. The constructor lays out the slots and fills the items array from the message
 * in slot order. buildItems turns each slot into a hit area of type 300 that carries the slot
 * index. handleEvent uses that index to pop up a copy of the slot's item beside it. Closing the
 * panel also notifies the game screen.
 */
package app.screen;

import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.SpriteDragScroller;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.ImagePainter;
import app.net.Message;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class EquipScreen extends PanelBase {
    /**
     * Slot geometry. Index i here matches items[i], so both arrays must keep the same length.
     */
    private ScrollBar[] slots = new ScrollBar[4];
    private Skill[] items = new Skill[4];
    /**
     * Index of the highlighted slot, or -1 for none.
     */
    private int selected = -1;

    public EquipScreen(Stage screen, Message msg) {
        this.screen = screen;
        this.mode = 2;
        setSize(269, 170);
        hideCloseButton();
        createCloseButton().setSize(this.width - 10, 20);
        addButton(this.width / 2 - 33, this.height - 33, "", this, 1000, 672);
        this.shape = new SpriteDragScroller((byte) 0, 0, 0, this.width, this.height, 1, 1);
        this.shape.setTarget(this);
        // Slots sit in one row, 34 pixels apart, starting at x 20, so slot 3 is at x 122.
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new ScrollBar((byte) 1, i * 34 + 20, 100, 30, 30, 1, 1);
        }
        // If reading throws, the exception is swallowed and the panel still opens. The failing
        // slot keeps its fresh Skill, and the slots after it stay null.
        try {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i] = new Skill();
                this.items[i].readFrom(msg);
                // After reading, each slot's level is overwritten by its position: 8, 12, 14 and
                // 16 for slots 0 to 3.
                switch (i) {
                    case 0: {
                        this.items[i].level = 8;
                        break;
                    }
                    case 1: {
                        this.items[i].level = 12;
                        break;
                    }
                    case 2: {
                        this.items[i].level = 14;
                        break;
                    }
                    case 3: {
                        this.items[i].level = 16;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void paint(CanvasPainter g) {
        ImagePainter.drawBackground(g, 671, 0, 0, 0, 20);
        for (int i = 0; i < this.slots.length; ++i) {
            UiFactory.drawSlot(g, this.slots[i].left, this.slots[i].top, this.items[i], this.selected == i);
        }
    }

    @Override
    public void handleEvent(Waypoint item, int px, int py) {
        // Cleared first, so any event other than a slot click removes the highlight.
        this.selected = -1;
        if (item.type == 1000) {
            this.close();
            GameScreen2.getInstance().sendClose();
        } else if (item.type == 300) {
            // extra is the boxed slot index attached in buildItems.
            this.selected = (Integer) item.extra;
            // The popup shows a clone with level 0, so the stored item's level is left untouched.
            Skill draggedItem = this.items[this.selected].clone();
            draggedItem.level = 0;
            this.popup = UiFactory.addIcon(this, this.slots[this.selected].left + 32, this.slots[this.selected].top, 30, draggedItem);
        }
    }

    @Override
    public void onMessage(int msgId, Object data, Widget source) {
    }

    @Override
    public Vector buildItems() {
        Vector items = new Vector();
        for (int i = 0; i < this.slots.length; ++i) {
            items.addElement(this.slots[i].createItemWith(300, this, Integer.valueOf(i)));
        }
        items.addElement(this.shape.createItem(-9999, this));
        return items;
    }

    @Override
    public void onFocusGained() {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i].animate();
        }
    }
}
