/*
 * Runs the libGDX application and is the game's single access point to the host platform. create
 * builds MainScreen and sizes GameCore from its scaled view. startLoading fills the shared static
 * images through resourceCache, and reloadStores refills them once the cache is emptied. The
 * server list and the selected server live on GameCore, and this class only fills or picks them.
 * Sign-in goes through an AuthCallback that the host sets: the register calls hand this object to
 * it, and its answers are posted to the libGDX thread, where the token is set or cleared or the
 * failure is shown on the current session.
 */
package game;

import app.account.AuthCallback;
import app.account.LoginListener;
import app.account.LogoutListener;
import app.bitmap.Bitmap2;
import app.input.CharsetHolder;
import app.input.ImageUtils;
import app.input.ScreenChangeListener;
import app.net.GameCore;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import java.util.Hashtable;

/**
 * The libGDX application: it builds the game screen, starts the core (GameCore.resize shows the
 * splash, which runs GameCore.init) and is the game's bridge to the host platform (sign-in,
 * window, insets, exit).
 */
public class NinjaGame extends Game implements LoginListener, LogoutListener {
    /**
     * Created on the first getInstance call; the same object is both the application and its own
     * login and logout listener.
     */
    private static NinjaGame instance;

    /**
     * The art every screen shares: the title backdrop (cacheA, also the character select backdrop)
     * and the loading bar's fill (cacheB) and cap (cacheC), kept by file name in resourceCache.
     */
    public static Bitmap2 cacheA;
    public static Bitmap2 cacheB;
    public static Bitmap2 cacheC;
    public static Bitmap2 background;
    public static Hashtable resourceCache = new Hashtable();
    /**
     * Set once a connection to the game server has opened.
     */
    public static boolean initFailed;

    public MainScreen gameScreen;
    /**
     * Frames left before a pending leave takes effect; the screens count it down while painting.
     */
    public int serverHost;
    private String token;
    private AuthCallback authCallback;
    private ScreenChangeListener screenChangeListener;

    public static NinjaGame getInstance() {
        if (instance == null) {
            instance = new NinjaGame();
        }
        return instance;
    }

    @Override
    public void create() {
        // The screen's vector font is made for the game's character table; the screen sets
        // scaleFactor, which the splash image name and the view size need.
        CharsetHolder.init();
        gameScreen = new MainScreen();
        setScreen(gameScreen);
        // The core is sized from the screen's scaled size, so this call comes after the screen has
        // been built and set.
        GameCore.getInstance().resize(gameScreen.getScaledWidth(), gameScreen.getScaledHeight());
    }

    /**
     * Loads the shared art (scaled to the current scaleFactor); images already held are kept.
     */
    public static void startLoading() {
        cacheA = loadShared("a");
        cacheB = loadShared("d");
        cacheC = loadShared("e");
        // background refers to the same image as cacheA, and assigning one later does not change
        // the other.
        background = cacheA;
    }

    private static Bitmap2 loadShared(String name) {
        Bitmap2 image = (Bitmap2) resourceCache.get(name);
        // A cached image is returned without loading. A failed load gives null and is not cached,
        // so the next call tries the file again.
        if (image == null) {
            image = ImageUtils.loadImage(name);
            if (image != null) {
                resourceCache.put(name, image);
            }
        }
        return image;
    }

    /**
     * Loads the shared art again when it was dropped (the display size changed).
     */
    public static void reloadStores() {
        // Loads only when the cache is completely empty; a partly filled cache is left as it is.
        if (resourceCache.isEmpty()) {
            startLoading();
        }
    }

    /**
     * Fills GameCore.serverGroups from the game data when they are not there yet.
     */
    public void fetchServerList() {
        if (GameCore.getInstance().serverGroups == null) {
            GameCore.getInstance().loadGameData();
        }
    }

    /**
     * Restores the saved server; without one the first listed server is chosen and saved. Nothing
     * happens while no server is known.
     */
    public void selectServer() {
        GameCore core = GameCore.getInstance();
        if (core.selectedServer == null && core.serverGroups != null) {
            // Stops at the first group that has lines and skips empty groups; e.g. groups with 0
            // and 2 lines choose the second group's first line.
            for (int i = 0; i < core.serverGroups.length && core.selectedServer == null; i++) {
                if (core.serverGroups[i].lines.length > 0) {
                    core.selectedServer = core.serverGroups[i].lines[0];
                }
            }
        }
        // An already chosen server is kept, and pickServer runs for it on every call.
        if (core.selectedServer != null) {
            core.pickServer();
        }
    }

    /**
     * The left display cut-out, in game units.
     */
    public int getSafeInset() {
        // Uses integer division by levelCount, taken as at least 1; e.g. a 90-pixel inset with
        // levelCount 2 gives 45, and levelCount 0 leaves the pixel value unchanged.
        return Gdx.graphics.getSafeInsetLeft() / Math.max(1, GameCore.getInstance().levelCount);
    }

    /**
     * The top display cut-out, in game units.
     */
    public int getHeaderHeight() {
        return Gdx.graphics.getSafeInsetTop() / Math.max(1, GameCore.getInstance().levelCount);
    }

    public void setWindowSize(int width, int height) {
        Gdx.graphics.setWindowedMode(width, height);
    }

    /**
     * Builds the screen again for the current window size and restarts the core at that size.
     */
    public void resetDisplay() {
        // The camera is set up first because the scaled size read next depends on it.
        gameScreen.setupCamera();
        GameCore.getInstance().resizeAndInit(gameScreen.getScaledWidth(), gameScreen.getScaledHeight());
    }

    public void exitApp() {
        Gdx.app.exit();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public AuthCallback getAuthCallback() {
        return authCallback;
    }

    public void setAuthCallback(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    public void setScreenChangeListener(ScreenChangeListener listener) {
        this.screenChangeListener = listener;
    }

    public void notifyScreenChanged() {
        if (screenChangeListener != null) {
            screenChangeListener.update();
        }
    }

    /**
     * Opens the platform's sign-in; its result comes back to onLoginSuccessful/onLoginFailed.
     */
    public void registerLoginListener() {
        // Without an AuthCallback nothing opens and no answer will come back.
        if (authCallback != null) {
            authCallback.registerLoginListener(this);
        }
    }

    public void registerLogoutListener() {
        if (authCallback != null) {
            authCallback.registerLogoutListener(this);
        }
    }

    /**
     * The platform signed the player in: the session id is the token the game logs in with.
     */
    @Override
    public void onLoginSuccessful(String userId, final String sessionId) {
        // The platform may answer on another thread, so postRunnable moves the token change onto
        // the libGDX thread, where the game reads it; userId is not kept.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                setToken(sessionId);
            }
        });
    }

    @Override
    public void onLoginFailed(final String msg) {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                // A failure that arrives while there is no session is dropped without a message.
                if (GameCore.getInstance().getSession() != null) {
                    GameCore.getInstance().getSession().showMessage(msg, 0xFFFF0000);
                }
            }
        });
    }

    @Override
    public void onLogoutSuccessful() {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                // Clearing the token leaves the game with no session id to log in with.
                setToken(null);
            }
        });
    }
}
