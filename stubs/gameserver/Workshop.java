/*
 * Stand-in for the game's server (not a rebuilt server): the item services an NPC's menu opens
 * (S:-123/-86 {u8 page}, the client's forgeTabs index) and what they ask for: an item's effect
 * raised with crystals (T106), an enhanced piece dismantled for a third of its upgrade costs
 * (T105), an enhancement moved onto another piece with a stone (T104), the gems taken out of a
 * piece (T-47), a skin dismantled into its parts (T-51). Each answer is the slot messages of the
 * items changed or used up, then S:117 {u8 1} (done); a refusal is a notice. Also the exchange
 * list of locked silver offered for gold, one row a character, that the exchange panel pages
 * through (S:-123/-87, seven rows a page), and an offer put on it (-123/-89).
 */
package gameserver;

import gameserver.Model.Hero;
import gameserver.Model.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class Workshop {
	static final int CRYSTAL = 160, STONE = 25, SKIN = 14, PAGE = 7;
	/** The effects that are gems (effect type 199 + k is gem item 406 + k, as the client's Trait.toCode). */
	static final int FIRST_GEM_EFFECT = 199, FIRST_GEM = 406, GEMS = 8, GEM_COUNT_EFFECT = 298;
	private static final Map<Session, Integer> pages = new WeakHashMap<>();

	private Workshop() {
	}

	/** A pick of an NPC's menu: "service <page>" opens that service, "exchange" the exchange list. */
	static void open(Session s, String[] action) {
		if ("exchange".equals(action[0])) {
			exchange(s, 0);
		} else {
			s.send(new Wire.Out(-123, -86).b(Integer.parseInt(action[1])));
		}
	}

	static boolean handle(Session s, Wire.In f) throws IOException {
		switch (f.type) {
			case 106: {
				int effect = f.ub(), c = f.ub(), slot = f.s();
				List<Integer> crystals = new ArrayList<>();
				for (int n = f.ub(); n > 0; n--) {
					crystals.add(f.s());
				}
				raiseEffect(s, effect, c, slot, crystals);
				return true;
			}
			case 105:
				dismantlePiece(s, f.ub(), f.s());
				return true;
			case 104:
				moveEnhancement(s, f.ub(), f.s(), f.ub(), f.s(), f.s());
				return true;
			case -47:
				takeGems(s, f.ub(), f.s(), f.s());
				return true;
			case -51:
				dismantleSkin(s, f.ub(), f.s());
				return true;
			default:
				return false;
		}
	}

	static boolean handle123(Session s, int sub, Wire.In f) throws IOException {
		if (sub == -87) {
			exchange(s, pages.getOrDefault(s, 0) + 1);
			return true;
		} else if (sub == -89) {
			offer(s, f.i(), f.i());
			return true;
		}
		return false;
	}

	/** S:117 {u8 1}: the service is done; the slot messages went first. */
	private static void done(Session s) {
		s.send(new Wire.Out(117).b(1));
	}

	// ---- the effects an item carries: "type,value,max[,points];..." (the client's Trait) ----

	static List<int[]> effects(Item it) {
		List<int[]> list = new ArrayList<>();
		for (String e : it.effects.isEmpty() ? new String[0] : it.effects.split(";")) {
			String[] v = e.split(",");
			int[] values = new int[Math.max(4, v.length)];
			for (int k = 0; k < v.length; k++) {
				values[k] = Integer.parseInt(v[k].trim());
			}
			list.add(values);
		}
		return list;
	}

	static String join(List<int[]> list) {
		List<String> parts = new ArrayList<>();
		for (int[] v : list) {
			StringBuilder b = new StringBuilder();
			for (int x : v) {
				b.append(b.length() > 0 ? "," : "").append(x);
			}
			parts.add(b.toString());
		}
		return String.join(";", parts);
	}

	/** An effect record of the game data (name, group, rank). */
	private static Object effectDef(int type) {
		List<Object> defs = Json.indexed(Data.gameData, "effectRecords");
		return type >= 0 && type < defs.size() ? defs.get(type) : null;
	}

	private static int table(String name, int index) {
		long[] t = Data.tables.getOrDefault(name, new long[0]);
		return index >= 0 && index < t.length ? (int) t[index] : 0;
	}

	private static int category(Item it) {
		return it == null || it.def() == null ? -1 : it.def().category;
	}

	// ---- the services ----

	/**
	 * T106 {u8 effect, u8 container, i16 slot, u8 n, n x i16 bag slot}: the crystals (item 160)
	 * are used up; each adds a point to the effect's points, ten points raise its value by one, up
	 * to its maximum (BankPanel's preview counts the same).
	 */
	static void raiseEffect(Session s, int effect, int c, int slot, List<Integer> crystals) {
		Hero h = s.hero;
		Item it = Goods.at(h, c, slot);
		List<int[]> fx = it == null ? new ArrayList<>() : effects(it);
		if (effect < 0 || effect >= fx.size()) {
			s.notice("This item cannot be upgraded.");
			return;
		}
		int points = 0;
		for (int k : crystals) {
			Item crystal = Goods.at(h, Model.BAG, k);
			if (crystal == null || crystal.id != CRYSTAL) {
				s.notice("Put crystals in.");
				return;
			}
			points += crystal.amount;
		}
		int[] v = fx.get(effect);
		if (points == 0 || v[1] >= v[2]) {
			s.notice("This effect is at its highest.");
			return;
		}
		int total = v[3] + points;
		v[1] = Math.min(v[2], v[1] + total / 10);
		v[3] = v[1] >= v[2] ? 0 : total % 10;
		it.effects = join(fx);
		for (int k : crystals) {
			h.box[Model.BAG][k] = null;
			Goods.slot(s, 109, Model.BAG, k);
		}
		Goods.slot(s, 109, c, slot);
		done(s);
	}

	/**
	 * T105 {u8 container, i16 slot}: an enhanced piece (kinds 0..9) goes back to level 0 and
	 * gives a third of the upgrade costs of its levels back in gold (the game data's countTable
	 * for kind 1, rangeTable for the even kinds, sizeTable for the others, as BankPanel2 shows).
	 */
	static void dismantlePiece(Session s, int c, int slot) {
		Item it = Goods.at(s.hero, c, slot);
		int kind = category(it);
		if (kind < 0 || kind > 9 || it.level <= 0) {
			s.notice("Only an enhanced piece can be dismantled.");
			return;
		}
		String costs = kind == 1 ? "countTable" : kind % 2 == 0 ? "rangeTable" : "sizeTable";
		int gold = 0;
		for (int p = it.level; p > 0; p--) {
			gold += table(costs, p);
		}
		it.level = 0;
		Goods.slot(s, 109, c, slot);
		Goods.gain(s, Model.GOLD, gold / 3);
		done(s);
	}

	/**
	 * T104 {u8 c0, i16 s0, u8 c1, i16 s1, i16 bag slot of the stone}: the first piece's
	 * enhancement moves onto the second (of the same effect group, not of a lower rank), the first
	 * goes back to level 0 and one stone (kind 25) is used; above +10 it must be stone 157 or 158,
	 * above +14 stone 158 (FusionScreen's rules).
	 */
	static void moveEnhancement(Session s, int c0, int s0, int c1, int s1, int stoneSlot) {
		Hero h = s.hero;
		Item from = Goods.at(h, c0, s0), to = Goods.at(h, c1, s1), stone = Goods.at(h, Model.BAG, stoneSlot);
		if (from == null || to == null || from == to || from.level <= 0 || category(stone) != STONE) {
			s.notice("Put an enhanced piece, another piece and a stone in.");
			return;
		}
		List<int[]> a = effects(from), b = effects(to);
		Object da = a.isEmpty() ? null : effectDef(a.get(0)[0]), db = b.isEmpty() ? null : effectDef(b.get(0)[0]);
		if (da == null || db == null || Json.num(da, "group") != Json.num(db, "group")) {
			s.notice("The pieces are not of one group.");
			return;
		}
		if (Json.num(da, "rank") > Json.num(db, "rank")) {
			s.notice("The first piece outranks the second.");
			return;
		}
		if (from.level > 14 && stone.id != 158 || from.level > 10 && stone.id != 157 && stone.id != 158) {
			s.notice("This enhancement needs a better stone.");
			return;
		}
		to.level = from.level;
		from.level = 0;
		if (--stone.amount == 0) {
			h.box[Model.BAG][stoneSlot] = null;
		}
		Goods.slot(s, 109, c0, s0);
		Goods.slot(s, 109, c1, s1);
		Goods.slot(s, 109, Model.BAG, stoneSlot);
		done(s);
	}

	/**
	 * T-47 {u8 container, i16 slot, i16 gem (-1 all)}: the gem effects (types 199..206) come out
	 * of the piece as gems (bound), as many of each as the game data's flagTable adds up to its
	 * level; they cost a third of that count in gold, 1.3 times more for one chosen gem
	 * (TradePanel's preview counts the same). The gem-count effect (298) keeps the rest's number.
	 */
	static void takeGems(Session s, int c, int slot, int gem) {
		Hero h = s.hero;
		Item it = Goods.at(h, c, slot);
		List<int[]> fx = it == null ? new ArrayList<>() : effects(it), kept = new ArrayList<>();
		List<Item> gems = new ArrayList<>();
		int cost = 0;
		for (int[] v : fx) {
			int id = v[0] >= FIRST_GEM_EFFECT && v[0] < FIRST_GEM_EFFECT + GEMS ? FIRST_GEM + v[0] - FIRST_GEM_EFFECT : -1;
			if (id >= 0 && (gem == -1 || gem == id)) {
				int count = 0;
				for (int x = 0; x <= v[3]; x++) {
					count += table("flagTable", x);
				}
				cost += count;
				Item g = new Item(id, Math.max(1, count));
				g.bound = true;
				gems.add(g);
			} else {
				kept.add(v);
			}
		}
		cost = gem == -1 ? cost / 3 : (int) (cost / 3 * 1.3);
		if (gems.isEmpty()) {
			s.notice("This piece has no gems to take out.");
			return;
		}
		if (h.money[Model.GOLD] < cost) {
			s.notice("Not enough gold (" + cost + " needed).");
			return;
		}
		if (free(h) < gems.size()) {
			s.notice("Your bag is full.");
			return;
		}
		Goods.gain(s, Model.GOLD, -cost);
		int left = 0;
		for (int[] v : kept) {
			left += v[0] >= FIRST_GEM_EFFECT && v[0] < FIRST_GEM_EFFECT + GEMS ? 1 : 0;
		}
		for (int[] v : kept) {
			if (v[0] == GEM_COUNT_EFFECT) {
				v[1] = left;
			}
		}
		it.effects = join(kept);
		Goods.slot(s, 109, c, slot);
		for (Item g : gems) {
			Goods.give(s, g);
		}
		done(s);
	}

	/**
	 * T-51 {u8 container, i16 slot}: an enhanced skin (kind 14, no expiry) goes back to a plain
	 * one of level 0, and each of its part effects (group 14) gives the item of that name
	 * (InventoryPanel3's preview shows the same parts).
	 */
	static void dismantleSkin(Session s, int c, int slot) {
		Hero h = s.hero;
		Item it = Goods.at(h, c, slot);
		if (category(it) != SKIN || it.level <= 0 || it.expiry != -1 || c == Model.WORN) {
			s.notice("This item cannot be dismantled.");
			return;
		}
		List<Item> parts = new ArrayList<>();
		for (int[] v : effects(it)) {
			Object def = effectDef(v[0]);
			if (def != null && Json.num(def, "group") == 14) {
				for (int id = 0; Data.item(id) != null; id++) {
					if (Data.item(id).name.trim().equalsIgnoreCase(Json.text(def, "name").trim())) {
						parts.add(new Item(id, 1));
						break;
					}
				}
			}
		}
		if (free(h) < parts.size()) {
			s.notice("Your bag is full.");
			return;
		}
		it.level = 0;
		it.effects = "";
		Goods.slot(s, 109, c, slot);
		for (Item p : parts) {
			Goods.give(s, p);
		}
		done(s);
	}

	private static int free(Hero h) {
		int n = 0;
		for (Item it : h.box[Model.BAG]) {
			n += it == null ? 1 : 0;
		}
		return n;
	}

	// ---- the exchange list ----

	/**
	 * S:-123/-87 {bool more, u8 n, n x (str name, i32 locked silver offered, i32 its ratio a gold,
	 * i32 0)}: a page of the characters the server knows, by name (the last page is followed by
	 * the first).
	 */
	static void exchange(Session s, int page) {
		List<Hero> all = new ArrayList<>(s.server.heroes.values());
		all.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
		int pageCount = Math.max(1, (all.size() + PAGE - 1) / PAGE);
		page %= pageCount;
		pages.put(s, page);
		List<Hero> rows = all.subList(page * PAGE, Math.min(all.size(), page * PAGE + PAGE));
		Wire.Out o = new Wire.Out(-123, -87).bool(page + 1 < pageCount).b(rows.size());
		for (Hero r : rows) {
			o.str(r.name).i(r.offerSilver).i(r.offerRatio).i(0);
		}
		s.send(o);
	}

	/**
	 * -123/-89 {i32 ratio, i32 gold} (StatsDialog): locked silver offered for that much gold at a
	 * ratio of 4,000 to 10,000 a gold, the dialog's bounds; its bill, ratio x gold, is paid from the
	 * locked silver the dialog shows as available (S:80's fourth), and the page is sent again.
	 */
	static void offer(Session s, int ratio, int gold) {
		if (ratio < 4000 || ratio > 10000 || gold <= 0) {
			s.notice("The ratio is 4,000 to 10,000 a gold.");
		} else if (Goods.pay(s, Model.SILVER, ratio * gold, "locked silver")) {
			s.hero.offerSilver += ratio * gold;
			s.hero.offerRatio = ratio;
			exchange(s, pages.getOrDefault(s, 0));
		}
	}
}
