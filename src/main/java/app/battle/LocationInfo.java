/*
 * Plain record with public fields and no methods: code elsewhere writes the fields directly and
 * the quest screens read them back, so each value is only as valid as the data that set it. The
 * step list starts as an empty raw Vector, so readers cast each element.
 */
package app.battle;

import java.util.Vector;

/**
 * A quest template of the game data file (GameCore.monsterRecords, indexed by the quest number):
 * who gives it and where they stand, the level it needs, its texts, its rewards and its steps.
 */
public class LocationInfo {
    public String name;
    /** The NPC (a MonsterDef in GameCore.serverRows) that gives the quest and takes it back. */
    public int monsterId;
    public int requiredLevel;
    /** Map where that NPC stands. */
    public int posY;
    /** The NPC's position on that map. */
    public int width;
    public int height;
    /** Shown under the steps while the quest is under way. */
    public String hint;
    public String iconName;
    /** Shown in the quest menu after the title. */
    public String label;
    /** Reward amounts of the four fixed reward items; 0 for none. */
    public int bonusA;
    public int bonusB;
    public int bonusC;
    public int bonusD;
    /** A further reward item in Skill's '@'-separated text form, or empty. */
    public String encoded;
    /** The steps (ItemInfo), done in order. */
    public Vector items = new Vector();
}
