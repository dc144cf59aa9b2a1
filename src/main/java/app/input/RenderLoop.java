package app.input;

import app.battle.Util;

// Keeps updating the screen without drawing while the game is paused
class RenderLoop implements Runnable {
    final GameScreen screen;

    RenderLoop(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        try {
            // Stops once resume() clears paused; any exception also ends the loop.
            while (screen.paused) {
                screen.renderFrame(false);
            }
        } catch (final Exception ex) {
            Util.logError();
        }
    }
}
