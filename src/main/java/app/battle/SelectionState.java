/*
 * Selection record that starts inactive with index, page and slot all at -1.
 */
package app.battle;

public class SelectionState {
    public boolean active;
    public int index = -1;
    public int page = -1;
    public int slot = -1;
}
