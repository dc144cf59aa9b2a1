/*
 * Callbacks notified when an Activity2 item is added or removed.
 */
package app.input;

import app.hud.Activity2;

public interface ItemListener {
    void onItemAdded(Activity2 item);

    void onItemRemoved(Activity2 item);
}
