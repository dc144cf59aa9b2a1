/*
 * Tests logging in again automatically after a dropped connection. A character enters the world
 * and the socket is then closed from the game's side. The test polls for the login scene and then
 * the world again, comparing the character id and GameCore.frame. A second case swaps in a token
 * the server refuses, so the login scene shows the refusal and then a countdown to the next try.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.LocalPlayer;
import app.battle.Settings2;
import app.battle.UiStrings;
import app.hud.CountdownDialog;
import app.net.DownloadStats;
import app.net.GameCore;

import game.NinjaGame;

import org.junit.After;
import org.junit.Test;

/**
 * B6: a connection dropped in the world brings the login scene back, which logs in again with the
 * token and re-enters the world with the same character; while the login is refused, a countdown
 * to the next try shows.
 */
public class ReloginTest {
    private final GameHost game = GameHost.get();

    /** Mika logs in with her sign-in token and enters the world with her character (level 1). */
    private void intoWorld() {
        // Starts from a fresh login scene with no connection and no token, then enters with this
        // account's token.
        Title.loginScene(game);
        game.enterWorld("token-mika", "mika");
        assertEquals("Mika", game.call(() -> LocalPlayer.getInstance().displayName));
        assertEquals(1, (int) game.call(() -> Settings2.getInstance().lastLevel));
    }

    /** The network drops the connection: the socket closes under the read loop. */
    private void dropConnection() {
        // Closes the socket itself instead of calling disconnect, which the reset code wraps in
        // loggedIn for expected leaves.
        game.run(() -> DownloadStats.getInstance().socket.close());
    }

    @After
    public void backToLogin() {
        Title.loginScene(game);
        // the next tests start as after a player who never left the first level
        game.run(() -> Settings2.getInstance().lastLevel = 0);
    }

    @Test
    public void droppedConnectionLogsInAgainIntoTheWorld() {
        intoWorld();
        int mika = game.call(() -> LocalPlayer.getInstance().id);
        dropConnection();
        game.waitFor("the login scene", 10000, () -> game.scene() instanceof LoginScreen);
        // GameCore.frame reads 1 while the login scene is back after the drop and 0 once the world
        // is entered again.
        assertEquals(1, GameCore.frame);
        // the login scene logs in again at once, and the character list picks the same character
        game.waitFor("the world again", 20000, () -> game.scene() instanceof GameScreen2);
        assertEquals(mika, (int) game.call(() -> LocalPlayer.getInstance().id));
        assertEquals(0, GameCore.frame);
        assertTrue(game.call(() -> DownloadStats.getInstance().isConnected()));
    }

    @Test
    public void countdownShowsWhileTheLoginIsRefused() {
        intoWorld();
        // the sign-in has expired meanwhile: the server refuses the token
        game.run(() -> NinjaGame.getInstance().setToken("expired-token"));
        dropConnection();
        game.waitFor("the login scene", 10000, () -> game.scene() instanceof LoginScreen);
        game.waitFor("the refusal", 10000, () -> game.top() instanceof CountdownDialog
                && ((CountdownDialog) game.top()).message.equals("Your sign-in has expired. Please sign in again."));
        game.waitFor("the countdown", 8000, () -> game.top() instanceof CountdownDialog
                && ((CountdownDialog) game.top()).message.equals(UiStrings.connectAutomaticallyMessage));
        CountdownDialog countdown = (CountdownDialog) game.top();
        int left = game.call(() -> countdown.timeoutSeconds);
        // Only a range is checked, since the countdown has already ticked for an unknown time
        // before it is read.
        assertTrue("seconds to the next try: " + left, left > 20 && left <= 28);
        assertTrue(game.scene() instanceof LoginScreen);
    }
}
