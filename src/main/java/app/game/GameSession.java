package app.game;

import app.battle.Attack;
import app.battle.LocalPlayer;
import app.input.Sound;
import app.net.GameCore;

class GameSession {
    LocalPlayer world;
    Attack overlay;
    boolean dirty;

    GameSession(SaveSlotScreen saveSlotScreen, SessionAccess access) {
    }

    // Rebuilds the player's action list on every third frame and updates the overlay.
    static void tick(GameSession session, int frame) {
        if (session.world != null && GameCore.getInstance().frameCount % 3 == frame % 3) {
            LocalPlayer world = session.world;
            world.selectedAction = 0;
            world.refreshState();
            session.world.actions.clear();
            LocalPlayer player = session.world;
            player.actions.addAll(player.buildEquipActions());
        }
        Attack overlay = session.overlay;
        if (overlay != null) {
            overlay.update();
        }
    }

    final void createOverlay() {
        this.overlay = new Attack(206, this.world.col, this.world.row, 1);
        Sound.getInstance().play();
    }
}
