/*
 * Plays one skill animation for an actor, frame by frame, against an optional target. The
 * constructor looks up the skill's TileMap record and chooses a row of its tiles. Each advance
 * call shows the next frame and spawns Tower effects and Projectiles from that frame's fields.
 * When the row runs out, advance returns the actor to rest and applies the hit to the target.
 * Spawned effects go into GameScreen2's actionSlots and effects2 lists.
 */
package app.battle;

import app.game.GameScreen2;
import app.net.GameCore;
import app.ui.component.Entity;

public class SkillExecutor
{
    /**
     * Starts at -1 so the first advance shows frame 0.
     */
    public int frame = -1;
    public app.battle.TileMap data;
    public app.battle.LocalPlayer actor;
    public app.ui.component.Entity target;
    public int variant;
    /**
     * Set when any frame launches a projectile; this suppresses the fallback impact at the end.
     */
    public boolean fired;

    public SkillExecutor(Unit unit, int unitValue, LocalPlayer player, Entity damageTarget)
{
        // The record is looked up by the unit's typeIndex and cast to TileMap; its tiles rows hold
        // the per-frame data.
        this.data = (TileMap)GameCore.getInstance().recordsById.get(unit.typeIndex);
        this.actor = player;
        this.target = damageTarget;
        // Row 1 of tiles is used when findInteractable returns an object, row 0 otherwise.
        this.variant = actor.findInteractable() != null ? 1 : 0;

        try
{
            // Only the local player's own executor sends the interaction packet; any exception
            // from it is ignored, so the animation still plays.
            if (this.actor.equals(LocalPlayer.getInstance()))
                this.actor.sendInteractionPacket(damageTarget, unit);
        }
        catch (Exception e)
{
        }
    }

    public void advance()
{
        try
{
            // With 4 frames in the row, calls 1 to 4 show frames 0 to 3 and the fifth call ends
            // the skill.
            frame++;

            if (this.frame >= this.data.tiles[this.variant].length)
{
                this.actor.activeEvent = null;

                if (this.actor.isLocalPlayer()){
                    this.actor.setIdleState();
                }else{
                    this.actor.actionState = 0;
                }

                // Fallback impact: when no projectile fired, one Tower with data.width as its
                // first argument is placed at the target's top-left, or at its centre when
                // data.height is 1.
                if (!fired && target != null && data.width > 0)
                {
                    Tower t = new Tower(data.width, this.target.left, this.target.top);
                    if (data.height == 1)
                    {
                        t = new Tower(data.width, this.target.centerX(), this.target.centerY());
                    }
                    GameScreen2.getInstance().actionSlots.add(t);
                }
                if (this.target != null && this.target instanceof Monster)
                {
                    this.target.sortBefore(this.actor);
                    // Knockback: the target moves 2 pixels away from the actor on each axis; on a
                    // tie it goes to the larger coordinate.
                    if (this.target.left < this.actor.left)
                    {
                        this.target.left -= 2;
                    }
                    else
                    {
                        this.target.left += 2;
                    }
                    if (this.target.top < this.actor.top)
                    {
                        this.target.top -= 2;
                    }
                    else
                    {
                        this.target.top += 2;
                    }
                    // A target in state 3 keeps that state; any other state is reset.
                    if (this.target.state != 3)
                    {
                        this.target.resetState();
                    }
                }
return;
            }

            // Each shown frame sets the actor's renderFrame from the tile's terrain field.
            this.actor.renderFrame = this.data.tiles[this.variant][this.frame].terrain;

            if (this.data.tiles[this.variant][this.frame].objectId > 0)
{
                Tower t;

                // For actor kind 3 the effect is offset left by decoration and flipped; other
                // kinds offset it right. walkable is added to y in both cases.
                if (this.actor.kind == 3)
{
                    t = new Tower(this.data.tiles[this.variant][this.frame].objectId, this.actor.left - this.data.tiles[this.variant][this.frame].decoration, this.actor.top + this.data.tiles[this.variant][this.frame].walkable);
                    t.flipped = true;
                }
                else
{
                    t = new Tower(this.data.tiles[this.variant][this.frame].objectId, this.actor.left + this.data.tiles[this.variant][this.frame].decoration, this.actor.top + this.data.tiles[this.variant][this.frame].walkable);
                }

                GameScreen2.getInstance().actionSlots.add(t);
            }

            if (this.data.tiles[this.variant][this.frame].itemId > 0 && this.target != null)
{
                int startX;
                int startY;

                this.fired = true;

                // The projectile start uses the opposite horizontal sign from the Tower offset:
                // light is added for kind 3 and subtracted otherwise, with damage added to y.
                if (this.actor.kind == 3)
{
                    startX = this.actor.left + this.data.tiles[this.variant][this.frame].light;
                    startY = this.actor.top + this.data.tiles[this.variant][this.frame].damage;
                }
                else
{
                    startX = this.actor.left - this.data.tiles[this.variant][this.frame].light;
                    startY = this.actor.top + this.data.tiles[this.variant][this.frame].damage;
                }

                // Half the screen width: on a 240-pixel-wide screen the eight extra shots start
                // 120 pixels out on each axis.
                int spread = GameCore.getInstance().screenWidth / 2;

                GameScreen2.getInstance().effects2.add(new Projectile(this.data.tiles[this.variant][this.frame].itemId, startX, startY, this.target, this.data.width, this.data.height));

                // kind 5 also sends copies in from eight points around the target
                if ((new Projectile(this.data.tiles[this.variant][this.frame].itemId, startX, startY, this.target, this.data.width, this.data.height)).getInfo().type == 5)
                {
                    // Each extra shot flies toward an Origin at the target's current top-left
                    // rather than at the target itself.
                    GameScreen2.getInstance().effects2.add(new Projectile(this.data.tiles[this.variant][this.frame].itemId, this.target.left + spread, this.target.top, new Origin(this.target.left, this.target.top), this.data.width, this.data.height));

                    GameScreen2.getInstance().effects2.add(new Projectile(this.data.tiles[this.variant][this.frame].itemId, this.target.left + spread, this.target.top + spread, new Origin(this.target.left, this.target.top), this.data.width, this.data.height));
                    GameScreen2.getInstance().effects2.add(new Projectile(this.data.tiles[this.variant][this.frame].itemId, this.target.left + spread, this.target.top - spread, new Origin(this.target.left, this.target.top), this.data.width, this.data.height));
                    GameScreen2.getInstance().effects2.add(new Projectile(this.data.tiles[this.variant][this.frame].itemId, this.target.left - spread, this.target.top, new Origin(this.target.left, this.target.top), this.data.width, this.data.height));
                    GameScreen2.getInstance().effects2.add(new Projectile(this.data.tiles[this.variant][this.frame].itemId, this.target.left - spread, this.target.top + spread, new Origin(this.target.left, this.target.top), this.data.width, this.data.height));
                    GameScreen2.getInstance().effects2.add(new Projectile(this.data.tiles[this.variant][this.frame].itemId, this.target.left - spread, this.target.top - spread, new Origin(this.target.left, this.target.top), this.data.width, this.data.height));

                    GameScreen2.getInstance().effects2.add(new Projectile(this.data.tiles[this.variant][this.frame].itemId, this.target.left, this.target.top + spread, new Origin(this.target.left, this.target.top), this.data.width, this.data.height));
                    GameScreen2.getInstance().effects2.add(new Projectile(this.data.tiles[this.variant][this.frame].itemId, this.target.left, this.target.top - spread, new Origin(this.target.left, this.target.top), this.data.width, this.data.height));
                }
            }
        }
        catch (Exception e)
{
            // Any exception during a step ends the skill: the event is cleared and setIdleState is
            // called for every actor, unlike the normal end, which idles only the local player.
            this.actor.activeEvent = null;
            this.actor.setIdleState();
        }
    }
}
