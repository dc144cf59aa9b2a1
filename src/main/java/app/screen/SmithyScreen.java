/*
 * Slot screen with a single fixed main place for the item being worked on; closing hands it back
 * like the other slot screens.
 */
package app.screen;

import app.battle.Skill;
import app.ui.component.Stage;

/**
 * Building screen with one main slot (put in: Skill.isCommonEquip); putting an item in asks the server
 * for its result at once (ItemMenu.storeInSmithy, -52).
 */
public class SmithyScreen extends SlotScreen {
    public SmithyScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.mainSlots = new Skill[1];
    }
}
