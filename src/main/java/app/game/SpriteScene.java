/*
 * Draws a cached backdrop with five moving sprites and can hold a waiting overlay for a set time.
 * paint renders the backdrop and, unless the scene is a StaticScene, each sprite. onFocusGained
 * advances every sprite and removes the overlay once the busyUntil deadline set by setDelay has
 * passed.
 */
package app.game;

import app.battle.Util;
import app.battle.SpriteEntity;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.input.Sound;
import app.net.GameCore;
import app.ui.component.Stage;
import app.ui.component.Widget;
import game.NinjaGame;

import java.util.Vector;

public class SpriteScene
extends Stage {
    private SpriteEntity[] sprites;
    /**
     * Deadline in epoch milliseconds; 0 means no overlay is waiting to be removed.
     */
    private long busyUntil;

    public SpriteScene() {
        this.sprites = new SpriteEntity[5];
        for (int i = 0; i < this.sprites.length; ++i) {
            // Each sprite gets its index and the total count along with the screen size.
            this.sprites[i] = new SpriteEntity(2, 1, 0, 1, i, this.sprites.length, GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight);
        }
    }

    @Override
    public void paint(CanvasPainter painter) {
        // Any exception during a frame ends that frame without drawing the rest.
        try {
            // Same shared countdown as MessageScene: the frame where it reaches zero marks the
            // login and draws nothing.
            if (NinjaGame.getInstance().serverHost > 0) {
                NinjaGame.getInstance().serverHost--;
                if (NinjaGame.getInstance().serverHost == 0) {
                    GameCore.getInstance().markLoggedIn();
                    return;
                }
            }
            painter.drawRotatedRegion(NinjaGame.cacheA, 0, 0, NinjaGame.cacheA.getWidth(), NinjaGame.cacheA.getHeight(), 0, GameCore.getInstance().screenWidth / 2, GameCore.getInstance().screenHeight / 2, GameCore.getInstance().viewWidth, GameCore.getInstance().viewHeight, 3);
            if (!(this instanceof StaticScene)) {
                for (int i = 0; i < this.sprites.length; ++i) {
                    this.sprites[i].render(painter);
                }
            }
        }
        catch (Exception exception) {
        }
    }

    @Override
    public void handleEvent(Waypoint waypoint, int x, int y) {
    }

    @Override
    public void notifyEvent(int eventId, Object data) {
    }

    @Override
    public void onMessage(int commandId, Object sender, Widget source) {
    }

    @Override
    public Vector buildItems() {
        return new Vector();
    }

    @Override
    public void onFocusGained() {
        try {
            // With setDelay(2000) at time 10000, busyUntil is 12000, and the first call at or
            // after 12000 resets it to 0 and removes the panel.
            if (busyUntil != 0L && System.currentTimeMillis() >= busyUntil) {
                busyUntil = 0L;
                removeCurrentPanel();
            }
            for (int i = 0; i < this.sprites.length; ++i) {
                this.sprites[i].move();
            }
        }
        catch (Exception exception) {
            Util.logError();
        }
    }

    @Override
    public void onFocusLost() {
    }

    @Override
    public void onLoad() {
    }

    public void prepare() {
    }

    /**
     * Keeps the scene busy (the waiting overlay) for the given milliseconds.
     */
    public void setDelay(int millis) {
        busyUntil = System.currentTimeMillis() + millis;
        showPanel();
    }

    /**
     * The scene is being replaced: its sound stops.
     */
    public void onIdle() {
        Sound.getInstance().stop();
    }
}
