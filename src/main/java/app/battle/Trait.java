/*
 * Parses comma-separated integers and turns them into text. Index 0 is the type, used to look up
 * the name template in GameCore's effectRecords. Index 1 is the value, index 2 an optional maximum
 * (read as -1 when absent) and index 3 an optional extra. The describe methods fill the template
 * through Util.formatValue, and some replace @ with the maximum or a buff name.
 */
package app.battle;

import app.net.GameCore;
import app.text.TextHelper;

public class Trait {
    public int[] values;

    public Trait(String data) {
        // Text that is not a number makes parseInt throw, so the constructor fails on such data.
        String[] parts = Util.split(data, ",");
        this.values = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            this.values[i] = Integer.parseInt(parts[i]);
    }

    public String describe() {
        String prefix;
        // A value and maximum that are both non-negative and differ are joined as a range; e.g. 5
        // and 9 give 5-9 followed by a closing parenthesis.
        if (getValue() >= 0 && getMax() >= 0 && getValue() != getMax()) {
            prefix = (GameCore.getInstance()).effectRecords[getType()].name;
            return Util.formatValue(prefix, TextHelper.newStringBuilder("").append(Util.intToString(getValue())).append("-").append(Util.intToString(getMax())).append(")").toString());
        }
        // Otherwise the value is shown if non-negative, else the maximum; if both are negative the
        // result is empty.
        if (getValue() >= 0) {
            prefix = (GameCore.getInstance()).effectRecords[getType()].name;
            return Util.formatValue(prefix, Util.intToString(getValue()));
        }
        if (getMax() >= 0) {
            prefix = (GameCore.getInstance()).effectRecords[getType()].name;
            return Util.formatValue(prefix, Util.intToString(getMax()));
        }
        return "";
    }

    public String describeFor(int record) {
        // Group 54 formats the value through toDisplayNumber.
        if (getDef().group == 54)
            return Util.formatValue((GameCore.getInstance()).effectRecords[getType()].name, Util.toDisplayNumber(getValue()));
        // Group 52 puts in place of @ the name of the first buff whose recordId equals the
        // argument and whose maxLevel equals the rank; with no match it returns null.
        if (getDef().group == 52) {
            String template = Util.formatValue((GameCore.getInstance()).effectRecords[getType()].name, (new StringBuilder()).append("").append(getValue()).toString());
            for (int i = 0; i < (GameCore.getInstance()).buffRecords.length; i++) {
                if ((GameCore.getInstance()).buffRecords[i].recordId == record && (GameCore.getInstance()).buffRecords[i].maxLevel == getDef().rank)
                    return template.replaceAll("@", (GameCore.getInstance()).buffRecords[i].name);
            }
            return null;
        }
        // Skill id 98 stores hundredths, so 250 is shown as 2.5.
        if (getDef().id == 98)
            return Util.formatValue((GameCore.getInstance()).effectRecords[getType()].name, (new StringBuilder()).append("").append(getValue() / 100.0F).toString());
        return Util.formatValue((GameCore.getInstance()).effectRecords[getType()].name, (new StringBuilder()).append("").append(getValue()).toString());
    }

    public String getSuffixed() {
        return Util.formatValue((GameCore.getInstance()).effectRecords[getType()].name, (new StringBuilder()).append("").append(getValue()).toString()).replaceAll("@", (new StringBuilder()).append("").append(getMax()).toString());
    }

    /**
     * Adds the extra to level when present, then one point per 10 levels, capped at the maximum;
     * e.g. value 3, level 25 and maximum 4 give 5, capped to 4.
     */
    public String describeWithLevel(int level) {
        if (this.values.length > 3)
            level += this.values[3];
        int bonus = getValue() + level / 10;
        if (bonus > getMax())
            bonus = getMax();
        String template = Util.formatValue((GameCore.getInstance()).effectRecords[getType()].name, (new StringBuilder()).append("").append(bonus).toString());
        return template.replaceAll("@", (new StringBuilder()).append("").append(getMax()).toString());
    }

    /**
     * Maps codes 406 to 413 onto types 199 to 206 in order, and anything else to -1; toCode does
     * the reverse.
     */
    public static int mapCode(int type) {
        switch (type) {
            case 406:
                return 199;
            case 407:
                return 200;
            case 408:
                return 201;
            case 409:
                return 202;
            case 410:
                return 203;
            case 411:
                return 204;
            case 412:
                return 205;
            case 413:
                return 206;
        }
        return -1;
    }

    public int toCode() {
        switch (getType()) {
            case 199:
                return 406;
            case 200:
                return 407;
            case 201:
                return 408;
            case 202:
                return 409;
            case 203:
                return 410;
            case 204:
                return 411;
            case 205:
                return 412;
            case 206:
                return 413;
        }
        return -1;
    }

    public static Trait create(int code) {
        // Builds the type, value 0, maximum -1 and extra 0; an unmapped code gives type -1.
        return new Trait((new StringBuilder()).append(mapCode(code)).append(",0,-1,0").toString());
    }

    public int getExtra() {
        try {
            // With no index 3, the caught exception gives 0.
            return this.values[3];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes index 1, so at least two values must have been parsed.
     */
    public void setValue(int value) {
        this.values[1] = value;
    }

    public int addValue(int delta) {
        this.values[1] = this.values[1] + delta;
        return this.values[1];
    }

    public int getMax() {
        // Fewer than three values means there is no maximum, reported as -1.
        if (this.values.length < 3)
            return -1;
        return this.values[2];
    }

    public int getValue() {
        return this.values[1];
    }

    public SkillDef getDef() {
        return (GameCore.getInstance()).effectRecords[getType()];
    }

    public int getType() {
        return this.values[0];
    }

    // Other names callers use for the members above.
    public static int effectTypeOf(int itemId) {
        return mapCode(itemId);
    }

    public SkillDef getDefinition() {
        return getDef();
    }

    public int getLevel() {
        return getExtra();
    }

    public String describeShort() {
        return getSuffixed();
    }
}
