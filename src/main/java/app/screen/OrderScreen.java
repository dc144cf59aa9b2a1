/*
 * TradeScreen2 that only adds state: the list of orders and the board's view number.
 */
package app.screen;

import app.ui.component.Stage;

import java.util.Vector;

/**
 * The order board: the items on offer (orders, Skills); ItemMenu's order button sends the index of
 * an item in this list (-123/-90) while the board is in mode 5.
 */
public class OrderScreen extends TradeScreen2 {
    /**
     * An index sent for an order is a position in this vector, so its order must match the
     * board's.
     */
    public Vector orders = new Vector();
    /** The board's view; ItemMenu offers the order button in view 5. */
    public int mode;

    public OrderScreen(Stage stage, String[] pages) {
        super(stage, pages);
    }
}
