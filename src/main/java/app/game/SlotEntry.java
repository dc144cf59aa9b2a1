/*
 * Keeps one selection-screen character current. updateSlot is called every frame with a
 * column-dependent frame number: now and then it resets the player's state and rebuilds its equip
 * actions, and on every call it steps the appearing effect. init makes that effect at the player's
 * position and plays a click.
 */
package app.game;

import app.battle.Attack;
import app.battle.LocalPlayer;
import app.input.Sound;
import app.net.GameCore;

/**
 * One character on the selection screen: the player, the effect shown while it appears, and
 * whether that effect was started since the slot was last laid out.
 */
class SlotEntry {
    LocalPlayer player;
    Attack sprite;
    boolean initialized;

    SlotEntry(SaveSlotScreen saveSlotScreen) {
    }

    // Rebuilds the player's action list on every third frame (the slot's column picks which) and
    // advances the appearing effect.
    void updateSlot(int frame) {
        // The rebuild runs only when the frame counter and frame agree modulo 3. For example,
        // frame 4 rebuilds when pageCount is 1, 4, 7 and so on.
        if (this.player != null && GameCore.getInstance().pageCount % 3 == frame % 3) {
            LocalPlayer world = this.player;
            world.actionState = 0;
            world.refreshState();
            this.player.actions.clear();
            LocalPlayer player = this.player;
            player.actions.addAll(player.buildEquipActions());
        }
        Attack overlay = this.sprite;
        if (overlay != null) {
            overlay.advance();
        }
    }

    final void init() {
        // Needs player to be set, since the effect is placed at its left and top.
        this.sprite = new Attack(206, this.player.left, this.player.top, 1);
        Sound.getInstance().play();
    }
}
