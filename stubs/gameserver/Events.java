/*
 * Stand-in for the game's server (not a rebuilt server): events, mini-games and the dialogs the
 * server drives. The event hub (S:103) spins its wheel with points earned by fighting and gives
 * its rewards once; the board game moves the piece by the dice it draws; a captcha image is
 * asked for now and then while fighting and the typed text checked; prompts (S:32, S:-23, S:86,
 * S:12) are answered (T-93, T7, -122, T-89); the account window (S:-123/-112) is opened, bug
 * reports and account requests are kept;
 * the mine and gate tiles hand out what their slots hold.
 */
package gameserver;

import gameserver.Model.Hero;
import gameserver.Model.Item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

final class Events {
	static final int[] WHEEL_LEVELS = {0, 80, 480, 880, 1880, 3280};
	static final int POINTS_PER_KILL = 20, BOARD_STAGES = 7, RESPEC_PRICE = 50, CLAN_PRICE = 100;
	static final Random DICE = new SecureRandom();

	private Events() {
	}

	static boolean handle(Session s, Wire.In f) throws IOException {
		Hero h = s.hero;
		switch (f.type) {
			case -24:
				startBoard(s);
				return true;
			case 72:
				roll(s, f.left() > 0 ? f.ub() : 0);
				return true;
			case 74:
				if (f.left() > 0) {
					collect(s);
				} else {
					h.boardStage = -1;
					h.boardDone = false;
					board(s, -54, -1);
				}
				return true;
			case -93:
			case -92:
				promptAnswer(s, f.type == -93 ? f.str() : String.valueOf(f.i()));
				return true;
			case 7:
				if (s.restUntil > 0 && System.currentTimeMillis() >= s.restUntil - 500) {
					h.hp = h.maxHp();
					h.energy = h.maxEnergy();
					Play.health(s.server, h);
				} else if (s.restUntil > 0) {
					s.notice("You got up too soon.");
				}
				s.restUntil = 0;
				// the wait's progress bar closes
				s.send(new Wire.Out(-123, -43));
				return true;
			case -89:
				h.helpSeen = true;
				return true;
			default:
				return false;
		}
	}

	static boolean handle123(Session s, int sub, Wire.In f) throws IOException {
		Hero h = s.hero;
		switch (sub) {
			case -60:
				spin(s);
				return true;
			case -66:
			case -65:
			case -63:
			case -62:
				hub(s);
				return true;
			case -70:
				claim(s, f.s());
				return true;
			case -44:
				captchaAnswer(s, f.str());
				return true;
			case -92:
				promptAnswer(s, f.str());
				return true;
			case -111: {
				int type = f.s();
				s.server.reports.add(h.name + " [" + type + "] " + f.str() + ": " + f.str());
				s.send(new Wire.Out(-123, -111));
				s.notice("Thank you for the report.");
				return true;
			}
			case -114:
				accountRequest(s, f.s(), f.str().trim(), f.str());
				return true;
			case -57:
			case -55:
				tile(s, sub, f.b());
				return true;
			default:
				return false;
		}
	}

	/** NPC menu actions of the event side: the hub, the board, prompts and waits. */
	static void npcAction(Session s, String[] action) {
		switch (action[0]) {
			case "events":
				hub(s);
				break;
			case "account":
				accountWindow(s);
				break;
			case "board":
				board(s, -54, -1);
				break;
			case "schedule": {
				// S:-44 {str notice, i8 n, n x (str title, str text)}
				Wire.Out o = new Wire.Out(-44).str(Data.scheduleText).b(Data.courses.size());
				for (String[] c : Data.courses) {
					o.str(c[0]).str(c[1]);
				}
				s.send(o);
				break;
			}
			case "clan":
				if (s.hero.clan != null) {
					s.notice("You are in a clan already.");
				} else {
					s.prompt = "clan";
					s.send(new Wire.Out(32).str("Name your clan (" + CLAN_PRICE + " gold).").b(0).b(0));
				}
				break;
			case "rest": {
				int ms = Integer.parseInt(action[1]);
				s.restUntil = System.currentTimeMillis() + ms;
				s.send(new Wire.Out(-23).i(ms).str("Resting").b(0));
				break;
			}
			case "respec":
				s.pendingConfirm = "respec";
				s.send(new Wire.Out(86).str("Take back all spent points for " + RESPEC_PRICE + " gold?"));
				break;
			default:
				Social.npcAction(s, action);
				break;
		}
	}

	/** The first entry of a session shows the game's help notice (S:12) until it is confirmed (T-89). */
	static void help(Session s) {
		if (!s.hero.helpSeen && !Data.helpText.isEmpty()) {
			s.send(new Wire.Out(12).str(Data.helpText));
		}
	}

	// ---- prompts ----

	/** T-93 {str}, T-92 {i32}, -123/-92 {str}: the answer to the server's question (S:32). */
	static void promptAnswer(Session s, String text) {
		Hero h = s.hero;
		String prompt = s.prompt;
		s.prompt = null;
		if ("clan".equals(prompt)) {
			String name = text.trim();
			if (name.length() < 3 || name.length() > 12) {
				s.notice("A clan name has 3 to 12 letters.");
			} else if (s.server.clans.containsKey(name.toLowerCase())) {
				s.notice("The clan " + name + " exists already.");
			} else if (h.clan == null && Goods.pay(s, Model.GOLD, CLAN_PRICE, "gold")) {
				Social.found(s.server, name, h);
				Social.clanFlags(s);
				s.notice("You founded the clan " + name + ".");
			}
		}
	}

	/** -122/x: the alert confirmed (any button but -122, which cancels). */
	static void alertAnswer(Session s, int sub) {
		String pending = s.pendingConfirm;
		s.pendingConfirm = null;
		Hero h = s.hero;
		if (sub == -122 || !"respec".equals(pending) || !s.inWorld) {
			return;
		}
		int spent = h.stats[0] + h.stats[1] + h.stats[2] + h.stats[3];
		if (spent == 0) {
			s.notice("No points are spent.");
		} else if (Goods.pay(s, Model.GOLD, RESPEC_PRICE, "gold")) {
			h.freePoints += spent;
			java.util.Arrays.fill(h.stats, 0);
			Goods.points(s);
			Play.health(s.server, h);
		}
	}

	/** -125/-128 {str} (the image dialog's confirm) checks the captcha; -125/-127 asks another one. */
	static void textAnswer(Session s, int sub, String text) {
		if (sub == -128) {
			captchaAnswer(s, text);
		} else if (sub == -127 && s.hero.captcha != null) {
			captcha(s);
		}
	}

	// ---- captcha ----

	/** S:-123/-44 {str text, bytes png}: the code to type; fights give nothing until it is typed. */
	static void captcha(Session s) {
		StringBuilder code = new StringBuilder();
		for (int k = 0; k < 4; k++) {
			code.append((char) ('0' + DICE.nextInt(10)));
		}
		s.hero.captcha = code.toString();
		s.send(new Wire.Out(-123, -44).str("Type the code you see.").bytes(image(code.toString())));
	}

	static byte[] image(String text) {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xf0e6c8));
		g.fillRect(0, 0, 64, 24);
		g.setColor(new Color(0x4a2c0a));
		for (int k = 0; k < 6; k++) {
			g.drawLine(DICE.nextInt(64), DICE.nextInt(24), DICE.nextInt(64), DICE.nextInt(24));
		}
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 18));
		g.drawString(text, 8, 19);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	static void captchaAnswer(Session s, String text) {
		Hero h = s.hero;
		if (h.captcha == null) {
			return;
		}
		if (h.captcha.equals(text.trim())) {
			h.captcha = null;
			// the code's dialog (a layer-4 popup) closes
			s.send(new Wire.Out(-125, -126));
			s.notice("Thank you. Good hunting!");
		} else {
			s.notice("Wrong code; here is another.");
			captcha(s);
		}
	}

	/** After each of the world file's captcha count of monsters beaten, a code is asked for. */
	static void afterKill(Session s) {
		if (Data.captchaKills > 0 && s.hero.kills % Data.captchaKills == 0 && s.hero.captcha == null) {
			captcha(s);
		}
	}

	// ---- the event hub and its wheel ----

	static int points(Hero h) {
		return h.kills * POINTS_PER_KILL;
	}

	/** S:103 {event state as WheelScreen.readState}. */
	static void hub(Session s) {
		Hero h = s.hero;
		long day = System.currentTimeMillis() + 86_400_000L;
		Wire.Out o = new Wire.Out(103).i(86_400_000).b(0).i(points(h)).i(h.money[Model.GOLD]).i(h.spins).i(0).i(0).i(0)
				.l(day).l(0).i(Data.rewards.size()).bool(false).bool(false).i(0).b(0).bool(true);
		for (int k = 0; k < 5; k++) {
			o.l(-1);
		}
		o.b(h.spins).b(0).l(-1).s(Data.rewards.size());
		for (String[] r : Data.rewards) {
			int id = Integer.parseInt(r[0]);
			Item it = new Item(Integer.parseInt(r[2]), Integer.parseInt(r[3]));
			// the client's flag: this prize can be taken now (the points reach it, not taken yet)
			Model.item(o.s(id).str(r[5]).s(Integer.parseInt(r[1])), it).bool(!h.claimed.contains(id) && points(h) >= Integer.parseInt(r[4]));
		}
		for (int k = 0; k < 8; k++) {
			o.l(-1);
		}
		o.i(points(h));
		s.send(o);
	}

	/** -123/-60: one spin, paid with points (S:-123/-60 {i8 spins used, i8 sector, i32 coins}). */
	static void spin(Session s) {
		Hero h = s.hero;
		int level = 0;
		for (int k = WHEEL_LEVELS.length - 1; k >= 0 && level == 0; k--) {
			level = points(h) >= WHEEL_LEVELS[k] ? k : 0;
		}
		if (level - h.spins <= 0 || Data.wheel.isEmpty()) {
			s.notice("Beat more monsters to spin again.");
			return;
		}
		int sector = DICE.nextInt(Math.min(6, Data.wheel.size()));
		int[] prize = Data.wheel.get(sector);
		h.spins++;
		h.lastSector = sector;
		s.send(new Wire.Out(-123, -60).b(h.spins).b(sector).i(prize[2]));
		Goods.gain(s, Model.SILVER, prize[2]);
		if (prize[0] >= 0) {
			Goods.give(s, new Item(prize[0], prize[1]));
		}
	}

	/** -123/-70 {i16 id}: a reward of the hub taken, once, when the points reach it. */
	static void claim(Session s, int id) {
		Hero h = s.hero;
		for (String[] r : Data.rewards) {
			if (Integer.parseInt(r[0]) != id) {
				continue;
			}
			boolean ok = !h.claimed.contains(id) && points(h) >= Integer.parseInt(r[4]);
			String text = h.claimed.contains(id) ? "Already taken." : ok ? "Taken: " + r[5] + "." : "Not enough points yet.";
			if (ok && Goods.give(s, new Item(Integer.parseInt(r[2]), Integer.parseInt(r[3])))) {
				h.claimed.add(id);
			} else {
				ok = false;
			}
			s.send(new Wire.Out(-123, -70).bool(ok).str(text));
			hub(s);
			return;
		}
	}

	// ---- the board game ----

	/**
	 * S:-123/-104 (the cells' prize codes) before the board state {i8 stage, i8 currency of the
	 * stage's reward, i8 cell, bool taken}: S:-54, or after a roll S:-36 with the target cell.
	 */
	static void board(Session s, int type, int target) {
		Hero h = s.hero;
		if (type == -54) {
			Wire.Out o = new Wire.Out(-123, -104).s(Data.boardItems[0]).s(Data.boardItems[1]).b(Data.board.size());
			for (int[] cell : Data.board) {
				o.i(cell[0]);
			}
			s.send(o);
		}
		Wire.Out o = new Wire.Out(type).b(h.boardStage).b(h.boardKind).b(h.boardCell).bool(h.boardDone);
		if (type == -36) {
			o.b(target);
		}
		s.send(o);
	}

	/** T-24 {u8}: a new game on the board, for one gem; the piece starts on cell 2, as the client draws it. */
	static void startBoard(Session s) {
		Hero h = s.hero;
		if (h.boardStage >= 0) {
			s.notice("Finish the game under way first.");
		} else if (Goods.pay(s, Model.GEMS, 1, "gems")) {
			h.boardStage = 0;
			h.boardCell = 2;
			h.boardKind = Data.board.get(2)[1];
			board(s, -54, -1);
		}
	}

	/**
	 * T72 {u8 dice}: one die, or two with the first bonus item, three with the second; the piece
	 * moves that far and climbs a stage. From the idle board a roll starts a game for one gem.
	 */
	static void roll(Session s, int choice) {
		Hero h = s.hero;
		if (h.boardDone || h.boardStage >= BOARD_STAGES - 1 || Data.board.isEmpty()) {
			s.notice("Take your reward first.");
			return;
		}
		int dice = Math.min(2, Math.max(0, choice)) + 1;
		if (dice > 1 && h.count(Data.boardItems[dice - 2]) == 0) {
			s.notice("You need the item for more dice.");
			return;
		}
		if (h.boardStage < 0) {
			if (!Goods.pay(s, Model.GEMS, 1, "gems")) {
				return;
			}
			h.boardCell = 2;
		}
		if (dice > 1) {
			Goods.take(s, Data.boardItems[dice - 2], 1);
		}
		int steps = 0;
		for (int k = 0; k < dice; k++) {
			steps += 1 + DICE.nextInt(6);
		}
		s.lastDice = steps;
		h.boardCell = (h.boardCell + steps) % Data.board.size();
		h.boardStage++;
		h.boardKind = Data.board.get(h.boardCell)[1];
		board(s, -36, h.boardCell);
	}

	/** T74 {u8}: the reward of the stage reached, in the currency of the cell the piece stands on. */
	static void collect(Session s) {
		Hero h = s.hero;
		if (h.boardStage < 0 || h.boardDone) {
			return;
		}
		int[] currency = {Model.GOLD, Model.SILVER, Model.GEMS};
		Goods.gain(s, currency[h.boardKind], Data.stagePrizes[h.boardKind][h.boardStage]);
		h.boardDone = true;
		board(s, -54, -1);
	}

	// ---- accounts and tiles ----

	/**
	 * The account window (T40 58, or an NPC's "account"): S:-123/-112 {u8 n, n x (str name, i16 id)},
	 * the requests -123/-114 takes; the client opens its account form with them, or clears the one open.
	 */
	static void accountWindow(Session s) {
		s.send(new Wire.Out(-123, -112).b(2).str("New account").s(1).str("Change password").s(0));
	}

	/** -123/-114 {i16 option, str name, str password}: 0 changes this account's password, 1 opens a new account. */
	static void accountRequest(Session s, int option, String name, String password) {
		s.send(new Wire.Out(-123, -113)); // the client's wait ends
		if (password.length() < 4) {
			s.notice("A password has at least 4 letters.");
			return;
		}
		if (option == 0) {
			s.hero.account.password = password;
			s.notice("Your password has been changed.");
		} else if (name.length() < 3 || s.server.accounts.containsKey(name.toLowerCase())) {
			s.notice("This account name cannot be taken.");
			return;
		} else {
			Model.Account acc = new Model.Account();
			acc.id = s.server.nextId++;
			acc.name = name;
			acc.password = password;
			s.server.accounts.put(name.toLowerCase(), acc);
			s.notice("The account " + name + " is open.");
		}
		s.send(new Wire.Out(-123, -112));
	}

	/**
	 * -123/-57 (mine) or -55 (gate) {i8 slot}: -1 the tile's slots; a mine's slot gives one of
	 * what it holds, a gate's slot takes one of the items it asks for, and once none is asked
	 * for any more its wall (the map's first) opens (S:17).
	 */
	static void tile(Session s, int sub, int slot) {
		List<int[]> slots = s.server.tiles.get(sub + ":" + s.hero.map);
		if (slots == null) {
			s.notice("There is nothing to take here.");
			return;
		}
		if (slot < 0) {
			s.send(tileSlots(new Wire.Out(-123, sub), slots));
			return;
		}
		if (slot >= slots.size() || slots.get(slot)[1] <= 0) {
			return;
		}
		int item = slots.get(slot)[0];
		if (sub == -55 && s.hero.count(item) == 0) {
			s.notice("You have no " + Data.item(item).name + ".");
			return;
		} else if (sub == -55) {
			Goods.take(s, item, 1);
		} else if (!Goods.give(s, new Item(item, 1))) {
			return;
		}
		slots.get(slot)[1]--;
		s.send(new Wire.Out(-123, -85).s(slot).i(slots.get(slot)[1]));
		if (sub == -55 && slots.stream().allMatch(t -> t[1] == 0)) {
			s.send(new Wire.Out(17).b(0));
			s.notice("The gate opens.");
		}
	}

	static Wire.Out tileSlots(Wire.Out o, List<int[]> slots) {
		o.b(slots.size());
		for (int[] t : slots) {
			Model.item(o, new Item(t[0], 1)).i(t[1]);
		}
		return o;
	}

	/** T4: walking up to a closed gate (within 60 of its wall) opens the gate's panel (S:-55), once each time. */
	static void nearGate(Session s, int x) {
		List<int[]> slots = s.server.tiles.get("-55:" + s.hero.map);
		List<int[]> walls = Data.maps.get(s.hero.map).walls;
		boolean near = slots != null && !walls.isEmpty() && Math.abs(walls.get(0)[0] - x) <= 60
				&& slots.stream().anyMatch(t -> t[1] > 0);
		if (near && !s.atGate) {
			s.send(tileSlots(new Wire.Out(-55), slots));
		}
		s.atGate = near;
	}
}
