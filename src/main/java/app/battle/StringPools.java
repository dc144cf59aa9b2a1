/*
 * Holds two constants; the private constructor means no instance can be made.
 */
package app.battle;

/**
 * Shared string constants of the battle code.
 */
public final class StringPools {
    public static final String EMPTY = "";
    public static final String COMMA = ",";

    private StringPools() {
    }
}
