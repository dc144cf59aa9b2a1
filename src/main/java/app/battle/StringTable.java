package app.battle;

/**
 * A keyed holder of optional string and short arrays.
 * <ul>
 *   <li>{@link #key}      caller-defined identifier
 *   <li>{@link #strings}  string values (may be {@code null})
 *   <li>{@link #shorts}   short values (may be {@code null})
 *   <li>{@link #count}    integer value, 0 by default
 *   <li>{@link #index}    integer value, -1 by default
 * </ul>
 */
public class StringTable {
    public String[] strings;
    public int index;
    public int count;
    public short[] shorts;
    public int key;

    /**
     * Every constructor sets index to -1; arrays not passed in stay null.
     */
    public StringTable(int key) {
        this.index = -1;
        this.key = key;
    }

    public StringTable(int key, String[] strings) {
        this.index = -1;
        this.key = key;
        this.strings = strings;
    }

    public StringTable(int key, short[] shorts, String[] strings) {
        this.index = -1;
        this.key = key;
        this.shorts = shorts;
        this.strings = strings;
    }
}
