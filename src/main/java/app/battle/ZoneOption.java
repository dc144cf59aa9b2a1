/*
 * Holds three rows of short ids; each inner array starts null until filled.
 */
package app.battle;

/**
 * Three lists of ids read from comma separated text in the game data file.
 */
public class ZoneOption {
    public short[][] values = new short[3][];
}
