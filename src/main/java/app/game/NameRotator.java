/*
 * Cycles the shared GameScreen2.background through seven image names. It queues the previous
 * bitmap on Stage.openedPanels, loads the name at owner.dirtyFlag, then advances the index.
 */
package app.game;

import app.input.ImageUtils;

class NameRotator implements Runnable {

    final GameScreen2 owner;

    NameRotator(GameScreen2 screen) {
        owner = screen;
    }

    public void run() {
        if(GameScreen2.background != null) {
            app.ui.component.Stage.openedPanels.add(GameScreen2.background);
        }
        String files[] = {
            "f", "g", "h", "i", "j", "k", "l"
        };
        GameScreen2.background = ImageUtils.loadImage(files[owner.dirtyFlag]);
        owner.dirtyFlag++;
        // Wraps after the last name: with dirtyFlag at 6, "l" loads and the index returns to 0.
        if(owner.dirtyFlag >= files.length) {
            owner.dirtyFlag = 0;
        }
    }
}
