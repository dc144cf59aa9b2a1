/*
 * Serves as the base for map objects that a CanvasPainter draws and updates; subclasses supply
 * bounds, layer and labels. The shared DEPTH_ORDER comparator sorts them. isStopped treats state
 * 4, 5 and 6 as stopped, and resetState sets state 1 and subState 0 only for entities that aren't
 * stopped.
 */
package app.ui.component;

import app.battle.LocalPlayer;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.screen.OptionsScreen2;

import java.util.Comparator;
import java.util.Vector;

public abstract class Entity extends UiFactory {
    public static final Comparator DEPTH_ORDER = new DepthComparator();
    public int zOrder;
    public byte kind;
    public byte state;
    public byte subState;
    public byte flags;
    public boolean selected;
    public Vector children = new Vector();

    public abstract void render(CanvasPainter canvasPainter);

    public void sortBefore(Entity entity) {
        if (entity == null) {
            return;
        }
        // kind becomes 2 when this entity's left is smaller than the other's, and 3 otherwise,
        // including equal lefts; isFirst tests for 2. A null argument leaves kind unchanged.
        this.kind = this.left < entity.left ? (byte) 2 : (byte) 3;
    }

    public abstract void update(CanvasPainter canvasPainter);

    public boolean isStopped() {
        return this.state == 4 || this.state == 5 || this.state == 6;
    }

    public boolean canPlaceAt(int i, int i2) {
        // A LocalPlayer is placeable anywhere when it has an activeTarget, when it isn't the local
        // player, or while the options screen is active and the game screen has a current target.
        if ((this instanceof LocalPlayer) && (((LocalPlayer) this).activeTarget != null || !((LocalPlayer) this).isLocalPlayer() || (OptionsScreen2.getInstance().isActive() && GameScreen2.getInstance().currentTarget != null))) {
            return true;
        }
        // Otherwise the point must clear a border of 10 pixels (30 at the top) and two corner
        // boxes. For example, (100, 60) falls in the top-left box (x < 125, y < 70), while (130,
        // 60) clears it.
        if (i < 10 || i2 < 30 || i > GameScreen2.getInstance().mapWidth - 10 || i2 > GameScreen2.getInstance().mapHeight - 10 || ((i < 125 && i2 < 70) || (i > GameScreen2.getInstance().mapWidth - 100 && i2 < 100))) {
            return false;
        }
        // As the last check, rejects points that hit the game screen's player.
        return !GameScreen2.getInstance().player.hitTest(i, i2);
    }

    /** Other name callers use for getLayer. */
    public int getPriority() {
        return getLayer();
    }

    public boolean isFirst() {
        return this.kind == 2;
    }

    public abstract int getLayer();

    public abstract int getRight();

    public abstract int getBottom();

    public abstract int getLeft();

    public abstract int getTop();

    public abstract String getHint();

    public abstract String getLabel();

    public abstract String getSubLabel();

    public void resetState() {
        if ((this.state == 4 || this.state == 5 || this.state == 6) ? false : true) {
            this.subState = (byte) 0;
            this.state = (byte) 1;
        }
    }

    /**
     * With getLeft 10 and getRight 31, this gives 10 + 21 / 2 = 20, because integer division
     * rounds down.
     */
    public int centerX() {
        return getLeft() + ((getRight() - getLeft()) / 2);
    }

    public int centerY() {
        return getTop() + ((getBottom() - getTop()) / 2);
    }
}
