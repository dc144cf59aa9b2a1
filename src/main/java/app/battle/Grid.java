/*
 * Three rows of shorts; each row array stays null until assigned.
 */
package app.battle;

public class Grid {
    public short[][] rows = new short[3][];
}
