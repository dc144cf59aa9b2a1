/*
 * Represents a map object whose look comes from its SpriteDef in GameScreen2's itemSlots. update
 * chooses how to animate it. Listed sprite ids are driven by a Monster created on first use with a
 * mapped action id, and other non-negative ids by a Tower effect. If neither exists, render draws
 * the sprite directly. While a summon or effect exists, update copies its size and usually its
 * position into this entity, and render hands drawing to it. The constructor reads the
 * definition's level, so the definition must be loaded first.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.Cache;
import app.net.GameCore;
import app.ui.component.Entity;

public class Monster2 extends Entity {

    /**
     * Created once in update and not cleared anywhere in this class, so this path stays in use
     * after it starts.
     */
    public Monster summon;

    public int level;

    /**
     * Set to null once isDead reports true, which lets a later update create a new effect.
     */
    public Tower effect;

    public short typeId;

    /**
     * Facing value: 7 marks the effect as flipped, and render passes it to normalFrame.
     */
    public byte state2;

    public short reserved;

    public short reservedAlt;

    public void update() {
        // A missing definition or any other exception is logged, and the rest of this update is
        // skipped.
        try {
            // These sprite ids are animated through a summoned monster
            if (getSpriteDef().spriteId == 152 ||
                    getSpriteDef().spriteId == 162 ||
                    getSpriteDef().spriteId == 163 ||
                    getSpriteDef().spriteId == 164 ||
                    getSpriteDef().spriteId == 165 ||
                    getSpriteDef().spriteId == 166 ||
                    getSpriteDef().spriteId == 167 ||
                    getSpriteDef().spriteId == 168 ||
                    getSpriteDef().spriteId == 169 ||
                    getSpriteDef().spriteId == 268) {
                if (summon == null) {
                    summon = new Monster();
                    // Maps each sprite id to the action the summon plays, e.g. 163 to 205; an
                    // unmatched id leaves the action id unchanged.
                    switch (getSpriteDef().spriteId) {
                        default:
                            break;
                        case 152:
                            summon.actionId = 204;
                            break;
                        case 162:
                            summon.actionId = 206;
                            break;
                        case 163:
                            summon.actionId = 205;
                            break;
                        case 164:
                            summon.actionId = 209;
                            break;
                        case 165:
                            summon.actionId = 207;
                            break;
                        case 166:
                            summon.actionId = 212;
                            break;
                        case 167:
                            summon.actionId = 208;
                            break;
                        case 168:
                            summon.actionId = 210;
                            break;
                        case 169:
                            summon.actionId = 211;
                            break;
                        case 190:
                            summon.actionId = (short) (247);
                            break;

                        case 268:
                            summon.actionId = (short) 272;
                            break;
                    }
                    summon.hp = (short) 1;

                    summon.setPosition2((short) left,
                            (short) top);
                    // Size and speed come from the summon's template for the chosen action.
                    width = summon.getTemplate().width;
                    height = summon.getTemplate().height;
                    summon.speed = summon.getTemplate().speed;
                    summon.kind = (byte) (Util.coinFlip() ? 2 : 3);
                }
            } else if (getSpriteDef().spriteId >= 0 && effect == null) {
                if (getSpriteDef().spriteId == 181) {
                    // Spawns only occasionally, at a random spot near the origin
                    if (Util.nextInt(100) == 0) {
                        int px = left + Util.randomRange(-100, 100);
                        int py = top + Util.randomRange(-10, 10);
                        // Clamps the spot inside the map: x stays 10 from either side, and y stays
                        // between 720 and 5 above the bottom; e.g. px 3 becomes 10.
                        if (px < 10)
                            px = 10;
                        if (px > ((GameScreen2.getInstance()).mapWidth - 10))
                            px = (GameScreen2.getInstance()).mapWidth - 10;
                        if (py < 720)
                            py = 720;
                        if (py > ((GameScreen2.getInstance()).mapHeight - 5))
                            py = (GameScreen2.getInstance()).mapHeight - 5;
                        effect = new Tower(getSpriteDef().spriteId, px, py, 1);
                        effect.flipped = ((state2 == 7));
                    }
                } else {
                    // Other sprite ids get an effect at this entity's own position, and a new one
                    // is made whenever the last one has died.
                    effect = new Tower(getSpriteDef().spriteId, (short) left, (short) top, -1);
                    effect.flipped = (state2 == 7);

                }
            }
            // The summon takes priority, so once it exists the effect branch is never used.
            if (summon != null) {
                summon.update();
                width = summon.width;
                height = summon.height;
                setPosition(summon.left, summon.top);
            } else if (effect != null) {
                effect.tick();
                width = effect.width;
                height = effect.height;
                // A sprite 181 effect stays at its random spot, so this entity keeps its own
                // position.
                if (getSpriteDef().spriteId != 181)
                    setPosition(effect.left, effect.top);
                if (effect.isDead())
                    effect = null;
            }
        } catch (Exception exception) {
            Util.logError();
        }
    }

    public Monster2(int id) {
        this.typeId = (short) id;
        this.level = getSpriteDef().level;
    }

    @Override
    public void render(CanvasPainter g) {
        if (summon != null) {
            summon.render(g);
        } else if (effect != null) {
            effect.render(g);
        } else {
            // Type 302 ignores state2 and moves on one frame for every 50 counts of GameCore's
            // pageCount.
            if (this.typeId == 302) {
                g.setUnrotated(true);
                Cache.drawSprite(g, this.typeId, (GameCore.getInstance()).pageCount / 50, this.left, this.top, getSpriteDef().width, getSpriteDef().height);
                g.setUnrotated(false);
            } else {
                Cache.drawSprite(g, this.typeId, Util.normalFrame(this.state2), this.left, this.top, getSpriteDef().width, getSpriteDef().height);
            }
        }
    }

    @Override
    public void update(CanvasPainter gc) {
    }

    @Override
    public int getLeft() {
        // Bounds use the definition's size, centred horizontally on left, with top as the bottom
        // edge.
        return this.left - getSpriteDef().width / 2;
    }

    @Override
    public int getRight() {
        return this.left + getSpriteDef().width / 2;
    }

    @Override
    public int getTop() {
        return this.top - getSpriteDef().height;
    }

    @Override
    public int getBottom() {
        return this.top;
    }

    @Override
    public int getLayer() {
        // The level copied from the definition in the constructor is used as the draw layer.
        return this.level;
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

    /**
     * Returns null when the table is absent or the lookup throws, for example on an id outside the
     * array.
     */
    public SpriteDef getSpriteDef() {
        try {
            if ((GameScreen2.getInstance()).itemSlots == null)
                return null;
            return (GameScreen2.getInstance()).itemSlots[this.typeId];
        } catch (Exception e) {
            return null;
        }
    }
}
