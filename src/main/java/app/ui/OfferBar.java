/*
 * Shows an offer as a one-button dialog whose text joins its title and subtitle with a colon, e.g.
 * title "Gift" and subtitle "Sword" give "Gift: Sword".
 */
package app.ui;

import app.battle.Offer;
import app.ui.component.WidgetGroup;

/**
 * Popup with one mail's sender and subject (opened by UiFactory.addBar, which keeps at most one on a
 * group), with the usual close button. A width of 0 or less takes 150.
 */
public class OfferBar extends OneButtonDialog {

    public OfferBar(int x, int y, int width, WidgetGroup parent, Offer offer) {
        super(x, y, width > 0 ? width : 150, parent, offer.title + ": " + offer.subtitle);
    }
}
