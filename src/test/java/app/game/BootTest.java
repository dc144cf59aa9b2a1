/*
 * Checks the boot in the shared GameHost: the order of scenes up to the login screen, the files
 * the loading step leaves under njstory/, and what the parsed data file yields. A second test
 * spoils the local data file and checks that loading fetches it again, and that a download that is
 * bad as well is fetched only once.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.LabelInfo;
import app.net.GameCore;
import app.ui.component.Stage;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Job A3: the game's start in the desktop host, from the splash to the desktop login screen, with
 * the data file and the asset archives from the asset stand-in.
 */
public class BootTest {
    /**
     * Shared across all test classes; the first one to ask starts the host.
     */
    private final GameHost game = GameHost.get();

    private byte[] served(String path) throws Exception {
        // Reads a path from the asset server to its end, to compare with what the game saved.
        try (InputStream in = new URL(game.assets.baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void bootsFromSplashToLogin() throws Exception {
        // atLogin may set a fresh login screen, but scenes keeps the whole history, so entries 0
        // to 2 are still the boot's.
        game.atLogin();
        List<Stage> scenes = game.scenes();
        assertTrue(scenes.get(0) instanceof SplashScreen);
        assertTrue(scenes.get(1) instanceof TitleScreen);
        assertTrue(scenes.get(2) instanceof LoginScreen);

        // the title's loading bar ran full before the login screen came
        app.screen.LoadingScreen loading = (app.screen.LoadingScreen) scenes.get(1).sceneStack.stream()
                .filter(app.screen.LoadingScreen.class::isInstance).findFirst().get();
        assertTrue(loading.finished);
        assertEquals(loading.bar.maxProgress, loading.bar.progress);
        assertEquals(100, loading.bar.getPercent());

        // the archives are unpacked under njstory/, each one's size noted
        Path root = Paths.get("njstory");
        assertArrayEquals(served("arr_data_game.bin"), Files.readAllBytes(root.resolve("arr_data_game.bin")));
        assertTrue(Files.size(root.resolve("client_37.bin")) > 0);
        assertTrue(Files.size(root.resolve("font_0.bin")) > 0);
        // Each checken.txt line holds a name, a zone key and one value per zone; the zone index
        // picks field 2 + zone, so with zone 1 the fourth field is expected in
        // arr_check_<name>.bin.
        for (String line : new String(served("checken.txt")).split("\n")) {
            String[] f = line.split(" ");
            int zone = game.call(() -> GameCore.getInstance().getZoneIndex(f[1]));
            assertEquals(f[2 + zone], Files.readString(root.resolve("arr_check_" + f[0] + ".bin")));
        }

        // the data file is parsed: the server list names the stand-in game server
        game.run(() -> {
            GameCore core = GameCore.getInstance();
            assertTrue(core.zipFlagA && core.zipFlagB && core.zipFlagC);
            LabelInfo server = core.serverGroups[0].lines[0];
            assertEquals("Stand-in server", server.text);
            // The port GameHost wrote into the served data file.
            assertEquals(game.serverPort, server.offsetX);
            assertEquals(game.serverPort, core.selectedServer.offsetX);
            assertEquals("Wooden sword", core.statRecords[0].name);
            assertArrayEquals(new long[] {100, 300, 700, 1500, 3000}, core.expTable);
            // an animation's size goes to each character template that names it
            assertEquals(24, core.serverRows[1].sizeX);
        });
    }

    @Test
    public void badDataFileIsFetchedAgain() throws Exception {
        game.atLogin();
        Path file = Paths.get("njstory/arr_data_game.bin");
        byte[] good = served("arr_data_game.bin");
        // The local copy is overwritten with bytes other than the served ones before loading
        // again.
        Files.write(file, new byte[] {3, 0, 1});
        game.run(() -> {
            // Cleared first, so the assertion below sees groups the reload produced, not ones left
            // over.
            GameCore.getInstance().serverGroups = null;
            GameCore.getInstance().loadGameData();
            assertEquals("Stand-in server", GameCore.getInstance().serverGroups[0].lines[0].text);
        });
        // The local copy holds the served bytes again, so the load fetched and saved a fresh one.
        assertArrayEquals(good, Files.readAllBytes(file));

        // a fresh download that is bad as well is fetched once, not again and again
        AtomicInteger fetched = new AtomicInteger();
        // A local server on a free port answers every request with the same three bytes and counts
        // the requests.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", exchange -> {
            fetched.incrementAndGet();
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[] {3, 0, 1});
            exchange.close();
        });
        bad.start();
        // The game's base URL is kept so the finally block can point the game back at the asset
        // server.
        String base = game.call(() -> GameCore.getInstance().baseUrl);
        try {
            Files.write(file, new byte[] {3, 0, 1});
            game.run(() -> {
                GameCore.getInstance().baseUrl = "http://127.0.0.1:" + bad.getAddress().getPort() + "/";
                GameCore.getInstance().loadGameData();
            });
            assertEquals(1, fetched.get());
        } finally {
            bad.stop(0);
            // The good file and the original URL are restored and the data loaded again, so later
            // tests see the normal data.
            Files.write(file, good);
            game.run(() -> {
                GameCore.getInstance().baseUrl = base;
                GameCore.getInstance().loadGameData();
            });
        }
    }
}
