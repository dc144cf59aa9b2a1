/*
 * A client for tests between two players, built on one socket. The constructor starts a daemon
 * reader, sends a frame of its own, signs in with a token, picks character 0 and blocks until a
 * -104 frame arrives. The reader stores only each frame's type in got, and waitFor() polls that
 * list. The trade, mail and market methods each write one Wire.Out frame under the object's lock.
 * The static helpers read a hero's money and item counts from GameServer under the server's
 * monitor.
 */
package gameserver;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A second player for the tests of jobs between two players: a small client speaking the game
 * client's frame format (Wire's codec) to the stand-in server. It signs in with a token, enters
 * the world with the account's first character and sends what a job asks of it; it notes the
 * types of the frames the server sends it. Also reads a character's money and items off the
 * server's state.
 */
public final class Player implements Closeable {
    private final Socket socket;
    private final OutputStream out;
    private final List<Integer> got = new CopyOnWriteArrayList<>();

    public Player(int port, String token) throws IOException {
        socket = new Socket("localhost", port);
        out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                // Reads until end of stream or the byte 0xAA.
                for (int first; (first = in.read()) >= 0 && first != 0xAA;) {
                    // Fixed frames (8 bytes after the first) are skipped and their type is not
                    // recorded.
                    if (first == 123 || first == 0xAC) {
                        in.skipBytes(8);
                        continue;
                    }
                    // Without 0x80, the first byte cast to byte is the type. For example, 0x98
                    // gives -104, the frame waited for below.
                    int type = first == 0x80 ? in.readByte() : (byte) first;
                    in.skipBytes(first == 0x80 ? in.readInt() : in.readUnsignedShort());
                    // Types are added in arrival order, and repeats are kept.
                    got.add(type);
                }
            } catch (IOException e) {
                // closed
            }
        }, "test-player");
        reader.setDaemon(true);
        reader.start();
        // The first frame sent, before sign-in: two bytes (0, 2) and two shorts (512, 300).
        send(new Wire.Out(-113).b(0).b(2).s(512).s(300));
        send(new Wire.Out(-123, -76).str(token));
        send(new Wire.Out(-122, -127).b(0));
        waitFor(-104);
    }

    /** Waits until the server has sent a frame of this type. */
    public void waitFor(int type) {
        long end = System.currentTimeMillis() + 30000;
        // Any frame of the type received since connecting counts, so waiting twice for the same
        // type returns at once the second time.
        while (!got.contains(type)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the second player got no frame " + type);
            }
            sleep();
        }
    }

    /** T26 {str name}: asks a player to trade. */
    public void askTrade(String name) throws IOException {
        send(new Wire.Out(26).str(name));
    }

    /** T58 {u8 kind, str name, bool yes}: answers a request (1 trade). */
    public void answer(int kind, String name, boolean yes) throws IOException {
        send(new Wire.Out(58).b(kind).str(name).bool(yes));
    }

    /** T82 {i32 gems, u8 n, n x i16 bag slot}: locks this side of the trade. */
    public void lockTrade(int gems, int... slots) throws IOException {
        // The slot count goes out as one byte. For example, lockTrade(50, 3, 7) writes i32 50, u8
        // 2, i16 3, i16 7.
        Wire.Out o = new Wire.Out(82).i(gems).b(slots.length);
        for (int slot : slots) {
            o.s(slot);
        }
        send(o);
    }

    /** T81: confirms the trade. */
    public void confirmTrade() throws IOException {
        send(new Wire.Out(81));
    }

    /** T83: walks away from the trade. */
    public void cancelTrade() throws IOException {
        send(new Wire.Out(83));
    }

    /** T87 {str to, str subject, str text, i32 gems, i16 bag slot or -1}: a letter. */
    public void mail(String to, String subject, String text, int gems, int slot) throws IOException {
        send(new Wire.Out(87).str(to).str(subject).str(text).i(gems).s(slot));
    }

    /** T99 {i16 bag slot, u8 days option, i32 price}: an item put on the market. */
    public void list(int slot, int option, int price) throws IOException {
        send(new Wire.Out(99).s(slot).b(option).i(price));
    }

    /**
     * Synchronized, so frames from several threads never interleave on the stream.
     */
    private synchronized void send(Wire.Out o) throws IOException {
        out.write(o.frame());
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** A character's money of one kind (0 gold, 1 locked gold, 2 gems, 3 silver, 4 locked silver) on the server. */
    public static int money(GameServer server, String hero, int kind) {
        synchronized (server) {
            // The name is lower-cased to match the server's keys. An unknown hero leaves get()
            // returning null, so the lookup throws a NullPointerException.
            return server.heroes.get(hero.toLowerCase()).money[kind];
        }
    }

    /** How many items of a type a character holds in a container (0 bag, 4 storage) on the server. */
    public static int count(GameServer server, String hero, int container, int itemId) {
        synchronized (server) {
            int n = 0;
            // Empty slots are null. Amounts of all matching stacks are added, so stacks of 5 and 3
            // give 8.
            for (Model.Item it : server.heroes.get(hero.toLowerCase()).box[container]) {
                n += it != null && it.id == itemId ? it.amount : 0;
            }
            return n;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it.
            Thread.currentThread().interrupt();
        }
    }
}
