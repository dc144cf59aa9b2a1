package app.screen;

import app.battle.Util;
import app.battle.ScrollBar;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class ResultScreen extends PanelBase {
	public int score = 0;
	public String[] lines;
	private ScrollBar list;

	@Override
	public void handleEvent(Waypoint parent, int x, int y) {
		switch (parent.type) {
		case 1000:
			try {
				Message req = Message
						.createCode123((byte) -83);
				req.sendIfConnected();
			} catch (Exception e) {
				Util.logError();
			}
		}
	}

	public ResultScreen(Stage stage, Message m) {
		try {
			mode = 2;
			this.screen = stage;
			setSize(280, 160);

			addTopButton(UiStrings.phaseTwoLabel, 1000);
			score = m.readInt();
			lines = Slot.getLineArray(Slot.textFont, UiStrings.receiverLabelShort,
					width - 35);

			list = new ScrollBar((byte) 1, 15, 14, width - 35, 112, 14,
					lines.length);
		} catch (Exception e) {
		}
	}

	@Override
	public void paint(CanvasPainter g) {
		drawBorderSimple(g, 0, 0, width, this.height, 80, 55, 56);

		drawScroller(g, list);

		for (int i = 0; i < lines.length; i++) {
			if (list.isVisibleIndex(i)) {
				if (i == 0) {
					// the first line carries the score
					Slot.drawTextSimple(Slot.textFont, g, Util.formatWith(lines[i],
							Util.formatCount(score)), 0, i * 14 + 5, 0,
							-1);
				} else {
					Slot.drawTextSimple(Slot.textFont, g, lines[i], 0, i * 14 + 5,
							0, -1);
				}
			}
		}

		drawFooter(g);
	}

	@Override
	public void onMessage(int id, Object extra, Widget parent) {
	}

	@Override
	public Vector buildItems() {
		Vector list = new Vector();
		// Only the list's hit area is returned, as type 1010; no base items are added.
		list.addElement(this.list.createItem(1010, this));
		return list;
	}

	@Override
	public void onFocusGained() {
		list.animate();
	}

}
