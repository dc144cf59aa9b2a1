package app.screen;

import app.battle.Skill;
import app.ui.component.Stage;

/**
 * Building screen with a list of inventory items kept in mainSlots.
 */
public class HospitalScreen extends SlotScreen {
    public HospitalScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.mainSlots = new Skill[16];
    }
}
