/*
 * Stand-in for the game's server (not a rebuilt server): one client connection. Its thread reads
 * the client's frames and hands each, under the server's lock, to the job it belongs to; frames
 * to the client are written at once.
 */
package gameserver;

import gameserver.Model.Account;
import gameserver.Model.Hero;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class Session extends Thread {
	final GameServer server;
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	Account account;
	Hero hero;
	boolean inWorld, awaitingIntro, handshaken;
	int platform, screenWidth, screenHeight, room;
	/** The ranking list the player looks at (S:76: 0 RecordsPanel, 1 SaveListScreen); T-22 pages it. */
	int rankList;
	/** The NPC menu sent last (label, action) and its NPC; the quest question a dialog asked. */
	java.util.List<String[]> menu;
	int menuNpc;
	String dialogAction;
	/** What the last server prompt asked (S:32), the alert waiting for its answer, a rest under way. */
	String prompt, pendingConfirm;
	long restUntil;
	int lastDice;
	/** The player stands at the map's gate (its panel was sent on the way there). */
	boolean atGate;
	/** The shop page and the market pages sent last: purchases name their rows. */
	Data.Shop shop;
	/** Every shop page sent this session (the gold shop keeps its pages and buys from any of them). */
	final java.util.Set<Data.Shop> shopsSent = new java.util.LinkedHashSet<>();
	java.util.List<Model.Listing> marketPage, ownListings;
	private volatile boolean closed;

	Session(GameServer server, Socket socket) throws IOException {
		super("gameserver-session");
		setDaemon(true);
		this.server = server;
		this.socket = socket;
		socket.setTcpNoDelay(true);
		this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		this.out = socket.getOutputStream();
	}

	@Override
	public void run() {
		try {
			Wire.In f;
			while (!closed && (f = Wire.read(in)) != null) {
				synchronized (server) {
					try {
						dispatch(f);
					} catch (IOException | RuntimeException e) {
						// a frame shorter than its job reads, or one the state cannot take: dropped
						System.err.println("gameserver: frame " + f.type + " dropped: " + e);
					}
				}
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			synchronized (server) {
				Accounts.logout(this);
			}
			close();
			server.sessions.remove(this);
		}
	}

	void send(Wire.Out o) {
		raw(o.frame());
	}

	void raw(byte[] frame) {
		if (closed) {
			return;
		}
		synchronized (out) {
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}
	}

	void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException ignored) {
			// already closed
		}
	}

	/** A line in the banner (S:-109 {str, i8 colour}); it also takes the busy overlay away. */
	void notice(String text) {
		send(new Wire.Out(-109).str(text).b(-1));
	}

	/** A dialog the player confirms (S:-110 {str}). */
	void dialog(String text) {
		send(new Wire.Out(-110).str(text));
	}

	private void dispatch(Wire.In f) throws IOException {
		switch (f.type) {
			case -113:
				Accounts.handshake(this, f);
				return;
			case -123:
				family123(f, f.b());
				return;
			case -122: {
				int sub = f.b();
				if (sub == -127) {
					Accounts.select(this, f);
				} else if (hero != null) {
					Events.alertAnswer(this, sub);
				}
				return;
			}
			case -124:
				if (f.b() == -128) {
					Accounts.create(this, f);
				}
				return;
			case -125:
				if (hero != null) {
					Events.textAnswer(this, f.b(), f.str());
				}
				return;
			case -126:
				if (f.b() == -126) {
					Accounts.leave(this);
				}
				return;
			default:
				break;
		}
		if (hero == null || !inWorld) {
			return;
		}
		if (!Play.handle(this, f) && !Goods.handle(this, f) && !Social.handle(this, f) && !Menus.handle(this, f)
				&& !Forge.handle(this, f)) {
			Events.handle(this, f);
		}
	}

	private void family123(Wire.In f, int sub) throws IOException {
		switch (sub) {
			case -124:
				Accounts.loginWithPassword(this, f);
				return;
			case -76:
				Accounts.loginWithToken(this, f);
				return;
			case -123:
				Accounts.introDone(this);
				return;
			default:
				break;
		}
		if (hero == null || !inWorld) {
			return;
		}
		if (!Play.handle123(this, sub, f) && !Goods.handle123(this, sub, f) && !Social.handle123(this, sub, f)
				&& !Menus.handle123(this, sub, f) && !Forge.handle123(this, sub, f)) {
			Events.handle123(this, sub, f);
		}
	}
}
