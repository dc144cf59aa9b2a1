/*
 * Stand-in for the game's server (not a rebuilt server): friends and enemies, parties, clans,
 * rankings and rooms. Friend requests and party invitations go to the other player as prompts
 * whose answers (T79/T76, T58) the server checks against what was asked.
 */
package gameserver;

import gameserver.Model.Clan;
import gameserver.Model.Hero;
import gameserver.Model.Party;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Social {
	static final int PARTY_SIZE = 6, ROOMS = 5, RANK_ROWS = 20, ROOM_SECONDS = 600;

	private Social() {
	}

	static boolean handle(Session s, Wire.In f) throws IOException {
		Hero h = s.hero;
		switch (f.type) {
			case 77:
				askFriend(s, f.str());
				return true;
			case 79:
				acceptFriend(s, f.str());
				return true;
			case 76:
				removeFriend(s, f.str());
				return true;
			case -18: {
				String name = f.str();
				if (h.enemies.remove(name)) {
					s.send(new Wire.Out(-21).str(name));
				}
				return true;
			}
			case 58: {
				int kind = f.ub();
				String name = f.str();
				boolean yes = f.bool();
				if (kind == 0) {
					answerParty(s, name, yes);
				} else if (kind == 1) {
					Goods.answerTrade(s, name, yes);
				} else {
					Hero other = s.server.online(name);
					if (other != null && h.friendAsks.remove("duel:" + name)) {
						other.session.notice(h.name + (yes ? " takes up your challenge." : " turns down your challenge."));
					}
				}
				return true;
			}
			case 19: {
				Hero other = s.server.online(f.str());
				if (other != null && other != h) {
					other.friendAsks.add("duel:" + h.name);
					other.session.send(new Wire.Out(19).str(h.name));
				}
				return true;
			}
			case 43:
				party(s);
				return true;
			case 41:
				if (h.party == null) {
					h.party = new Party();
					h.party.leader = h;
					h.party.members.add(h);
				}
				party(s);
				return true;
			case 42:
				// the leader's check box: the party takes no more members, or takes them again
				if (h.party != null && h.party.leader == h) {
					h.party.locked = !h.party.locked;
					partyToAll(h.party);
				}
				return true;
			case 45:
				openParties(s);
				return true;
			case 44:
				leaveParty(h, h.name);
				return true;
			case 46: {
				String name = f.str();
				if (h.party != null && h.party.leader == h) {
					leaveParty(h, name);
				}
				return true;
			}
			case 47: {
				Hero other = s.server.online(f.str());
				if (h.party != null && h.party.leader == h && other != null && other.party == h.party) {
					h.party.leader = other;
					h.party.members.remove(other);
					h.party.members.add(0, other);
					partyToAll(h.party);
				}
				return true;
			}
			case 50:
				invite(s, f.str());
				return true;
			case 51:
				askToJoin(s, f.str());
				return true;
			case -22:
				ranking(s, f.ub());
				return true;
			case -7: {
				int room = f.ub();
				if (room < ROOMS) {
					s.room = room;
					s.send(new Wire.Out(3).b(room));
				}
				return true;
			}
			default:
				return false;
		}
	}

	static boolean handle123(Session s, int sub, Wire.In f) throws IOException {
		switch (sub) {
			case -105:
				invite(s, f.str());
				return true;
			case -97:
				clanInvite(s, f.str());
				return true;
			case -92:
				if (s.prompt != null) {
					return false; // the answer to the server's question (Events.promptAnswer)
				}
				askToJoinClan(s, f.str());
				return true;
			case -99:
				clanRank(s, f.str(), f.ub());
				return true;
			case -91:
				clanKick(s, f.str());
				return true;
			case -96:
				clanWindow(s);
				return true;
			case -68:
				clanBuy(s, f.ub());
				return true;
			case -93:
				if (rank(s.hero) >= 4) {
					s.hero.clan.notice = f.str();
					clanWindow(s);
				}
				return true;
			case -94:
				clanFund(s, f.i());
				return true;
			case -95:
				clanDonate(s, f.str().trim());
				return true;
			case -98:
				clanTitle(s, f.str(), f.str());
				return true;
			default:
				return false;
		}
	}

	// ---- friends ----

	/** S:43 friends {u8 n, n x (str name, u8 online)} and S:29 enemies {u8 n, n x (str, bool online)}. */
	static void lists(Session s) {
		Hero h = s.hero;
		Wire.Out o = new Wire.Out(43).b(h.friends.size() + h.friendAsks.size());
		for (String f : h.friends) {
			o.str(f).b(s.server.online(f) != null ? 1 : 0);
		}
		for (String f : h.friendAsks) {
			o.str(f).b(2);
		}
		s.send(o);
		o = new Wire.Out(29).b(h.enemies.size());
		for (String e : h.enemies) {
			o.str(e).bool(s.server.online(e) != null);
		}
		s.send(o);
	}

	/** Friends who are online hear that the player came or went (S:60). */
	static void tellFriends(GameServer server, Hero h, boolean online) {
		for (Hero other : server.heroes.values()) {
			if (other.online() && other.friends.contains(h.name)) {
				other.session.send(new Wire.Out(60).b(0).str(h.name).b(online ? 1 : 0));
			}
		}
	}

	/** T77 {str name}: a friend request (S:-93 to them). */
	static void askFriend(Session s, String name) {
		Hero h = s.hero;
		Hero other = s.server.online(name);
		if (other == null || other == h) {
			s.notice(name + " is not online.");
		} else if (h.friends.contains(other.name)) {
			s.notice(other.name + " is already your friend.");
		} else if (h.friendAsks.contains(other.name)) {
			acceptFriend(s, other.name);
		} else {
			other.friendAsks.add(h.name);
			other.session.send(new Wire.Out(-93).str(h.name));
		}
	}

	/** T79 {str name}: a friend request accepted; without one it asks that player. */
	static void acceptFriend(Session s, String name) {
		Hero h = s.hero;
		Hero other = s.server.heroes.get(name.toLowerCase());
		if (other == null || !h.friendAsks.remove(other.name)) {
			askFriend(s, name);
			return;
		}
		h.friends.add(other.name);
		other.friends.add(h.name);
		s.send(new Wire.Out(60).b(0).str(other.name).b(other.online() ? 1 : 0));
		if (other.online()) {
			other.session.send(new Wire.Out(60).b(0).str(h.name).b(1));
		}
	}

	/** T76 {str name}: a friend request turned down, or a friend removed on both sides (S:-18). */
	static void removeFriend(Session s, String name) {
		Hero h = s.hero;
		Hero other = s.server.heroes.get(name.toLowerCase());
		if (other == null) {
			return;
		}
		if (h.friendAsks.remove(other.name)) {
			if (other.online()) {
				other.session.notice(h.name + " turned down your friend request.");
			}
			lists(s);
		} else if (h.friends.remove(other.name)) {
			other.friends.remove(h.name);
			s.send(new Wire.Out(-18).str(other.name));
			if (other.online()) {
				other.session.send(new Wire.Out(-18).str(h.name));
			}
		}
	}

	// ---- parties ----

	private static Wire.Out partyState(Party p) {
		Wire.Out o = new Wire.Out(72).bool(p != null && p.locked).b(p == null ? 0 : p.members.size());
		for (int k = 0; p != null && k < p.members.size(); k++) {
			Model.member(o, p.members.get(k), p.members.get(k) == p.leader ? 1 : 0);
		}
		return o;
	}

	/** S:72: the player's party (none: no members). */
	static void party(Session s) {
		s.send(partyState(s.hero.party));
	}

	private static void partyToAll(Party p) {
		for (Hero m : p.members) {
			if (m.online()) {
				m.session.send(partyState(p));
			}
		}
	}

	/** T45: the parties that take members (S:-89). */
	static void openParties(Session s) {
		List<Party> open = new ArrayList<>();
		for (Hero h : s.server.heroes.values()) {
			if (h.online() && h.party != null && h.party.leader == h && !h.party.locked && h.party != s.hero.party) {
				open.add(h.party);
			}
		}
		Wire.Out o = new Wire.Out(-89).b(open.size());
		for (Party p : open) {
			o.b(p.members.size()).bool(p.locked).b(p.members.size());
			for (Hero m : p.members) {
				Model.member(o, m, m == p.leader ? 1 : 0);
			}
		}
		s.send(o);
	}

	/** T50 / -123/-105 {str name}: the player invites someone into the party (S:-123/-105 to them). */
	static void invite(Session s, String name) {
		Hero h = s.hero;
		Hero other = s.server.online(name);
		if (other == null || other == h) {
			s.notice(name + " is not online.");
		} else if (other.party != null) {
			s.notice(other.name + " is in a party already.");
		} else if (h.party != null && h.party.leader != h) {
			s.notice("Only the party's leader invites.");
		} else {
			if (h.party == null) {
				h.party = new Party();
				h.party.leader = h;
				h.party.members.add(h);
				party(s);
			}
			other.partyAsks.add(h.name);
			other.session.send(new Wire.Out(-123, -105).str(h.name).str(h.name + " invites you to the party."));
		}
	}

	/** T51 {str leader}: the player asks to join that leader's party (S:-123/-105 to the leader). */
	static void askToJoin(Session s, String leader) {
		Hero h = s.hero;
		Hero other = s.server.online(leader);
		if (other == null || other.party == null || other.party.leader != other || h.party != null) {
			s.notice("This party cannot be joined.");
		} else if (other.party.locked) {
			s.notice("This party takes no more members.");
		} else {
			other.partyAsks.add(h.name);
			other.session.send(new Wire.Out(-123, -105).str(h.name).str(h.name + " asks to join your party."));
		}
	}

	/** T58 {0, name, accept}: the answer to an invitation or to a request to join. */
	static void answerParty(Session s, String name, boolean yes) {
		Hero h = s.hero;
		Hero other = s.server.online(name);
		if (!h.partyAsks.remove(name) || other == null) {
			return;
		}
		if (!yes) {
			other.session.notice(h.name + " said no.");
			return;
		}
		Party p = other.party != null && other.party.leader == other ? other.party : h.party;
		Hero joining = p == other.party ? h : other;
		if (p == null || joining.party != null) {
			return;
		}
		if (p.members.size() >= PARTY_SIZE) {
			s.notice("The party is full.");
			return;
		}
		for (Hero m : p.members) {
			if (m.online()) {
				m.session.send(Model.member(new Wire.Out(34), joining, 0));
			}
		}
		p.members.add(joining);
		joining.party = p;
		joining.session.send(partyState(p));
	}

	/** T44 (self) or T46 {name} (the leader removes someone): a member leaves (S:51). */
	static void leaveParty(Hero by, String name) {
		Party p = by.party;
		Hero gone = null;
		for (Hero m : p == null ? new ArrayList<Hero>() : p.members) {
			gone = m.name.equalsIgnoreCase(name) ? m : gone;
		}
		if (gone == null) {
			return;
		}
		for (Hero m : p.members) {
			if (m.online()) {
				m.session.send(new Wire.Out(51).str(gone.name));
			}
		}
		p.members.remove(gone);
		gone.party = null;
		if (p.members.size() < 2) {
			for (Hero m : p.members) {
				m.party = null;
				if (m.online()) {
					m.session.send(new Wire.Out(51).str(m.name));
				}
			}
		} else if (p.leader == gone) {
			p.leader = p.members.get(0);
			partyToAll(p);
		}
	}

	// ---- clans ----

	/** S:64 {str clan, i8 rank}: the player's own clan. */
	static void clanFlags(Session s) {
		Clan c = s.hero.clan;
		s.send(new Wire.Out(64).str(c == null ? "" : c.name).b(c == null ? 0 : c.ranks.get(s.hero.name)));
	}

	static Clan found(GameServer server, String name, Hero leader) {
		Clan c = new Clan();
		c.name = name;
		c.ranks.put(leader.name, 5);
		c.log.add(leader.name + " founded the clan.");
		leader.clan = c;
		server.clans.put(name.toLowerCase(), c);
		return c;
	}

	/** T40 {54}: the clan window (S:-123/-51); without a clan, the list of clans (S:-123/-59). */
	static void clanWindow(Session s) {
		Clan c = s.hero.clan;
		if (c == null) {
			// each clan as ListScreen reads it: leader, points, bonus %, members, room, clan name
			Wire.Out o = new Wire.Out(-123, -59).s(s.server.clans.size());
			for (Clan other : s.server.clans.values()) {
				o.str(leader(other)).i(other.coins).i(0).i(other.ranks.size()).i(other.level * 5 + 15).str(other.name);
			}
			s.send(o);
			return;
		}
		Wire.Out o = new Wire.Out(-123, -51).str(c.name).str("").l(System.currentTimeMillis() - c.founded).s(c.level)
				.i(c.ranks.size()).i(20).i(0).i(c.coins).str(c.notice).b(0).s(c.ranks.size());
		for (Map.Entry<String, Integer> e : c.ranks.entrySet()) {
			Model.member(o, s.server.heroes.get(e.getKey().toLowerCase()), e.getValue());
		}
		o.s(c.log.size());
		for (String line : c.log) {
			o.str(line);
		}
		o.s(0).b(c.owned.size());
		for (int k : c.owned) {
			o.b(k);
		}
		s.send(o);
	}

	private static String leader(Clan c) {
		for (Map.Entry<String, Integer> e : c.ranks.entrySet()) {
			if (e.getValue() == 5) {
				return e.getKey();
			}
		}
		return "";
	}

	/** -123/-92 {str clan} (the clan list's row button): a clanless player asks to join; the leaders hear it. */
	static void askToJoinClan(Session s, String name) {
		Hero h = s.hero;
		Clan c = s.server.clans.get(name.trim().toLowerCase());
		if (c == null || h.clan != null) {
			s.notice(h.clan != null ? "You are in a clan already." : "There is no clan " + name + ".");
			return;
		}
		c.log.add(h.name + " asks to join the clan.");
		for (Map.Entry<String, Integer> e : c.ranks.entrySet()) {
			Hero m = s.server.online(e.getKey());
			if (m != null && e.getValue() >= 4) {
				m.session.notice(h.name + " asks to join the clan.");
			}
		}
		s.notice("You asked to join the clan " + c.name + ".");
	}

	private static int rank(Hero h) {
		return h.clan == null ? -1 : h.clan.ranks.get(h.name);
	}

	/** -123/-97 {str name}: the leader or a deputy takes a player into the clan. */
	static void clanInvite(Session s, String name) {
		Hero h = s.hero;
		Hero other = s.server.online(name);
		if (rank(h) < 4) {
			s.notice("Only the clan's leader and deputies take members.");
		} else if (other == null || other.clan != null) {
			s.notice(name + " cannot join now.");
		} else {
			h.clan.ranks.put(other.name, 0);
			h.clan.log.add(h.name + " took " + other.name + " into the clan.");
			other.clan = h.clan;
			clanFlags(other.session);
			other.session.notice("You are now in the clan " + h.clan.name + ".");
			clanWindow(s);
		}
	}

	/** -123/-99 {str name, u8 rank}: a member's rank set; rank 5 hands the lead over. */
	static void clanRank(Session s, String name, int newRank) {
		Hero h = s.hero;
		Hero other = s.server.heroes.get(name.toLowerCase());
		if (other == null || other.clan != h.clan || other == h || rank(h) < 4 || newRank > 5
				|| (newRank >= 4 || rank(other) >= 4) && rank(h) < 5) {
			s.notice("You cannot give this rank.");
			return;
		}
		h.clan.ranks.put(other.name, newRank);
		if (newRank == 5) {
			h.clan.ranks.put(h.name, 4);
		}
		for (String member : h.clan.ranks.keySet()) {
			Hero m = s.server.online(member);
			if (m != null) {
				m.session.send(new Wire.Out(-123, -72).str(other.name).b(newRank));
				if (newRank == 5) {
					m.session.send(new Wire.Out(-123, -72).str(h.name).b(4));
				}
			}
		}
		if (other.online()) {
			clanFlags(other.session);
		}
		clanFlags(s);
	}

	/** -123/-91 {str name}: a member put out of the clan. */
	static void clanKick(Session s, String name) {
		Hero h = s.hero;
		Hero other = s.server.heroes.get(name.toLowerCase());
		if (other == null || other.clan != h.clan || rank(h) < 4 || rank(other) >= rank(h)) {
			s.notice("You cannot put this member out.");
			return;
		}
		h.clan.ranks.remove(other.name);
		h.clan.log.add(h.name + " put " + other.name + " out of the clan.");
		other.clan = null;
		if (other.online()) {
			clanFlags(other.session);
		}
		clanWindow(s);
	}

	/**
	 * -123/-68 {u8 index}: the leader buys one of the clan's goods (the client's regionRecords) with
	 * the clan's coins; the clan owns it from then on (the clan window lists what it owns).
	 */
	static void clanBuy(Session s, int index) {
		Hero h = s.hero;
		if (h.clan == null || index >= Data.clanGoods.size()) {
			return;
		}
		int[] g = Data.clanGoods.get(index);
		if (rank(h) < 5) {
			s.notice("Only the clan's leader buys.");
		} else if (h.clan.owned.contains(index)) {
			s.notice("The clan has this already.");
		} else if (h.clan.level < g[2]) {
			s.notice("The clan needs level " + g[2] + ".");
		} else if (h.clan.coins < g[1]) {
			s.notice("The clan has not enough coins.");
		} else {
			h.clan.coins -= g[1];
			h.clan.owned.add(index);
			h.clan.log.add(h.name + " bought from the clan's coins.");
			clanWindow(s);
		}
	}

	/** -123/-95 {str amount}: gems given to the clan's coins. */
	static void clanDonate(Session s, String text) {
		Hero h = s.hero;
		int amount = text.matches("\\d{1,9}") ? Integer.parseInt(text) : 0;
		if (h.clan == null || amount <= 0) {
			s.notice("Enter an amount of gems.");
		} else if (Goods.pay(s, Model.GEMS, amount, "gems")) {
			h.clan.coins += amount;
			h.clan.log.add(h.name + " gave " + amount + " gems.");
			clanWindow(s);
		}
	}

	/** -123/-94 {i32 amount}: the leader takes coins out of the clan's fund, less a 1% fee. */
	static void clanFund(Session s, int amount) {
		Hero h = s.hero;
		if (rank(h) < 5 || amount <= 0 || amount > h.clan.coins) {
			s.notice("The fund cannot give this.");
			return;
		}
		h.clan.coins -= amount;
		h.clan.log.add(h.name + " took " + amount + " coins.");
		Goods.gain(s, Model.GEMS, amount - amount / 100);
		clanWindow(s);
	}

	/** -123/-98 {str member, str title}: the leader gives a member a title (S:65 to them, S:69 to the map). */
	static void clanTitle(Session s, String name, String title) {
		Hero other = s.server.heroes.get(name.toLowerCase());
		if (rank(s.hero) < 5 || other == null || other.clan != s.hero.clan) {
			s.notice("You cannot name this member.");
			return;
		}
		other.title = title.trim();
		if (other.online()) {
			other.session.send(new Wire.Out(65).str(other.title));
			s.server.toMap(other.map, new Wire.Out(69).i(other.id).str(other.title), other);
		}
	}

	// ---- rankings and rooms ----

	/** NPC menu actions of the social side: the rankings (S:76, list 0 or 1) and the map's rooms (S:4). */
	static void npcAction(Session s, String[] action) {
		switch (action[0]) {
			case "ranks":
			case "top":
				s.rankList = "top".equals(action[0]) ? 1 : 0;
				ranking(s, 0);
				break;
			case "rooms":
				rooms(s);
				break;
			default:
				break;
		}
	}

	/**
	 * S:4 {u8 room, i32 seconds left, str name, i8 n, n x (str, str, i8 side)}: the rooms of the
	 * player's map, each with the first two players in it (T-7 {u8 room} moves there).
	 */
	static void rooms(Session s) {
		Hero h = s.hero;
		Wire.Out o = new Wire.Out(4).b(s.room).i(ROOM_SECONDS).str(Data.maps.get(h.map).name).b(ROOMS);
		for (int r = 0; r < ROOMS; r++) {
			List<String> in = new ArrayList<>();
			for (Session other : s.server.sessions) {
				if (other.inWorld && other.hero != null && other.hero.map == h.map && other.room == r) {
					in.add(other.hero.name);
				}
			}
			o.str(in.size() > 0 ? in.get(0) : "").str(in.size() > 1 ? in.get(1) : "").b(0);
		}
		s.send(o);
	}

	/**
	 * T-22 {u8 by, u8}: the best players by level (0), monsters beaten (1) or gold (2), as the list
	 * the player looks at (S:76).
	 */
	static void ranking(Session s, int by) {
		List<Hero> all = new ArrayList<>(s.server.heroes.values());
		Comparator<Hero> order = by == 1 ? Comparator.comparingInt(x -> x.kills)
				: by == 2 ? Comparator.comparingInt(x -> x.money[Model.GOLD]) : Comparator.comparingLong(x -> x.exp);
		all.sort(order.reversed().thenComparing(x -> x.name));
		int n = Math.min(RANK_ROWS, all.size());
		Wire.Out o = new Wire.Out(76).b(s.rankList).b(n);
		for (int k = 0; k < n; k++) {
			Hero h = all.get(k);
			o.str(h.name).str(h.clan == null ? "" : h.clan.name).i(h.level())
					.i(by == 1 ? h.kills : by == 2 ? h.money[Model.GOLD] : (int) Math.min(h.exp, Integer.MAX_VALUE)).s(h.cls);
		}
		s.send(o);
	}
}
