package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.LabelInfo;
import app.battle.MessageBlock;
import app.battle.ScrollList;
import app.game.LoginScreen;
import app.game.SaveSlotScreen;
import app.game.Title;
import app.net.GameCore;

import gameserver.GameServer;
import game.NinjaGame;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B4, picking a server: the list comes from the data file and, once a connection is open, from
 * the server (S:5); the pick is saved to arr_server, restored at the next start and used by the
 * next connect.
 */
public class ServerListTest {
    private static GameServer second;
    private static int secondPort;
    private final GameHost game = GameHost.get();

    @BeforeClass
    public static void secondServer() throws Exception {
        second = new GameServer();
        secondPort = second.start(0);
        // the first server's list (S:5) names the second one too
        GameHost.get().server.listServer("Test servers abroad", "Second server", "localhost", secondPort);
    }

    @AfterClass
    public static void back() {
        GameHost game = GameHost.get();
        game.run(ServerListTest::firstServerFromDataFile);
        Title.loginScene(game);
        second.stop();
    }

    /** The data file's list, as the game reads it when none is known, and its server picked. */
    private static void firstServerFromDataFile() {
        GameCore core = GameCore.getInstance();
        core.serverGroups = null;
        NinjaGame.getInstance().fetchServerList();
        core.selectedServer = core.serverGroups[0].lines[0];
        core.saveServerInfo();
    }

    /** The category labels and, per category, the names of the servers the screen lists. */
    private List<String> shown(ServerListScreen screen) throws Exception {
        return game.call(() -> {
            List<String> rows = new ArrayList<>();
            for (MessageBlock group : (MessageBlock[]) GameHost.field(screen, "serverGroups")) {
                StringBuilder row = new StringBuilder(group.label).append(':');
                for (LabelInfo server : group.lines) {
                    row.append(' ').append(server.getDisplayText());
                }
                rows.add(row.toString());
            }
            return rows;
        });
    }

    private ServerListScreen openList(LoginScreen login) {
        game.tapOn(Title.button(game, login, 1004));
        game.waitFor("the server list", 5000, () -> game.top() instanceof ServerListScreen);
        return (ServerListScreen) game.top();
    }

    private void logInAsAlice(LoginScreen login) {
        game.run(() -> {
            NinjaGame.getInstance().setToken("token-alice");
            login.updateLoginButtons();
        });
        game.tapOn(Title.button(game, login, 1001));
        game.waitFor("the character list", 20000, () -> GameCore.getInstance().getSession() instanceof SaveSlotScreen);
    }

    @Test
    public void pickedServerIsSavedAndUsedByTheNextConnect() throws Exception {
        // a login on the first server brings its list (S:5)
        logInAsAlice(Title.loginScene(game));
        LoginScreen login = Title.loginScene(game);
        ServerListScreen list = openList(login);

        // category 1 is the server's last group; its one row is the second server
        Title.tapRow(game, list, 1001, 1);
        game.waitFor("the Test category", 3000, () -> ((ScrollList) GameHost.field(list, "serverList")).getSelected() == 1);
        // a label of three words shows its first word over the other two
        assertArrayEquals(new String[] {"Test", "servers abroad"}, ((String[][]) GameHost.field(GameHost.field(list, "serverList"), "cellText"))[1]);
        Title.tapRow(game, list, 1002, 0);
        game.waitFor("the pick", 3000, () -> GameCore.getInstance().selectedServer.offsetX == secondPort);
        assertEquals("Second server", game.call(() -> GameCore.getInstance().selectedServer.text));
        assertEquals("localhost:" + secondPort, new String(Files.readAllBytes(Paths.get("njstory/arr_server.bin"))));

        // the next start restores the pick, tagged as the last one in the recent servers
        login = Title.loginScene(game);
        assertEquals(secondPort, (int) game.call(() -> GameCore.getInstance().selectedServer.offsetX));
        assertTrue(shown(openList(login)).get(0).startsWith("Recent servers: Second server"));
        assertEquals("LAST TIME", game.call(() -> GameCore.getInstance().selectedServer.suffix));

        // and the next login connects there
        login = Title.loginScene(game);
        int before = game.server.connections();
        logInAsAlice(login);
        assertEquals(1, second.connections());
        assertEquals(before, game.server.connections());
    }

    @Test
    public void serverListComesFromDataFileThenFromServer() throws Exception {
        LoginScreen login = Title.loginScene(game);
        game.run(ServerListTest::firstServerFromDataFile);
        List<String> fromData = shown(openList(login));
        assertEquals("Local: Stand-in server", fromData.get(fromData.size() - 1));
        assertEquals(2, fromData.size());
        assertEquals(1, (int) game.call(() -> GameCore.getInstance().serverGroups[0].lines[0].kind));

        // a connection's handshake answer (S:5) replaces it with the server's own list
        game.run(() -> {
            LoginScreen.waitForLoad();
            GameCore.getInstance().connect();
        });
        game.waitFor("the server's list", 10000, () -> GameCore.getInstance().serverGroups.length == 2);
        login = Title.loginScene(game);
        List<String> fromServer = shown(openList(login));
        assertEquals("Test servers abroad: Second server", fromServer.get(1));
        assertEquals("Local: Stand-in server", fromServer.get(2));
        assertEquals(0, (int) game.call(() -> GameCore.getInstance().serverGroups[0].lines[0].kind));
    }
}
