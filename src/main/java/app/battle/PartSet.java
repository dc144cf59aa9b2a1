package app.battle;

/**
 * Holds an array of {@link app.battle.Part} entries.
 *
 * @see app.battle.Part
 */
public class PartSet {
    /**
     * Stays null until a caller assigns it.
     */
    public Part[] parts;
}
