/*
 * Stand-in for the game's server (not a rebuilt server): a small JSON reader for the game data
 * description the client's data file is written from (stubs/standin/game-data.json), so that the
 * server knows the same items, quests, monsters and NPCs as the client. Objects become maps,
 * arrays lists, numbers doubles.
 */
package gameserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int p;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.p != text.length()) {
			throw new IllegalArgumentException("JSON: text after the value at " + j.p);
		}
		return v;
	}

	private void ws() {
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
			p++;
		}
	}

	private Object value() {
		ws();
		char c = s.charAt(p);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			p++;
			ws();
			if (s.charAt(p) == '}') {
				p++;
				return m;
			}
			do {
				ws();
				String k = (String) value();
				ws();
				expect(':');
				m.put(k, value());
				ws();
			} while (s.charAt(p++) == ',');
			check(s.charAt(p - 1) == '}');
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			p++;
			ws();
			if (s.charAt(p) == ']') {
				p++;
				return l;
			}
			do {
				l.add(value());
				ws();
			} while (s.charAt(p++) == ',');
			check(s.charAt(p - 1) == ']');
			return l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			p++;
			while ((c = s.charAt(p++)) != '"') {
				if (c == '\\') {
					c = s.charAt(p++);
					switch (c) {
						case 'n': c = '\n'; break;
						case 't': c = '\t'; break;
						case 'r': c = '\r'; break;
						case 'b': c = '\b'; break;
						case 'f': c = '\f'; break;
						case 'u': c = (char) Integer.parseInt(s.substring(p, p + 4), 16); p += 4; break;
						default: break;
					}
				}
				b.append(c);
			}
			return b.toString();
		}
		for (String word : new String[] {"true", "false", "null"}) {
			if (s.startsWith(word, p)) {
				p += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = p;
		while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) {
			p++;
		}
		check(p > start);
		return Double.valueOf(s.substring(start, p));
	}

	private void expect(char c) {
		check(s.charAt(p++) == c);
	}

	private void check(boolean ok) {
		if (!ok) {
			throw new IllegalArgumentException("JSON: unexpected text at " + p);
		}
	}

	// Typed access with defaults, as the data description leaves fields out.

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o, String key) {
		Object v = o instanceof Map ? ((Map<String, Object>) o).get(key) : null;
		return v instanceof List ? (List<Object>) v : Collections.emptyList();
	}

	/** A table whose records may give their index ("id"): the records left out before it are blank. */
	static List<Object> indexed(Object o, String key) {
		List<Object> table = new ArrayList<>();
		for (Object r : list(o, key)) {
			while (r instanceof Map && ((Map<?, ?>) r).containsKey("id") && table.size() < num(r, "id")) {
				table.add(Collections.emptyMap());
			}
			table.add(r);
		}
		return table;
	}

	@SuppressWarnings("unchecked")
	static int num(Object o, String key) {
		Object v = o instanceof Map ? ((Map<String, Object>) o).get(key) : null;
		return v instanceof Double ? ((Double) v).intValue() : v instanceof Boolean && (Boolean) v ? 1 : 0;
	}

	@SuppressWarnings("unchecked")
	static String text(Object o, String key) {
		Object v = o instanceof Map ? ((Map<String, Object>) o).get(key) : null;
		return v == null ? "" : String.valueOf(v);
	}
}
