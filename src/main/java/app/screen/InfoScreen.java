/*
 * Shows a small panel with a label and one text box that holds up to 200 characters. Pressing the
 * top button (event type 100) sends the typed text in a message built with code -93, and if
 * building or sending it fails, the session shows a message instead. buildItems exposes the whole
 * panel as a single hit area, and paint draws only the border and the label.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.TextBox;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class InfoScreen extends PanelBase {

	private TextBox input;

	public InfoScreen(Stage stage) {
		mode = 2;
		this.screen = stage;
		doubleRow = false;

		setSize(220, 125);

		input = addTextBox(10, 40, 170, "", this, 3);
		input.maxLength = 200;
		addTopButton(UiStrings.expLabel, 100);
	}

	@Override
	public void handleEvent(Waypoint parent, int x, int y) {

		try {

			switch (parent.type) {

			// Type 100 is the id that the constructor gives the top button, so this is the only
			// case that sends anything. Any other type does nothing.
			case 100:
				try {
					Message req = Message
							.createCode123((byte) -93);
					req.writeString(input.getText());
					req.sendIfConnected();

				} catch (Exception e) {
					GameCore.getInstance().getSession()
							.showMessage(UiStrings.successRateMessage, -1);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void paint(CanvasPainter g) {

		drawBorderSimple(g, 0, 0, width, height, 80, 55, 56);
		Slot.drawText(Slot.slotB, g, UiStrings.stoneLabel,
				10, 28, 0, 0xffffffff, 0xff000000);

	}

	@Override
	public void onMessage(int id, Object extra, Widget parent) {
	}

	@Override
	public Vector buildItems() {
		super.buildItems();

		Vector list = new Vector();
		list.addElement(new Waypoint(0, 0, 0, width, height, shape, this));
		return list;
	}

	@Override
	public void onFocusGained() {

	}

}
