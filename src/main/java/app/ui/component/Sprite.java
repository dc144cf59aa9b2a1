/*
 * Widget placed relative to its owner WidgetGroup; getX and getY add the owner's left and top to
 * the sprite's own, so owner must be set before either is called. beginClip saves the painter's
 * translation, absolute position and size, and endClip restores them and then translates to the
 * sprite. The two must run in that order.
 */
package app.ui.component;

import app.battle.ScrollBar;
import app.bitmap.CanvasPainter;
import app.hud.ChainPanel;

public abstract class Sprite extends Widget {
    public WidgetGroup owner;
    public boolean visible;
    public boolean focused;
    public boolean locked;
    public ChainPanel image;
    private int originX;
    private int originY;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    /**
     * Paints the scroll bar no larger than the painter's area: a bar 300 wide in a painter 240
     * wide is painted 240 wide. Failures are ignored silently.
     */
    @Override
    public void beginClip(CanvasPainter canvasPainter, ScrollBar scrollBar) {
        try {
            this.originX = canvasPainter.getTranslateX();
            this.originY = canvasPainter.getTranslateY();
            this.clipX = canvasPainter.getAbsoluteX();
            this.clipY = canvasPainter.getAbsoluteY();
            this.clipWidth = canvasPainter.getWidth();
            this.clipHeight = canvasPainter.getHeight();
            int i = scrollBar.width;
            if (i > this.clipWidth) {
                i = this.clipWidth;
            }
            int i2 = scrollBar.height;
            if (i2 > this.clipHeight) {
                i2 = this.clipHeight;
            }
            scrollBar.paintClipped(canvasPainter, getX(), getY(), i, i2);
        } catch (Exception e) {
        }
    }

    public void setFocused(boolean z) {
        this.focused = z;
    }

    /** Other name callers use: a disabled sprite is a focused one (greyed, no touch). */
    public void setDisabled(boolean z) {
        setFocused(z);
    }

    public void setLocked(boolean z) {
        this.locked = z;
    }

    @Override
    public void endClip(CanvasPainter canvasPainter) {
        applyTranslation(canvasPainter, this.originX, this.originY);
        canvasPainter.beginClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        canvasPainter.translate(getX(), getY());
    }

    @Override
    public int getX() {
        // Example: an owner left of 40 and a sprite left of 15 give x 55.
        return this.owner.left + this.left;
    }

    @Override
    public int getY() {
        return this.owner.top + this.top;
    }

    @Override
    public void onFocusLost() {
    }
}
