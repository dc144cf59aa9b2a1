/*
 * Gives the shared slot screen a sixteen-entry slots array, starting with null entries, in place
 * of the main and extra slot arrays that ArsenalScreen sets.
 */
package app.screen;

import app.battle.Skill;
import app.ui.component.Stage;

/**
 * The screen of ItemMenu's put-in and take-out codes 125 and 126 ("The forge is full."): a list of
 * bag items (slots), any unlocked one put in, taken out again while its slot (mode 1) is tapped.
 * The first commit's ItemMenu names it ForgeScreen, but with fields (slots, tab, subMode) the
 * ForgeScreen class does not have; no first-commit class has them, and nothing opens it.
 */
public class FurnaceScreen extends SlotScreen {
    public FurnaceScreen(Stage stage, String[] pages) {
        super(stage, pages);
        this.slots = new Skill[16];
    }
}
