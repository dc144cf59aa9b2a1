/*
 * Ties a Buff to the entity it sits on. applyTo removes this effect from the monster's buff vector
 * once isExpired is true. Effects whose endTime is 0 or less never expire, so applyTo never
 * removes them.
 */
package app.battle;

import app.ui.component.Entity;

/**
 * A status effect on a monster: a {@link Buff} that also knows the actor it sits on.
 */
public class Attachment extends Buff {
    public Entity owner;

    public Attachment(int type, int value, long endTime, int iconId, Entity owner) {
        super(type, value, endTime, iconId);
        this.owner = owner;
    }

    /** Keeps the monster's effect list current: an effect whose time is over leaves it. */
    public void applyTo(Monster monster) {
        if (isExpired()) {
            monster.buffs.removeElement(this);
        }
    }
}
