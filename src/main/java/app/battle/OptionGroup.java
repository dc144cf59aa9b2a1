package app.battle;

/**
 * A titled group of {@link app.battle.Skill} entries with an enabled flag.
 */
public class OptionGroup {
    public String title;
    public Skill[] entries;
    public boolean enabled;

    /**
     * Stores the arguments as given; the entries array is not copied.
     */
    public OptionGroup(String title, Skill[] entries, boolean enabled) {
        this.title = title;
        this.entries = entries;
        this.enabled = enabled;
    }
}
