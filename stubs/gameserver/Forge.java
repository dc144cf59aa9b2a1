/*
 * Stand-in for the game's server (not a rebuilt server): the forge. An NPC's "forge" and
 * "enhance" picks open the forge's screens (S:45); an upgrade (T107) raises a piece one level for
 * the cost the game data's tables ask, with a chance the fodder gives; an enhancement (T-46) raises
 * the effect of one kind of material on a piece as far as the materials pay for; the enhancement
 * forge's tier is raised for gold (-123/-69). Each ends with its result (S:117).
 */
package gameserver;

import gameserver.Model.Hero;
import gameserver.Model.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class Forge {
	/** S:117's results, as the client's ForgeScreen shows them: failed (the level kept), done. */
	static final int FAILED = 1, DONE = 2;
	/** The highest level the tables reach. */
	static final int TOP = 17;
	/** The materials (items 406..413) and the effect kinds they give (199..206), as the client maps them. */
	static final int MATERIAL = 406, EFFECT = 199, MATERIALS = 8;
	/** The gold each tier of the enhancement forge costs, from tier 0. */
	static final int[] TIER_PRICES = {500, 1000};
	static final Random RANDOM = new Random();

	private Forge() {
	}

	static boolean handle(Session s, Wire.In f) throws IOException {
		switch (f.type) {
			case 107: {
				int c = f.ub();
				int slot = f.s();
				int stone = f.s();
				upgrade(s, c, slot, stone, slots(f));
				return true;
			}
			case -46: {
				int c = f.ub();
				int slot = f.s();
				enhance(s, c, slot, slots(f));
				return true;
			}
			default:
				return false;
		}
	}

	static boolean handle123(Session s, int sub, Wire.In f) throws IOException {
		if (sub != -69) {
			return false;
		}
		Hero h = s.hero;
		if (h.forgeTier >= TIER_PRICES.length) {
			s.notice("The forge is at its highest tier.");
		} else if (Goods.pay(s, Model.GOLD, TIER_PRICES[h.forgeTier], "gold")) {
			h.forgeTier++;
			s.send(new Wire.Out(45).b(1).b(h.forgeTier));
		}
		return true;
	}

	/** {u8 n, n x i16}: bag slots. */
	private static List<Integer> slots(Wire.In f) throws IOException {
		List<Integer> slots = new ArrayList<>();
		for (int n = f.left() > 0 ? f.ub() : 0; n > 0; n--) {
			slots.add(f.s());
		}
		return slots;
	}

	/** A menu pick: the forge (0) or the enhancement forge at the player's tier (1). */
	static void open(Session s, String action) {
		if (action.equals("forge")) {
			s.send(new Wire.Out(45).b(0));
		} else {
			s.send(new Wire.Out(45).b(1).b(s.hero.forgeTier));
		}
	}

	private static long[] table(String name) {
		return Data.tables.getOrDefault(name, new long[0]);
	}

	private static long at(long[] table, int k) {
		return k < table.length ? table[k] : 0;
	}

	/** The highest level a piece of this kind and level needed reaches at the forge (the client's Skill.canLevelUp). */
	static int cap(Data.ItemDef d) {
		return d.defense >= 50 ? 16 : d.defense >= 40 ? 14 : d.defense >= 30 ? 12 : d.defense >= 20 ? 8 : 4;
	}

	/**
	 * T107 {u8 container, i16 slot, i16 stone slot or -1, u8 n, n x i16 fodder slots}: the piece one
	 * level up. The fodder's worth (offsetTable by its level) against what the next level needs
	 * (timeTableB for weapons, C for the even kinds, D for the odd ones) is the chance in percent,
	 * three more with a stone, at most 99 above level 10 without one; the cost (countTable,
	 * rangeTable, sizeTable) is paid from the client's "locked" purse (S:80's fourth) first, then the
	 * third. Fodder and stone are used up either way.
	 */
	static void upgrade(Session s, int c, int slot, int stone, List<Integer> fodder) {
		Hero h = s.hero;
		Item it = Goods.at(h, c, slot);
		Data.ItemDef d = it == null ? null : it.def();
		if (d == null || d.category < 0 || d.category > 9 || it.level >= cap(d)) {
			s.notice("This item cannot be upgraded.");
			return;
		}
		int next = Math.min(TOP, it.level + 1);
		String kind = d.category == 1 ? "B" : d.category % 2 == 0 ? "C" : "D";
		long cost = at(table(kind.equals("B") ? "countTable" : kind.equals("C") ? "rangeTable" : "sizeTable"), next);
		long needed = at(table("timeTable" + kind), next);
		long worth = 0;
		List<Integer> used = new ArrayList<>();
		for (int k : fodder) {
			Item f = Goods.at(h, Model.BAG, k);
			if (f == null || c == Model.BAG && k == slot || used.contains(k)) {
				s.notice("The fodder is not in the bag.");
				return;
			}
			worth += at(table("offsetTable"), f.level);
			used.add(k);
		}
		Item st = stone < 0 ? null : Goods.at(h, Model.BAG, stone);
		if (stone >= 0 && (st == null || used.contains(stone) || c == Model.BAG && stone == slot)) {
			s.notice("The stone is not in the bag.");
			return;
		}
		long percent = needed > 0 ? worth * 100 / needed : 0;
		if (percent < 10) {
			s.notice("The fodder pays too little of the next level.");
			return;
		}
		int[] money = h.money;
		if (money[Model.SILVER] + (long) money[Model.GEMS] < cost) {
			s.notice("Not enough silver (" + cost + " needed).");
			return;
		}
		long fromLocked = Math.min(cost, money[Model.SILVER]);
		money[Model.SILVER] -= fromLocked;
		money[Model.GEMS] -= cost - fromLocked;
		Goods.money(s);
		long chance = Math.min(100, percent + (st != null ? 3 : 0));
		if (next > 10 && chance >= 100 && st == null) {
			chance = 99;
		}
		for (int k : used) {
			h.box[Model.BAG][k] = null;
			Goods.slot(s, 109, Model.BAG, k);
		}
		if (st != null && --st.amount == 0) {
			h.box[Model.BAG][stone] = null;
		}
		if (st != null) {
			Goods.slot(s, 109, Model.BAG, stone);
		}
		boolean done = RANDOM.nextInt(100) < chance;
		if (done) {
			it.level = next;
		}
		Goods.slot(s, 109, c, slot);
		if (done && c == Model.WORN) {
			Goods.lookChanged(s);
		}
		s.send(new Wire.Out(117).b(done ? DONE : FAILED));
	}

	/**
	 * T-46 {u8 container, i16 slot, u8 n, n x i16 material slots}: materials of one kind raise
	 * that kind's effect on the piece (or add it, while the piece has room: its tier by level needed,
	 * plus the forge's tier) a level for each flagTable step their number pays, up to the effect's
	 * last level and 16 (17 on a piece with a special effect). The materials are used up.
	 */
	static void enhance(Session s, int c, int slot, List<Integer> materials) {
		Hero h = s.hero;
		Item it = Goods.at(h, c, slot);
		Data.ItemDef d = it == null ? null : it.def();
		if (d == null || d.category < 0 || d.category > 9) {
			s.notice("This item cannot be enhanced.");
			return;
		}
		int material = -1, weight = 0;
		for (int k : materials) {
			Item m = Goods.at(h, Model.BAG, k);
			if (m == null || m.id < MATERIAL || m.id >= MATERIAL + MATERIALS || material >= 0 && m.id != material) {
				s.notice("Put materials of one kind in.");
				return;
			}
			material = m.id;
			weight += m.amount;
		}
		if (material < 0) {
			s.notice("Put materials of one kind in.");
			return;
		}
		int type = EFFECT + material - MATERIAL;
		List<int[]> effects = Workshop.effects(it);
		int[] effect = null;
		int kinds = 0;
		for (int[] values : effects) {
			if (Data.effectGroups.getOrDefault(values[0], -1) == 8) {
				kinds++;
				effect = values[0] == type ? values : effect;
			}
		}
		int tier = d.defense >= 50 ? 4 : d.defense >= 40 ? 3 : d.defense >= 30 ? 2 : 1;
		if (effect == null && kinds >= tier + h.forgeTier) {
			s.notice("The item has no room for another effect.");
			return;
		}
		if (effect == null) {
			effect = new int[] {type, 0, -1, 0};
			effects.add(effect);
		}
		int[] levels = Data.effectLevels.getOrDefault(type, new int[0]);
		int top = Math.min(levels.length, special(effects) ? 17 : 16);
		long[] steps = table("flagTable");
		int raised = effect[3];
		while (raised < top && weight >= at(steps, raised + 1)) {
			weight -= at(steps, ++raised);
			effect[1] = levels[raised - 1];
		}
		if (raised == effect[3]) {
			s.notice("Not enough material for the next level.");
			return;
		}
		effect[3] = raised;
		it.effects = Workshop.join(effects);
		for (int k : materials) {
			h.box[Model.BAG][k] = null;
			Goods.slot(s, 109, Model.BAG, k);
		}
		Goods.slot(s, 109, c, slot);
		s.send(new Wire.Out(117).b(DONE));
	}

	/** Whether a piece has one of the special effects (159, 163, 164, 165: the client's Skill.hasSpecialEffect). */
	private static boolean special(List<int[]> effects) {
		for (int[] e : effects) {
			if (e[0] == 159 || e[0] == 163 || e[0] == 164 || e[0] == 165) {
				return true;
			}
		}
		return false;
	}
}
