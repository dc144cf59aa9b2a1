/*
 * Per-unit countdown that starts at 20 ticks; each tick call subtracts one and returns true from
 * the twentieth call onward.
 */
package app.battle;

import app.ui.component.Entity;

public class Countdown {
    public int ticks;
    public Unit owner;
    public Entity screen;

    public Countdown(Unit owner, Entity screen) {
        this.owner = owner;
        this.screen = screen;
        this.ticks = 20;
    }

    public boolean tick() {
        --this.ticks;
        return this.ticks <= 0;
    }
}
