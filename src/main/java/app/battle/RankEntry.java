/*
 * Plain row with public fields and no methods; readers take each value as it was set, and nothing
 * here checks, for example, that current stays at or below max.
 */
package app.battle;

/**
 * One clan row of the clan list (S:-123/-59) shown by ListScreen: the leader's name, the points
 * and their bonus percentage (kept as text with its sign), members now and at most, and the clan
 * name (what the join request sends).
 */
public class RankEntry {
    public String name;
    public int bonus;
    public String bonusPercent;
    public int current;
    public int max;
    public String label;
}
