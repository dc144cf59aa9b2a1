/*
 * Holds a public text string; the constructor accepts a code but stores nothing.
 */
package app.battle;

public class Badge {
    public String text;

    public Badge(int code) {
    }
}
