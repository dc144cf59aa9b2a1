package app.screen;

import app.battle.Skill;
import app.ui.component.Stage;

/**
 * Building screen with a main slot for a piece of equipment and a list of other items (put in:
 * Skill.isUpgradedEvolveAlt).
 */
public class DepotScreen extends SlotScreen {
    public DepotScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.mainSlots = new Skill[1];
        this.extraSlots = new Skill[16];
    }
}
