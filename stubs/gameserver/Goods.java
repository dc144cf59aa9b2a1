/*
 * Stand-in for the game's server (not a rebuilt server): the character sheet and the item and
 * money jobs. Items are used, worn, taken off, thrown, sold and split; stat and skill
 * points are spent; NPC shops sell from their stock; the player market lists, sells and returns
 * items; two players trade (lock, confirm, done or cancelled); mail carries gems and an item;
 * the forge and the other item services are in Forge and Workshop; the daily missions pay out;
 * gift codes are taken once per account.
 */
package gameserver;

import gameserver.Model.Ground;
import gameserver.Model.Hero;
import gameserver.Model.Item;
import gameserver.Model.Listing;
import gameserver.Model.Mail;
import gameserver.Model.Trade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Goods {
	static final int MAIL_FEE = 10, MAX_LEVEL = 10, MARKET_PAGE = 10;
	static final int[] LISTING_FEES = {10, 20, 30, 60, 100};
	/** How long a listing stays on the market, by option (the market screen's saleDurationOptions). */
	static final int[] LISTING_HOURS = {8, 16, 24, 48, 72};
	static final String[] MONEY_NAMES = {"gold", "locked gold", "gems", "silver", "locked silver"};

	private Goods() {
	}

	static boolean handle(Session s, Wire.In f) throws IOException {
		Hero h = s.hero;
		switch (f.type) {
			case 22:
				use(s, f.ub(), f.s());
				return true;
			case 23: {
				Item it = at(h, f.ub(), f.s());
				if (it != null) {
					it.locked = f.bool();
				}
				return true;
			}
			case 36: // a bag piece worn in the spare set
				wear(s, Model.BAG, f.s(), Model.HIDDEN);
				return true;
			case 113: // the worn piece of a kind taken off
				takeOff(s, Model.WORN, f.ub());
				return true;
			case 37: // the spare set's piece of a kind taken off
				takeOff(s, Model.HIDDEN, f.ub());
				return true;
			case 111:
				throwAway(s, f.s());
				return true;
			case -3:
				write(s, f.s());
				return true;
			case 118:
				split(s, f.s(), f.s());
				return true;
			case 52:
				container(s, f.ub() == 0 ? Model.BAG : Model.STORE);
				return true;
			case -56: {
				int used = f.s();
				int have = 0;
				for (Item it : h.box[Model.BAG]) {
					have += it != null ? 1 : 0;
				}
				if (used != have) {
					container(s, Model.BAG);
				}
				return true;
			}
			case -95: // the own sheet opened: its points
				points(s, h);
				return true;
			case 63: { // a sheet's first tap: the points of the player it shows
				Hero of = s.server.heroes.get(f.str().toLowerCase());
				if (of != null) {
					points(s, of);
				}
				return true;
			}
			case 20:
				sheet(s, s.server.heroes.get(f.str().toLowerCase()));
				return true;
			case 35:
				return true;
			case 62:
				spendPoints(s, new int[] {f.s(), f.s(), f.s(), f.s()});
				return true;
			case 126:
				chooseSkill(s, f.s());
				return true;
			case 14:
				raiseSkill(s, f.s());
				return true;
			case 9:
				claimMissions(s);
				return true;
			case 40:
				window(s, f.i(), 0);
				return true;
			case 38:
				window(s, f.i(), f.i());
				return true;
			case 121:
				buy(s, f.s(), f.s());
				return true;
			case 101:
				f.ub();
				f.ub();
				market(s, f.s());
				return true;
			case 100:
				myListings(s);
				return true;
			case 99:
				list(s, f.s(), f.ub(), f.i());
				return true;
			case 98:
				if (f.left() == 1) {
					buyListing(s, f.ub());
				}
				return true;
			case -19:
				withdraw(s, f.ub());
				return true;
			case 26:
				askTrade(s, f.str());
				return true;
			case 82: {
				int gems = f.i();
				List<Integer> slots = new ArrayList<>();
				for (int n = f.ub(); n > 0; n--) {
					slots.add(f.s());
				}
				lockTrade(s, gems, slots);
				return true;
			}
			case 81:
				confirmTrade(s);
				return true;
			case 83:
				cancelTrade(h);
				return true;
			case 87:
				sendMail(s, f.str(), f.str(), f.str(), f.i(), f.s());
				return true;
			case 96:
				readMail(s, f.s());
				return true;
			case 88: {
				List<Integer> ids = new ArrayList<>();
				for (int n = f.s(); n > 0; n--) {
					ids.add(f.s());
				}
				takeMail(s, ids);
				return true;
			}
			case -51:
			case 104:
			case 105:
			case 106:
			case -47:
				return Workshop.handle(s, f);
			default:
				return false;
		}
	}

	static boolean handle123(Session s, int sub, Wire.In f) throws IOException {
		switch (sub) {
			case -50:
				mailbox(s);
				return true;
			case -73: // the info card of a sheet (S:73)
				sheet(s, s.server.heroes.get(f.str().toLowerCase()));
				return true;
			case -110:
			case -88:
				redeem(s, f.str().trim());
				return true;
			case -87:
			case -89:
				return Workshop.handle123(s, sub, f);
			default:
				return false;
		}
	}

	// ---- containers and money ----

	static Item at(Hero h, int c, int slot) {
		return c >= 0 && c < Model.SIZES.length && slot >= 0 && slot < h.box[c].length ? h.box[c][slot] : null;
	}

	/** S:121 {u8 container, i16 size, size x item}. */
	static void container(Session s, int c) {
		Item[] box = s.hero.box[c];
		Wire.Out o = new Wire.Out(121).b(c).s(box.length);
		for (Item it : box) {
			Model.item(o, it);
		}
		s.send(o);
	}

	/** S:80: the five kinds of money. */
	static void money(Session s) {
		int[] m = s.hero.money;
		s.send(new Wire.Out(80).i(m[0]).i(m[1]).i(m[2]).i(m[3]).i(m[4]));
	}

	/** Money gained or spent; a gain shows over the player (S:-46). */
	static void gain(Session s, int kind, int amount) {
		if (amount == 0) {
			return;
		}
		s.hero.money[kind] += amount;
		if (amount > 0) {
			s.send(new Wire.Out(-46).b(kind).i(amount));
		}
		money(s);
	}

	static boolean pay(Session s, int kind, int amount, String what) {
		if (s.hero.money[kind] < amount) {
			s.notice("Not enough " + what + " (" + amount + " needed).");
			return false;
		}
		gain(s, kind, -amount);
		return true;
	}

	static void slot(Session s, int type, int c, int slot) {
		if (s.hero.box[c][slot] == null) {
			s.send(new Wire.Out(119).b(c).s(slot));
		} else {
			s.send(Model.item(new Wire.Out(type).b(c).s(slot), s.hero.box[c][slot]));
		}
	}

	/** An item into the bag, onto a stack of its kind or a free slot (S:50); false when the bag is full. */
	static boolean give(Session s, Item it) {
		Item[] bag = s.hero.box[Model.BAG];
		int slot = -1;
		for (int k = 0; it.stackable() && k < bag.length && slot < 0; k++) {
			slot = bag[k] != null && bag[k].id == it.id ? k : -1;
		}
		if (slot >= 0) {
			bag[slot].amount += it.amount;
		} else {
			slot = s.hero.free(Model.BAG);
			if (slot < 0) {
				s.notice("Your bag is full.");
				return false;
			}
			bag[slot] = it;
		}
		s.send(Model.item(new Wire.Out(50).b(Model.BAG).s(slot), bag[slot]));
		return true;
	}

	/** Takes items of a kind out of the bag (quest items handed in). */
	static void take(Session s, int id, int count) {
		Item[] bag = s.hero.box[Model.BAG];
		for (int k = 0; k < bag.length && count > 0; k++) {
			if (bag[k] != null && bag[k].id == id) {
				int n = Math.min(count, bag[k].amount);
				bag[k].amount -= n;
				count -= n;
				if (bag[k].amount == 0) {
					bag[k] = null;
				}
				slot(s, 109, Model.BAG, k);
			}
		}
	}

	// ---- item actions ----

	/** T22 {u8 container, i16 slot}: a potion is drunk, a piece of equipment put on. */
	static void use(Session s, int c, int slot) {
		Hero h = s.hero;
		Item it = at(h, c, slot);
		if (it == null || it.def() == null) {
			return;
		}
		Data.ItemDef d = it.def();
		if (wearable(d) && c != Model.WORN) {
			wear(s, c, slot, Model.WORN);
		} else if (d.stackable) {
			int heal = Math.max(20, d.price * 10);
			if (h.hp >= h.maxHp()) {
				s.notice("Your health is full.");
				return;
			}
			h.hp = Math.min(h.maxHp(), h.hp + heal);
			if (--it.amount == 0) {
				h.box[c][slot] = null;
				s.send(new Wire.Out(89).b(c).s(slot));
			} else {
				s.send(new Wire.Out(116).b(c).s(slot).i(it.amount));
			}
			Play.health(s.server, h);
		} else {
			s.notice("This cannot be used.");
		}
	}

	/** Equipment is of the kinds the client reads in detail; its kind is the worn slot it goes to. */
	static boolean wearable(Data.ItemDef d) {
		return Data.detailedCategories.contains(d.category) && d.category >= 0 && d.category < Model.SIZES[Model.WORN];
	}

	/**
	 * A piece put on (S:111), into the worn or the spare set, in the slot of its kind; what was there
	 * goes where the piece came from. The client's rules: the level the piece needs (its template's
	 * defense), its class (slot, 0 any) and who may wear it (tier 2 both, else the gender).
	 */
	static void wear(Session s, int c, int slot, int set) {
		Hero h = s.hero;
		Item it = at(h, c, slot);
		Data.ItemDef d = it == null ? null : it.def();
		if (d == null || !wearable(d)) {
			s.notice("This cannot be worn.");
		} else if (h.level() < d.defense) {
			s.notice("You need level " + d.defense + " to wear this.");
		} else if (d.slot != 0 && d.slot != h.cls || d.tier != 2 && d.tier != h.gender) {
			s.notice("You cannot wear this.");
		} else {
			h.box[c][slot] = h.box[set][d.category];
			h.box[set][d.category] = it;
			s.send(new Wire.Out(111).b(c).s(slot).b(set).s(d.category));
			if (set == Model.WORN) {
				lookChanged(s);
			}
		}
	}

	static void lookChanged(Session s) {
		Hero h = s.hero;
		h.hp = Math.min(h.hp, h.maxHp());
		s.server.toMap(h.map, Model.hero(new Wire.Out(108).i(h.id), h), null);
		Play.health(s.server, h);
	}

	/** T113 / T37 {u8 kind}: the piece of that kind taken off the worn or the spare set into the bag. */
	static void takeOff(Session s, int set, int kind) {
		Hero h = s.hero;
		int free = h.free(Model.BAG);
		if (at(h, set, kind) == null) {
			return;
		}
		if (free < 0) {
			s.notice("Your bag is full.");
			return;
		}
		h.box[Model.BAG][free] = h.box[set][kind];
		h.box[set][kind] = null;
		s.send(new Wire.Out(111).b(set).s(kind).b(Model.BAG).s(free));
		if (set == Model.WORN) {
			lookChanged(s);
		}
	}

	/** The Smith's upgrade preview: the worn weapon (else the first piece worn) four times, S:115 {4 x item}. */
	static void preview(Session s) {
		Item shown = s.hero.box[Model.WORN][1];
		for (int k = 0; shown == null && k < Model.SIZES[Model.WORN]; k++) {
			shown = s.hero.box[Model.WORN][k];
		}
		if (shown == null) {
			s.notice("Wear a weapon to see it upgraded.");
			return;
		}
		Wire.Out o = new Wire.Out(115);
		for (int k = 0; k < 4; k++) {
			Model.item(o, shown);
		}
		s.send(o);
	}

	/** T111 {i16 bag slot}: the item is thrown onto the ground where the player stands. */
	static void throwAway(Session s, int slot) {
		Hero h = s.hero;
		Item it = at(h, Model.BAG, slot);
		if (it == null || it.locked || it.bound) {
			s.notice("This item cannot be thrown away.");
			return;
		}
		h.box[Model.BAG][slot] = null;
		s.send(new Wire.Out(119).b(Model.BAG).s(slot));
		Ground g = new Ground();
		g.id = s.server.nextId++ & 0x7fff;
		g.map = h.map;
		g.x = h.x;
		g.y = h.y;
		g.item = it;
		s.server.ground.add(g);
		s.server.toMap(h.map, Model.item(new Wire.Out(104).b(1).s(g.id), it).s(g.x).s(g.y), null);
	}

	/**
	 * T-3 {i16 bag slot}: Write on a blank letter (category 99, no effects yet). It gets the
	 * writer's mark, one effect as the client reads a letter's: {effect 1 (effectRecords), the
	 * writer's level, -1, 0, the writer's portrait (the image the item menu draws)}; S:109.
	 */
	static void write(Session s, int slot) {
		Hero h = s.hero;
		Item it = at(h, Model.BAG, slot);
		if (it == null || it.def() == null || it.def().category != 99 || !it.effects.isEmpty()) {
			s.notice("Nothing can be written on this.");
			return;
		}
		it.effects = "1," + h.level() + ",-1,0," + Data.lookIcons.get(Math.min(h.look, Data.lookIcons.size() - 1));
		slot(s, 109, Model.BAG, slot);
	}

	/** T118 {i16 bag slot, i16 count}: count taken off a stack into a free slot (S:118). */
	static void split(Session s, int slot, int count) {
		Hero h = s.hero;
		Item it = at(h, Model.BAG, slot);
		int free = h.free(Model.BAG);
		if (it == null || count <= 0 || count >= it.amount) {
			s.notice("Choose fewer than the stack holds.");
		} else if (free < 0) {
			s.notice("Your bag is full.");
		} else {
			it.amount -= count;
			h.box[Model.BAG][free] = it.copy(count);
			s.send(Model.item(new Wire.Out(118).b(Model.BAG).s(slot).s(free).i(it.amount), h.box[Model.BAG][free]));
		}
	}

	// ---- the character sheet ----

	/** S:73 {i32 id, character record, sheet}: a sheet with its info card. */
	static void sheet(Session s, Hero h) {
		if (h == null) {
			s.notice("There is no such player.");
			return;
		}
		long next = h.level() < Data.levelCosts.length ? Data.levelCosts[h.level()] : 0;
		Wire.Out o = Model.hero(new Wire.Out(73).i(h.id), h).i(h.maxHp()).i(h.hp).i(h.maxEnergy()).i(h.energy).b(h.cls)
				.s(h.attack()).i(h.defence()).s(h.stats[0]).s(h.stats[3]).l(h.exp).i(h.money[Model.GOLD]).i(h.kills).i(h.deaths)
				.s(h.level()).l(next).i(h.quest);
		for (int k = 0; k < 10; k++) {
			o.s(k < 4 ? h.stats[k] : 0);
		}
		for (int k = 0; k < 8; k++) {
			o.b(0);
		}
		s.send(o);
	}

	static void points(Session s) {
		points(s, s.hero);
	}

	/** S:120 {as BattleScreen.applyServerState}: the points a sheet shows; for the own sheet also S:-49. */
	static void points(Session s, Hero h) {
		Wire.Out o = new Wire.Out(120).i(h.kills).i(h.level()).b(0).s(h.skillPoints).s(h.freePoints).bool(h.autoA).bool(h.autoB)
				.s(h.stats[0]).s(h.stats[1]).s(h.stats[2]).s(h.stats[3]).i(h.attack()).i(h.defence());
		for (int k = 2; k <= 16; k++) {
			o.s(0);
		}
		for (int k = 0; k < 12; k++) {
			o.s(k == 6 ? h.speed * 100 : 0);
		}
		s.send(o);
		if (h == s.hero) {
			s.send(new Wire.Out(-49).s(h.freePoints).s(h.skillPoints).i(h.money[Model.GOLD]));
		}
	}

	/** T62 {4 x i16}: the new totals of hit points, attack, defence and speed points. */
	static void spendPoints(Session s, int[] wanted) {
		Hero h = s.hero;
		int cost = 0;
		for (int k = 0; k < 4; k++) {
			if (wanted[k] < h.stats[k]) {
				s.notice("Points once spent stay.");
				points(s);
				return;
			}
			cost += wanted[k] - h.stats[k];
		}
		if (cost > h.freePoints) {
			s.notice("You have only " + h.freePoints + " points.");
			points(s);
			return;
		}
		h.freePoints -= cost;
		System.arraycopy(wanted, 0, h.stats, 0, 4);
		points(s);
		Play.health(s.server, h);
	}

	/** T126 {i16 skill}: the skill chosen as the main one, the one on the first quick slot (S:105). */
	static void chooseSkill(Session s, int type) {
		Hero h = s.hero;
		int[] sk = Play.known(h, type);
		if (sk == null || sk[1] == 0) {
			return;
		}
		int index = h.skills.indexOf(sk);
		for (int k = 0; k < h.skillBar.length; k++) {
			if (h.skillBar[k] == index && k > 0) {
				h.skillBar[k] = h.skillBar[0];
				s.send(new Wire.Out(105).b(k).b(h.skillBar[k]));
			}
		}
		h.skillBar[0] = index;
		s.send(new Wire.Out(105).b(0).b(index));
	}

	/** T14 {i16 skill}: the skill one rank up for a skill point (S:15), if the character's level allows the rank. */
	static void raiseSkill(Session s, int type) {
		Hero h = s.hero;
		int[] sk = Play.known(h, type);
		int[] next = sk == null ? null : Data.skillRank(type, sk[1] + 1);
		if (sk == null) {
			return;
		} else if (h.skillPoints == 0) {
			s.notice("You have no skill points.");
		} else if (next == null || next[2] > h.level()) {
			s.notice("The skill cannot rise further now.");
		} else {
			sk[1]++;
			h.skillPoints--;
			s.send(new Wire.Out(15).s(type).s(sk[1]).i(next[4]).s(0));
			points(s);
		}
	}

	// ---- missions (S:-123/-61, T9) ----

	static void missions(Session s) {
		Wire.Out o = new Wire.Out(-123, -61);
		for (int k = 0; k < Data.missions.size(); k++) {
			o.s(Math.min(s.hero.kills - s.hero.killsAtClaim, 0xffff));
		}
		s.send(o);
	}

	/** T9: the daily salary of every mission done since the last claim. */
	static void claimMissions(Session s) {
		Hero h = s.hero;
		int done = 0;
		for (int[] m : Data.missions) {
			if (h.kills - h.killsAtClaim >= m[4]) {
				gain(s, Model.GOLD, m[0]);
				gain(s, Model.GEMS, m[1]);
				gain(s, Model.SILVER, m[3]);
				done++;
			}
		}
		if (done == 0) {
			s.notice("No mission is finished yet.");
		} else {
			h.killsAtClaim = h.kills;
			missions(s);
		}
	}

	// ---- shops (T40/T38 windows, T121) ----

	/** T40 {i32 window} / T38 {i32 window, i32 argument}: the window's contents. */
	static void window(Session s, int window, int arg) {
		if (Menus.window(s, window)) {
			return;
		}
		switch (window) {
			case 72:
				missions(s);
				return;
			case 54:
				Social.clanWindow(s);
				return;
			case 98:
				for (int c = 0; c < Model.SIZES.length; c++) {
					container(s, c);
				}
				return;
			case 58:
				Events.accountWindow(s);
				return;
			case 92:
			case 93:
				return;
			case 103: // the HUD main menu's Activity: the event hub
				Events.hub(s);
				return;
			case 104: // its Treasure: the board game
				Events.board(s, -54, -1);
				return;
			default:
				for (Data.Shop sh : Data.shops) {
					if (sh.category == window && (arg == 0 || sh.tab == arg - 1)) {
						shop(s, window, sh.tab);
						return;
					}
				}
				s.notice("Nothing is sold here.");
		}
	}

	/**
	 * S:-51 {u8 category, u8 tab, str title, u8 n, n x (item, 5 x i32 price in gold, locked gold,
	 * gems, silver, locked silver, i32 list price)}: a shop page, priced in the shop's currency (a
	 * good's own price is below the list price); stock left follows in S:-6.
	 */
	static void shop(Session s, int category, int tab) {
		for (Data.Shop sh : Data.shops) {
			if (sh.category == category && sh.tab == tab) {
				s.shop = sh;
				s.shopsSent.add(sh);
				Wire.Out o = new Wire.Out(-51).b(category).b(tab).str(sh.title).b(sh.goods.size());
				for (int[] g : sh.goods) {
					Model.item(o, new Item(g[0], 1));
					for (int kind = 0; kind < MONEY_NAMES.length; kind++) {
						o.i(kind == sh.currency ? price(g) : 0);
					}
					o.i(Data.item(g[0]).price);
				}
				s.send(o);
				for (int[] g : sh.goods) {
					if (g[1] >= 0) {
						s.send(new Wire.Out(-6).s(g[0]).i(s.server.shopStock.getOrDefault(g[0], g[1])));
					}
				}
				return;
			}
		}
	}

	/** A good's price: its own, or the item's. */
	private static int price(int[] good) {
		return good[2] >= 0 ? good[2] : Data.item(good[0]).price;
	}

	/** T121 {i16 item, i16 count}: bought from the shop open last (else another page sent), in its currency. */
	static void buy(Session s, int id, int count) {
		int[] good = null;
		Data.Shop from = null;
		List<Data.Shop> shops = new ArrayList<>(s.shopsSent);
		shops.add(0, s.shop);
		for (int n = 0; good == null && n < shops.size(); n++) {
			for (int k = 0; shops.get(n) != null && k < shops.get(n).goods.size(); k++) {
				if (good == null && shops.get(n).goods.get(k)[0] == id) {
					good = shops.get(n).goods.get(k);
					from = shops.get(n);
				}
			}
		}
		Data.ItemDef d = Data.item(id);
		if (good == null || d == null || count <= 0) {
			s.notice("This is not sold here.");
			return;
		}
		int left = good[1] < 0 ? Integer.MAX_VALUE : s.server.shopStock.getOrDefault(id, good[1]);
		if (count > left) {
			s.notice("Only " + left + " left.");
			return;
		}
		int room = 0;
		for (Item it : s.hero.box[Model.BAG]) {
			room += it == null ? (d.stackable ? count : 1) : 0;
		}
		if (room < (d.stackable ? 1 : count)) {
			s.notice("Your bag is full.");
			return;
		}
		if (!pay(s, from.currency, price(good) * count, MONEY_NAMES[from.currency])) {
			return;
		}
		for (int n = d.stackable ? 1 : count; n > 0; n--) {
			give(s, new Item(id, d.stackable ? count : 1));
		}
		if (good[1] >= 0) {
			s.server.shopStock.put(id, left - count);
			s.send(new Wire.Out(-6).s(id).i(left - count));
		}
	}

	// ---- the player market ----

	/** T101 {u8, u8, i16 page}: a page of what others sell (S:-45 list 0). */
	static void market(Session s, int page) {
		List<Listing> all = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (Listing l : s.server.listings) {
			if (l.seller != s.hero && l.expires > now) {
				all.add(l);
			}
		}
		s.marketPage = all.subList(Math.min(all.size(), page * MARKET_PAGE), Math.min(all.size(), (page + 1) * MARKET_PAGE));
		s.marketPage = new ArrayList<>(s.marketPage);
		listings(s, 0, s.marketPage);
	}

	private static void listings(Session s, int which, List<Listing> page) {
		Wire.Out o = new Wire.Out(-45).b(which).b(page.size());
		for (Listing l : page) {
			Model.item(o.str(l.seller.name).i(l.price).l(l.expires / 1000).b(l.seller.level()), l.item);
		}
		s.send(o);
	}

	static void myListings(Session s) {
		s.ownListings = new ArrayList<>();
		for (Listing l : s.server.listings) {
			if (l.seller == s.hero) {
				s.ownListings.add(l);
			}
		}
		listings(s, 1, s.ownListings);
	}

	/**
	 * T99 {i16 bag slot, u8 option, i32 price in gems}: an item put on the market for
	 * LISTING_HOURS[option], for a fee in gems of LISTING_FEES[option] (the market screen's cost tiers).
	 */
	static void list(Session s, int slot, int option, int price) {
		Hero h = s.hero;
		Item it = at(h, Model.BAG, slot);
		if (it == null || it.bound || it.locked || option < 0 || option >= LISTING_FEES.length) {
			s.notice("This item cannot be sold.");
			return;
		}
		if (price <= 0) {
			s.notice("Set a price.");
			return;
		}
		if (!pay(s, Model.GEMS, LISTING_FEES[option], "gems")) {
			return;
		}
		Listing l = new Listing();
		l.id = s.server.nextId++;
		l.seller = h;
		l.item = it;
		l.price = price;
		l.expires = System.currentTimeMillis() + LISTING_HOURS[option] * 3_600_000L;
		s.server.listings.add(l);
		h.box[Model.BAG][slot] = null;
		s.send(new Wire.Out(119).b(Model.BAG).s(slot));
		myListings(s);
	}

	/** T98 {u8 row}: the row of the last market page bought, for gems; the seller's gems come by mail. */
	static void buyListing(Session s, int row) {
		List<Listing> page = s.marketPage;
		Listing l = page != null && row < page.size() ? page.get(row) : null;
		if (l == null || !s.server.listings.contains(l)) {
			s.notice("This offer is gone.");
			return;
		}
		if (s.hero.free(Model.BAG) < 0) {
			s.notice("Your bag is full.");
			return;
		}
		if (!pay(s, Model.GEMS, l.price, "gems")) {
			return;
		}
		s.server.listings.remove(l);
		give(s, l.item);
		mail(s.server, l.seller, "Market", "Sold", "Your " + l.item.def().name + " was sold.", l.price, null);
		page.remove(l);
		listings(s, 0, page);
	}

	/** T-19 {u8 row}: one of the player's own listings taken back. */
	static void withdraw(Session s, int row) {
		List<Listing> own = s.ownListings;
		Listing l = own != null && row < own.size() ? own.get(row) : null;
		if (l == null || !s.server.listings.contains(l)) {
			return;
		}
		if (give(s, l.item)) {
			s.server.listings.remove(l);
			myListings(s);
		}
	}

	// ---- trade between two players ----

	/** T26 {str name}: asks a player on the map to trade (S:41 to them). */
	static void askTrade(Session s, String name) {
		Hero other = s.server.online(name);
		if (other == null || other.map != s.hero.map || other == s.hero) {
			s.notice(name + " is not here.");
		} else if (other.trade != null || s.hero.trade != null) {
			s.notice("Finish the trade under way first.");
		} else {
			other.tradeAsks.add(s.hero.name);
			other.session.send(new Wire.Out(41).str(s.hero.name));
		}
	}

	/** T58 {1, name, accept}: the trade asked for starts for both (S:-53), or the asker hears no. */
	static void answerTrade(Session s, String name, boolean yes) {
		Hero h = s.hero;
		Hero asker = s.server.online(name);
		if (!h.tradeAsks.remove(name) || asker == null) {
			return;
		}
		if (!yes) {
			asker.session.notice(h.name + " does not want to trade.");
			return;
		}
		if (asker.trade != null || h.trade != null) {
			return;
		}
		Trade t = new Trade();
		t.a = asker;
		t.b = h;
		asker.trade = t;
		h.trade = t;
		asker.session.send(new Wire.Out(-53).str(h.name));
		s.send(new Wire.Out(-53).str(asker.name));
	}

	private static Wire.Out offer(Trade t, int side, int stage) {
		Hero from = side == 0 ? t.a : t.b;
		Wire.Out o = new Wire.Out(-17).b(stage).i(t.gems[side]).b(t.slots.get(side).size());
		for (int slot : t.slots.get(side)) {
			Model.item(o, from.box[Model.BAG][slot]);
		}
		return o;
	}

	/** T82 {i32 gems, u8 n, n x i16 bag slot}: the player's side locked; the partner sees it (S:-17 stage 1). */
	static void lockTrade(Session s, int gems, List<Integer> slots) {
		Hero h = s.hero;
		Trade t = h.trade;
		if (t == null) {
			return;
		}
		int side = t.side(h);
		if (gems < 0 || gems > h.money[Model.GEMS] || slots.stream().distinct().count() != slots.size()
				|| slots.stream().anyMatch(k -> at(h, Model.BAG, k) == null || h.box[Model.BAG][k].bound)) {
			s.notice("This offer cannot be made.");
			return;
		}
		t.gems[side] = gems;
		t.slots.get(side).clear();
		t.slots.get(side).addAll(slots);
		t.stage[side] = 1;
		t.other(h).session.send(offer(t, side, 1));
	}

	/** T81: confirmed; when both have confirmed, the goods change hands (S:-17 stage 3). */
	static void confirmTrade(Session s) {
		Hero h = s.hero;
		Trade t = h.trade;
		if (t == null || t.stage[0] < 1 || t.stage[1] < 1) {
			s.notice("Both sides must lock their offer first.");
			return;
		}
		int side = t.side(h);
		t.stage[side] = 2;
		t.other(h).session.send(offer(t, side, 2));
		if (t.stage[1 - side] < 2) {
			return;
		}
		Hero[] who = {t.a, t.b};
		for (int k = 0; k < 2; k++) {
			int free = 0;
			for (Item it : who[k].box[Model.BAG]) {
				free += it == null ? 1 : 0;
			}
			if (free + t.slots.get(k).size() < t.slots.get(1 - k).size() || who[k].money[Model.GEMS] < t.gems[k]) {
				cancelTrade(h);
				return;
			}
		}
		List<List<Item>> goods = List.of(new ArrayList<>(), new ArrayList<>());
		for (int k = 0; k < 2; k++) {
			for (int slot : t.slots.get(k)) {
				goods.get(k).add(who[k].box[Model.BAG][slot]);
				who[k].box[Model.BAG][slot] = null;
			}
			who[k].money[Model.GEMS] += t.gems[1 - k] - t.gems[k];
		}
		for (int k = 0; k < 2; k++) {
			for (Item it : goods.get(1 - k)) {
				who[k].box[Model.BAG][who[k].free(Model.BAG)] = it;
			}
			who[k].trade = null;
			who[k].session.send(new Wire.Out(-17).b(3).i(0).b(0));
			container(who[k].session, Model.BAG);
			money(who[k].session);
		}
	}

	/**
	 * T83, or a partner gone: the trade ends for both (S:-17 stage 0), and each gets his bag and
	 * purse again (the client took what it offered out of them).
	 */
	static void cancelTrade(Hero h) {
		Trade t = h.trade;
		if (t == null) {
			return;
		}
		for (Hero p : new Hero[] {t.a, t.b}) {
			p.trade = null;
			if (p.session != null) {
				p.session.send(new Wire.Out(-17).b(0).i(0).b(0));
				container(p.session, Model.BAG);
				money(p.session);
			}
		}
	}

	// ---- mail ----

	static void mail(GameServer server, Hero to, String from, String subject, String text, int gems, Item item) {
		Mail m = new Mail();
		m.id = server.nextId++ & 0x7fff;
		m.from = from;
		m.subject = subject;
		m.text = text;
		m.gems = gems;
		m.item = item;
		m.expiry = (int) (System.currentTimeMillis() / 1000 + 30 * 86400);
		to.mail.add(0, m);
		if (to.session != null && to.session.inWorld) {
			to.session.send(Model.mail(new Wire.Out(77), m));
		}
	}

	/** T87 {str to, str subject, str text, i32 gems, i16 bag slot or -1}: a letter, for a fee of gems. */
	static void sendMail(Session s, String to, String subject, String text, int gems, int slot) {
		Hero h = s.hero;
		Hero target = s.server.heroes.get(to.trim().toLowerCase());
		Item it = slot >= 0 ? at(h, Model.BAG, slot) : null;
		if (target == null) {
			s.notice("There is no player called " + to + ".");
		} else if (target == h) {
			s.notice("You cannot write to yourself.");
		} else if (gems < 0 || slot >= 0 && (it == null || it.bound)) {
			s.notice("This cannot be sent.");
		} else if (pay(s, Model.GEMS, gems + MAIL_FEE, "gems")) {
			if (it != null) {
				h.box[Model.BAG][slot] = null;
				s.send(new Wire.Out(119).b(Model.BAG).s(slot));
			}
			mail(s.server, target, h.name, subject, text, gems, it);
			s.notice("Your mail is on its way.");
		}
	}

	/** -123/-50: the mailbox (S:-123/-75). */
	static void mailbox(Session s) {
		Wire.Out o = new Wire.Out(-123, -75).b(Math.min(255, s.hero.mail.size()));
		for (int k = 0; k < s.hero.mail.size() && k < 255; k++) {
			Model.mail(o, s.hero.mail.get(k));
		}
		s.send(o);
	}

	/**
	 * T96 {i16 id}: a letter read; the gems and the item it carries go to the reader, and the
	 * mailbox is sent again without them (the client deletes only letters that carry nothing).
	 */
	static void readMail(Session s, int id) {
		for (Mail m : s.hero.mail) {
			if (m.id != id) {
				continue;
			}
			m.read = true;
			if (m.item != null && give(s, m.item)) {
				m.item = null;
			}
			gain(s, Model.GEMS, m.gems);
			m.gems = 0;
			mailbox(s);
		}
	}

	/** T88 {i16 n, n x i16 id}: the letters removed (S:58), with anything they still carry. */
	static void takeMail(Session s, List<Integer> ids) {
		Hero h = s.hero;
		for (Mail m : new ArrayList<>(h.mail)) {
			if (!ids.contains(m.id)) {
				continue;
			}
			if (m.item != null) {
				if (!give(s, m.item)) {
					return;
				}
				m.item = null;
			}
			gain(s, Model.GEMS, m.gems);
			h.mail.remove(m);
			s.send(new Wire.Out(58).s(m.id));
		}
	}

	// ---- gift codes ----

	/** -123/-110 or -123/-88 {str code}: a code from the server's list, taken once per account, when the bag has room for its items. */
	static void redeem(Session s, String code) {
		String[] gift = Data.codes.get(code.toUpperCase());
		if (gift == null) {
			s.notice("This code is not valid.");
		} else if (s.hero.account.usedCodes.contains(code.toUpperCase())) {
			s.notice("This code has been used.");
		} else if (java.util.Arrays.stream(s.hero.box[Model.BAG]).filter(it -> it == null).count() < gift.length - 1) {
			s.notice("Your bag is full.");
		} else {
			s.hero.account.usedCodes.add(code.toUpperCase());
			gain(s, Model.GOLD, Integer.parseInt(gift[0]));
			for (int k = 1; k < gift.length; k++) {
				give(s, new Item(Integer.parseInt(gift[k]), 1));
			}
			s.notice("The gift is yours.");
		}
	}
}
