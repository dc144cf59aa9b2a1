/*
 * Adds two things to SpriteEffect. It remembers the sprite id so that getInfo can look up the
 * definition in GameCore's action sets, and it turns centerMode into the inherited centered flag.
 * Flight, the hit and drawing all come from SpriteEffect.
 */
package app.battle;

import app.net.GameCore;
import app.ui.component.ShortPoint;

/**
 * The missile of a player's skill (SkillExecutor): it flies like a {@link SpriteEffect} and plays
 * the skill's impact effect at the target. Its sprite is an ActionSet whose type tells how the
 * skill spreads (type 5 sends extra copies in from around the target).
 */
public class Projectile extends SpriteEffect {
    public final int spriteId;

    /**
     * @param impactId the impact effect (a Tower definition) played where the missile lands
     * @param centerMode 1 lands the impact on the target's centre, anything else on its feet
     */
    public Projectile(int spriteId, int x, int y, ShortPoint target, int impactId, int centerMode) {
        // The impact always plays once here, because repeat is passed as 1.
        super(spriteId, x, y, target, impactId, 1);
        this.spriteId = spriteId;
        // Set after super returns, which replaces the field's default of true; SpriteEffect reads
        // it only inside tick, so the new value is in place before the first step.
        this.centered = centerMode == 1;
    }

    /** The missile's sprite definition, or null when the data has none under its id. */
    public ActionSet getInfo() {
        ActionSet[] sets = GameCore.getInstance().actionSets;
        // A missing table or an out-of-range id, such as -1, gives null instead of an exception.
        return sets != null && this.spriteId >= 0 && this.spriteId < sets.length ? sets[this.spriteId] : null;
    }
}
