package app;

import app.net.GameCore;
import app.ui.component.Stage;
import app.ui.component.WidgetGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServer;
import game.NinjaGame;
import standin.AssetServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The real game in libGDX's desktop host (LWJGL3, under Xvfb in a test run), once per test JVM, on
 * a daemon thread of its own, with the data and asset stand-in and the stand-in game server on
 * free loopback ports. The game's files (njstory/) start empty. Everything that touches the game
 * runs on its render thread: {@link #call}, {@link #waitFor}, the input methods.
 */
public final class GameHost {
    /** The window size of the desktop launcher (src/desktop/java/game/DesktopLauncher). */
    public static final int WIDTH = 1024;
    public static final int HEIGHT = 600;
    private static GameHost instance;
    private static RuntimeException broken;

    public final AssetServer assets;
    public final GameServer server;
    /** The game server's port, as the served server list names it. */
    public final int serverPort;
    private volatile Throwable failure;
    private Thread thread;

    /** Starts the stand-ins and the game the first time, and waits until the first frame ran. */
    public static synchronized GameHost get() {
        if (broken != null) {
            throw broken;
        }
        if (instance == null) {
            try {
                instance = new GameHost();
            } catch (Exception e) {
                broken = new IllegalStateException("the game host did not start (an X display is needed: xvfb-run)", e);
                throw broken;
            }
        }
        return instance;
    }

    private GameHost() throws Exception {
        deleteTree(new File("njstory"));
        server = new GameServer();
        serverPort = server.start(0);
        // the served server list points at this game server
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/standin/game-data.json"))).getAsJsonObject();
        data.getAsJsonArray("serverGroups").get(0).getAsJsonObject().getAsJsonArray("lines").get(0).getAsJsonObject()
                .addProperty("offsetX", serverPort);
        Path description = Files.createTempFile("game-data", ".json");
        description.toFile().deleteOnExit();
        Files.writeString(description, data.toString(), StandardCharsets.UTF_8);
        assets = new AssetServer(0, description, Paths.get("src/main/assets/cafeta.ttf"));
        assets.start();
        System.setProperty("game.cdn", assets.baseUrl());

        thread = new Thread(() -> {
            try {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setTitle("Ninja Village");
                config.setWindowedMode(WIDTH, HEIGHT);
                new Lwjgl3Application(NinjaGame.getInstance(), config);
            } catch (Throwable t) {
                failure = t;
            }
        }, "game");
        thread.setDaemon(true);
        thread.start();
        long end = System.currentTimeMillis() + 60000;
        while (Gdx.app == null && failure == null && System.currentTimeMillis() < end) {
            sleep(20);
        }
        if (Gdx.app == null) {
            throw new IllegalStateException("the desktop host did not start", failure);
        }
        call(() -> null);
    }

    /** Runs the callable on the render thread (at once when called there) and returns its result or throws its exception. */
    public <T> T call(Callable<T> callable) {
        if (Thread.currentThread() == thread) {
            try {
                return callable.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result.set(callable.call());
            } catch (Throwable t) {
                thrown.set(t);
            }
            done.countDown();
        });
        try {
            long end = System.currentTimeMillis() + 30000;
            while (!done.await(100, TimeUnit.MILLISECONDS) && failure == null && System.currentTimeMillis() < end) {
                // waiting for the render thread
            }
            if (failure != null) {
                throw new IllegalStateException("the desktop host stopped", failure);
            }
            if (done.getCount() > 0) {
                AssertionError stuck = new AssertionError("the render thread did not run the call in 30 s; it is at:");
                stuck.setStackTrace(thread.getStackTrace());
                throw stuck;
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown.get() instanceof RuntimeException) {
            throw (RuntimeException) thrown.get();
        } else if (thrown.get() instanceof Error) {
            throw (Error) thrown.get();
        } else if (thrown.get() != null) {
            throw new IllegalStateException(thrown.get());
        }
        return result.get();
    }

    public void run(Runnable runnable) {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /** Polls the condition on the render thread (once a frame or so) until it holds; fails after the timeout. */
    public void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(30);
        }
    }

    /** The current scene (GameCore's session). */
    public Stage scene() {
        return call(() -> GameCore.getInstance().getSession());
    }

    /** The topmost group shown on the current scene. */
    public WidgetGroup top() {
        return call(() -> GameCore.getInstance().getSession().getCurrent());
    }

    /** A press at game coordinates, through the game's own input processor (as the host hands it pixels). */
    public void touchDown(int x, int y) {
        run(() -> Gdx.input.getInputProcessor().touchDown(x * GameCore.getInstance().levelCount, y * GameCore.getInstance().levelCount, 0, 0));
    }

    public void touchUp(int x, int y) {
        run(() -> Gdx.input.getInputProcessor().touchUp(x * GameCore.getInstance().levelCount, y * GameCore.getInstance().levelCount, 0, 0));
    }

    /** A press and, a frame later, its release at game coordinates. */
    public void tap(int x, int y) {
        touchDown(x, y);
        touchUp(x, y);
    }

    /** A libGDX key (Input.Keys) pressed and, a frame later, released. */
    public void key(int keycode) {
        run(() -> Gdx.input.getInputProcessor().keyDown(keycode));
        run(() -> Gdx.input.getInputProcessor().keyUp(keycode));
    }

    /** Characters typed on the host's keyboard. */
    public void type(String text) {
        run(() -> {
            for (char c : text.toCharArray()) {
                Gdx.input.getInputProcessor().keyTyped(c);
            }
        });
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
