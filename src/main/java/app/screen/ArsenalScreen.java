/*
 * Gives the shared slot screen one main slot and sixteen extra slots, all starting as null
 * entries.
 */
package app.screen;

import app.battle.Skill;
import app.ui.component.Stage;

/**
 * Building screen with a main slot for a piece of equipment and a list of other items (put in:
 * Skill.isTypeD2).
 */
public class ArsenalScreen extends SlotScreen {
    public ArsenalScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.mainSlots = new Skill[1];
        this.extraSlots = new Skill[16];
    }
}
