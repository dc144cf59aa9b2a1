package app.screen;

import app.battle.Skill;
import app.ui.component.Stage;

/**
 * Building screen with three main slots (0 the item, 1 its result, 2 the stone, item 162) and a list of
 * fodder items (put in: Skill.isReady; take out in modes 1, 3 and 4).
 */
public class GuardScreen extends SlotScreen {
    public GuardScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.mainSlots = new Skill[3];
        this.extraSlots = new Skill[16];
    }
}
