/*
 * Building screen whose only item place is a one-element slots array, filled by the put-in action.
 */
package app.screen;

import app.battle.Skill;
import app.ui.component.Stage;

/**
 * Building screen with a single slot (put in: Skill.hasSpecialEffect).
 */
public class GateScreen extends SlotScreen {
    public GateScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.slots = new Skill[1];
    }
}
