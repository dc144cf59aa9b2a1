/*
 * Stand-in for the game's server (not a rebuilt server): the state it keeps in memory (accounts,
 * characters with their items, money, place, quest step and friends; monsters and items on the
 * maps; parties, clans, mail and market listings) and the records the client reads them in.
 */
package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {
	/**
	 * Item containers, numbered as the client's LocalPlayer.getItemArray takes them. The item box
	 * (STORE) is whole rows of 9: BuildingScreen lays it out and paints it row by row.
	 */
	static final int BAG = 0, QUICK = 1, WORN = 2, HIDDEN = 3, STORE = 4, MOUNT = 5;
	static final int[] SIZES = {36, 5, 16, 16, 27, 5};
	/** Money, in the order of the client's S:80: gold, locked gold, gems, silver, locked silver. */
	static final int GOLD = 0, GEMS = 2, SILVER = 3;

	private Model() {
	}

	static final class Item {
		/** tier: the piece's element as the client reads it (Skill.team: 0 none, 1..5 an npcRecords name). */
		int id, tier, level, amount = 1, extra;
		boolean bound, locked;
		long expiry = -1;
		String effects = "";

		Item(int id, int amount) {
			this.id = id;
			this.amount = amount;
		}

		Item copy(int n) {
			Item c = new Item(id, n);
			c.tier = tier;
			c.level = level;
			c.bound = bound;
			c.expiry = expiry;
			c.effects = effects;
			c.extra = extra;
			return c;
		}

		Data.ItemDef def() {
			return Data.item(id);
		}

		boolean stackable() {
			return def() != null && def().stackable;
		}
	}

	/** An item as Skill.readFrom reads it; null is the empty slot (id -1). */
	static Wire.Out item(Wire.Out o, Item it) {
		if (it == null) {
			return o.s(-1);
		}
		o.s(it.id).bool(it.bound).l(it.expiry);
		Data.ItemDef d = it.def();
		int category = d == null ? -1 : d.category;
		if (Data.detailedCategories.contains(category)) {
			o.b(it.tier).b(it.level).str(it.effects);
		} else {
			o.i(it.amount);
		}
		if (category == 99) {
			o.str(it.effects);
		}
		return o.s(it.extra);
	}

	static final class Account {
		int id;
		String name, password;
		final Set<String> tokens = new LinkedHashSet<>();
		final List<Hero> heroes = new ArrayList<>();
		final Set<String> usedCodes = new LinkedHashSet<>();
		Session session;
	}

	static final class Hero {
		final int id;
		final Account account;
		String name, title = "";
		int cls, gender, village, look;
		long exp;
		int hp, energy, speed = 4;
		boolean hidden, introSeen, helpSeen;
		final Item[][] box = new Item[SIZES.length][];
		final int[] money = new int[5];
		int map, x, y;
		int quest, questStep = -1, questCount;
		/** The enhancement forge's tier (raised with -123/-69). */
		int forgeTier;
		int freePoints, skillPoints;
		/** Points put into hit points, attack, defence and speed. */
		final int[] stats = new int[4];
		final List<int[]> skills = new ArrayList<>(); // {typeIndex, rank}
		final int[] skillBar = {-1, -1, -1, -1, -1};
		final Map<Integer, Long> cooldowns = new HashMap<>();
		final Set<String> friends = new LinkedHashSet<>(), enemies = new LinkedHashSet<>();
		final Set<String> friendAsks = new LinkedHashSet<>(), partyAsks = new LinkedHashSet<>(), tradeAsks = new LinkedHashSet<>();
		final List<Mail> mail = new ArrayList<>();
		Party party;
		Clan clan;
		int kills, killsAtClaim, deaths, autoValue, boardCell, boardStage = -1, spins, lastSector = -1;
		/** The board game: the currency of the stage's reward, and whether it is taken. */
		int boardKind;
		boolean boardDone;
		boolean autoA, autoB;
		Session session;
		Trade trade;
		String captcha;
		final Set<Integer> claimed = new LinkedHashSet<>();
		/** The own menu's windows (Menus): privilege rank, stone, iron and wood held, what the building took, the second wheel. */
		int rank, built, wheelPhase, wheelLevel, wheelRounds, wheelCredits;
		final int[] resources = new int[3];
		/** The locked silver the character offers on the exchange list, and its ratio a gold. */
		int offerSilver, offerRatio;

		Hero(int id, Account account, String name, int cls) {
			this.id = id;
			this.account = account;
			this.name = name;
			this.cls = cls;
			this.look = Math.min(cls, Data.looks - 1);
			for (int k = 0; k < SIZES.length; k++) {
				box[k] = new Item[SIZES[k]];
			}
			for (int[] s : Data.skills) {
				if (s[1] == cls) {
					skills.add(new int[] {s[0], 1});
				}
			}
			if (skills.isEmpty() && !Data.skills.isEmpty()) {
				skills.add(new int[] {Data.skills.get(0)[0], 1});
			}
			for (int k = 0; k < skills.size() && k < skillBar.length; k++) {
				skillBar[k] = k;
			}
			Data.MapDef m = Data.maps.get(Data.firstMap);
			map = m.id;
			x = m.spawnX;
			y = m.spawnY;
			hp = maxHp();
			energy = maxEnergy();
			money[GOLD] = 100;
		}

		int level() {
			return Data.level(exp);
		}

		int maxHp() {
			return 100 + 20 * level() + 10 * stats[0];
		}

		int maxEnergy() {
			return 50 + 5 * level();
		}

		int wornSum(boolean attack) {
			int sum = 0;
			for (Item it : box[WORN]) {
				if (it != null && it.def() != null) {
					sum += (attack ? it.def().attack : it.def().defense) * (1 + it.level);
				}
			}
			return sum;
		}

		int attack() {
			return 5 + 2 * level() + 2 * stats[1] + wornSum(true);
		}

		int defence() {
			return level() + stats[2] + wornSum(false);
		}

		boolean online() {
			return session != null;
		}

		/** The first empty slot of a container, or -1. */
		int free(int container) {
			Item[] b = box[container];
			for (int k = 0; k < b.length; k++) {
				if (b[k] == null) {
					return k;
				}
			}
			return -1;
		}

		int count(int itemId) {
			int n = 0;
			for (Item it : box[BAG]) {
				n += it != null && it.id == itemId ? it.amount : 0;
			}
			return n;
		}
	}

	/** The character record LocalPlayer.read reads. */
	static Wire.Out hero(Wire.Out o, Hero h) {
		o.str(h.name).b(h.cls).b(h.gender).b(h.village).b(h.look).l(h.exp)
				.i(h.maxHp()).i(h.hp).i(h.maxEnergy()).i(h.energy).s(h.speed).bool(h.hidden);
		int worn = 0;
		for (Item it : h.box[WORN]) {
			worn += it != null ? 1 : 0;
		}
		o.b(worn);
		for (int k = 0; k < h.box[WORN].length; k++) {
			if (h.box[WORN][k] != null) {
				item(o.b(k), h.box[WORN][k]);
			}
		}
		return o;
	}

	/**
	 * A party or clan member as the client reads it (readMember, ClanMembersScreen.loadState) and
	 * shows it (TradeScreen3, ClanMembersScreen): {i8 rank, i8 class (a questRecords index), i8 look
	 * (a mapRecords index), i16 level, str name, i32 x, i32 y, bool online, bool standing}.
	 */
	static Wire.Out member(Wire.Out o, Hero h, int flags) {
		return o.b(flags).b(h.cls).b(h.look).s(h.level()).str(h.name).i(h.x).i(h.y).bool(h.online()).bool(h.hp > 0);
	}

	static final class Mob {
		final int id, map;
		final int[] def; // {template, x, y, level, hp, damage, exp, gold, drop, respawnMs}
		int x, y, hp;
		boolean dead;

		Mob(int id, int map, int[] def) {
			this.id = id;
			this.map = map;
			this.def = def;
			x = def[1];
			y = def[2];
			hp = def[4];
		}
	}

	/** The monster record Monster.readFrom reads. */
	static Wire.Out mob(Wire.Out o, Mob m) {
		String kind = m.def[0] < Data.monsterKinds.size() ? Data.monsterKinds.get(m.def[0]) : "";
		return o.s(m.id).bool(false).str(kind).s(m.def[0]).s(m.x).s(m.y).s(m.def[3]).b(0).b(m.dead ? 4 : 0)
				.i(m.hp).i(m.def[4]).i(m.def[6]).b(0).b(0);
	}

	static final class Ground {
		int id, map, x, y;
		Item item;
		String owner;
	}

	static final class Mail {
		int id, expiry, gems;
		String from, subject, text;
		boolean read;
		Item item;
	}

	static Wire.Out mail(Wire.Out o, Mail m) {
		return o.s(m.id).str(m.from).str(m.subject).i(m.expiry).bool(m.read).bool(m.gems > 0 || m.item != null);
	}

	static final class Listing {
		int id, price;
		long expires;
		Hero seller;
		Item item;
	}

	static final class Party {
		Hero leader;
		final List<Hero> members = new ArrayList<>();
		boolean locked;
	}

	static final class Clan {
		String name, notice = "";
		long founded = System.currentTimeMillis();
		int level = 1, coins;
		/** Member name -> rank (5 leader, 4 deputy, 3 elder, 0 member). */
		final Map<String, Integer> ranks = new LinkedHashMap<>();
		final List<String> log = new ArrayList<>();
		/** The clan goods it bought (indexes of the client's regionRecords). */
		final Set<Integer> owned = new LinkedHashSet<>();
	}

	static final class Trade {
		Hero a, b;
		/** Per side: gems, bag slots offered, stage (0 open, 1 locked, 2 confirmed). */
		final int[] gems = new int[2], stage = new int[2];
		final List<List<Integer>> slots = List.of(new ArrayList<>(), new ArrayList<>());

		int side(Hero h) {
			return h == a ? 0 : 1;
		}

		Hero other(Hero h) {
			return h == a ? b : a;
		}
	}
}
