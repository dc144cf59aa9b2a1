/*
 * Stand-in for the game's server (not a rebuilt server): the title and character jobs. The
 * handshake (T-113) is answered with the server list (S:5); a login by account and password
 * (-123/-124) or by sign-in token (-123/-76) with the account (S:-123/-119) and its characters
 * (S:-122/-128), or with the reason it is refused (S:-110); a character is created (-124/-128),
 * picked (-122/-127), reads the story once (S:-97, answered by -123/-123), enters the world
 * (S:-103, -24, -101, -104 and what the world scene shows) and leaves it (-126/-126, raw 0xAA).
 */
package gameserver;

import gameserver.Model.Account;
import gameserver.Model.Hero;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Accounts {
	static final int MAX_CHARACTERS = 3;

	private Accounts() {
	}

	/** T-113 {u8 user, u8 platform, u16 width, u16 height, ...}: the client's device; the server list answers. */
	static void handshake(Session s, Wire.In f) throws IOException {
		f.ub();
		s.platform = f.ub();
		s.screenWidth = f.s();
		s.screenHeight = f.s();
		s.handshaken = true;
		Map<String, List<String[]>> groups = new LinkedHashMap<>();
		for (String[] row : s.server.servers) {
			groups.computeIfAbsent(row[0], k -> new ArrayList<>()).add(row);
		}
		Wire.Out o = new Wire.Out(5).b(groups.size());
		int id = 0;
		for (Map.Entry<String, List<String[]>> g : groups.entrySet()) {
			o.str(g.getKey()).b(g.getValue().size());
			for (String[] row : g.getValue()) {
				o.s(id++).str(row[1]).str("self".equals(row[2]) ? s.server.host : row[2])
						.s("self".equals(row[3]) ? s.server.port() : Integer.parseInt(row[3])).s(Integer.parseInt(row[4]));
			}
		}
		s.send(o);
	}

	/**
	 * -123/-124 {str account, str old password, str new password, i32, i32} (the account form):
	 * the account's password in the second field, or in the third when the second is empty; with
	 * both filled the third becomes the new password.
	 */
	static void loginWithPassword(Session s, Wire.In f) throws IOException {
		String name = f.str().trim();
		String old = f.str();
		String neu = f.str();
		Account acc = s.server.accounts.get(name.toLowerCase());
		String given = old.isEmpty() ? neu : old;
		if (acc == null || acc.password == null || !acc.password.equals(given)) {
			refuse(s, "Wrong account name or password.");
			return;
		}
		if (!old.isEmpty() && !neu.isEmpty() && !neu.equals(old)) {
			acc.password = neu;
			s.notice("Your password has been changed.");
		}
		accept(s, acc);
	}

	/** -123/-76 {str token, i32, i32}: the token the sign-in service gave the player. */
	static void loginWithToken(Session s, Wire.In f) throws IOException {
		String token = f.str();
		Account acc = s.server.tokens.get(token);
		if (acc == null && s.server.verifyUrl != null && !token.isEmpty()) {
			String user = verify(s.server.verifyUrl, token);
			if (user != null) {
				s.server.grantToken(token, user);
				acc = s.server.tokens.get(token);
			}
		}
		if (acc == null) {
			refuse(s, "Your sign-in has expired. Please sign in again.");
			return;
		}
		accept(s, acc);
	}

	/**
	 * Asks the sign-in service about a token: a POST of access_token, whose JSON answer names the
	 * user (username, user_id or name) when it holds a status of 200 or "success".
	 */
	static String verify(String url, String token) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setConnectTimeout(3000);
			c.setReadTimeout(3000);
			try (OutputStream o = c.getOutputStream()) {
				o.write(("access_token=" + URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() != 200) {
				return null;
			}
			String body;
			try (InputStream i = c.getInputStream()) {
				body = new String(i.readAllBytes(), StandardCharsets.UTF_8);
			}
			if (!Pattern.compile("\"status\"\\s*:\\s*(200|\"success\")").matcher(body).find()) {
				return null;
			}
			Matcher m = Pattern.compile("\"(username|user_id|name)\"\\s*:\\s*\"?([^\",}]+)").matcher(body);
			return m.find() ? m.group(2).trim() : "player-" + Integer.toHexString(token.hashCode());
		} catch (IOException e) {
			return null;
		}
	}

	/** A refused login: the busy overlay goes (S:-123/-113) and a dialog tells why (S:-110). */
	static void refuse(Session s, String text) {
		s.send(new Wire.Out(-123, -113));
		s.dialog(text);
	}

	private static void accept(Session s, Account acc) {
		if (acc.session != null && acc.session != s) {
			Session old = acc.session;
			logout(old);
			old.raw(new byte[] {(byte) 0xAA});
			old.close();
		}
		logout(s);
		s.account = acc;
		acc.session = s;
		s.send(new Wire.Out(-123, -119).i(acc.id).str(acc.name).i(System.identityHashCode(s)));
		characterList(s);
	}

	/** S:-122/-128 {u8 n, n x (i32 id, character record)}: the account's characters. */
	static void characterList(Session s) {
		Wire.Out o = new Wire.Out(-122, -128).b(s.account.heroes.size());
		for (Hero h : s.account.heroes) {
			Model.hero(o.i(h.id), h);
		}
		s.send(o);
	}

	/**
	 * The choices the character select offers (SaveSlotScreen, classes 0..8): boys 0..4 and girls
	 * 5..8, each the class its description names (UiStrings.classDescriptions: index, or index - 5;
	 * Sword and Dagger fight close, the others from afar).
	 */
	static final int CHOICES = 9;

	/** The stand-in world's class (questRecords: 1 close, 2 from afar) of a choice. */
	static int classOf(int choice) {
		int kind = choice < 5 ? choice : choice - 5;
		return Math.min(kind == 0 || kind == 4 ? 1 : 2, Data.classes.size() - 1);
	}

	/** -124/-128 {u8 choice, str name}: a new character, refused with the server's text. */
	static void create(Session s, Wire.In f) throws IOException {
		if (s.account == null || s.hero != null) {
			return;
		}
		int cls = f.ub();
		String name = f.str().trim().replaceAll(" +", " ");
		if (s.account.heroes.size() >= MAX_CHARACTERS) {
			s.notice("All character slots are taken.");
		} else if (cls >= CHOICES) {
			s.notice("This class cannot be chosen.");
		} else if (name.length() < 3 || name.length() > 12 || !name.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == ' ')) {
			s.notice("A name has 3 to 12 letters or digits.");
		} else if (s.server.heroes.containsKey(name.toLowerCase())) {
			s.notice("The name " + name + " is taken.");
		} else {
			Hero h = s.server.newHero(s.account, name, classOf(cls));
			// the look is the choice; the pronouns the client uses are 0 she, 1 he
			h.look = Math.min(cls, Data.looks - 1);
			h.gender = cls < 5 ? 1 : 0;
			characterList(s);
		}
	}

	/** -122/-127 {u8 index}: the character picked; a new one reads the story first. */
	static void select(Session s, Wire.In f) throws IOException {
		int index = f.ub();
		if (s.account == null || s.hero != null) {
			return;
		}
		if (index >= s.account.heroes.size()) {
			s.notice("There is no character in this slot.");
			return;
		}
		s.hero = s.account.heroes.get(index);
		s.hero.session = s;
		if (!s.hero.introSeen) {
			s.awaitingIntro = true;
			s.send(new Wire.Out(-97).b(0).str(Data.storyHeader).str(Data.storyText));
		} else {
			enterWorld(s);
		}
	}

	/** -123/-123: the story's end; the new character enters the world. */
	static void introDone(Session s) {
		if (s.awaitingIntro && s.hero != null) {
			s.awaitingIntro = false;
			s.hero.introSeen = true;
			enterWorld(s);
		}
	}

	static void enterWorld(Session s) {
		Hero h = s.hero;
		if (h.hp <= 0) {
			Data.MapDef home = Data.maps.get(Data.firstMap);
			h.map = home.id;
			h.x = home.spawnX;
			h.y = home.spawnY;
			h.hp = h.maxHp();
		}
		Wire.Out o = Model.hero(new Wire.Out(-103).i(h.id), h).i(h.money[Model.GOLD]).i(h.money[4])
				.s(h.freePoints).s(h.skillPoints).s(h.quest).b(h.questStep).s(h.questCount);
		Play.skills(o, h);
		o.b(h.skillBar.length);
		for (int k : h.skillBar) {
			o.b(k);
		}
		s.send(o);
		s.inWorld = true;
		Play.sendMap(s);
		for (int c = 0; c < Model.SIZES.length; c++) {
			Goods.container(s, c);
		}
		Goods.money(s);
		Play.quest(s);
		Social.lists(s);
		Social.party(s);
		Social.clanFlags(s);
		s.send(new Wire.Out(-122, -127).b(0));
		long now = System.currentTimeMillis();
		s.send(new Wire.Out(-123, -78).l(now));
		s.send(new Wire.Out(94).l(now));
		s.send(new Wire.Out(-122, -119).i(0).i(h.level()).str(h.name).i(h.id));
		s.send(new Wire.Out(-104));
		Events.help(s);
		Menus.enter(s);
		s.server.toMap(h.map, Model.hero(new Wire.Out(-102).i(h.id), h).s(h.x).s(h.y), h);
		Social.tellFriends(s.server, h, true);
	}

	/** -126/-126: the player leaves; the client is sent back to its login scene (raw 0xAA). */
	static void leave(Session s) {
		logout(s);
		s.raw(new byte[] {(byte) 0xAA});
	}

	/** Takes the session's character out of the world and the session off its account. */
	static void logout(Session s) {
		Hero h = s.hero;
		if (h != null) {
			if (s.inWorld) {
				s.server.toMap(h.map, new Wire.Out(99).i(h.id), h);
				Goods.cancelTrade(h);
				Social.tellFriends(s.server, h, false);
			}
			h.session = null;
		}
		s.hero = null;
		s.inWorld = false;
		s.awaitingIntro = false;
		if (s.account != null && s.account.session == s) {
			s.account.session = null;
		}
		s.account = null;
	}
}
