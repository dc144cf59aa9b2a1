/*
 * Slot screen with only a sixteen-place list and no fixed or single places.
 */
package app.screen;

import app.battle.Skill;
import app.ui.component.Stage;

/**
 * Building screen with a list of items, at most one of each kind (put in: Skill.isTypeOne2).
 */
public class TavernScreen extends SlotScreen {
    public TavernScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.extraSlots = new Skill[16];
    }
}
