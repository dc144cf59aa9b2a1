/*
 * Draws one animated action at a map position. The definition is looked up by typeId in GameCore's
 * actionSets, advance steps the slot index and tick, and drawAt paints the current slot through
 * Cache.drawSprite. The phase counts loops still to play: each time the index wraps, a positive
 * phase drops by one, and phase 0 stops all drawing. The size returned by the draw is kept in
 * width and height, and the bounds getters centre on left and top.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.Cache;
import app.net.GameCore;
import app.ui.component.Entity;

public class Attack extends Entity {
    public short typeId;

    public boolean mirrored;

    public byte layer;

    /**
     * Loops still to play; 0 means finished. The three-argument constructor sets 1, so the action
     * plays through once, while a negative phase is never lowered by advance.
     */
    private byte phase = -1;

    /**
     * Starts at -1, so nothing is drawn until the first advance moves it to slot 0.
     */
    private byte frame = -1;

    /**
     * Cycles 0, 30, 60 and back to 0; it is used as the sprite frame only for sprite 5672.
     */
    private byte animTick = 0;

    public Attack(int spriteId, int x, int y) {
        this.phase = 1;
        this.typeId = (short) spriteId;
        this.left = (short) x;
        this.top = (short) y;
    }

    public void paintIfVisible(CanvasPainter painter) {
        if (Util.isSuspended())
            return;
        drawAt(painter, 0, 0);
    }

    public Attack(int spriteId, int x, int y, int phase) {
        this.phase = (byte) phase;
        this.typeId = (short) spriteId;
        this.left = (short) x;
        this.top = (short) y;
    }

    @Override
    public void update(CanvasPainter gc) {
    }

    @Override
    public void render(CanvasPainter g) {
        drawAt(g, 0, 0);
    }

    public void drawAt(CanvasPainter g, int offsetX, int offsetY) {
        try {
            // With option 11 enabled, only attacks whose typeId matches the left panel's typeId
            // are drawn.
            if (Settings2.getInstance().isOptionEnabled(11) && this.typeId != (GameScreen2.getInstance()).leftPanel.typeId)
                return;
            // Keeps the slot index in range before parts[frame] is read below.
            if (isFinished() || getDef() == null || this.frame < 0 || this.frame >= (getDef()).parts.length)
                return;
            // Tint the sprite according to its layer
            if (this.layer > 0)
                switch (this.layer) {
                    case 1:
                        g.setOverlayColor(-2303742);
                        break;
                    case 2:
                        g.setOverlayColor(-16663468);
                        break;
                    case 3:
                        g.setOverlayColor(-16744706);
                        break;
                    case 4:
                        g.setOverlayColor(-2031616);
                        break;
                    case 5:
                        g.setOverlayColor(-9942667);
                        break;
                }
            short[] size;
            // Sprite 5672 is drawn unrotated and uses animTick as its frame instead of the slot's
            // alignment.
            if ((getDef()).parts[this.frame].spriteId == 5672) {
                g.setUnrotated(true);
                size = Cache.drawSprite(g, (getDef()).parts[this.frame].spriteId, this.animTick, offsetX + this.left + (getDef()).parts[this.frame].offsetX, offsetY + this.top + (getDef()).parts[this.frame].offsetY, 3);
                g.setUnrotated(false);
            } else if (this.mirrored) {
                size = Cache.drawSprite(g, (getDef()).parts[this.frame].spriteId, Util.flipFrame((getDef()).parts[this.frame].alignment), offsetX + this.left - (getDef()).parts[this.frame].offsetX, offsetY + this.top + (getDef()).parts[this.frame].offsetY, 3);
            } else {
                size = Cache.drawSprite(g, (getDef()).parts[this.frame].spriteId, Util.normalFrame((getDef()).parts[this.frame].alignment), offsetX + this.left + (getDef()).parts[this.frame].offsetX, offsetY + this.top + (getDef()).parts[this.frame].offsetY, 3);
            }
            // Bounds follow the size of the last frame drawn.
            this.width = size[0];
            this.height = size[1];
            if (this.layer > 0)
                g.resetColor();
        } catch (Exception e) {
            Util.logError();
        }
    }

    @Override
    public int getLeft() {
        return this.left - this.width / 2;
    }

    @Override
    public int getRight() {
        return this.left + this.width / 2;
    }

    @Override
    public int getTop() {
        return this.top - this.height / 2;
    }

    @Override
    public int getBottom() {
        return this.top + this.height / 2;
    }

    @Override
    public int getLayer() {
        return (getDef()).type;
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

    public boolean isFinished() {
        return (this.phase == 0);
    }

    public ActionSet getDef() {
        // Returns null when the table is absent or typeId is at or past its length.
        return (((GameCore.getInstance()).actionSets != null && this.typeId < (GameCore.getInstance()).actionSets.length) ? (GameCore.getInstance()).actionSets[this.typeId] : null);
    }

    /**
     * Traced with phase 1 and 3 slots: advances one to three show slots 0 to 2, and the fourth
     * wraps the index to 0 and sets phase to 0.
     */
    public void advance() {
        this.animTick = (byte) (this.animTick + 30);
        if (this.animTick >= 90)
            this.animTick = 0;
        this.frame = (byte) (this.frame + 1);
        // Without a definition the index is not wrapped.
        if (getDef() != null && this.frame >= (getDef()).parts.length) {
            this.frame = 0;
            if (this.phase > 0)
                this.phase = (byte) (this.phase - 1);
        }
    }

    // Other names callers use for drawAt.
    public void draw(CanvasPainter g, int offsetX, int offsetY) {
        drawAt(g, offsetX, offsetY);
    }

    public void paint(CanvasPainter g, int offsetX, int offsetY) {
        drawAt(g, offsetX, offsetY);
    }
}
