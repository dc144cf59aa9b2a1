/*
 * Abstract base for nodes that draw themselves, take touch input and keep a TouchTracker of hit
 * slots. Subclasses supply buildItems, paint, handleEvent and the focus hooks. buildLayout copies
 * the Waypoints from buildItems into layoutTree.slots, shifting them by the owner's position when
 * the node is a Sprite. paintAll and endClip move the painter origin to getX()/getY() around
 * drawing, and beginClip/endClip bracket drawing inside a ScrollBar area; the one-line methods
 * forward to these few. sortByOrder orders a Vector of WidgetGroups by mode.
 */
package app.ui.component;

import app.battle.ScrollBar;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.GameCore;
import app.net.KeyState;
import app.net.TouchTracker;

import java.util.Vector;

/*
 * UI base names (the same across every file; see also ShortPoint, UiFactory, WidgetGroup, Stage, Entity):
 * coordinates ShortPoint.left/top and UiFactory.width/height; touch handler handleEvent(Waypoint,int,int);
 * paint(CanvasPainter); buildItems(); per-frame onFocusGained()/onFocusLost(); drawFrame(g,x,y) resets the origin;
 * beginClip(g, area)/endClip(g) bracket drawing inside a scroll area. WidgetGroup: a child sends its events to
 * dispatchEvent(int,Object,Widget), which takes the system ids (BaseWidget, Stage) and hands the rest to the group's
 * onMessage(int,Object,Widget); sendEvent(int,Object) is the two-argument event (Stage hands it to notifyEvent);
 * add(Sprite) adds a child. Stage: addChild(WidgetGroup) opens a scene, getCurrent() is the top one.
 */
public abstract class Widget extends UiFactory {
    /** Pointer hit zones for this node. */
    public TouchTracker layoutTree;
    /** Input state of this node. */
    public KeyState inputState = new KeyState();

    /**
     * True only while slot a is the tracker's active slot and at least 100 Util.now() units have
     * passed since that slot's time; a null layoutTree gives false. If slot 3 is active and its
     * time is 1000, the result turns true from now() = 1100 on.
     */
    public boolean isRepeatReady(int a) {
        return layoutTree != null && layoutTree.activeIndex == a
                && Util.now() - layoutTree.slots[a].time >= 100L;
    }

    public abstract Vector buildItems();

    public void onShow() {
    }

    public abstract void handleEvent(Waypoint a, int b, int c);

    public int getX() {
        return left;
    }

    public int getY() {
        return top;
    }

    /**
     * Saves the painter's translation, moves the origin to this widget, paints, then restores the
     * saved translation, so paint draws in local coordinates and the caller's origin is unchanged
     * afterwards.
     */
    public void paintAll(CanvasPainter a) {
        int a1 = a.getTranslateX();
        int b = a.getTranslateY();
        paintAt(a, getX(), getY());
        paint(a);
        paintAt(a, a1, b);
    }

    public void paintChild(CanvasPainter a, ScrollBar ma) {
        int a1 = getX();
        int b = getY();
        int c = ma.width;
        int d = ma.height;
        // The bar is placed at its own left/top offset from this widget, so a bar at 10,5 in a
        // widget at 100,200 lands at 110,205.
        ma.paintAt(a, a1 + ma.left, b + ma.top);
    }

    public void beginClip(CanvasPainter a, ScrollBar ma) {
        ma.paintClipped(a, getX(), getY(), ma.width, ma.height);
    }

    /**
     * Closes beginClip: the origin goes to 0,0 first so the full-screen clip is set in screen
     * coordinates, then the origin returns to this widget's position.
     */
    public void endClip(CanvasPainter a) {
        paintAt(a, 0, 0);
        a.beginClip(0, 0, GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight);
        a.translate(getX(), getY());
    }

    /** Other names callers use for beginClip, endClip and drawFrame (each call site checked by its owner). */
    public void drawScroller(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void drawGrid(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void draw(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void drawScrollBar(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void drawListPanel(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void drawList(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void clipTo(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void clipToGrid(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void drawGridScroller(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void beginScrollArea(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void drawChildren(CanvasPainter a) { endClip(a); }

    public void drawFooter(CanvasPainter a) { endClip(a); }

    public void drawOverlay(CanvasPainter a) { endClip(a); }

    public void drawHeader(CanvasPainter a) { endClip(a); }

    public void drawExtras(CanvasPainter a) { endClip(a); }

    public void drawDetails(CanvasPainter a) { endClip(a); }

    public void drawCursor(CanvasPainter a, int x, int y) { drawFrame(a, x, y); }

    public void translateTo(CanvasPainter a, int x, int y) { drawFrame(a, x, y); }

    public void setOrigin(CanvasPainter a, int x, int y) { drawFrame(a, x, y); }

    public void setTranslate(CanvasPainter a, int x, int y) { drawFrame(a, x, y); }

    public void translate(CanvasPainter a, int x, int y) { drawFrame(a, x, y); }

    public void drawAt(CanvasPainter a, int x, int y) { drawFrame(a, x, y); }

    public void resetClip(CanvasPainter a) { endClip(a); }

    public void restore(CanvasPainter a) { endClip(a); }

    public void paintAt(CanvasPainter a, int x, int y) { drawFrame(a, x, y); }

    public void applyTranslation(CanvasPainter a, int x, int y) { drawFrame(a, x, y); }

    public void drawScrollArea(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void drawBorder(CanvasPainter a) { endClip(a); }

    /**
     * Unlike the other one-argument aliases, this one paints instead of closing a clip.
     */
    public void draw(CanvasPainter a) { paint(a); }

    /**
     * WidgetGroup delivers pointer hits to handleEvent through placeAt.
     */
    public void placeAt(Waypoint a, int b, int c) { handleEvent(a, b, c); }

    public void onTouchEvent(Waypoint a, int b, int c) { handleEvent(a, b, c); }

    public void restoreClip(CanvasPainter a) { endClip(a); }

    public void endScroll(CanvasPainter a) { endClip(a); }

    public void endScrollArea(CanvasPainter a) { endClip(a); }

    public void endList(CanvasPainter a) { endClip(a); }

    public void beginScroll(CanvasPainter a, ScrollBar ma) { beginClip(a, ma); }

    public void drawHeader(CanvasPainter a, int x, int y) { drawFrame(a, x, y); }

    public void drawCaption(CanvasPainter a, int x, int y) { drawFrame(a, x, y); }

    public abstract void paint(CanvasPainter a);

    public abstract void onFocusGained();

    public abstract void onFocusLost();

    /**
     * Rebuilds the hit slots from buildItems, creating the tracker on first use. A null list
     * leaves an empty slot array, never a null one; an exception is reported and can leave slots
     * partly filled.
     */
    public void buildLayout() {
        try {
            if (layoutTree == null) {
                layoutTree = new TouchTracker();
            }
            Vector y = buildItems();
            if (y == null) {
                layoutTree.slots = new Waypoint[0];
            } else {
                layoutTree.slots = new Waypoint[y.size()];
                // For a Sprite the Waypoints are shifted in place by the owner's left/top: with
                // the owner at 20,30, an item at x 5, y 8 ends at 25,38, and targetX/targetY move
                // the same way.
                if (this instanceof Sprite) {
                    Sprite a = (Sprite) this;
                    for (int i = 0; i < y.size(); i++) {
                        layoutTree.slots[i] = (Waypoint) y.elementAt(i);
                        layoutTree.slots[i].x += a.owner.left;
                        layoutTree.slots[i].targetX += a.owner.left;
                        layoutTree.slots[i].y += a.owner.top;
                        layoutTree.slots[i].targetY += a.owner.top;
                    }
                } else {
                    for (int i = 0; i < y.size(); i++) {
                        layoutTree.slots[i] = (Waypoint) y.elementAt(i);
                    }
                }
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }

    /** Sorts groups by WidgetGroup.mode, lowest first. */
    public static void sortByOrder(Vector list) {
        try {
            // Swap-based selection sort: each pass pulls the lowest mode to slot i, so modes 3,1,2
            // become 1,3,2 and then 1,2,3. Equal modes can change places, as 2a,2b,1 becomes
            // 1,2b,2a. A non-WidgetGroup element throws a ClassCastException that is swallowed,
            // leaving the list partly sorted.
            for (int i = 0; i < list.size() - 1; i++) {
                WidgetGroup min = (WidgetGroup) list.elementAt(i);
                for (int j = i + 1; j < list.size(); j++) {
                    WidgetGroup cur = (WidgetGroup) list.elementAt(j);
                    if (cur.mode < min.mode) {
                        list.setElementAt(cur, i);
                        list.setElementAt(min, j);
                        min = cur;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
