/*
 * Stand-in for the game's server (not a rebuilt server): play in the world. Moves (T4) are passed
 * on to the others on the map (raw 123); skills (T21) hit monsters, which hit back, die with loot
 * and experience and come back later; NPC talks (T6) open the NPC's menu (S:-11) whose picks (T53)
 * talk (S:-8), give or take back the quest (T10/T11/T12), open a shop, heal or travel; death is
 * answered by revive (T48) or retreat (T49); chat (T24) goes to the channel's players; a new
 * level is announced to everyone (S:27).
 */
package gameserver;

import gameserver.Model.Ground;
import gameserver.Model.Hero;
import gameserver.Model.Item;
import gameserver.Model.Mob;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Play {
	static final int REVIVE_PRICE = 10;

	private Play() {
	}

	static boolean handle(Session s, Wire.In f) throws IOException {
		Hero h = s.hero;
		switch (f.type) {
			case 4:
				move(s, f.s(), f.s());
				return true;
			case 6:
				talk(s, f.s());
				return true;
			case 8:
				pickUp(s, f.s());
				return true;
			case 10:
			case 11:
				if (f.left() > 0) {
					HandIn.handIn(s, f); // the hand-in window's T10 {n, slots}
					return true;
				}
				dialogAnswer(s, f.type == 10);
				return true;
			case 12:
				stepTalkDone(s);
				return true;
			case 13:
				monsterInfo(s, f.s());
				return true;
			case 21:
				useSkill(s, f.s(), f.ub(), f.i());
				return true;
			case 24:
				chat(s, f.ub(), f.str(), f.str());
				return true;
			case 25: {
				int npc = f.s();
				for (Data.MapDef m : Data.maps.values()) {
					for (int[] n : m.npcs) {
						if (n[0] == npc) {
							s.send(new Wire.Out(98).s(npc).s(m.id));
							return true;
						}
					}
				}
				s.notice("Nobody knows where to find them.");
				return true;
			}
			case 27:
				travel(s, f.s());
				return true;
			case 48:
			case 49:
				revive(s, f.type == 49);
				return true;
			case 53: {
				int command = f.i();
				if (f.left() > 1) {
					f.b(); // the sub-menu byte of local menus
				}
				menuPick(s, command, f.ub());
				return true;
			}
			case 56:
				s.screenWidth = f.s();
				s.screenHeight = f.s();
				return true;
			case -15:
				h.autoValue = f.i();
				s.send(new Wire.Out(-123, -79).bool(h.autoValue != 0));
				return true;
			default:
				return false;
		}
	}

	static boolean handle123(Session s, int sub, Wire.In f) throws IOException {
		switch (sub) {
			case -109:
				s.hero.autoA = f.bool();
				s.send(new Wire.Out(-123, -109).bool(s.hero.autoA));
				return true;
			case -58:
				s.hero.autoB = f.bool();
				s.send(new Wire.Out(-123, -58).bool(s.hero.autoB));
				return true;
			case -51:
				return true;
			default:
				return false;
		}
	}

	// ---- the map ----

	/** S:-24, the map the player stands on, then S:-101, who and what is on it. */
	static void sendMap(Session s) {
		Hero h = s.hero;
		Data.MapDef m = Data.maps.get(h.map);
		Wire.Out o = new Wire.Out(-24).s(m.id).str(m.name).b(m.type).b(m.level).s(m.width).s(m.height).s(h.x).s(h.y);
		polygons(o, m.walls);
		polygons(o, m.grounds);
		o.b(m.npcs.size());
		for (int[] n : m.npcs) {
			o.s(n[0]).s(n[1]).s(n[2]);
		}
		s.send(o);
		List<Hero> others = new ArrayList<>();
		for (Session other : s.server.sessions) {
			if (other.inWorld && other.hero != null && other.hero != h && other.hero.map == h.map) {
				others.add(other.hero);
			}
		}
		o = new Wire.Out(-101).b(others.size());
		for (Hero other : others) {
			Model.hero(o.i(other.id), other).s(other.x).s(other.y);
		}
		List<Mob> mobs = s.server.mobs.get(h.map);
		o.b(mobs.size());
		for (Mob mob : mobs) {
			Model.mob(o, mob);
		}
		List<Ground> items = new ArrayList<>();
		for (Ground g : s.server.ground) {
			if (g.map == h.map) {
				items.add(g);
			}
		}
		o.b(items.size());
		for (Ground g : items) {
			Model.item(o.s(g.id), g.item).s(g.x).s(g.y);
		}
		s.send(o);
	}

	private static void polygons(Wire.Out o, List<int[]> list) {
		o.b(list.size());
		for (int[] p : list) {
			o.b(p.length / 2);
			for (int v : p) {
				o.s(v);
			}
		}
	}

	/** T4 {i16 x, i16 y}: the player's place, kept inside the map and passed on to the others there. */
	static void move(Session s, int x, int y) {
		Hero h = s.hero;
		if (h.hp <= 0) {
			s.raw(Wire.position(true, h.id, h.x, h.y));
			return;
		}
		Data.MapDef m = Data.maps.get(h.map);
		int cx = Math.max(0, Math.min(m.width, x));
		int cy = Math.max(0, Math.min(m.height, y));
		h.x = cx;
		h.y = cy;
		if (cx != x || cy != y) {
			s.raw(Wire.position(true, h.id, cx, cy));
		}
		s.server.rawToMap(h.map, Wire.position(false, h.id, cx, cy), h);
		Events.nearGate(s, cx);
		int[] step = step(h);
		if (step != null && step[0] != 1 && step[0] != 2 && step[0] != 5 && step[3] == h.map
				&& Math.abs(step[4] - cx) <= 60 && Math.abs(step[5] - cy) <= 60) {
			advance(s, 1);
		}
	}

	/** T27 {i16 map}: the player is moved to another map (S:-50, then the map and who is there). */
	static void travel(Session s, int mapId) {
		Hero h = s.hero;
		Data.MapDef m = Data.maps.get(mapId);
		if (m == null) {
			s.notice("There is no such place.");
		} else if (h.level() < m.level) {
			s.notice("You need level " + m.level + " to go to " + m.name + ".");
		} else if (h.hp <= 0) {
			s.notice("You cannot travel while knocked out.");
		} else {
			place(s, m.id, m.spawnX, m.spawnY);
		}
	}

	static void place(Session s, int mapId, int x, int y) {
		Hero h = s.hero;
		if (h.map != mapId) {
			s.server.toMap(h.map, new Wire.Out(99).i(h.id), h);
		}
		boolean other = h.map != mapId;
		h.map = mapId;
		h.x = x;
		h.y = y;
		s.send(new Wire.Out(-50).s(mapId).s(x).s(y));
		if (other) {
			sendMap(s);
			s.server.toMap(mapId, Model.hero(new Wire.Out(-102).i(h.id), h).s(x).s(y), h);
		} else {
			s.server.rawToMap(mapId, Wire.position(true, h.id, x, y), h);
		}
	}

	// ---- fighting ----

	/** The character's skills as the client reads them: {u8 n, n x (i16 type, i16 rank, i32 cooldown, i16 energy)}. */
	static Wire.Out skills(Wire.Out o, Hero h) {
		o.b(h.skills.size());
		for (int[] sk : h.skills) {
			int[] def = Data.skill(sk[0]);
			o.s(sk[0]).s(sk[1]).i(def == null ? 500 : def[4]).s(0);
		}
		return o;
	}

	static int[] known(Hero h, int type) {
		for (int[] sk : h.skills) {
			if (sk[0] == type) {
				return sk;
			}
		}
		return null;
	}

	/** T21 {i16 skill, u8 target kind, i32 target}: the player uses a skill. */
	static void useSkill(Session s, int type, int kind, int target) {
		Hero h = s.hero;
		int[] sk = known(h, type);
		int[] def = Data.skill(type);
		if (sk == null || def == null || h.hp <= 0) {
			return;
		}
		long now = System.currentTimeMillis();
		Long last = h.cooldowns.get(type);
		if (last != null && now - last < def[4] * 9L / 10) {
			return;
		}
		h.cooldowns.put(type, now);
		if (kind == 1) {
			s.notice("You cannot attack other players here.");
			return;
		}
		Mob mob = kind == 0 ? mob(s.server, h.map, target) : null;
		if (mob == null || mob.dead) {
			return;
		}
		if (Math.abs(mob.x - h.x) > 300 + def[3] * 100 || Math.abs(mob.y - h.y) > 300) {
			s.notice("The target is too far away.");
			return;
		}
		s.server.toMap(h.map, new Wire.Out(123).i(h.id).s(type).b(0).i(mob.id), h);
		int damage = Math.max(1, h.attack() + def[5] * sk[1]);
		damage = damage * (90 + (int) (now % 21)) / 100;
		mob.hp = Math.max(0, mob.hp - damage);
		s.server.toMap(h.map, new Wire.Out(52).b(0).i(mob.id).i(damage).b(0), null);
		s.server.toMap(h.map, new Wire.Out(-98).s(mob.id).i(mob.hp).i(mob.def[4]).b(mob.hp > 0 ? 0 : 4), null);
		if (mob.hp == 0) {
			kill(s, mob);
		} else {
			hitBack(s, mob);
		}
	}

	static Mob mob(GameServer server, int map, int id) {
		for (Mob m : server.mobs.get(map)) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	private static void hitBack(Session s, Mob mob) {
		Hero h = s.hero;
		int damage = Math.max(1, mob.def[5] - h.defence() / 2);
		h.hp = Math.max(0, h.hp - damage);
		s.server.toMap(h.map, new Wire.Out(6).s(mob.id).i(h.id), null);
		s.server.toMap(h.map, new Wire.Out(52).b(1).i(h.id).i(damage).b(0), null);
		health(s.server, h);
		if (h.hp == 0) {
			h.deaths++;
			s.send(new Wire.Out(23).str("You were knocked out by " + Data.monsterKinds.get(mob.def[0]) + "."));
		}
	}

	/** S:55 {i32 id, i32 hp, i32 max hp, i32 energy, i32 max energy} to the player's map. */
	static void health(GameServer server, Hero h) {
		server.toMap(h.map, new Wire.Out(55).i(h.id).i(h.hp).i(h.maxHp()).i(h.energy).i(h.maxEnergy()), null);
	}

	private static void kill(Session s, Mob mob) {
		Hero h = s.hero;
		GameServer server = s.server;
		mob.dead = true;
		h.kills++;
		server.toMap(h.map, new Wire.Out(36).s(mob.id).i(h.id), null);
		if (h.captcha == null) {
			gainExp(s, mob.def[6]);
			Goods.gain(s, Model.GOLD, mob.def[7]);
			Events.afterKill(s);
		}
		if (mob.def[8] >= 0) {
			Ground g = new Ground();
			g.id = server.nextId++ & 0x7fff;
			g.map = mob.map;
			g.x = mob.x;
			g.y = mob.y;
			g.item = new Item(mob.def[8], 1);
			g.owner = h.name;
			server.ground.add(g);
			server.toMap(g.map, Model.item(new Wire.Out(104).b(1).s(g.id), g.item).s(g.x).s(g.y), null);
		}
		int[] step = step(h);
		if (step != null && step[0] == 1 && step[2] == mob.def[0]) {
			advance(s, 1);
		}
		server.later(() -> {
			mob.dead = false;
			mob.hp = mob.def[4];
			mob.x = mob.def[1];
			mob.y = mob.def[2];
			server.toMap(mob.map, new Wire.Out(37).s(mob.id).s(mob.x).s(mob.y).i(mob.hp), null);
		}, mob.def[9]);
	}

	/** Experience gained (S:-22); a new level (S:-13) brings points and full health. */
	static void gainExp(Session s, long amount) {
		Hero h = s.hero;
		int before = h.level();
		h.exp += amount;
		s.send(new Wire.Out(-22).l(h.exp));
		int after = h.level();
		if (after > before) {
			h.freePoints += 5 * (after - before);
			h.skillPoints += after - before;
			h.hp = h.maxHp();
			h.energy = h.maxEnergy();
			s.send(new Wire.Out(-13).s(after));
			s.server.toAll(new Wire.Out(27).str(h.name + " reached level " + after + "."));
			s.send(new Wire.Out(-49).s(h.freePoints).s(h.skillPoints).i(h.money[Model.GOLD]));
			health(s.server, h);
		}
	}

	/** T48 revive where the player fell (costs gold) or T49 retreat to the village. */
	static void revive(Session s, boolean retreat) {
		Hero h = s.hero;
		if (h.hp > 0) {
			return;
		}
		if (!retreat && h.money[Model.GOLD] < REVIVE_PRICE) {
			s.notice("Reviving here costs " + REVIVE_PRICE + " gold.");
			health(s.server, h);
			return;
		}
		if (!retreat) {
			Goods.gain(s, Model.GOLD, -REVIVE_PRICE);
		}
		h.hp = h.maxHp();
		h.energy = h.maxEnergy();
		if (retreat) {
			Data.MapDef home = Data.maps.get(Data.firstMap);
			place(s, home.id, home.spawnX, home.spawnY);
		}
		health(s.server, h);
	}

	/** T13 {i16 monster}: what the monster is (S:-32). */
	static void monsterInfo(Session s, int id) {
		Mob m = mob(s.server, s.hero.map, id);
		if (m != null) {
			s.send(new Wire.Out(-32).str(Data.monsterKinds.get(m.def[0])).str("Level " + m.def[3] + ", health " + m.hp + "/"
					+ m.def[4] + ", experience " + m.def[6] + "."));
		}
	}

	/** T8 {i16 id}: an item picked up from the ground into the bag. */
	static void pickUp(Session s, int id) {
		Hero h = s.hero;
		for (Ground g : s.server.ground) {
			if (g.id == id && g.map == h.map) {
				if (Math.abs(g.x - h.x) > 120 || Math.abs(g.y - h.y) > 120) {
					s.notice("Walk closer to pick it up.");
				} else if (Goods.give(s, g.item)) {
					s.server.ground.remove(g);
					s.server.toMap(h.map, new Wire.Out(87).s(g.id), null);
					int[] step = step(h);
					if (step != null && step[0] == 2 && h.count(step[2]) >= step[6]) {
						advance(s, step[6]);
					}
				}
				return;
			}
		}
	}

	// ---- NPCs and the quest ----

	static boolean npcHere(Hero h, int npc) {
		for (int[] n : Data.maps.get(h.map).npcs) {
			if (n[0] == npc) {
				return true;
			}
		}
		return false;
	}

	/** T6 {i16 npc}: the NPC's menu (S:-11 {i32 command = npc, str title, u8 n, n x str}). */
	static void talk(Session s, int npc) {
		Hero h = s.hero;
		if (!npcHere(h, npc)) {
			return;
		}
		int[] step = step(h);
		if (step != null && step[0] == 5 && step[2] == npc) {
			advance(s, 1);
		}
		List<String[]> options = new ArrayList<>();
		for (String[] o : Data.menus.getOrDefault(npc, new ArrayList<>())) {
			if (!o[1].equals("quest") || questFor(h, npc) != null) {
				options.add(o);
			}
		}
		if (options.isEmpty()) {
			talkPages(s, npc);
			return;
		}
		s.menu = options;
		s.menuNpc = npc;
		Wire.Out o = new Wire.Out(-11).i(npc).str(Data.menuTitles.get(npc)).b(options.size());
		for (String[] opt : options) {
			o.str(opt[0]);
		}
		s.send(o);
	}

	private static void talkPages(Session s, int npc) {
		List<String> pages = Data.talks.getOrDefault(npc, List.of("..."));
		dialog(s, npc, pages, -3);
	}

	/** S:-8 {i16 npc, u8 n, n x str, i8 end mode}: an NPC talks. */
	static void dialog(Session s, int npc, List<String> pages, int endMode) {
		Wire.Out o = new Wire.Out(-8).s(npc).b(pages.size());
		for (String p : pages) {
			o.str(p);
		}
		s.send(o.b(endMode));
	}

	/** T53 {i32 command, [u8 sub], u8 pick}: a pick in the menu the server sent last. */
	static void menuPick(Session s, int command, int pick) {
		if (s.menu == null || command != s.menuNpc || pick < 0 || pick >= s.menu.size() || !npcHere(s.hero, command)) {
			return;
		}
		String[] action = s.menu.get(pick)[1].split("\\s+");
		s.menu = null;
		switch (action[0]) {
			case "talk":
				talkPages(s, command);
				break;
			case "quest":
				questDialog(s, command);
				break;
			case "shop":
				Goods.shop(s, Integer.parseInt(action[1]), action.length > 2 ? Integer.parseInt(action[2]) : 0);
				break;
			case "heal": {
				Hero h = s.hero;
				int price = Integer.parseInt(action[1]);
				if (h.money[Model.GOLD] < price) {
					s.notice("Healing costs " + price + " gold.");
				} else {
					Goods.gain(s, Model.GOLD, -price);
					h.hp = h.maxHp();
					h.energy = h.maxEnergy();
					health(s.server, h);
				}
				break;
			}
			case "travel":
				travel(s, Integer.parseInt(action[1]));
				break;
			case "mail":
				Goods.mailbox(s);
				break;
			case "preview":
				Goods.preview(s);
				break;
			case "store":
				Goods.container(s, Model.STORE);
				s.notice("Your storage is open.");
				break;
			case "service":
			case "exchange":
				Workshop.open(s, action);
				break;
			case "forge":
			case "enhance":
				Forge.open(s, action[0]);
				break;
			default:
				Events.npcAction(s, action);
				break;
		}
	}

	/** The quest this NPC gives or takes back now, or null. */
	static Data.Quest questFor(Hero h, int npc) {
		if (h.quest >= Data.quests.size()) {
			return null;
		}
		Data.Quest q = Data.quests.get(h.quest);
		return q.npc == npc ? q : null;
	}

	/** The step the player is on, or null: {type, value, target, map, x, y, count}. */
	static int[] step(Hero h) {
		if (h.quest >= Data.quests.size() || h.questStep < 0) {
			return null;
		}
		List<int[]> steps = Data.quests.get(h.quest).steps;
		return h.questStep < steps.size() ? steps.get(h.questStep) : null;
	}

	private static void questDialog(Session s, int npc) {
		Hero h = s.hero;
		Data.Quest q = questFor(h, npc);
		if (q == null) {
			return;
		}
		List<String> pages = new ArrayList<>();
		if (h.questStep < 0) {
			if (h.level() < q.level) {
				dialog(s, npc, List.of("Come back when you reach level " + q.level + "."), -3);
				return;
			}
			pages.add(q.name + ": " + String.join(", ", q.labels) + ".");
			s.dialogAction = "accept";
		} else if (h.questStep >= q.steps.size()) {
			pages.add("You did it. Here is your reward.");
			s.dialogAction = "reward";
		} else if (q.steps.get(h.questStep)[0] == 2) {
			HandIn.open(s);
			return;
		} else {
			dialog(s, npc, List.of("Not yet: " + q.labels.get(h.questStep) + " (" + h.questCount + "/"
					+ q.steps.get(h.questStep)[6] + ")."), -3);
			return;
		}
		dialog(s, npc, pages, -2);
	}

	/** T10 (confirm) or T11 (cancel) at the end of a dialog that asked. */
	static void dialogAnswer(Session s, boolean yes) {
		Hero h = s.hero;
		String action = s.dialogAction;
		s.dialogAction = null;
		if (action == null || h.quest >= Data.quests.size()) {
			return;
		}
		Data.Quest q = Data.quests.get(h.quest);
		if (!yes) {
			s.send(new Wire.Out(22).str("Maybe another time."));
		} else if (action.equals("accept") && h.questStep < 0) {
			h.questStep = 0;
			h.questCount = 0;
			quest(s);
		} else if (action.equals("reward") && h.questStep >= q.steps.size()) {
			for (int[] st : q.steps) {
				if (st[0] == 2) {
					Goods.take(s, st[2], st[6]);
				}
			}
			h.quest++;
			h.questStep = -1;
			h.questCount = 0;
			quest(s);
			gainExp(s, q.exp);
			Goods.gain(s, Model.GOLD, q.gold);
			Goods.gain(s, Model.SILVER, q.silver);
			Goods.gain(s, Model.GEMS, q.gems);
		}
	}

	/** T12: the dialog of a talk step ended. */
	static void stepTalkDone(Session s) {
		int[] step = step(s.hero);
		if (step != null && step[0] == 5 && npcHere(s.hero, step[2])) {
			advance(s, 1);
		}
	}

	/** Progress on the current step; a step done moves to the next. */
	static void advance(Session s, int by) {
		Hero h = s.hero;
		int[] step = step(h);
		if (step == null) {
			return;
		}
		h.questCount = step[0] == 2 ? h.count(step[2]) : h.questCount + by;
		if (h.questCount >= step[6]) {
			h.questStep++;
			h.questCount = 0;
		}
		quest(s);
	}

	/** S:78 {i16 quest, i8 step, i16 count}. */
	static void quest(Session s) {
		Hero h = s.hero;
		s.send(new Wire.Out(78).s(h.quest).b(h.questStep).s(h.questCount));
	}

	// ---- chat ----

	/** T24 {u8 channel, str to, str text}: a line for the channel's players. */
	static void chat(Session s, int channel, String to, String text) {
		Hero h = s.hero;
		text = text.trim();
		if (text.isEmpty()) {
			return;
		}
		Wire.Out line = new Wire.Out(21).b(channel).str(h.name).str(text);
		switch (channel) {
			case 0:
				s.server.toMap(h.map, line, null);
				break;
			case 1: {
				Hero other = s.server.online(to);
				if (other == null) {
					s.send(new Wire.Out(22).str(to + " is not online."));
				} else {
					other.session.send(new Wire.Out(-59).str(h.name).str(text));
				}
				break;
			}
			case 2:
			case 3:
			case 4:
			case 5:
				for (Session o : s.server.sessions) {
					Hero other = o.hero;
					if (other != null && o.inWorld && (channel == 5 || channel == 4 && other.cls == h.cls
							|| channel == 2 && h.clan != null && other.clan == h.clan
							|| channel == 3 && h.party != null && other.party == h.party)) {
						o.send(line);
					}
				}
				if (channel == 2 && h.clan == null || channel == 3 && h.party == null) {
					s.send(new Wire.Out(22).str(channel == 2 ? "You are not in a clan." : "You are not in a party."));
				}
				break;
			default:
				break;
		}
	}

	// ---- time ----

	/** Every second: health and energy come back slowly to those standing. */
	static void tick(GameServer server) {
		long now = System.currentTimeMillis();
		for (Session s : server.sessions) {
			Hero h = s.hero;
			if (h == null || !s.inWorld || h.hp <= 0 || now / 1000 % 5 != 0) {
				continue;
			}
			if (h.hp < h.maxHp() || h.energy < h.maxEnergy()) {
				h.hp = Math.min(h.maxHp(), h.hp + Math.max(1, h.maxHp() / 20));
				h.energy = Math.min(h.maxEnergy(), h.energy + Math.max(1, h.maxEnergy() / 20));
				health(server, h);
			}
		}
	}
}
