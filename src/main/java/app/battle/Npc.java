/*
 * Draws a character whose data comes from a MonsterDef in GameCore's serverRows. render places
 * each part of the current pose. update(CanvasPainter) paints the name, description, target panel
 * and speech above the character. update() steps the animation and the Tower effects, removing
 * effects once they are dead. update() picks the pose by cycling subState through the animation
 * list for the current state, so state must be a valid index into animations. State 6 skips both
 * drawing and updating, and state 4 hides only the overlay text.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.Entity;
import app.ui.component.ShortPoint;
import java.util.Vector;

public class Npc extends Entity {
    public short typeId;

    public byte frame;

    public WrappedText speech;

    /**
     * Holds Tower effects; type 28 starts with one.
     */
    public Vector effects = new Vector();

    public Npc(byte state, int id, int x, int y) {
        this.state = state;
        this.typeId = (short) id;
        this.left = (short) x;
        this.top = (short) y;
        // Reads the definition, so serverRows must already hold this type.
        this.width = (short) getDef().sizeX;
        this.height = (short) getDef().sizeY;
        this.kind = (byte) (Util.nextInt(2) == 0 ? 3 : 2);
        if (id == 28)
            this.effects.addElement(new Tower(182, 0, 0, -1));
    }

    @Override
    public void update(CanvasPainter g) {
        if (this.state == 4 || this.state == 6)
            return;
        // Text stacks upward from just above the head, 10 pixels per line; e.g. top 200 and height
        // 50 give 152, so the first line goes at 142.
        int y = this.top - this.height + 2;
        if (this.typeId >= 2) {
            // The name shows only while GameCore.started is false; types below 2 show neither name
            // nor description.
            if (!GameCore.started)
                Slot.drawWrapped(g, getDef().name, this.left, y -= 10, 2, -1);
            if (getDef().description.length() > 0)
                Slot.drawWrapped(g, getDef().description, this.left, y -= 10, 2, -7812062);
        }
        // When this npc is the current target, the left panel is moved above the text and drawn
        // there.
        if ((GameScreen2.getInstance()).currentTarget != null && (GameScreen2.getInstance()).currentTarget.equals(this)) {
            (GameScreen2.getInstance()).leftPanel.setPosition(this.left, y -= 10);
            (GameScreen2.getInstance()).leftPanel.draw(g, 0, 0);
        }
        if (this.speech != null)
            this.speech.paintText(g);
    }

    @Override
    public void render(CanvasPainter g) {
        try {
            if (this.state == 6)
                return;
            if (Util.isSuspended())
                return;
            PartSet pose = getDef().poses[this.frame];
            for (int i = 0; i < pose.parts.length; i++) {
                short sprite;
                short flip;
                int x;
                short y;
                // In the isFirst case, each part's y is subtracted from left and its flags are
                // flipped; otherwise y is added and normal flags are used. A part's x is the
                // sprite and its width is a vertical offset.
                if (isFirst()) {
                    sprite = pose.parts[i].x;
                    flip = Util.flipFrame(pose.parts[i].flags);
                    x = this.left - pose.parts[i].y;
                    y = this.top;
                    Cache.drawSprite(g, sprite, flip, x, y + pose.parts[i].width, 33);
                    continue;
                }
                sprite = pose.parts[i].x;
                flip = Util.normalFrame(pose.parts[i].flags);
                x = this.left + pose.parts[i].y;
                y = this.top;
                Cache.drawSprite(g, sprite, flip, x, y + pose.parts[i].width, 33);
            }
            // Type 47 gets one extra sprite drawn 30 pixels to the right.
            if (this.typeId == 47)
                Cache.drawSprite(g, 4139, 0, this.left + 30, this.top, 33);
        } catch (Exception e) {
        }
    }

    public void setSpeech(String speech) {
        this.speech = new WrappedText(speech);
    }

    @Override
    public int getLayer() {
        // Type 47 draws on layer 4; every other type draws on layer 3.
        if (this.typeId == 47)
            return 4;
        return 3;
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
        return this.top - this.height;
    }

    @Override
    public int getBottom() {
        return this.top;
    }

    @Override
    public String getLabel() {
        return (new StringBuilder()).append(getDef().hp).append("/").append(getDef().hp).toString();
    }

    @Override
    public String getSubLabel() {
        return (new StringBuilder()).append(getDef().mp).append("/").append(getDef().mp).toString();
    }

    @Override
    public String getHint() {
        return getDef().name;
    }

    public void snapToGround() {
        if (this.state != 6) {
            // Moves top to the point LocalPlayer finds near this position, if one is found; state
            // 6 keeps its position.
            ShortPoint point = LocalPlayer.findNearbyEntity(this.left, this.top);
            if (point != null)
                this.top = point.top;
        }
        setPosition(this.left, this.top);
    }

    public int bottomEdge() {
        return this.top + this.height;
    }

    public int getVariant() {
        // Gives 1 to 5 for non-negative ids, e.g. type 12 gives 3.
        return this.typeId % 5 + 1;
    }

    public MonsterDef getDef() {
        return (GameCore.getInstance()).serverRows[this.typeId];
    }

    public void update() {
        try {
            // Writes into the definition object itself, so every npc sharing that entry sees the
            // 100.
            if (getDef().hp <= 0)
                getDef().hp = 100;
            if (getDef().mp <= 0)
                getDef().mp = 100;
            if (this.state == 6)
                return;
            // Speech follows the head and is dropped once moveAndCheckTimeout reports true.
            if (this.speech != null && this.speech.moveAndCheckTimeout(centerX(), this.top - this.height + 2))
                this.speech = null;
            // subState wraps to 0 at the end of the state's list; e.g. a list of 4 runs 0, 1, 2,
            // 3, 0.
            this.subState++;
            if (this.subState >= (getDef()).animations[this.state].length)
                this.subState = 0;
            this.frame = (getDef()).animations[this.state][this.subState];
            // Goes backwards so that removing a dead effect does not skip the next one.
            for (int i = this.effects.size() - 1; i >= 0; i--) {
                Tower tower = (Tower) this.effects.elementAt(i);
                tower.updateTo(this);
                if (tower.isDead())
                    this.effects.removeElement(tower);
            }
        } catch (Exception e) {
            return;
        }
    }
}
