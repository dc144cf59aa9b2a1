/*
 * Stand-in for the game's server (not a rebuilt server): a plain TCP server on this machine that
 * speaks the client's frame format and keeps the game's state in memory, answering each request
 * from that state so that the client's jobs run. Start it with
 *   java -cp <classes> [-Dport=6868] gameserver.GameServer
 * or in-process with new GameServer().start(port) (port 0 takes a free port; the bound port is
 * returned) and stop().
 */
package gameserver;

import gameserver.Model.Account;
import gameserver.Model.Clan;
import gameserver.Model.Ground;
import gameserver.Model.Hero;
import gameserver.Model.Listing;
import gameserver.Model.Mob;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class GameServer {
	private ServerSocket listener;
	private ScheduledExecutorService timer;
	/** Started by main: the accept thread keeps the program running. */
	private boolean foreground;
	final List<Session> sessions = new CopyOnWriteArrayList<>();

	// The state; every change happens while holding this server's lock.
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Account> tokens = new LinkedHashMap<>();
	final Map<String, Hero> heroes = new LinkedHashMap<>(); // lower-case name -> character
	final Map<Integer, List<Mob>> mobs = new LinkedHashMap<>();
	final List<Ground> ground = new ArrayList<>();
	final List<Listing> listings = new ArrayList<>();
	final Map<String, Clan> clans = new LinkedHashMap<>();
	/** The server list the handshake answers with (S:5): {group, name, host or self, port or self, status}. */
	final List<String[]> servers = new CopyOnWriteArrayList<>();
	final Map<Integer, Integer> shopStock = new LinkedHashMap<>();
	/** Bug reports sent with -123/-111, oldest first. */
	final List<String> reports = new ArrayList<>();
	/** The mine (-57) and gate (-55) tiles of each map: "kind:map" -> slots {item, left}. */
	final Map<String, List<int[]>> tiles = new LinkedHashMap<>();
	int nextId = 1000;
	/** Host other machines reach this server by, as the server list names it. */
	String host = System.getProperty("gameserver.host", "localhost");
	/** Sign-in service that vouches for tokens the server does not know (optional). */
	String verifyUrl = System.getProperty("gameserver.verify");

	public GameServer() throws IOException {
		Data.load();
		servers.addAll(Data.servers);
		for (String[] a : Data.accounts) {
			Account acc = new Account();
			acc.id = nextId++;
			acc.name = a[0];
			acc.password = a[1];
			accounts.put(a[0].toLowerCase(), acc);
			if (a[2] != null) {
				grantToken(a[2], a[0]);
			}
		}
		for (String[] c : Data.characters) {
			Hero h = newHero(accounts.get(c[0].toLowerCase()), c[1], Integer.parseInt(c[2]));
			h.introSeen = true;
			h.exp = Long.parseLong(c[3]);
			h.hp = h.maxHp();
		}
		for (String[] v : Data.heroValues) {
			Hero h = heroes.get(v[0].toLowerCase());
			for (int k = 1; k < v.length; k++) {
				String key = v[k].substring(0, v[k].indexOf('='));
				int value = Integer.parseInt(v[k].substring(v[k].indexOf('=') + 1));
				switch (key) {
					case "exp": // the points the levels reached bring (as Play.gainExp gives them)
						h.exp = value;
						h.freePoints += 5 * h.level();
						h.skillPoints += h.level();
						h.hp = h.maxHp();
						break;
					case "kills":
						h.kills = value;
						break;
					case "hp":
						h.hp = value;
						break;
					case "rank": // the privilege rank (Menus)
						h.rank = value;
						break;
					case "stone":
					case "iron":
					case "wood":
						h.resources[List.of("stone", "iron", "wood").indexOf(key)] = value;
						break;
					case "quest": // this quest taken, at its first step
						h.quest = value;
						h.questStep = 0;
						break;
					case "fill": // every free bag slot holds one of this item
						for (int free = h.free(Model.BAG); free >= 0; free = h.free(Model.BAG)) {
							h.box[Model.BAG][free] = new Model.Item(value, 1);
						}
						break;
					default: // a kind of money: gold, gems, silver
						h.money[List.of("gold", "lockedgold", "gems", "silver").indexOf(key)] = value;
				}
			}
		}
		for (String[] it : Data.heroItems) {
			Hero h = heroes.get(it[0].toLowerCase());
			int worn = Integer.parseInt(it[3]);
			int c = worn >= 0 ? Model.WORN : Model.BAG;
			Model.Item item = new Model.Item(Integer.parseInt(it[1]), Integer.parseInt(it[2]));
			item.bound = "bound".equals(it[4]);
			for (String v : it[5].isEmpty() ? new String[0] : it[5].split(" ")) { // level=<n>, fx=<effects>, box
				if (v.startsWith("level=")) {
					item.level = Integer.parseInt(v.substring(6));
				} else if (v.startsWith("fx=")) {
					item.effects = v.substring(3);
				} else if (v.equals("box")) {
					c = Model.STORE;
				}
			}
			h.box[c][worn >= 0 ? worn : h.free(c)] = item;
		}
		for (String[] t : Data.tiles) {
			String key = ("mine".equals(t[0]) ? -57 : -55) + ":" + t[1];
			tiles.computeIfAbsent(key, k -> new ArrayList<>()).add(new int[] {Integer.parseInt(t[2]), Integer.parseInt(t[3])});
		}
		int mobId = 1;
		for (Data.MapDef m : Data.maps.values()) {
			List<Mob> list = new ArrayList<>();
			for (int[] def : m.mobs) {
				list.add(new Mob(mobId++, m.id, def));
			}
			mobs.put(m.id, list);
		}
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer();
		server.foreground = true;
		int port = server.start(Integer.getInteger("port", 6868));
		System.out.println("Stand-in game server on port " + port + " (data: " + Data.folder().toAbsolutePath() + ")");
	}

	/** Opens the port (0 = a free one) and returns the port bound. */
	public synchronized int start(int port) throws IOException {
		InetAddress bind = InetAddress.getByName(System.getProperty("gameserver.bind", "0.0.0.0"));
		// The server list carries ports as signed 16-bit numbers: a free port is looked for below 32768.
		for (int tries = 0; port == 0 && listener == null && tries < 50; tries++) {
			try {
				listener = new ServerSocket(20000 + (int) (Math.random() * 12000), 50, bind);
			} catch (IOException busy) {
				// try another
			}
		}
		if (listener == null) {
			listener = new ServerSocket(port, 50, bind);
		}
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "gameserver-timer");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleAtFixedRate(() -> {
			synchronized (this) {
				Play.tick(this);
			}
		}, 1, 1, TimeUnit.SECONDS);
		Thread acceptor = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Socket s = listener.accept();
					Session session = new Session(this, s);
					sessions.add(session);
					session.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "gameserver-accept");
		acceptor.setDaemon(!foreground);
		acceptor.start();
		return listener.getLocalPort();
	}

	public int port() {
		return listener == null ? -1 : listener.getLocalPort();
	}

	public synchronized void stop() {
		try {
			if (listener != null) {
				listener.close();
			}
		} catch (IOException ignored) {
			// already closed
		}
		if (timer != null) {
			timer.shutdownNow();
		}
		for (Session s : sessions) {
			s.close();
		}
	}

	/** A new character with the starting items, on the home map. */
	Hero newHero(Account acc, String name, int cls) {
		Hero h = new Hero(nextId++, acc, name, cls);
		for (int[] start : Data.startItems) {
			Model.Item it = new Model.Item(start[0], start[1]);
			if (start.length > 2 && start[2] >= 0) {
				h.box[Model.WORN][start[2]] = it;
			} else {
				h.box[Model.BAG][h.free(Model.BAG)] = it;
			}
		}
		h.hp = h.maxHp();
		acc.heroes.add(h);
		heroes.put(name.toLowerCase(), h);
		return h;
	}

	/** Lets a token log into an account (the sign-in service vouched for it). */
	public synchronized void grantToken(String token, String account) {
		Account acc = accounts.get(account.toLowerCase());
		if (acc == null) {
			acc = new Account();
			acc.id = nextId++;
			acc.name = account;
			accounts.put(account.toLowerCase(), acc);
		}
		acc.tokens.add(token);
		tokens.put(token, acc);
	}

	/** Adds a server to the list the handshake answers with (an operator's change, seen by later handshakes). */
	public void listServer(String group, String name, String host, int port) {
		servers.add(new String[] {group, name, host, String.valueOf(port), "0"});
	}

	/** Number of connections open now. */
	public int connections() {
		return sessions.size();
	}

	// Lookups and sending, used by the jobs while holding the lock.

	Hero online(String name) {
		Hero h = name == null ? null : heroes.get(name.toLowerCase());
		return h != null && h.online() ? h : null;
	}

	void toMap(int map, Wire.Out o, Hero except) {
		for (Session s : sessions) {
			if (s.hero != null && s.inWorld && s.hero.map == map && s.hero != except) {
				s.send(o);
			}
		}
	}

	void rawToMap(int map, byte[] frame, Hero except) {
		for (Session s : sessions) {
			if (s.hero != null && s.inWorld && s.hero.map == map && s.hero != except) {
				s.raw(frame);
			}
		}
	}

	void toAll(Wire.Out o) {
		for (Session s : sessions) {
			if (s.hero != null && s.inWorld) {
				s.send(o);
			}
		}
	}

	void later(Runnable job, long ms) {
		timer.schedule(() -> {
			synchronized (this) {
				job.run();
			}
		}, ms, TimeUnit.MILLISECONDS);
	}
}
