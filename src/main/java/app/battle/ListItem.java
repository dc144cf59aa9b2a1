/*
 * Plain holder for a text string and its width and height.
 */
package app.battle;

public class ListItem {
    public int width;
    public int height;
    public String text;
}
