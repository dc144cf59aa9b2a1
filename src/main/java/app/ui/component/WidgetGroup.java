/*
 * Holds child Sprites in a Vector whose order is draw order, so later children draw on top.
 * Pointer handling scans children from the end: handlePointerMove gives a drag to the topmost
 * child with an active tracker and records pressedChild/pressedPart. handlePointerPress releases
 * on the topmost active child, then clears both fields in its finally block. Key and character
 * input go to the first visible Activity2 child. The add... factories build hud widgets and append
 * them. setDirection and setY hand the old coordinate to a new StepMover before moving the group.
 */
package app.ui.component;

import app.battle.ListModel;
import app.battle.ScrollBar;
import app.battle.StepMover;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.hud.Activity2;
import app.hud.Button2;
import app.hud.ItemListPanel;
import app.hud.RadioButton;
import app.hud.TextBox;
import app.hud.ToggleButton;
import app.ui.StringListPanel;
import app.battle.Util;

import java.util.Vector;

public abstract class WidgetGroup extends Widget {
    /** Sort key used by sortByOrder; lower first. */
    public byte mode;
    /** Child with the pressed part. */
    public Widget pressedChild;
    /** Pending expanded item list. */
    public Widget pendingWidget;
    /** Pressed part of pressedChild. */
    public ScrollBar pressedPart;
    /** The popup child (a UiFactory.add... menu); cleared when it is removed, dropped by Stage on a click elsewhere. */
    public SelectionGroup popup;
    /** Mover created by setDirection and setY. */
    public StepMover animation;
    /** Child draw order; bringToFront moves a child to the end. */
    public Vector children = new Vector();
    public static boolean suppressRedraw;

    @Override
    public void setPosition(int a, int b) {
        // Coordinates are stored as shorts, so values outside -32768..32767 wrap; 40000 becomes
        // -25536.
        left = (short) a;
        top = (short) b;
    }

    public abstract void sendEvent(int a, Object b);

    /**
     * Entry for an event a child widget sends to this group (a button's eventId with no data, a list's
     * choice with its table...). BaseWidget and Stage take the system ids here and hand the rest on.
     */
    public abstract void dispatchEvent(int a, Object b, Widget c);

    /** The group's own handler for the events dispatchEvent hands on. */
    public abstract void onMessage(int a, Object b, Widget c);

    public void add(Sprite a) {
        // Null, and an element already present by equals, are ignored.
        if (a != null && !children.contains(a)) {
            children.addElement(a);
        }
    }

    /**
     * Hides the first visible child, re-sorts children into reading order, then walks forward from
     * it, wrapping at the end, to the next Activity2, which bringToFront shows and raises. Every
     * element must be a Sprite, since the cast is not guarded here.
     */
    public void cycleFocus() {
        Sprite next = null;
        Sprite current = null;

        int i = 0;
        while (true) {
            // Reached only when no child is visible: next becomes the last child, so that child is
            // shown and raised; with no children it is null and nothing happens.
            if (i >= children.size()) {
                next = current;
                break;
            }
            current = (Sprite) children.elementAt(i);
            if (current.visible) {
                current.visible = false;

                try {
                    sortByPosition(children);
                } catch (Exception e) { }

                // Sorting moved current, so its index is looked up again. With sorted children A,
                // current, C, where A and C are Activity2, the walk stops at C; with current last
                // it wraps to index 0 and stops at A.
                int idx = children.indexOf(current);
                do {
                    idx++;
                    if (idx >= children.size()) {
                        idx = 0;
                    }
                    // Coming back to current means no other Activity2 exists; next is still null
                    // here, so bringToFront returns at once.
                    if (children.elementAt(idx).equals(current)) {
                        bringToFront(next);
                        return;
                    }
                } while (!(children.elementAt(idx) instanceof Activity2));
                next = (Sprite) children.elementAt(idx);
                break;
            }
            i++;
        }
        bringToFront(next);
    }

    /** Orders children by top, then by left. */
    private static void sortByPosition(Vector list) {
        // Same swap-based sort as sortByOrder, keyed on top and then left: top 10, left 50 comes
        // before top 10, left 80, and any smaller top comes before both.
        for (int i = 0; i < list.size() - 1; i++) {
            Sprite min = (Sprite) list.elementAt(i);
            for (int j = i + 1; j < list.size(); j++) {
                Sprite cur = (Sprite) list.elementAt(j);
                if (cur.top < min.top || cur.top == min.top && cur.left < min.left) {
                    list.setElementAt(cur, i);
                    list.setElementAt(min, j);
                    min = cur;
                }
            }
        }
    }

    public void bringToFront(Sprite a) {
        if (a == null) {
            return;
        }
        children.removeElement(a);
        children.addElement(a);
        a.visible = true;
        // With an image, a moves to the end of image.items, but the previous last item is put back
        // after it: items x, a, y become x, y, a and then x, a, y. If a is already last, it stays
        // put. getLastItem's result then goes to the end of children, drawing above a.
        if (a.image != null) {
            Object x1 = a.image.items.lastElement();
            a.image.items.removeElement(a);
            a.image.items.addElement(a);
            if (!a.equals(x1)) {
                a.image.items.removeElement(x1);
                a.image.items.addElement(x1);
            }
            Sprite b = a.image.getLastItem();
            children.removeElement(b);
            children.addElement(b);
        }
    }

    public void removeChild(Sprite a) {
        if (a == null) {
            return;
        }
        children.removeElement(a);
        if (popup != null && a.equals(popup)) {
            popup = null;
        }
    }

    /**
     * Delivers the key to the first visible Activity2 in children order, which is the lowest-drawn
     * one, and returns whether any took it. An element that is not a Sprite throws inside the try
     * and is skipped; forwardKeyRelease and forwardChar search the same way.
     */
    public boolean forwardKeyPress(int keyCode) {
        boolean b = false;
        for (int i = 0; i < children.size(); i++) {
            try {
                Sprite a = (Sprite) children.elementAt(i);
                if (a.visible && a instanceof Activity2) {
                    a.inputState.keyDown(keyCode);
                    b = true;
                    break;
                }
            } catch (Exception e) { }
        }
        return b;
    }

    public boolean forwardKeyRelease(int keyCode) {
        boolean b = false;
        for (int i = 0; i < children.size(); i++) {
            try {
                Sprite a = (Sprite) children.elementAt(i);
                if (a.visible && a instanceof Activity2) {
                    a.inputState.keyUp(keyCode);
                    b = true;
                    break;
                }
            } catch (Exception e) { }
        }
        return b;
    }

    public boolean forwardChar(char ch) {
        boolean b = false;
        for (int i = 0; i < children.size(); i++) {
            try {
                Sprite a = (Sprite) children.elementAt(i);
                if (a.visible && a instanceof Activity2) {
                    a.inputState.setKeyChar(ch);
                    b = true;
                    break;
                }
            } catch (Exception e) { }
        }
        return b;
    }

    public Button2 addButton(int a, int b, String label, WidgetGroup parent, int command, int index) {
        Button2 result = new Button2(a, b, 0, 0, label, parent, command, index);
        add(result);
        return result;
    }

    public ToggleButton addToggle(int a, int b, String label, WidgetGroup parent, int index) {
        ToggleButton result = new ToggleButton(a, b, label, parent, index);
        add(result);
        return result;
    }

    public ItemListPanel addScreen(int a, int b, int c, WidgetGroup parent, int index) {
        // Builds a nine-entry table over UiStrings.useItemsOptions whose shorts are 496 + i except
        // entry 7, giving 496..502, 881, 504. The 100x20 panel gets c where addItemList passes
        // index, and unlike the other factories it is returned without being added to children.
        StringTable ja = new StringTable(index);
        ja.strings = UiStrings.useItemsOptions;
        ja.shorts = new short[9];
        for (int i = 0; i < ja.shorts.length; i++) {
            if (i == 7) {
                ja.shorts[i] = 881;
            } else {
                ja.shorts[i] = (short) (496 + i);
            }
        }
        ItemListPanel result = new ItemListPanel(a, b, 100, 20, ja, parent, c, true);
        return result;
    }

    /** Other names callers use for the factories below and above, and for add/removeChild. */
    public void attachButton(Sprite a) { add(a); }

    public void addChild(Sprite a) { add(a); }

    public void removeButton(Sprite a) { removeChild(a); }

    public void releaseFocus(Sprite a) { removeChild(a); }

    public void activate(Sprite a) { bringToFront(a); }

    public void sendEvent(int a, Object b, Widget c) { dispatchEvent(a, b, c); }

    public void notifyChoice(int a, Object b, Widget c) { onMessage(a, b, c); }

    public void onMenuAction(int a, Object b, Widget c) { onMessage(a, b, c); }

    public Activity2 addButton(int a, int b, int c, String label, WidgetGroup parent, int index) { return addActivityAt(a, b, c, label, parent, index); }

    public void addComponent(Sprite a) { add(a); }

    public void addField(Sprite a) { add(a); }

    public void detachButton(Sprite a) { removeChild(a); }

    public Button2 newButton(int a, int b, String label, WidgetGroup parent, int command, int index) { return addButton(a, b, label, parent, command, index); }

    public Button2 createButton(int a, int b, String label, WidgetGroup parent, int command, int index) { return addButton(a, b, label, parent, command, index); }

    public Button2 addActionButton(int a, int b, String label, WidgetGroup parent, int command, int index) { return addButton(a, b, label, parent, command, index); }

    public Button2 addButtonAt(int a, int b, String label, WidgetGroup parent, int command, int index) { return addButton(a, b, label, parent, command, index); }

    public Activity2 newSpinner(int a, int b, int c, String label, WidgetGroup parent, int index) { return addActivityAt(a, b, c, label, parent, index); }

    public Activity2 addInputField(int a, int b, int c, String label, WidgetGroup parent, int index) { return addActivityAt(a, b, c, label, parent, index); }

    public Activity2 addInputField(int a, int b, int c, String label, WidgetGroup parent, int index, int d) { return addActivity(a, b, c, label, parent, index, d); }

    public Activity2 createTextField(int a, int b, int c, String label, WidgetGroup parent, int index) { return addActivityAt(a, b, c, label, parent, index); }

    public Activity2 addTextInput(int a, int b, int c, String label, WidgetGroup parent, int index) { return addActivityAt(a, b, c, label, parent, index); }

    public Activity2 addNumberField(int a, int b, int c, String label, WidgetGroup parent, int index) { return addActivityAt(a, b, c, label, parent, index); }

    public ToggleButton addCheckBox(int a, int b, String label, WidgetGroup parent, int index) { return addToggle(a, b, label, parent, index); }

    /**
     * This overload and the four-argument addToggle pass this group as the parent.
     */
    public ToggleButton addCheckBox(int a, int b, String label, int index) { return addToggle(a, b, label, this, index); }

    public ToggleButton createToggle(int a, int b, String label, WidgetGroup parent, int index) { return addToggle(a, b, label, parent, index); }

    public ItemListPanel addDropDown(int a, int b, int c, int d, StringTable ja, WidgetGroup parent, int index) { return addItemList(a, b, c, d, ja, parent, index); }

    public ItemListPanel addItemPanel(int a, int b, int c, int d, StringTable ja, WidgetGroup parent, int index) { return addItemList(a, b, c, d, ja, parent, index); }

    public ItemListPanel createList(int a, int b, int c, int d, StringTable ja, WidgetGroup parent, int index) { return addItemList(a, b, c, d, ja, parent, index); }

    public RadioButton addRadioButton(int a, int b, String label, WidgetGroup parent, ListModel ia) { return addRadio(a, b, label, parent, ia); }

    public ToggleButton addToggle(int a, int b, String label, int index) { return addToggle(a, b, label, this, index); }

    public ItemListPanel addList(int a, int b, int c, int d, StringTable ja, WidgetGroup parent, int index) { return addItemList(a, b, c, d, ja, parent, index); }

    public Activity2 addTextField(int a, int b, int c, String label, WidgetGroup parent, int index) { return addActivityAt(a, b, c, label, parent, index); }

    public Activity2 addTextField(int a, int b, int c, String label, WidgetGroup parent, int index, int d) { return addActivity(a, b, c, label, parent, index, d); }

    public ItemListPanel addItemList(int a, int b, int c, int d, StringTable ja, WidgetGroup parent, int index) {
        ItemListPanel result = new ItemListPanel(a, b, c, d, ja, parent, index, true);
        add(result);
        return result;
    }

    public RadioButton addRadio(int a, int b, String label, WidgetGroup parent, ListModel ia) {
        RadioButton result = new RadioButton(a, b, label, parent, ia);
        add(result);
        return result;
    }

    public TextBox addTextBox(int a, int b, int c, String label, WidgetGroup parent, int index) {
        TextBox result = new TextBox(a, b, c, label, parent, -11, index);
        add(result);
        return result;
    }

    public Activity2 addActivity(int a, int b, int c, String label, WidgetGroup parent, int index, int d) {
        Activity2 result = new Activity2(a, b, c, label, parent, index, d);
        add(result);
        return result;
    }

    public Activity2 addActivityAt(int a, int b, int c, String label, WidgetGroup parent, int index) {
        // addActivityAt is addActivity with -11 in the index position and its own index in the d
        // position; addTextBox fills the TextBox arguments the same way.
        Activity2 result = new Activity2(a, b, c, label, parent, -11, index);
        add(result);
        return result;
    }

    /**
     * The StepMover is built from the current coordinate before it is overwritten, with 0
     * alongside left and 1 alongside top. Cases 1 and 3 negate a: with left at 10,
     * setDirection(40, 1) gives the mover 10 and sets left to -40. Any other b changes nothing and
     * keeps the previous animation.
     */
    public void setDirection(int a, byte b) {
        switch (b) {
            case 0:
                animation = new StepMover(this, (byte) 0, left);
                left = (short) a;
                return;
            case 1:
                animation = new StepMover(this, (byte) 0, left);
                a = -a;
                left = (short) a;
                return;
            case 2:
                animation = new StepMover(this, (byte) 1, top);
                top = (short) a;
                return;
            case 3:
                animation = new StepMover(this, (byte) 1, top);
                a = -a;
                top = (short) a;
                return;
            default:
        }
    }

    public void setY(int a) {
        // Same as setDirection with b = 2.
        animation = new StepMover(this, (byte) 1, top);
        top = (short) a;
    }

    /**
     * handlePointerPress sets pendingWidget only to an expanded ItemListPanel. Clearing the field
     * after collapse keeps a second call from collapsing it again.
     */
    public void dismissPending() {
        if (pendingWidget != null) {
            ((ItemListPanel) pendingWidget).collapse();
            pendingWidget = null;
        }
    }

    /**
     * Once a part is pressed, every move goes straight to that widget's tracker in its local
     * coordinates. Otherwise the topmost child with an active tracker gets the drag, or failing
     * that the group's own tracker.
     */
    public void handlePointerMove(int x, int y) {
        try {
            if (pressedChild != null) {
                pressedChild.layoutTree.sendMove(pressedPart, x - pressedChild.left, y - pressedChild.top);
                return;
            }
            {
                // The return after the first active tracker means lower children and the group get
                // no drag, even when dragTo finds no hit. Only a hit that belongs to a ScrollBar
                // starts a press.
                for (int i = children.size() - 1; i >= 0; i--) {
                    Widget child = (Widget) children.elementAt(i);
                    if (child.layoutTree != null && child.layoutTree.activeIndex >= 0) {
                        Waypoint hit = child.layoutTree.dragTo(x - child.left, y - child.top);
                        if (hit != null && hit.parent != null) {
                            pressedChild = child;
                            pressedPart = hit.parent;
                        }
                        return;
                    }
                }
            }
            if (layoutTree != null && layoutTree.activeIndex >= 0) {
                Waypoint hit = layoutTree.dragTo(x - left, y - top);
                if (hit != null && hit.parent != null) {
                    pressedChild = this;
                    pressedPart = hit.parent;
                }
                return;
            }
            return;
        } catch (Exception ex) {
            Util.reportError();
            return;
        }
    }

    /**
     * The topmost child with an active tracker gets releaseAt in its own coordinates and handles
     * the hit. If there is none, the group's own tracker does; with no active tracker at all, only
     * onShow runs.
     */
    public void handlePointerPress(int x, int y) {
        Waypoint hit;
        Sprite child;
        try {
            if (layoutTree != null) {
                layoutTree.secondaryListener = ShortPoint.create(x, y);
            }
            inputState.setShiftHeld(false);
            for (int i = children.size() - 1; i >= 0; i--) {
                child = (Sprite) children.elementAt(i);
                if (child.layoutTree == null || child.layoutTree.activeIndex < 0) {
                    continue;
                }
                // releaseAt uses left/top, while placeAt below uses getX()/getY(); they match
                // unless a subclass overrides the getters.
                hit = child.layoutTree.releaseAt(x - child.left, y - child.top);
                // A StringListPanel's hit goes to this group's own handler with group-relative
                // coordinates, skipping the ScrollBar check, pendingWidget and onShow.
                if (child instanceof StringListPanel) {
                    placeAt(hit, x - left, y - top);
                    return;
                }
                if (hit != null) {
                    ScrollBar b = hit.parent;
                    // A hit on a ScrollBar whose hasChanged() is true is not delivered; a hit with
                    // no ScrollBar always is.
                    if (b == null || !b.hasChanged()) {
                        child.placeAt(hit, x - child.getX(), y - child.getY());
                    }
                }
                if (child instanceof ItemListPanel && ((ItemListPanel) child).expanded) {
                    pendingWidget = child;
                } else if (child instanceof Activity2) {
                }
                // onShow runs for the topmost active child even when releaseAt found no hit.
                child.onShow();
                return;
            }
            if (layoutTree != null && layoutTree.activeIndex >= 0) {
                hit = layoutTree.releaseAt(x - left, y - top);
                if (hit != null) {
                    ScrollBar b = hit.parent;
                    if (b == null || !b.hasChanged()) {
                        placeAt(hit, x - left, y - top);
                    }
                }
                return;
            }
            onShow();
        } catch (Exception e) {
            Util.reportError();
        } finally {
            // Runs after every return and exception above, so press state never carries into the
            // next gesture; the pressed ScrollBar gets resetPosition before the fields are
            // cleared.
            if (pressedPart != null) {
                pressedPart.resetPosition();
                pressedPart = null;
            }
            pressedChild = null;
        }
    }

    /**
     * Rebuilds hit slots: each child's buildLayout runs first, then the group's own. A child that
     * throws is skipped and the rest still rebuild.
     */
    public void unload() {
        try {
            for (int i = 0; i < children.size(); i++) {
                try {
                    ((Sprite) children.elementAt(i)).buildLayout();
                } catch (Exception e) {
                }
            }
            buildLayout();
        } catch (Exception e) {
        }
    }
}
