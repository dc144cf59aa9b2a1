/*
 * Stand-in for the game's server (not a rebuilt server): what the server knows before anyone
 * connects. The items, quests, classes, monster kinds and NPC kinds come from the game data
 * description the client's data file is written from (stubs/standin/game-data.json), so both
 * sides number them alike; the world the server runs (maps, NPC places, monsters, menus, shops,
 * gift codes, the story) and the accounts come from the readable files in stubs/gameserver-data/.
 */
package gameserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Data {
	/** An item kind (the client's statRecords). */
	static final class ItemDef {
		String name;
		int category, slot, price, attack, defense, tier;
		boolean stackable;
	}

	/** A quest (the client's monsterRecords): giver NPC, place, rewards and steps. */
	static final class Quest {
		String name;
		int npc, level, map, x, y, exp, gold, silver, gems;
		final List<int[]> steps = new ArrayList<>(); // {type, value, target, map, x, y, count}
		final List<String> labels = new ArrayList<>();
	}

	static final class MapDef {
		int id, width, height, spawnX, spawnY, type, level;
		String name;
		final List<int[]> walls = new ArrayList<>();
		final List<int[]> grounds = new ArrayList<>();
		final List<int[]> npcs = new ArrayList<>(); // {type, x, y}
		final List<int[]> mobs = new ArrayList<>(); // {template, x, y, level, hp, damage, exp, gold, drop, respawnMs}
	}

	static final class Shop {
		int category, tab, currency; // currency: the money kind it sells for (Model's money index)
		String title;
		final List<int[]> goods = new ArrayList<>(); // {item, stock (-1 unlimited), price (-1: the item's)}
	}

	static final List<ItemDef> items = new ArrayList<>();
	/** The forge's tables of the game data (offsetTable, countTable, ..., flagTable), by name. */
	static final Map<String, long[]> tables = new HashMap<>();
	/** Each effect kind's group and the values of its levels (the client's effectRecords). */
	static final Map<Integer, Integer> effectGroups = new HashMap<>();
	static final Map<Integer, int[]> effectLevels = new HashMap<>();
	static final Set<Integer> detailedCategories = new HashSet<>();
	/** The game data description as read (its tables, for what only some services use). */
	static Object gameData;
	static final List<Quest> quests = new ArrayList<>();
	static final List<String> classes = new ArrayList<>();
	static final List<String> genders = new ArrayList<>();
	static final List<String> monsterKinds = new ArrayList<>();
	static final List<String> npcKinds = new ArrayList<>();
	static final List<int[]> skills = new ArrayList<>(); // first ranks: {typeIndex, class, level needed, range, cooldownMs, attack, rank}
	static final List<int[]> skillRanks = new ArrayList<>(); // every rank, as skills
	static long[] levelCosts = new long[0];
	static int looks = 1;
	/** The portrait image of each look (the client's mapRecords iconId). */
	static final List<Integer> lookIcons = new ArrayList<>();

	static final Map<Integer, MapDef> maps = new LinkedHashMap<>();
	static final List<String[]> servers = new ArrayList<>(); // {group, name, host, port, status}
	static final Map<Integer, List<String[]>> menus = new LinkedHashMap<>(); // npc -> {label, action}
	static final Map<Integer, String> menuTitles = new LinkedHashMap<>();
	static final Map<Integer, List<String>> talks = new LinkedHashMap<>();
	static final List<Shop> shops = new ArrayList<>();
	static final Map<String, String[]> codes = new LinkedHashMap<>(); // code -> {gold, items...}
	static final List<String[]> accounts = new ArrayList<>(); // {name, password, token}
	static final List<String[]> characters = new ArrayList<>(); // {account, name, class, experience}
	/** What a listed character has already: {name, key=value...} (hero lines), {name, item, count, worn slot or -1, "bound" or "", level=/fx= values} (item lines). */
	static final List<String[]> heroValues = new ArrayList<>(), heroItems = new ArrayList<>();
	static String storyHeader = "", storyText = "";
	static final List<int[]> wheel = new ArrayList<>(); // sectors: {item, count, coins}
	static final List<int[]> board = new ArrayList<>(); // cells: {prize code, currency}
	static final List<int[]> clanGoods = new ArrayList<>(); // the clan goods (regionRecords): {icon image, price, min clan level}
	static final List<int[]> missions = new ArrayList<>(); // {gold, gems, slot, silver, goal}
	static final List<String[]> rewards = new ArrayList<>(); // {id, category, item, count, points, label}
	static final List<String[]> tiles = new ArrayList<>(); // {kind (mine/gate), map, item, count}
	static final int[] boardItems = {-1, -1};
	/** The board's reward of each stage in each currency (the game data's intTable). */
	static int[][] stagePrizes = new int[0][];
	static int captchaKills;
	static String helpText = "";
	/** The event schedule: its notice, then {course title, text}. */
	static String scheduleText = "";
	static final List<String[]> courses = new ArrayList<>();
	static final List<int[]> startItems = new ArrayList<>(); // {item, count, worn slot or -1}
	static int firstMap;

	private Data() {
	}

	/** The folder of the server's files: -Dgameserver.data, else stubs/gameserver-data found upwards. */
	static Path folder() {
		String set = System.getProperty("gameserver.data");
		if (set != null) {
			return Paths.get(set);
		}
		for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
			Path f = p.resolve("stubs/gameserver-data");
			if (Files.isDirectory(f)) {
				return f;
			}
		}
		return Paths.get("stubs/gameserver-data");
	}

	static synchronized void load() throws IOException {
		if (!maps.isEmpty()) {
			return;
		}
		Path dir = folder();
		String gameData = System.getProperty("gameserver.gamedata",
				dir.resolveSibling("standin").resolve("game-data.json").toString());
		readGameData(new String(Files.readAllBytes(Paths.get(gameData)), StandardCharsets.UTF_8));
		readWorld(Files.readAllLines(dir.resolve("world.txt"), StandardCharsets.UTF_8));
		readWorld(Files.readAllLines(dir.resolve("accounts.txt"), StandardCharsets.UTF_8));
	}

	private static void readGameData(String text) {
		Object d = Json.parse(text);
		gameData = d;
		for (Object o : Json.indexed(d, "statRecords")) {
			ItemDef i = new ItemDef();
			i.name = Json.text(o, "name");
			i.category = Json.num(o, "category");
			i.slot = Json.num(o, "slot");
			i.price = Json.num(o, "price");
			i.attack = Json.num(o, "attack");
			i.defense = Json.num(o, "defense");
			i.tier = Json.num(o, "tier");
			i.stackable = Json.num(o, "stackable") != 0;
			items.add(i);
		}
		int kind = 0;
		for (Object o : Json.indexed(d, "effectRecords")) {
			effectGroups.put(kind, Json.num(o, "group"));
			String levels = Json.text(o, "valueList");
			effectLevels.put(kind++, levels.isEmpty() ? new int[0] : Arrays.stream(levels.split(";")).mapToInt(Integer::parseInt).toArray());
		}
		for (String name : new String[] {"offsetTable", "countTable", "rangeTable", "sizeTable", "timeTableB", "timeTableC", "timeTableD", "flagTable"}) {
			tables.put(name, Json.list(d, name).stream().mapToLong(v -> ((Double) v).longValue()).toArray());
		}
		for (Object o : Json.list(d, "flagRecords")) {
			detailedCategories.add(Json.num(o, "itemCategory"));
		}
		for (Object o : Json.list(d, "monsterRecords")) {
			Quest q = new Quest();
			q.name = Json.text(o, "name");
			q.npc = Json.num(o, "monsterId");
			q.level = Json.num(o, "requiredLevel");
			q.map = Json.num(o, "posY");
			q.x = Json.num(o, "width");
			q.y = Json.num(o, "height");
			q.exp = Json.num(o, "bonusA");
			q.gold = Json.num(o, "bonusB");
			q.silver = Json.num(o, "bonusC");
			q.gems = Json.num(o, "bonusD");
			List<Object> steps = Json.list(o, "steps");
			for (Object s : steps.isEmpty() ? Json.list(o, "items") : steps) {
				q.steps.add(new int[] {Json.num(s, "type"), Json.num(s, "value"), Json.num(s, "itemIndex"),
					Json.num(s, "requiredLevel"), Json.num(s, "x"), Json.num(s, "y"), Math.max(1, Json.num(s, "count"))});
				q.labels.add(Json.text(s, "label"));
			}
			quests.add(q);
		}
		for (Object o : Json.list(d, "regionRecords")) {
			clanGoods.add(new int[] {Json.num(o, "itemId"), Json.num(o, "price"), Json.num(o, "minLevel")});
		}
		for (Object o : Json.list(d, "textRecords")) {
			missions.add(new int[] {Json.num(o, "level"), Json.num(o, "type"), Json.num(o, "slot"), Json.num(o, "hp"),
				Math.max(1, Json.num(o, "mp"))});
		}
		for (Object o : Json.list(d, "questRecords")) {
			classes.add(Json.text(o, "name"));
		}
		for (Object o : Json.list(d, "npcRecords")) {
			genders.add(Json.text(o, "name"));
		}
		for (Object o : Json.list(d, "skillRecords")) {
			monsterKinds.add(Json.text(o, "name"));
		}
		for (Object o : Json.list(d, "serverRows")) {
			npcKinds.add(Json.text(o, "name"));
		}
		for (Object o : Json.list(d, "scriptRecords")) {
			int[] rank = {Json.num(o, "typeIndex"), Json.num(o, "faction"), Math.max(1, Json.num(o, "rank")),
				Json.num(o, "range"), Json.num(o, "cooldownMs"), Json.num(o, "attackBonus"), Math.max(1, Json.num(o, "state"))};
			skillRanks.add(rank);
			if (rank[6] == 1) {
				skills.add(rank);
			}
		}
		List<Object> costs = Json.list(d, "expTable");
		costs = costs.isEmpty() ? Json.list(d, "timeTableE") : costs;
		levelCosts = new long[costs.size()];
		for (int k = 0; k < levelCosts.length; k++) {
			levelCosts[k] = ((Double) costs.get(k)).longValue();
		}
		looks = Math.max(1, Json.list(d, "mapRecords").size());
		List<Object> rows = Json.list(d, "intTable");
		stagePrizes = new int[rows.size()][];
		for (int k = 0; k < stagePrizes.length; k++) {
			List<?> row = (List<?>) rows.get(k);
			stagePrizes[k] = new int[row.size()];
			for (int c = 0; c < row.size(); c++) {
				stagePrizes[k][c] = ((Double) row.get(c)).intValue();
			}
		}
		for (Object o : Json.list(d, "mapRecords")) {
			lookIcons.add(Json.num(o, "iconId"));
		}
	}

	private static int[] ints(String[] w, int from) {
		int[] v = new int[w.length - from];
		for (int k = 0; k < v.length; k++) {
			v[k] = Integer.parseInt(w[from + k]);
		}
		return v;
	}

	private static int[] points(String[] w, int from) {
		int[] v = new int[(w.length - from) * 2];
		for (int k = from; k < w.length; k++) {
			String[] xy = w[k].split(",");
			v[(k - from) * 2] = Integer.parseInt(xy[0]);
			v[(k - from) * 2 + 1] = Integer.parseInt(xy[1]);
		}
		return v;
	}

	private static List<String> parts(String rest) {
		List<String> out = new ArrayList<>();
		for (String p : rest.split("\\|")) {
			out.add(p.trim());
		}
		return out;
	}

	private static void readWorld(List<String> lines) {
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] w = line.split("\\s+");
			String rest = line.substring(w[0].length()).trim();
			switch (w[0]) {
				case "server": {
					List<String> p = parts(rest);
					servers.add(p.toArray(new String[0]));
					break;
				}
				case "map": {
					MapDef m = new MapDef();
					m.id = Integer.parseInt(w[1]);
					m.width = Integer.parseInt(w[2]);
					m.height = Integer.parseInt(w[3]);
					m.spawnX = Integer.parseInt(w[4]);
					m.spawnY = Integer.parseInt(w[5]);
					m.type = Integer.parseInt(w[6]);
					m.level = Integer.parseInt(w[7]);
					m.name = String.join(" ", java.util.Arrays.copyOfRange(w, 8, w.length));
					if (maps.isEmpty()) {
						firstMap = m.id;
					}
					maps.put(m.id, m);
					break;
				}
				case "wall":
					maps.get(Integer.parseInt(w[1])).walls.add(points(w, 2));
					break;
				case "ground":
					maps.get(Integer.parseInt(w[1])).grounds.add(points(w, 2));
					break;
				case "npc":
					maps.get(Integer.parseInt(w[1])).npcs.add(ints(w, 2));
					break;
				case "mob":
					maps.get(Integer.parseInt(w[1])).mobs.add(ints(w, 2));
					break;
				case "menu": {
					List<String> p = parts(rest.substring(w[1].length()).trim());
					int npc = Integer.parseInt(w[1]);
					menuTitles.put(npc, p.get(0));
					List<String[]> options = new ArrayList<>();
					for (String o : p.subList(1, p.size())) {
						options.add(new String[] {o.substring(0, o.indexOf('=')).trim(), o.substring(o.indexOf('=') + 1).trim()});
					}
					menus.put(npc, options);
					break;
				}
				case "talk":
					talks.put(Integer.parseInt(w[1]), parts(rest.substring(w[1].length()).trim()));
					break;
				case "shop": {
					List<String> p = parts(rest);
					String[] head = p.get(0).split("\\s+", 3);
					Shop s = new Shop();
					s.category = Integer.parseInt(head[0]);
					String[] tab = head[1].split(":");
					s.tab = Integer.parseInt(tab[0]);
					s.currency = tab.length > 1 ? Integer.parseInt(tab[1]) : Model.GOLD;
					s.title = head[2];
					for (String g : p.subList(1, p.size())) {
						String[] gp = g.split("@");
						String[] ic = gp[0].split("x");
						s.goods.add(new int[] {Integer.parseInt(ic[0].trim()), ic.length > 1 ? Integer.parseInt(ic[1].trim()) : -1,
								gp.length > 1 ? Integer.parseInt(gp[1].trim()) : -1});
					}
					shops.add(s);
					break;
				}
				case "code":
					codes.put(w[1].toUpperCase(), java.util.Arrays.copyOfRange(w, 2, w.length));
					break;
				case "story": {
					List<String> p = parts(rest);
					storyHeader = p.get(0);
					storyText = String.join("\n", p.subList(1, p.size()));
					break;
				}
				case "wheel":
					wheel.add(ints(w, 1));
					break;
				case "reward": {
					String[] r = line.split("\\s+", 7);
					rewards.add(java.util.Arrays.copyOfRange(r, 1, 7));
					break;
				}
				case "tile":
					tiles.add(java.util.Arrays.copyOfRange(w, 1, 5));
					break;
				case "boarditems":
					boardItems[0] = Integer.parseInt(w[1]);
					boardItems[1] = Integer.parseInt(w[2]);
					break;
				case "captcha":
					captchaKills = Integer.parseInt(w[1]);
					break;
				case "schedule": {
					List<String> p = parts(rest);
					scheduleText = p.get(0);
					for (String c : p.subList(1, p.size())) {
						courses.add(new String[] {c.substring(0, c.indexOf('=')).trim(), c.substring(c.indexOf('=') + 1).trim()});
					}
					break;
				}
				case "help":
					helpText = rest;
					break;
				case "start":
					startItems.add(ints(w, 1));
					break;
				case "board":
					board.add(ints(w, 1));
					break;
				case "account":
					accounts.add(new String[] {w[1], w[2], w.length > 3 ? w[3] : null});
					break;
				case "character":
					characters.add(new String[] {w[1], w[2], w[3], w.length > 4 ? w[4] : "0"});
					break;
				case "hero":
					heroValues.add(java.util.Arrays.copyOfRange(w, 1, w.length));
					break;
				case "item":
					heroItems.add(new String[] {w[1], w[2], w[3], w.length > 4 ? w[4] : "-1", w.length > 5 ? w[5] : "",
							String.join(" ", java.util.Arrays.copyOfRange(w, Math.min(6, w.length), w.length))});
					break;
				default:
					throw new IllegalArgumentException("unknown line in the world file: " + line);
			}
		}
	}

	static ItemDef item(int id) {
		return id >= 0 && id < items.size() ? items.get(id) : null;
	}

	/** The level an amount of experience reaches, as the client counts it: each level cost covered is one. */
	static int level(long exp) {
		int level = 0;
		while (level < levelCosts.length && exp >= levelCosts[level]) {
			exp -= levelCosts[level];
			level++;
		}
		return level;
	}

	/** A skill's record for a rank (the client's scriptRecords: typeIndex and state), or null. */
	static int[] skillRank(int typeIndex, int rank) {
		for (int[] s : skillRanks) {
			if (s[0] == typeIndex && s[6] == rank) {
				return s;
			}
		}
		return null;
	}

	static int[] skill(int typeIndex) {
		for (int[] s : skills) {
			if (s[0] == typeIndex) {
				return s;
			}
		}
		return null;
	}
}
