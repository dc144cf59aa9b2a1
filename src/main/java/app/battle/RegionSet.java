package app.battle;

/**
 * Holds an array of {@link app.battle.Monster2} entries.
 */
public class RegionSet {
    /**
     * Stays null until a caller assigns it.
     */
    public Monster2[] regions;
}
