package app.battle;

import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.Cache;
import app.net.GameCore;
import app.ui.component.Entity;

public class Monster2 extends Entity {

    public Monster summon;

    public int level;

    public Tower effect;

    public short typeId;

    public byte state2;

    public short reserved;

    public short reservedAlt;

    public void update() {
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
                    switch (getSpriteDef().spriteId) {
                        default:
                            break;
                        case 152:
                            summon.typeId = 204;
                            break;
                        case 162:
                            summon.typeId = 206;
                            break;
                        case 163:
                            summon.typeId = 205;
                            break;
                        case 164:
                            summon.typeId = 209;
                            break;
                        case 165:
                            summon.typeId = 207;
                            break;
                        case 166:
                            summon.typeId = 212;
                            break;
                        case 167:
                            summon.typeId = 208;
                            break;
                        case 168:
                            summon.typeId = 210;
                            break;
                        case 169:
                            summon.typeId = 211;
                            break;
                        case 190:
                            summon.typeId = (short) (247);
                            break;

                        case 268:
                            summon.typeId = (short) 272;
                            break;
                    }
                    summon.hp = (short) 1;

                    summon.setPosition2((short) originX,
                            (short) originY);
                    width = summon.getTemplate().originX;
                    height = summon.getTemplate().originY;
                    summon.speed = summon.getTemplate().model;
                    summon.kind = (byte) (Util.coinFlip() ? 2 : 3);
                }
            } else if (getSpriteDef().spriteId >= 0 && effect == null) {
                if (getSpriteDef().spriteId == 181) {
                    // Spawns only occasionally, at a random spot near the origin
                    if (Util.nextInt(100) == 0) {
                        int px = originX + Util.randomRange(-100, 100);
                        int py = originY + Util.randomRange(-10, 10);
                        if (px < 10)
                            px = 10;
                        if (px > ((GameScreen2.getInstance()).mapWidth - 10))
                            px = (GameScreen2.getInstance()).mapWidth - 10;
                        if (py < 720)
                            py = 720;
                        if (py > ((GameScreen2.getInstance()).mapHeight - 5))
                            py = (GameScreen2.getInstance()).mapHeight - 5;
                        effect = new Tower(getSpriteDef().spriteId, px, py, 1);
                        effect.facingLeft = ((state2 == 7));
                    }
                } else {
                    effect = new Tower(getSpriteDef().spriteId, (short) originX, (short) originY, -1);
                    effect.facingLeft = (state2 == 7);

                }
            }
            if (summon != null) {
                summon.update();
                width = summon.width;
                height = summon.height;
                setPosition(summon.originX, summon.originY);
            } else if (effect != null) {
                effect.tick();
                width = effect.width;
                height = effect.height;
                if (getSpriteDef().spriteId != 181)
                    setPosition(effect.originX, effect.originY);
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
            if (this.typeId == 302) {
                g.setUnrotated(true);
                Cache.drawSprite(g, this.typeId, (GameCore.getInstance()).pageCount / 50, this.originX, this.originY, getSpriteDef().width, getSpriteDef().height);
                g.setUnrotated(false);
            } else {
                Cache.drawSprite(g, this.typeId, Util.normalFrame(this.state2), this.originX, this.originY, getSpriteDef().width, getSpriteDef().height);
            }
        }
    }

    @Override
    public void update(CanvasPainter gc) {
    }

    @Override
    public int getLeft() {
        return this.originX - getSpriteDef().width / 2;
    }

    @Override
    public int getCenterX() {
        return this.originX + getSpriteDef().width / 2;
    }

    @Override
    public int getTop() {
        return this.originY - getSpriteDef().height;
    }

    @Override
    public int getY() {
        return this.originY;
    }

    @Override
    public int getLayer() {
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
