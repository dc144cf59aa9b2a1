/*
 * Each tick moves the missile a fixed step toward where the target is at that moment, so it
 * follows a moving actor. Once the remaining distance is one step or less, it snaps onto the
 * target, starts the hit effect and marks itself finished. The visible part is the Attack body,
 * which is moved, turned and advanced with the missile each tick. A missile without a body lands
 * on its first tick.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.ui.component.Entity;
import app.ui.component.ShortPoint;

/**
 * A missile of an attack: an animated sprite (an ActionSet, drawn by an {@link Attack}) that flies
 * from where it was thrown to its target and, on arrival, plays the hit effect (a {@link Tower})
 * there. A monster makes one when it attacks; the scene ticks and draws it with its other effects
 * and drops it once {@link #isFinished()}.
 */
public class SpriteEffect extends Entity {
    /** Pixels flown per tick. */
    private static final int SPEED = 14;

    /** What the missile flies to: an actor, followed while it moves, or a fixed point. */
    public ShortPoint target;
    /** The hit effect played at the target (a Tower definition); 0 or less for none. */
    public int effectId;
    /** How many times the hit effect plays. */
    public int repeat;
    /** Hit effects land on the centre of an actor target rather than on its feet. */
    protected boolean centered = true;
    private final Attack body;
    private boolean finished;

    public SpriteEffect(int spriteId, int x, int y, ShortPoint target, int effectId, int repeat) {
        setPosition(x, y);
        this.target = target;
        this.effectId = effectId;
        // A repeat of 0 or less becomes 1, so a hit effect always plays at least once.
        this.repeat = repeat < 1 ? 1 : repeat;
        // A sprite id of 0 or below means no body: nothing is drawn, and the first tick lands at
        // once.
        this.body = spriteId > 0 ? new Attack(spriteId, x, y, -1) : null;
    }

    private int targetX() {
        // Only Entity targets have a centre; a plain point such as Origin always uses its left and
        // top.
        return this.centered && this.target instanceof Entity ? ((Entity) this.target).centerX() : this.target.left;
    }

    private int targetY() {
        return this.centered && this.target instanceof Entity ? ((Entity) this.target).centerY() : this.target.top;
    }

    /** One step of the flight; on reaching the target the hit effect starts and the missile ends. */
    public void tick() {
        if (this.finished) {
            return;
        }
        if (this.target == null) {
            // With no target, the missile ends without playing its hit effect.
            this.finished = true;
            return;
        }
        int dx = targetX() - this.left;
        int dy = targetY() - this.top;
        int distance = Util.distance(this.left, this.top, targetX(), targetY());
        if (this.body == null || distance <= SPEED) {
            setPosition(targetX(), targetY());
            hit();
            return;
        }
        // Integer step. When Util.distance gives 50 for dx 30 and dy 40, the move is 30*14/50 = 8
        // and 40*14/50 = 11. Division truncates toward zero, so a dx of -30 gives -8.
        setPosition(this.left + dx * SPEED / distance, this.top + dy * SPEED / distance);
        this.body.setPosition(this.left, this.top);
        this.body.mirrored = dx < 0;
        this.body.advance();
    }

    private void hit() {
        this.finished = true;
        if (this.effectId > 0) {
            // The Tower is handed to GameScreen2's actionSlots at the landing spot, and the
            // missile keeps no reference to it.
            GameScreen2.getInstance().actionSlots.add(new Tower(this.effectId, this.left, this.top, this.repeat));
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public void render(CanvasPainter g) {
        if (!this.finished && this.body != null) {
            this.body.drawAt(g, 0, 0);
        }
    }

    @Override
    public void update(CanvasPainter g) {
    }

    @Override
    public int getLayer() {
        return 4;
    }

    @Override
    public int getLeft() {
        // Without a body, every bound collapses to the single point at the missile's position.
        return this.body == null ? this.left : this.body.getLeft();
    }

    @Override
    public int getRight() {
        return this.body == null ? this.left : this.body.getRight();
    }

    @Override
    public int getTop() {
        return this.body == null ? this.top : this.body.getTop();
    }

    @Override
    public int getBottom() {
        return this.body == null ? this.top : this.body.getBottom();
    }

    @Override
    public String getHint() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getSubLabel() {
        return null;
    }
}
