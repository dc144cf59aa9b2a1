/*
 * Draws a fixed sprite at its owner's position with an alpha that falls over time. When the alpha
 * runs out, the effect removes itself from its owner's children list. The constructor stores a
 * reference to the owner's list, not a copy, so the removal in tick changes that same list.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.net.Cache;
import app.ui.component.Entity;

public class FadeEffect extends Entity {

    public int timer;

    public int spriteId;

    @Override
    public void update(CanvasPainter g) {
    }

    public FadeEffect(Entity owner) {
        setPosition(owner.left, owner.top);
        // the trail image lives in its owner's list and leaves it when it has faded (tick)
        this.children = owner.children;
        byte ownerKind = owner.kind;
        // Starts at 100 and is passed directly to setAlpha when drawing.
        this.timer = 100;
        this.spriteId = 553;
    }

    @Override
    public void render(CanvasPainter g) {
        g.setAlpha(this.timer);
        Cache.drawSprite(g, this.spriteId, 0, this.left, this.top, 3);
        g.resetAlpha();
    }

    @Override
    public int getLeft() {
        return 0;
    }

    @Override
    public int getRight() {
        return 0;
    }

    @Override
    public int getTop() {
        return 0;
    }

    @Override
    public int getBottom() {
        return 0;
    }

    @Override
    public int getLayer() {
        return 4;
    }

    public void tick() {
        if (this.timer > 0) {
            // Only random values equal to 1 lower the timer, by 2 each time, so fading from 100
            // takes 50 such ticks.
            if (Util.nextLong() % 2L == 1L)
                this.timer -= 2;
            return;
        }
        // Runs on the first tick after the timer is no longer positive.
        this.children.remove(this);
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getSubLabel() {
        return null;
    }

    @Override
    public String getHint() {
        return null;
    }
}
