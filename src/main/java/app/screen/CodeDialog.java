/*
 * Shows a small 220 by 140 dialog with one text field and one top button. When the button's event
 * (type 100) arrives, the field's text is sent in a network message. Painting draws fixed labels
 * plus the local player's formatted attackXp.
 */
package app.screen;

import app.battle.LocalPlayer;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.Message;
import app.net.Slot;
import app.ui.StatusPanel;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class CodeDialog extends PanelBase {
	private StatusPanel codeField;

	@Override
	public void handleEvent(Waypoint envelope, int pi, int pj) {
		// Only the top button added in the constructor is registered with type 100, so any other
		// event type is ignored.
		if (envelope.type == 100) {
			try {
				Message message = Message.createCode123((byte) -88);
				message.writeString(this.codeField.getText());
				// Any exception while building or sending is swallowed, so a failed send leaves
				// the dialog unchanged and shows nothing.
				message.sendIfConnected();
			}
			catch (Exception e) {
			}
		}

	}

	public CodeDialog(Stage session) {
		this.mode = 2;
		this.screen = session;
		this.doubleRow = false;
		this.setSize(220, 140);
		// The field sits at x 110, y 45, is 100 wide and starts with empty text.
		this.codeField = new StatusPanel(110,
				45, 100, "", this, 0, 2, 2);
		this.add(this.codeField);
		this.addTopButton(UiStrings.expLabel, 100);
	}

	@Override
	public void paint(CanvasPainter graphics) {
		this.drawBorderSimple(graphics, 0, 0, this.width, this.height, 80, 55,
				56);
		Slot.drawTextWidth(Slot.slotB, graphics,
				UiStrings.receiverIncorrectMessage, 9, 32, 0, -1, -16777216);
		Slot.drawTextWidth(Slot.slotB, graphics, UiStrings.duelLabel, 104, 54,
				1, -1, -16777216);
		Slot.drawTextWidth(Slot.slotB, graphics, UiStrings.unlockLabel,
				104, 94, 1, -1, -16777216);
		// attackXp is read again on every paint, so the shown value follows the player without any
		// refresh call.
		Slot.drawTextWidth(
				Slot.slotB,
				graphics,
				new StringBuilder("")
						.append(Util.formatNumber(LocalPlayer.getInstance().attackXp))
						.append(UiStrings.jcLabel).toString(), 104 + 5, 94, 0, -1,
				-16777216);
	}

	@Override
	public void onMessage(int event, Object data, Widget source) {
	}

	@Override
	public Vector buildItems() {
		super.buildItems();
		Vector result = new Vector();
		// This single Waypoint spans the whole panel from its origin and is the only entry in the
		// returned list.
		result.addElement(new Waypoint(0, 0, 0, this.width,
				this.height, this.shape, this));
		return result;
	}

	@Override
	public void onFocusGained() {
	}
}
