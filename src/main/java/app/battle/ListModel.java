package app.battle;

import app.hud.RadioButton;
import java.util.Vector;

/**
 * A simple model holding the contents and selection state of a list.
 * <ul>
 *   <li>{@link #items}    list of {@link app.hud.RadioButton} widgets
 *   <li>{@link #selected} selected value passed in by the caller
 *   <li>{@link #scroll}   scroll value passed in by the caller
 * </ul>
 *
 * @see app.hud.RadioButton
 */
public class ListModel {
    public Vector items;
    public int selected;
    public int scroll;

    /**
     * The scroll value starts at 0 with this constructor.
     */
    public ListModel(int selected) {
        this.items = new Vector();
        this.selected = selected;
    }

    public ListModel(int selected, int scroll) {
        this.items = new Vector();
        this.selected = selected;
        this.scroll = scroll;
    }

    /** Returns the index of the first checked item, or -1 when none is checked. */
    public int findSelected() {
        // Every item must be a RadioButton, or the cast fails.
        for(int index = 0; index < this.items.size(); ++index) {
            RadioButton button = (RadioButton)this.items.elementAt(index);
            if (button.isChecked()) {
                return index;
            }
        }

        return -1;
    }

    public int getIndex() {
        return findSelected();
    }
}
