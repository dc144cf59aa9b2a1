/*
 * Runs GameCore.init on the thread SplashScreen starts, printing a stack trace if it throws.
 */
package app.game;

import app.battle.Util;
import app.net.GameCore;

class StartupTask implements Runnable {

    StartupTask(SplashScreen splashScreen) {
    }

    public void run() {
        try {
            GameCore.getInstance().init();
        }
        catch(Exception e) {
            Util.printStack();
        }
    }
}
