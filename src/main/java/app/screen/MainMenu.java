/*
 * A TradeScreen2 built on the given stage with null as its second argument.
 */
package app.screen;

import app.ui.component.Stage;

public class MainMenu extends TradeScreen2
{

	public MainMenu(Stage app)
	{
		super(app, null);
	}
}
