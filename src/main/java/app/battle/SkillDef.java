/*
 * Holds a skill's name, id, group and rank, plus a semicolon-separated list of integers that
 * parseValues turns into an array.
 */
package app.battle;

public class SkillDef {
    public String name;

    public short id;

    public byte group;

    public byte rank;

    public String valueList;

    public SkillDef(int skillId) {
        this.id = (short) skillId;
    }

    public int[] parseValues() {
        // An empty list gives an empty array; an entry that is not a number makes parseInt throw.
        if (this.valueList.length() == 0)
            return new int[0];
        String[] parts = this.valueList.split(";");
        int[] values = new int[parts.length];
        for (int i = 0; i < values.length; i++)
            values[i] = Integer.parseInt(parts[i]);
        return values;
    }

    // Other names callers use for parseValues.
    public int[] levelBonuses() {
        return parseValues();
    }

    public int[] getLevelValues() {
        return parseValues();
    }
}
