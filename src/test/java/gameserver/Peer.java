package gameserver;

import gameserver.Model.Hero;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * For the world tests: a second player speaking the client's frame format to the stand-in game
 * server (logs in with a password, enters the world with its first character, sends chat lines
 * and moves, keeps every frame it is sent), and a look at a character's state on the server.
 */
public final class Peer implements Closeable {
	private final Socket socket;
	private final OutputStream out;
	/** The frames received, each {type, payload...}. */
	private final List<byte[]> frames = new CopyOnWriteArrayList<>();

	/** Logs in (-123/-124) and enters the world with the account's first character (-122/-127). */
	public Peer(int port, String account, String password) throws IOException {
		socket = new Socket("127.0.0.1", port);
		out = socket.getOutputStream();
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		// The reader starts before the login frame goes out, so no reply is missed.
		Thread reader = new Thread(() -> read(in), "peer-" + account);
		reader.setDaemon(true);
		reader.start();
		// Besides account and password, the login frame carries an empty string and two zero ints.
		send(new Wire.Out(-123, -124).str(account).str(password).str("").i(0).i(0));
		// Every payload contains "", so any frame of the type satisfies the wait.
		await(-122, "", 10000);
		send(new Wire.Out(-122, -127).b(0));
		await(-104, "", 10000);
	}

	private void read(DataInputStream in) {
		try {
			while (true) {
				int first = in.read();
				// End of stream or the byte 0xAA stops the reader.
				if (first < 0 || first == 0xAA) {
					return;
				}
				byte[] frame;
				// These first bytes start a fixed frame of 8 more bytes, stored as they arrive,
				// with no shift.
				if (first == 123 || first == 0xAC) {
					frame = new byte[9];
					in.readFully(frame, 1, 8);
				} else {
					byte type = (byte) first;
					int size;
					// With 0x80, a type byte and an int size follow; otherwise the size is an
					// unsigned short (0 to 65535).
					if (first == 0x80) {
						type = in.readByte();
						size = in.readInt();
					} else {
						size = in.readUnsignedShort();
					}
					frame = new byte[size + 1];
					in.readFully(frame, 1, size);
					for (int k = 1; k <= size; k++) {
						// Each payload byte gets Wire.SHIFT added, with byte wrap-around, so the
						// stored payload holds the decoded bytes.
						frame[k] += Wire.SHIFT;
					}
				}
				frame[0] = (byte) first;
				frames.add(frame);
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void send(Wire.Out o) throws IOException {
		// One lock on the stream, so frames sent from different threads are never interleaved.
		synchronized (out) {
			out.write(o.frame());
			out.flush();
		}
	}

	/** T24 {u8 channel, str to, str text}: a chat line. */
	public void chat(int channel, String to, String text) throws IOException {
		send(new Wire.Out(24).b(channel).str(to).str(text));
	}

	/** T21 {i16 skill, u8 target kind 0, i32 monster}: the first skill on a monster. */
	public void attack(int monster) throws IOException {
		send(new Wire.Out(21).s(0).b(0).i(monster));
	}

	/** T4 {i16 x, i16 y}: the player's place. */
	public void move(int x, int y) throws IOException {
		send(new Wire.Out(4).s(x).s(y));
	}

	/** Waits for a frame of the type whose payload holds the text (as its strings carry it); fails after the timeout. */
	public void await(int type, String text, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// Polls the stored frames every 20 ms. After the timeout, or if the thread is interrupted,
		// the test fails with an AssertionError.
		while (!received(type, text)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the peer got no frame " + type + " with \"" + text + "\"");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public boolean received(int type, String text) {
		for (byte[] f : frames) {
			// ISO-8859-1 maps every byte to one char, so the text is matched byte for byte inside
			// the payload.
			if (f[0] == (byte) type && new String(f, 1, f.length - 1, StandardCharsets.ISO_8859_1).contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	// ---- a character's state on the server ----

	private static Hero hero(GameServer server, String name) {
		// Characters are keyed by lower-case name, so lookups ignore case. A missing name fails
		// the test.
		Hero h = server.heroes.get(name.toLowerCase());
		if (h == null) {
			throw new AssertionError("no character " + name + " on the server");
		}
		return h;
	}

	/** {map, x, y, hp, max hp, quest, quest step, quest count, auto-play value, gold, level}. */
	public static int[] state(GameServer server, String name) {
		// Every static helper holds the server object's monitor while it reads or writes a Hero.
		synchronized (server) {
			Hero h = hero(server, name);
			return new int[] {h.map, h.x, h.y, h.hp, h.maxHp(), h.quest, h.questStep, h.questCount, h.autoValue,
				h.money[Model.GOLD], h.level()};
		}
	}

	public static long experience(GameServer server, String name) {
		synchronized (server) {
			return hero(server, name).exp;
		}
	}

	/** How many of an item the character's bag holds. */
	public static int count(GameServer server, String name, int item) {
		synchronized (server) {
			return hero(server, name).count(item);
		}
	}

	/** Puts a character (not in the world) at a map's start point with full health and the given experience and quest state. */
	public static void reset(GameServer server, String name, int map, long exp, int quest, int questStep) {
		synchronized (server) {
			Hero h = hero(server, name);
			// The map comes from Data.maps, and the character is placed at that map's spawn point.
			Data.MapDef m = Data.maps.get(map);
			h.map = m.id;
			h.x = m.spawnX;
			h.y = m.spawnY;
			h.exp = exp;
			h.hp = h.maxHp();
			h.energy = h.maxEnergy();
			h.quest = quest;
			h.questStep = questStep;
			// The quest count starts again from zero for the given quest and step.
			h.questCount = 0;
			h.helpSeen = true;
		}
	}

	/** Sets a character's hit points. */
	public static void setHp(GameServer server, String name, int hp) {
		synchronized (server) {
			hero(server, name).hp = hp;
		}
	}
}
