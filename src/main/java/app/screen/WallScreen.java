package app.screen;

import app.battle.Skill;
import app.ui.component.Stage;

/**
 * Building screen with a list of inventory items.
 */
public class WallScreen extends SlotScreen {
    public WallScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.slots = new Skill[16];
    }
}
