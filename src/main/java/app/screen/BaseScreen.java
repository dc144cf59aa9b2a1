package app.screen;

import app.battle.StringTable;
import app.ui.component.ScrollableList;
import app.ui.component.Stage;

/**
 * A ScrollableList panel with two pages: page 0, the main view, whose tab shows the title, and the
 * last page, a sub-view without a tab of its own (subclasses move to it with
 * selectItem(getLastIndex()) and back with selectItem(0)). kind is the caller's code for the panel.
 */
public class BaseScreen extends ScrollableList {
    public final int kind;
    public final String title;

    public BaseScreen(Stage stage, int kind, String title) {
        super(stage);
        this.kind = kind;
        this.title = title == null ? "" : title;
        StringTable pages = new StringTable(-1000);
        pages.strings = new String[] { this.title, "" };
        this.setItems(pages, 170, 88, 2);
        // The sub-page has no tab.
        this.disabled[1] = true;
    }
}
