/*
 * TradeScreen2 with no state or behaviour of its own; only its type tells ItemMenu to show
 * view-only buttons.
 */
package app.screen;

import app.ui.component.Stage;

/**
 * An item screen that shows equipment without offering to use or take it off (ItemMenu leaves
 * those buttons out for it).
 */
public class ShowcaseScreen extends TradeScreen2 {
    public ShowcaseScreen(Stage stage, String[] pages) {
        super(stage, pages);
    }
}
