/*
 * Thin BaseScreen subclass that forwards both arguments, passing null third.
 */
package app.screen;

import app.ui.component.Stage;

public class DefaultPanel extends BaseScreen {
  public DefaultPanel(Stage plr, int right) {
    super(plr, right, null);
  }
}
