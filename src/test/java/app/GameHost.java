package app;

import app.battle.Camera;
import app.battle.LocalPlayer;
import app.battle.Npc;
import app.battle.ScrollBar;
import app.battle.Settings2;
import app.battle.TitleBanner;
import app.battle.Waypoint;
import app.game.GameScreen2;
import app.game.LoginScreen;
import app.game.SaveSlotScreen;
import app.hud.Activity2;
import app.hud.Button2;
import app.input.LinkOpener;
import app.net.DownloadStats;
import app.net.GameCore;
import app.screen.CommandMenu;
import app.screen.NoticeDialog;
import app.ui.component.Sprite;
import app.ui.component.Stage;
import app.ui.component.WidgetGroup;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServer;
import game.NinjaGame;
import standin.AssetServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The real game in libGDX's desktop host (LWJGL3, under Xvfb in a test run), once per test JVM, on
 * a daemon thread of its own, with the data and asset stand-in and the stand-in game server on
 * free loopback ports (the served server list names that game server). The game's files
 * (njstory/) start empty. The host's part is the desktop launcher's: the same window size, and a
 * text input that tests answer ({@link #answerTextInput}) instead of a dialog. Its core notes each
 * scene it is given ({@link #scenes}).
 * <p>
 * Everything that touches the game runs on its render thread: {@link #call}, {@link #run},
 * {@link #waitFor}, the input methods ({@link #tap}, {@link #tapOn}, {@link #key}, {@link #type},
 * through the game's own input processor, at game coordinates). {@link #atLogin} starts a test
 * from the login screen; {@link #frame} and {@link #saveFrame} give a frame as drawn.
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
    /** Every scene the game has shown, in order. */
    private final List<Stage> scenes = new CopyOnWriteArrayList<>();
    /** Every error the game has logged (Util: "error in <class.method:line>"), in order. */
    public final List<String> errors = new CopyOnWriteArrayList<>();
    private volatile CompletableFuture<Pixmap> grab;
    private final BlockingQueue<TextRequest> textRequests = new LinkedBlockingQueue<>();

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
        // the game's core, noting each scene it is given (some come from worker threads between frames)
        Field core = GameCore.class.getDeclaredField("instance");
        core.setAccessible(true);
        core.set(null, new GameCore() {
            @Override
            public void setScreen(Stage screen) {
                super.setScreen(screen);
                note(screen);
            }
        });
        // the host's text input (the desktop launcher's dialog): answered by answerTextInput
        LinkOpener.setHandler((listener, title, text, hint) -> textRequests.add(
                new TextRequest(listener, title, text, GameCore.getInstance().getSession().getCurrent())));

        thread = new Thread(() -> {
            try {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setTitle("Ninja Village");
                config.setWindowedMode(WIDTH, HEIGHT);
                new Lwjgl3Application(new Recorder(), config);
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

    /** The scenes the game has shown since it started, oldest first (a copy). */
    public List<Stage> scenes() {
        return new ArrayList<>(scenes);
    }

    /**
     * Waits for the boot to reach the login screen, then makes sure a login screen with nothing open
     * on it is shown: otherwise the connection is closed and a fresh one is shown (LoginScreen.create,
     * as the game does when the server ends the session). Returns the login scene.
     */
    public LoginScreen atLogin() {
        waitFor("the login screen", 60000, () -> scenes.stream().anyMatch(LoginScreen.class::isInstance));
        run(() -> {
            Stage scene = GameCore.getInstance().getSession();
            if (!(scene instanceof LoginScreen) || scene.sceneStack.size() > 1 || GameCore.frame > 0) {
                // closed as the game's own logout closes it (markLoggedIn): not a dropped connection,
                // which would log in again (PacketHandler.resumeQueue, once a level is kept)
                GameCore.getInstance().loggedIn = true;
                DownloadStats.getInstance().disconnect();
                GameCore.getInstance().loggedIn = false;
                GameCore.frame = 0;
                GameCore.getInstance().setScreen(LoginScreen.create());
            }
        });
        return (LoginScreen) scene();
    }

    /**
     * From the login screen into the world with the first character (entry 0, the middle column)
     * of the account the token signs in: the token is granted on the stand-in game server, the
     * login button (1001) is pressed, the middle column of the character select is tapped. Returns
     * the world scene once it shows.
     */
    public GameScreen2 enterWorld(String token, String account) {
        atLogin();
        server.grantToken(token, account);
        run(() -> {
            NinjaGame.getInstance().setToken(token);
            ((LoginScreen) GameCore.getInstance().getSession()).updateLoginButtons();
        });
        tapOn(call(() -> button(GameCore.getInstance().getSession(), 1001)));
        waitFor("the character select", 60000, () -> GameCore.getInstance().getSession() instanceof SaveSlotScreen);
        SaveSlotScreen select = (SaveSlotScreen) scene();
        int[] middle = call(() -> {
            ScrollBar panel = (ScrollBar) field(select, "slotPanel");
            return new int[] {panel.left + panel.cellSize * 3 / 2, panel.top + panel.height / 2};
        });
        long end = System.currentTimeMillis() + 60000;
        while (!call(() -> GameCore.getInstance().getSession() instanceof GameScreen2)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out entering the world");
            }
            tap(middle[0], middle[1]);
            sleep(300);
        }
        waitFor("the world's first frames", 60000, () -> GameScreen2.getInstance().isIdle());
        return GameScreen2.getInstance();
    }

    /** The first Button2 of a group whose event id is the one given. */
    public static Button2 button(WidgetGroup group, int eventId) {
        for (Object child : group.children) {
            if (child instanceof Button2 && ((Button2) child).eventId == eventId) {
                return (Button2) child;
            }
        }
        throw new AssertionError("no button " + eventId + " on " + group);
    }

    /** A field of an object or of its superclasses, private ones too. */
    public static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " on " + owner);
    }

    /** A tap on the middle of a widget (its owner's place plus its own). */
    public void tapOn(Sprite sprite) {
        int[] at = call(() -> new int[] {
            sprite.owner.left + sprite.left + sprite.width / 2, sprite.owner.top + sprite.top + sprite.height / 2});
        tap(at[0], at[1]);
    }

    /**
     * The next frame as the game drew it, WIDTH x HEIGHT pixels with the origin at the top left
     * (Pixmap.getPixel gives RGBA8888). The caller disposes it.
     */
    public Pixmap frame() {
        CompletableFuture<Pixmap> next = new CompletableFuture<>();
        grab = next;
        try {
            return next.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("no frame was drawn", e);
        }
    }

    /** Writes the next frame to a PNG file (to look at what the game shows). */
    public void saveFrame(File png) {
        Pixmap pixmap = frame();
        call(() -> {
            PixmapIO.writePNG(new FileHandle(png), pixmap);
            pixmap.dispose();
            return null;
        });
    }

    /** A request the game made for the host's text input (LinkOpener.requestText). */
    public static final class TextRequest {
        public final String title;
        public final String text;
        /** The group that was current on the scene when the game asked. */
        public final WidgetGroup over;
        private final Input.TextInputListener listener;

        TextRequest(Input.TextInputListener listener, String title, String text, WidgetGroup over) {
            this.listener = listener;
            this.title = title;
            this.text = text;
            this.over = over;
        }
    }

    /**
     * Waits for the game to ask the host for text and answers as the desktop launcher's dialog does:
     * on the render thread, with the text, or cancelled for null. Returns the request.
     */
    public TextRequest answerTextInput(String answer) {
        TextRequest request;
        try {
            request = textRequests.poll(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (request == null) {
            throw new AssertionError("the game did not ask for text");
        }
        run(() -> {
            if (answer == null) {
                request.listener.canceled();
            } else {
                request.listener.input(answer);
            }
        });
        return request;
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

    private synchronized void note(Stage scene) {
        if (scene != null && (scenes.isEmpty() || scenes.get(scenes.size() - 1) != scene)) {
            scenes.add(scene);
        }
    }

    /** The game itself to the host, noting each scene it shows and grabbing frames when asked. */
    private final class Recorder implements ApplicationListener {
        private final NinjaGame game = NinjaGame.getInstance();

        private void note() {
            GameHost.this.note(GameCore.getInstance().getSession());
        }

        @Override
        public void create() {
            Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
                @Override
                public void error(String tag, String message) {
                    errors.add(message);
                    super.error(tag, message);
                }
            });
            game.create();
            note();
        }

        @Override
        public void render() {
            note();
            game.render();
            CompletableFuture<Pixmap> next = grab;
            if (next != null) {
                grab = null;
                // the back buffer still holds this frame; its rows run bottom-up
                Pixmap raw = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
                Pixmap frame = new Pixmap(raw.getWidth(), raw.getHeight(), Pixmap.Format.RGBA8888);
                frame.setBlending(Pixmap.Blending.None);
                for (int y = 0; y < raw.getHeight(); y++) {
                    frame.drawPixmap(raw, 0, raw.getHeight() - 1 - y, raw.getWidth(), 1, 0, y, raw.getWidth(), 1);
                }
                raw.dispose();
                next.complete(frame);
            }
        }

        @Override
        public void resize(int width, int height) {
            game.resize(width, height);
        }

        @Override
        public void pause() {
            game.pause();
        }

        @Override
        public void resume() {
            game.resume();
        }

        @Override
        public void dispose() {
            game.dispose();
        }
    }

    /** The banner's lines, the one shown and those waiting. */
    public List<String> banners() {
        return call(() -> {
            List<String> texts = new ArrayList<>();
            TitleBanner banner = TitleBanner.getInstance();
            if (banner.current != null) {
                texts.add((String) field(banner.current, "text"));
            }
            for (Object o : banner.messages) {
                texts.add((String) field(o, "text"));
            }
            return texts;
        });
    }

    /** A text field tapped; the host's text input (setting 9 at 1) is answered with the text. */
    public void typeInto(Activity2 field, String text) {
        int keyboard = call(() -> Settings2.getInstance().getValue(9));
        run(() -> Settings2.getInstance().setValue(9, 1));
        try {
            tapOn(field);
            answerTextInput(text);
            waitFor("the text typed", 60000, () -> text.equals(field.getText()));
        } finally {
            run(() -> Settings2.getInstance().setValue(9, keyboard));
        }
    }

    /** Waits for the world's entry notice (NoticeDialog) and confirms it. */
    public void confirmNotice(GameScreen2 world) {
        waitFor("the notice", 60000, () -> world.getCurrent() instanceof NoticeDialog);
        WidgetGroup dialog = call(world::getCurrent);
        tapOn(call(() -> button(dialog, 100)));
        waitFor("the notice confirmed", 60000, () -> world.getCurrent() == world);
    }

    /** A tap on tab n of a tabbed screen (its selector). */
    public void tapTab(WidgetGroup group, int tab) {
        int[] at = call(() -> {
            ScrollBar tabs = (ScrollBar) field(group, "selector");
            return new int[] {group.left + tabs.left + tabs.cellSize * tab + tabs.cellSize / 2, group.top + tabs.top + tabs.height / 2};
        });
        tap(at[0], at[1]);
    }

    /** Taps the middle of the first touch zone of this type that the group lays out. */
    public void tapZone(WidgetGroup g, int type) {
        int[] at = call(() -> {
            for (Object o : g.buildItems()) {
                Waypoint w = (Waypoint) o;
                if (w.type == type) {
                    return new int[] {g.left + (w.x + w.targetX) / 2, g.top + (w.y + w.targetY) / 2};
                }
            }
            throw new AssertionError("no touch zone " + type + " on " + g);
        });
        tap(at[0], at[1]);
    }

    /** A tap on a button of the item menu open on a screen. */
    public void tapMenuButton(WidgetGroup screen, int action) {
        int[] at = call(() -> {
            Sprite menu = screen.popup;
            for (Button2 b : (Button2[]) field(menu, "buttons")) {
                if (b.eventId == action) {
                    return new int[] {screen.left + menu.left + b.left + b.width / 2, screen.top + menu.top + b.top + b.height / 2};
                }
            }
            throw new AssertionError("the item menu offers no " + action);
        });
        tap(at[0], at[1]);
    }

    /** Taps (tap) until the condition holds, about every 400 ms; fails after a minute. */
    public void tapUntil(String what, BooleanSupplier done, Runnable tap) {
        long end = System.currentTimeMillis() + 60000;
        while (!call(done::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out tapping for " + what);
            }
            tap.run();
            sleep(400);
        }
    }

    /** Where an NPC of the map shows on the screen (a little above its feet). */
    public static int[] npcAt(GameScreen2 world, int type) {
        for (Object o : world.npcs) {
            Npc npc = (Npc) o;
            if (npc.typeId == type) {
                return new int[] {npc.left - Camera.offsetX, npc.top - 15 - Camera.offsetY};
            }
        }
        throw new AssertionError("no NPC " + type);
    }

    /**
     * Talks to an NPC of the map (walking up to it first), picks the line of its menu (dragged into
     * sight when below the list's end) and waits for the panel it opens (with no panel, for the
     * menu to close).
     */
    public <T> T openFromNpc(GameScreen2 world, int npc, String line, Class<T> panel) {
        // clear of the HUD's buttons at the bottom right: the player walks, at the NPC's height,
        // until the NPC is left of the middle and above the buttons
        int middle = call(() -> GameCore.getInstance().screenWidth / 2), low = call(() -> GameCore.getInstance().screenHeight - 80);
        tapUntil("NPC " + npc + " on the screen", () -> {
            int[] at = npcAt(world, npc);
            return at[0] > 20 && at[0] < middle + 60 && at[1] > 20 && at[1] < low;
        }, () -> {
            int[] at = call(() -> npcAt(world, npc));
            tap(at[0] < 20 ? 60 : middle + 120, Math.max(40, Math.min(low, at[1])));
        });
        waitFor("the player standing", 60000, () -> LocalPlayer.getInstance().actionState == 0);
        // the first tap picks the NPC as the target, the next talks to it
        tapUntil("the NPC's menu", () -> world.getCurrent() instanceof CommandMenu, () -> {
            int[] at = call(() -> npcAt(world, npc));
            tap(at[0], at[1]);
        });
        CommandMenu menu = (CommandMenu) call(world::getCurrent);
        ScrollBar list = (ScrollBar) field(menu, "list");
        int k = call(() -> {
            String[] keys = (String[]) field(menu, "keys");
            int r = keys.length - 1;
            while (r >= 0 && !keys[r].endsWith(line)) {
                r--;
            }
            return r;
        });
        if (k < 0) {
            throw new AssertionError("no " + line + " in the menu");
        }
        int x = call(() -> menu.left + list.left + list.width / 2), bottom = call(() -> menu.top + list.top + list.height - 4);
        for (int step = 0; call(() -> list.pos + list.height < (k + 1) * list.cellSize) && step < 40; step++) {
            touchDown(x, bottom);
            for (int dy = 4; dy <= 40; dy += 4) {
                int y = bottom - dy;
                run(() -> Gdx.input.getInputProcessor().touchDragged(x * GameCore.getInstance().levelCount, y * GameCore.getInstance().levelCount, 0));
            }
            touchUp(x, bottom - 40);
            sleep(100);
        }
        waitFor("the list settled", 60000, () -> list.pos == list.target);
        tap(x, call(() -> menu.top + list.top + list.cellSize * k + list.cellSize / 2 - list.pos));
        if (panel == null) {
            waitFor("the menu closed", 60000, () -> world.getCurrent() != menu);
            return null;
        }
        waitFor(panel.getSimpleName(), 60000, () -> panel.isInstance(world.getCurrent()) && world.getCurrent().animation == null);
        return panel.cast(call(world::getCurrent));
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
