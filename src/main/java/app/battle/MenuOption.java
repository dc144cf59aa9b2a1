/*
 * Adds no state or behaviour of its own; the constructor only passes the command id and the label
 * to NamedGroup, in that order.
 */
package app.battle;

/**
 * A popup menu entry (TradeScreen3): the command id it sends (priority) and its label (name). It is
 * a NamedGroup under the name the party screen uses, as the other list screens build the same
 * menus from NamedGroup.
 */
public class MenuOption extends NamedGroup {
    public MenuOption(int commandId, String label) {
        super(commandId, label);
    }
}
