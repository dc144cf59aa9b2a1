/*
 * Input processor that writes the next pressed key into the owner's keyCodes at the cell's index.
 * It then rebuilds the key buttons, applies all codes to Keys, saves them and disables the owner's
 * message box.
 */
package app.screen;

import app.battle.Util;
import app.battle.Waypoint;
import app.input.Keys;

import com.badlogic.gdx.InputAdapter;

/**
 * Waits for the key pressed for one binding cell of the options screen (the input processor
 * hands it the next key down); the binding is then stored, applied and saved.
 */
public class KeyBindingListener extends InputAdapter {
    private final OptionsScreen2 owner;
    /** Its type is the index of the binding being changed. */
    private final Waypoint cell;

    public KeyBindingListener(OptionsScreen2 owner, Waypoint cell) {
        this.owner = owner;
        this.cell = cell;
    }

    public boolean keyDown(int keycode) {
        try {
            // An index outside keyCodes returns false, so the key stays unhandled and can reach
            // other processors.
            if (cell.type < 0 || cell.type >= owner.keyCodes.length) {
                return false;
            }
            owner.keyCodes[cell.type] = (short) keycode;
            owner.buildKeyButtons();
            Keys.apply(owner.keyCodes);
            owner.saveKeyBindings();
            owner.messageBox.setDisabled(true);
        } catch (Exception e) {
            Util.logError();
        }
        // Any key that passed the index check is reported as consumed, even if storing it threw.
        return true;
    }
}
