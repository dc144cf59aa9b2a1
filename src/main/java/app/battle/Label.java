/*
 * Holds one text string; the int constructor argument is ignored, so text starts null.
 */
package app.battle;

public class Label {
    public String text;

    public Label(int i) {
    }
}
