/*
 * Has no constructor, so the fields are 0, null and false until set; in particular, skill is null
 * until the reader assigns it.
 */
package app.battle;

/**
 * One prize of the event hub (WheelScreen.readState): its claim id, label, the group it is listed
 * under (an int, the key the screen files it by), the item itself and whether it can be claimed.
 */
public class ItemEntry {
    public int id;
    public String label;
    public int category;
    public Skill skill;
    public boolean locked;
}
