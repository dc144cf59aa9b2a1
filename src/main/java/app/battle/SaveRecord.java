/*
 * Holds a saved entry's summary fields and a serialized string, which parse() turns into a new
 * Skill. Parsing reads fixed '@' positions and may swap the item id for a template that matches
 * the local player's walkMode. It returns null when the string is null, empty, or throws while
 * being read.
 */
package app.battle;

import app.net.GameCore;

public class SaveRecord {

	public int level;
	public int type;
	public int slot;
	public int hp;
	public int mp;
	public String name;
	public String serialized;

	// fields are separated by '@': id, locked, timestamp, multiplier, tier, rank and an optional label
	public Skill parse() {
		try {
			// Fewer than six parts, or a field that does not parse as a number, throws; the catch
			// logs it and the method returns null.
			if (serialized != null && serialized.length() > 0) {
				String[] parts = serialized.split("@");
				Skill skill = new Skill();
				skill.itemId = Short.parseShort(parts[0]);
				skill.locked = Boolean.parseBoolean(parts[1]);
				skill.timeMillis = Long.parseLong(parts[2]);
				skill.setMultiplier(Integer.parseInt(parts[3]));
				skill.team = Byte.parseByte(parts[4]);
				skill.level = Byte.parseByte(parts[5]);
				if (parts.length > 6) {
					skill.effectList = parts[6];
					// With an effect list present, and a template tier that is neither 2 nor the
					// player's walkMode, the first stat record with that walkMode tier and the
					// same category and defense supplies the item id; with no match the id stays
					// as parsed.
					if (skill.getTemplate().tier != 2
							&& skill.getTemplate().tier != LocalPlayer.getInstance().walkMode) {
						for (int index = 0; index < GameCore.getInstance().statRecords.length; ++index) {
							ItemTemplate template = GameCore.getInstance().statRecords[index];
							if (template.tier == LocalPlayer.getInstance().walkMode
									&& template.category == skill.getTemplate().category
									&& template.defense == skill.getTemplate().defense) {
								skill.itemId = template.itemId;
								break;
							}
						}
					}

					// Category 13 entries take their team from the player's runMode. A runMode of
					// 1 to 5 sets the effect list to an empty string; any other value returns the
					// skill with the parsed effect list kept.
					if (skill.getTemplate().category == 13) {
						String tierLabel = "";
						skill.team = LocalPlayer.getInstance().runMode;
						switch (skill.team) {
						case 1:
						case 2:
						case 3:
						case 4:
							break;
						case 5:
							tierLabel = "";
							break;
						default:
							return skill;
						}

						skill.effectList = tierLabel;
					}
				}

				return skill;
			}
		} catch (Exception e) {
			Util.logError();
		}

		return null;
	}
}
