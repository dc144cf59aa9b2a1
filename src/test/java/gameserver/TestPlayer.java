/*
 * A test client that logs a character into the game server over a socket and lets tests talk to it
 * and read its state. The constructor grants a sign-in token, connects, starts a daemon reader
 * thread and then runs the login exchange, waiting for each reply before the next step. The reader
 * thread only fills the blocking queue `frames`. `await` runs on the test's thread and moves
 * frames into `seen` until one matches, so frames of other types are kept for later waits. The
 * static helpers read or set the server's `Model` objects while holding the server's monitor.
 */
package gameserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second player for the game tests: a small client of the stand-in game server that speaks the
 * client's frame format (the server's own codec, Wire) and logs a character into the world with a
 * sign-in token. It sends what the social jobs need and keeps every frame the server sends it.
 * Also the server state the tests read and reset, under the server's lock.
 */
public final class TestPlayer implements AutoCloseable {
    private final Socket socket;
    private final OutputStream out;
    /**
     * Filled by the reader thread and drained by `await` on the test's thread; the blocking queue
     * is what passes frames between the two.
     */
    private final BlockingQueue<Wire.In> frames = new LinkedBlockingQueue<>();
    /**
     * Frames already taken from the queue that no wait has matched yet, in arrival order; only the
     * test's thread touches this list.
     */
    private final List<Wire.In> seen = new ArrayList<>();
    public final String name;

    /** Logs in with the token and enters the world with the account's character of that index. */
    public TestPlayer(GameServer server, String token, String account, int character) throws IOException {
        // The token is granted before connecting because the login frame sent below carries it.
        server.grantToken(token, account);
        socket = new Socket("127.0.0.1", server.port());
        out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    // `read` returns 0..255 or -1, so the checks below compare unsigned values; -1
                    // means the server closed the stream and ends the thread.
                    int type = in.read();
                    if (type < 0) {
                        return;
                    }
                    // For these two first bytes the frame is the byte plus eight more, which are
                    // read and dropped. A lone 0xAA is dropped as it is. Any other byte starts a
                    // frame that is queued.
                    if (type == 123 || type == 0xAC) {
                        in.readFully(new byte[8]);
                    } else if (type != 0xAA) {
                        // The type byte has already been consumed, so it is pushed back in front
                        // of the stream so that `Wire.read` sees the whole frame.
                        frames.add(Wire.read(new DataInputStream(new java.io.SequenceInputStream(
                                new java.io.ByteArrayInputStream(new byte[] {(byte) type}), in))));
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }, "test-player");
        // As a daemon thread the reader never keeps the JVM alive. It ends on end of stream, or on
        // the `IOException` it gets when `close` shuts the socket.
        reader.setDaemon(true);
        reader.start();
        // The reader is started before anything is sent, so every reply is queued and `await` can
        // find it.
        send(new Wire.Out(-113).b(0).b(0).s(800).s(480));
        send(new Wire.Out(-123, -76).str(token).i(0).i(0));
        // Each step waits for the server's reply before sending the next. The character choice is
        // only sent after the -122/-128 reply, and the constructor returns only once a -104 frame
        // has arrived.
        await(-122, -128);
        send(new Wire.Out(-122, -127).b(character));
        await(-104, null);
        synchronized (server) {
            // Accounts are keyed by the lower-cased account name, and the character index picks
            // from the account's hero list. The lock is needed because the server's threads change
            // these objects.
            name = server.accounts.get(account.toLowerCase()).heroes.get(character).name;
        }
    }

    void send(Wire.Out o) throws IOException {
        out.write(o.frame());
        out.flush();
    }

    /** The next frame of this type (and first byte, the sub-command, when given); earlier others are kept. */
    Wire.In await(int type, Integer sub) throws IOException {
        // One deadline of 20 seconds covers the whole wait, not each frame. Once it has passed,
        // `poll` gets a zero or negative timeout and returns null at once.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            for (Wire.In f : seen) {
                // Types are compared as signed bytes, so a caller can pass -122 or an unsigned
                // value such as 0xAC (which is -84 as a byte). With a sub-command the frame must
                // also have at least one data byte equal to it.
                if (f.type == (byte) type && (sub == null || f.data.length > 0 && f.data[0] == sub)) {
                    // The list is changed during the for-each loop, but the method returns right
                    // after, so the iterator is never advanced again.
                    seen.remove(f);
                    if (sub != null) {
                        // Reads the sub-command byte, so the caller's next reads start at the
                        // payload.
                        f.b();
                    }
                    return f;
                }
            }
            try {
                Wire.In f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (f == null) {
                    throw new AssertionError("the server sent no frame " + type + (sub == null ? "" : "/" + sub));
                }
                // Frames that don't match stay in `seen`, so a later wait for another type still
                // finds them.
                seen.add(f);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the next frame of this type that carries a string first (a prompt, a notice). */
    public String awaitText(int type) throws IOException {
        return await(type, null).str();
    }

    /** Waits for a frame of this type that carries this text first (a notice among others). */
    public void awaitText(int type, String text) throws IOException {
        // Each call uses up one matching frame, so frames of this type with other text are dropped
        // until the wanted one arrives. If it never comes, `await` throws when its deadline
        // passes.
        while (!text.equals(awaitText(type))) {
            // an earlier one
        }
    }

    /** The text of the next family frame (-123/sub ...) that carries a string first. */
    public String awaitText(int type, int sub) throws IOException {
        return await(type, sub).str();
    }

    /** A line from a player (S:-59 private, S:21 a channel's). */
    public static final class Line {
        public final String from;
        public final String text;

        Line(String from, String text) {
            this.from = from;
            this.text = text;
        }
    }

    /** The next private message (S:-59 {str from, str text}). */
    public Line awaitLine(int type) throws IOException {
        Wire.In f = await(type, null);
        // Reads the sender first and then the text, matching the order the server writes them in.
        return new Line(f.str(), f.str());
    }

    /** T77 {name}: asks for a friend; T79 {name}: accepts one who asked. */
    public void askFriend(String who) throws IOException {
        send(new Wire.Out(77).str(who));
    }

    public void acceptFriend(String who) throws IOException {
        send(new Wire.Out(79).str(who));
    }

    /** T50 {name}: invites into the party; T51 {leader}: asks to join; T58 {0, name, yes}: answers. */
    public void invite(String who) throws IOException {
        send(new Wire.Out(50).str(who));
    }

    public void askToJoin(String leader) throws IOException {
        send(new Wire.Out(51).str(leader));
    }

    public void answerParty(String who, boolean yes) throws IOException {
        send(new Wire.Out(58).b(0).str(who).bool(yes));
    }

    /** -123/-97 {name}: the clan's leader takes a player in; -123/-99 {name, rank}: gives a member a rank. */
    public void clanTakeIn(String who) throws IOException {
        send(new Wire.Out(-123, -97).str(who));
    }

    public void clanRank(String who, int rank) throws IOException {
        send(new Wire.Out(-123, -99).str(who).b(rank));
    }

    /** T41: a party of one's own. */
    public void openParty() throws IOException {
        send(new Wire.Out(41));
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    // ---- the server's state ----

    /** The character's friends, enemies or party members (names), or its clan's name and ranks. */
    public static List<String> friends(GameServer server, String hero) {
        synchronized (server) {
            return new ArrayList<>(server.heroes.get(hero.toLowerCase()).friends);
        }
    }

    public static List<String> party(GameServer server, String hero) {
        synchronized (server) {
            Model.Party p = server.heroes.get(hero.toLowerCase()).party;
            List<String> names = new ArrayList<>();
            // With no party the loop doesn't run and the list is empty. Otherwise the names keep
            // the party's member order.
            for (int k = 0; p != null && k < p.members.size(); k++) {
                names.add(p.members.get(k).name);
            }
            return names;
        }
    }

    /** The rank of a character in its clan (-1 none). */
    public static int clanRank(GameServer server, String hero) {
        synchronized (server) {
            Model.Hero h = server.heroes.get(hero.toLowerCase());
            // -1 when the character has no clan; otherwise the rank is looked up by the
            // character's own name as stored on the hero.
            return h.clan == null ? -1 : h.clan.ranks.get(h.name);
        }
    }

    /** Forgets the characters' friends, enemies, requests, party and clan (a test's known state). */
    public static void reset(GameServer server, String... heroes) {
        synchronized (server) {
            for (String name : heroes) {
                // Characters are looked up by lower-cased name. A name with no character gives
                // null here, and the first field access throws.
                Model.Hero h = server.heroes.get(name.toLowerCase());
                h.friends.clear();
                h.enemies.clear();
                h.friendAsks.clear();
                h.partyAsks.clear();
                h.party = null;
                if (h.clan != null) {
                    // Removing the last rank leaves the clan with no members, so it is also
                    // removed from the server's clan map. Otherwise an empty clan would stay
                    // there.
                    h.clan.ranks.remove(h.name);
                    if (h.clan.ranks.isEmpty()) {
                        server.clans.values().remove(h.clan);
                    }
                    h.clan = null;
                }
                h.title = "";
                h.kills = 0;
                h.exp = 0;
                // Hit points go back to the full value the hero's `maxHp` gives, along with title,
                // kills and experience, so earlier tests leave no trace.
                h.hp = h.maxHp();
            }
        }
    }

    /** Founds a clan with these coins, led by the first character, the others its plain members. */
    public static void clan(GameServer server, String name, int coins, String leader, String... members) {
        synchronized (server) {
            // `Social.found` makes the clan with the leader. The coins are set afterwards,
            // overriding whatever the founding left.
            Model.Clan c = Social.found(server, name, server.heroes.get(leader.toLowerCase()));
            c.coins = coins;
            for (String m : members) {
                Model.Hero h = server.heroes.get(m.toLowerCase());
                // Members join at rank 0 and point back to the clan; both sides must be set for
                // `clanRank` and the server to agree.
                c.ranks.put(h.name, 0);
                h.clan = c;
            }
        }
    }

    /** The coins of a character's clan, and the title the character has in it. */
    public static int clanCoins(GameServer server, String hero) {
        synchronized (server) {
            return server.heroes.get(hero.toLowerCase()).clan.coins;
        }
    }

    public static String title(GameServer server, String hero) {
        synchronized (server) {
            return server.heroes.get(hero.toLowerCase()).title;
        }
    }

    /** Sets a character's experience and how many monsters it has beaten (two ranking measures). */
    public static void score(GameServer server, String hero, long exp, int kills) {
        synchronized (server) {
            server.heroes.get(hero.toLowerCase()).exp = exp;
            server.heroes.get(hero.toLowerCase()).kills = kills;
        }
    }

    /** Whether the character has confirmed the help notice shown on a first entry. */
    public static boolean helpSeen(GameServer server, String hero) {
        synchronized (server) {
            return server.heroes.get(hero.toLowerCase()).helpSeen;
        }
    }

    /** The room the character's session is in. */
    public static int room(GameServer server, String hero) {
        synchronized (server) {
            return server.heroes.get(hero.toLowerCase()).session.room;
        }
    }

    /** A party led by the first character, the others its members (offline ones too). */
    public static void formParty(GameServer server, String leader, String... members) {
        synchronized (server) {
            Model.Party p = new Model.Party();
            p.leader = server.heroes.get(leader.toLowerCase());
            // The leader is the first member, so `party` lists the leader's name first.
            p.members.add(p.leader);
            p.leader.party = p;
            for (String m : members) {
                Model.Hero h = server.heroes.get(m.toLowerCase());
                p.members.add(h);
                h.party = p;
            }
        }
    }

    /** The character's friends and the players who asked to become one. */
    public static void friends(GameServer server, String hero, List<String> friends, List<String> asking) {
        synchronized (server) {
            server.heroes.get(hero.toLowerCase()).friends.addAll(friends);
            server.heroes.get(hero.toLowerCase()).friendAsks.addAll(asking);
        }
    }

    /** Makes the characters enemies of the first one (as a defeat by them would). */
    public static void enemies(GameServer server, String hero, String... others) {
        synchronized (server) {
            for (String o : others) {
                // Stores the other hero's stored name rather than the argument, so differently
                // cased input still matches the server's names.
                server.heroes.get(hero.toLowerCase()).enemies.add(server.heroes.get(o.toLowerCase()).name);
            }
        }
    }
}
