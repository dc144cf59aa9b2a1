/*
 * Stand-in for the game's server (not a rebuilt server): what the windows of the player's own
 * menu ask for (the client's CommandMenu local codes): the privilege rank sent on entering
 * (-123/-107), the item box and the resources of the building (T40 50, -123/-45, S:56), an item
 * taken out of the box and a bag item sold from its Inventory page (T114, T115), the
 * settings window (T40 56), the second wheel (T-10, T-11, S:-10) and the items handed in from
 * the item panel (T-20, T-34, T-39). The shop windows of that menu are Goods.window's.
 */
package gameserver;

import gameserver.Model.Hero;
import gameserver.Model.Item;

import java.io.IOException;

final class Menus {
	/** The wheel's segments; the two level names of the game data's npcRecords. */
	static final int SEGMENTS = 5, LEVELS = 2, CREDITS_PER_ROUND = 10;

	private Menus() {
	}

	static boolean handle(Session s, Wire.In f) throws IOException {
		switch (f.type) {
			case -10:
				wheel(s, -1);
				return true;
			case -11:
				spin(s);
				return true;
			case -34:
			case -39:
				f.ub(); // the panel's type (60-63, 68-71)
				handIn(s, f);
				return true;
			case -20:
				handIn(s, f);
				return true;
			case 114:
				takeOut(s, f.s());
				return true;
			case 115:
				sell(s, f.s());
				return true;
			default:
				return false;
		}
	}

	static boolean handle123(Session s, int sub, Wire.In f) throws IOException {
		if (sub == -45) {
			useResource(s, f.ub(), f.i());
			return true;
		}
		return false;
	}

	/** T40 windows of the own menu that are not shops: 50 the chest (item box), 56 the settings. */
	static boolean window(Session s, int window) {
		if (window == 50) {
			Goods.container(s, Model.STORE);
			box(s);
			return true;
		} else if (window == 56) {
			s.send(new Wire.Out(-123, -77));
			return true;
		}
		return false;
	}

	/** S:-123/-107 {i8}: the account's privilege rank, on entering the world. */
	static void enter(Session s) {
		s.send(new Wire.Out(-123, -107).b(s.hero.rank));
	}

	// ---- the item box and the building's resources ----

	/** The resource of each UpgradeDialog kind: 0 wood, 1 gold, 2 stone, 3 iron (index into Hero.resources, -1 gold). */
	private static final int[] KIND_RESOURCE = {2, -1, 0, 1};

	/** S:56 {i32 stone, i32 iron, i32 wood, i32 gold, bool showSlots}: what the player holds for the building. */
	static void box(Session s) {
		Hero h = s.hero;
		s.send(new Wire.Out(56).i(h.resources[0]).i(h.resources[1]).i(h.resources[2]).i(h.money[Model.GOLD]).bool(true));
	}

	/** -123/-45 {u8 kind, i32 amount}: that much of a resource goes into the building. */
	static void useResource(Session s, int kind, int amount) {
		Hero h = s.hero;
		if (kind < 0 || kind >= KIND_RESOURCE.length || amount <= 0) {
			return;
		}
		int r = KIND_RESOURCE[kind];
		int held = r < 0 ? h.money[Model.GOLD] : h.resources[r];
		if (amount > held) {
			s.notice("You have only " + held + ".");
			return;
		}
		if (r < 0) {
			Goods.gain(s, Model.GOLD, -amount);
		} else {
			h.resources[r] -= amount;
		}
		h.built += amount;
		s.notice("The building took " + amount + " (" + h.built + " in all).");
		box(s);
	}

	/** T114 {i16 slot}: the box's item goes into the bag (S:50), unless the bag is full; its box slot is emptied. */
	static void takeOut(Session s, int slot) {
		Item it = Goods.at(s.hero, Model.STORE, slot);
		if (it != null && Goods.give(s, it)) {
			s.hero.box[Model.STORE][slot] = null;
			Goods.slot(s, 109, Model.STORE, slot);
		}
	}

	/**
	 * T115 {i16 slot}: a bag item sold for the selling price its item menu shows (Skill.formatCount):
	 * one per effect of a piece of the detailed kinds, 50,000 for kind 34, else nothing; in locked
	 * silver when the item is bound, else in silver.
	 */
	static void sell(Session s, int slot) {
		Hero h = s.hero;
		Item it = Goods.at(h, Model.BAG, slot);
		if (it == null || it.locked) {
			s.notice("This item cannot be sold.");
			return;
		}
		int category = it.def() == null ? -1 : it.def().category;
		int value = category == 34 ? 50000 : Data.detailedCategories.contains(category) ? Workshop.effects(it).size() : 0;
		int kind = it.bound ? 4 : Model.SILVER; // locked silver, silver
		h.box[Model.BAG][slot] = null;
		Goods.slot(s, 109, Model.BAG, slot);
		Goods.gain(s, kind, value);
		s.notice("Sold for " + value + " " + Goods.MONEY_NAMES[kind] + ".");
	}

	// ---- the second wheel ----

	/** S:-10 {i8 segment, i32 credits, i8 level, i8 rounds, i8 phase}: the wheel's state. */
	static void wheel(Session s, int segment) {
		Hero h = s.hero;
		s.send(new Wire.Out(-10).b(segment).i(h.wheelCredits).b(h.wheelLevel).b(h.wheelRounds).b(h.wheelPhase));
	}

	/**
	 * T-11: a spin, while the wheel is ready (phase 0, no credits owed, as the client enables its
	 * button): a segment is drawn; it gives as many rounds as its number, credits for them, and a
	 * level; the wheel is then done (phase 2).
	 */
	static void spin(Session s) {
		Hero h = s.hero;
		if (h.wheelPhase != 0 || h.wheelCredits != 0) {
			s.notice("The wheel is not ready.");
			wheel(s, -1);
			return;
		}
		int segment = Events.DICE.nextInt(SEGMENTS);
		h.wheelRounds = segment + 1;
		h.wheelLevel = segment % LEVELS;
		h.wheelCredits = CREDITS_PER_ROUND * h.wheelRounds;
		h.wheelPhase = 2;
		wheel(s, segment);
	}

	// ---- the item panel (InventoryPanel4) ----

	/**
	 * T-20 {u8 n, n x (u8 container, i16 slot)} (panel 78), T-34 / T-39 {u8 panel, the same}
	 * (panels 60-63, 68-71; T-39 ends with the option picked): the items are taken and their
	 * value (the item's price) is paid in gold; each slot emptied is told (S:-29).
	 */
	static void handIn(Session s, Wire.In f) throws IOException {
		Hero h = s.hero;
		int taken = 0, value = 0;
		for (int n = f.ub(); n > 0; n--) {
			int c = f.ub();
			int slot = f.s();
			Item it = Goods.at(h, c, slot);
			if (it != null) {
				value += (it.def() == null ? 0 : it.def().price) * it.amount;
				h.box[c][slot] = null;
				s.send(new Wire.Out(-29).b(c).b(1).s(slot));
				taken++;
			}
		}
		if (taken == 0) {
			s.notice("Put in the items first.");
			return;
		}
		Goods.gain(s, Model.GOLD, value);
		s.notice("Handed in " + taken + " for " + value + " gold.");
	}
}
