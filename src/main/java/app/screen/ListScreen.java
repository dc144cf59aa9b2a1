/*
 * Lists ranking entries read from a server message and lets the player act on each one. The
 * constructor reads the entries, then layoutEntries builds one button and one proxy row per entry,
 * both tied to the scroll list. paint draws the column headers and each visible row. buildItems
 * turns buttons lying fully in view into hit areas typed 3000 plus the index, and adds the list
 * itself as type 1003. A button press sends that entry's label. Choosing a row opens a
 * three-choice popup, and the chosen action comes back through onMessage.
 */
package app.screen;

import app.battle.Util;
import app.battle.NamedGroup;
import app.battle.ProxyUnit;
import app.battle.RankEntry;
import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.input.Sound;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.MenuPanel;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class ListScreen extends PanelBase {

	private ScrollBar list;

	public Button2[] slots;
	public ScrollBar[] rows;
	public RankEntry[] entries = new RankEntry[0];

	@Override
	public void handleEvent(Waypoint parent, int x, int y) {

		// Row buttons use types 3000 to 3999, so the entry index is the type minus 3000. An index
		// past the array throws and is swallowed, and the switch below then matches nothing.
		if (parent.type >= 3000 && parent.type < 4000) {
			try {
				Sound.getInstance().stopAll();
				Message m = Message
						.createCode123((byte) -92);
				m.writeString(entries[parent.type - 3000].label);
				m.sendIfConnected();

				refresh();

				// Returning here keeps a button press from also reaching the switch below.
				return;
			} catch (Exception e) {
			}
		}

		switch (parent.type) {
		case 1001: {

		}
			break;

		case 1003:
			// The hovered row index becomes the menu table's first argument, and onMessage reads
			// the entry back through the returned table's key.
			if (parent.parent.hoverIndex >= 0) {
				int index = parent.parent.hoverIndex;

				Vector list = new Vector();

				list.addElement(new NamedGroup(2002,
						UiStrings.viewInfoLabelShort));
				list.addElement(new NamedGroup(2003,
						UiStrings.insuranceTitle));
				list.addElement(new NamedGroup(2004,
						UiStrings.privateChatLabel));

				if (list.size() > 0) {
					String[] labels = new String[list.size()];
					// Each group's priority becomes the id of its menu choice (2002 to 2004),
					// matching the cases in onMessage.
					short[] ids = new short[list.size()];
					for (int i = 0; i < list.size(); i++) {
						NamedGroup group = (NamedGroup) list.elementAt(i);
						labels[i] = group.name;
						ids[i] = (short) group.priority;
					}

					StringTable menu = new StringTable(index, ids, labels);
					// The popup opens 25 pixels to the right of the pointer.
					popup = UiFactory.addMenu(this, x + 25, y, menu);
				}
			}
			break;
		}// end switch;

	}

	@Override
	public void onMessage(int id, Object extra, Widget parent) {
		// Each case finds the chosen entry through the table's key. An out-of-range key, or a
		// failing call, is swallowed.
		switch (id) {
		case 2002:
			StringTable table = (StringTable) extra;
			try {
				GameScreen2.getInstance().sendTextCommand(
						entries[table.key].name);
			} catch (Exception e) {
			}
			break;

		case 2003:
			StringTable item3 = (StringTable) extra;
			try {
				GameScreen2.getInstance().sendAddFriend(entries[item3.key].name);
			} catch (Exception e) {
			}
			break;

		case 2004:
			StringTable item2 = (StringTable) extra;
			try {
				MenuPanel.selectedName = entries[item2.key].name;
				DefaultPanel panel = new DefaultPanel(GameScreen2.getInstance(), 6);

				GameScreen2.getInstance().startPrivateChat(
						entries[item2.key].name, panel);
			} catch (Exception e) {
			}

			break;
		}

	}

	/**
	 * Must run after entries is filled, because the list's cell count and both arrays take their
	 * size from it.
	 */
	public void layoutEntries() {
		list = new ScrollBar((byte) 1, 4, 57, width - 8, 154, 22,
				entries.length);

		slots = new Button2[this.entries.length];
		rows = new ScrollBar[this.entries.length];

		for (int i = 0; i < slots.length; i++) {
			// Buttons sit at x 261 and at y equal to the index times the cell size, relative to
			// the list's content, so button i lines up with row i. Button i fires type 3000 + i.
			slots[i] = new Button2(261, i * list.cellSize, 0, 0,
					UiStrings.orSuffix, this, 3000 + i, 15);
			slots[i].width = 35 + 2;
			slots[i].height = 18;

			// The proxy row copies the button's bounds and is tied to the list. buildItems moves
			// it to the on-screen position for hit testing, and onFocusGained reads its
			// anchorIndex to set the highlight.
			rows[i] = new ProxyUnit((byte) 1, slots[i].left,
					slots[i].top, slots[i].width, slots[i].height,
					slots[i].height, 1, list);
		}

	}

	public ListScreen(Stage stage, Message m) {
		try {
			this.screen = stage;
			setSize(315, 218);
			doubleRow = false;

			// The entry count comes first as a short. For each entry the message then holds a
			// name, a bonus, a percent, current and max values, and a label. Any read failure is
			// swallowed before layoutEntries runs.
			entries = new RankEntry[m.readShort()];
			for (int i = 0; i < entries.length; i++) {
				entries[i] = new RankEntry();

				entries[i].name = m.readString();
				entries[i].bonus = m.readInt();
				// The percent is stored as text with a "%" sign, so paint shows a bonus of 5 and a
				// percent of 10 as "5+10%".
				entries[i].bonusPercent = m.readInt() + "%";
				entries[i].current = m.readInt();
				entries[i].max = m.readInt();
				entries[i].label = m.readString();
			}

			layoutEntries();

		} catch (Exception e) {
		}
	}

	@Override
	public void paint(CanvasPainter g) {
		drawStandardPanel(g, left, top, width, height, UiStrings.clanListTitle,
				(byte) 2, doubleRow);

		drawFrame(g, left + list.left, top + list.top);

		drawBorderSimple(g, 0, -28, list.width, 28, -11, 55, 56);

		// headers
		Slot.drawText(Slot.headerFont, g, UiStrings.nameTitle, 35 + 5, -15, 2, 0xffffe6a8,
				0xff633600);

		Slot.drawText(Slot.headerFont, g, UiStrings.findNpcLabel, 80 + 10, -15, 2, 0xffffe6a8,
				0xff633600);
		Slot.drawText(Slot.headerFont, g, UiStrings.npcNotFoundMessage, 135 + 23, -15, 2, 0xffffe6a8,
				0xff633600);
		Slot.drawText(Slot.headerFont, g, UiStrings.deleteLabelShort, 210 + 14, -15, 2, 0xffffe6a8,
				0xff633600);
		Slot.drawText(Slot.headerFont, g, UiStrings.lockedSilverSuffix, 265 + 14, -15, 2, 0xffffe6a8,
				0xff633600);

		drawScroller(g, list);

		// The current translation is saved so each button can be drawn in its own frame and the
		// row frame restored afterwards.
		int oX = g.getTranslateX();
		int oY = g.getTranslateY();

		// list
		for (int i = 0; i < list.cellCount; i++) {
			if (list.isVisibleIndex(i)) {

				if (i == list.hoverIndex) {
					g.setTint(0xc8722a);
					// The highlight stops 50 pixels short of the list width. With the panel 315
					// wide, the list is 307 wide and the highlight ends at 257, before the button
					// column at 261.
					g.fillRect(0, (i * list.cellSize), list.width - 50,
							list.cellSize);

				}

				RankEntry deco = entries[i];

				Slot.drawText(Slot.textFont, g, deco.label, 35 + 5, (list.cellSize
						* i) + 8, 2, 0xffc8ff87, 0xff000000);

				Slot.drawText(Slot.textFont, g, deco.bonus + "+" + deco.bonusPercent,
						80 + 10, (list.cellSize * i) + 8, 2, 0xffc8ff87,
						0xff000000);

				Slot.drawText(Slot.textFont, g, deco.current + "/" + deco.max, 135
						+ 23, (list.cellSize * i) + 8, 2, 0xffc8ff87,
						0xff000000);

				Slot.drawText(Slot.textFont, g, deco.name, 210 + 14, (list.cellSize
						* i) + 8, 2, 0xffc8ff87,
						0xff000000);

				drawFrame(g, oX + slots[i].left, oY + slots[i].top);
				slots[i].paint(g);

				drawFrame(g, oX, oY);
			}
		}

		drawFooter(g);
	}

	@Override
	public Vector buildItems() {
		Vector list = super.buildItems();

		for (int i = 0; i < slots.length; i++) {
			int posX = this.list.left + slots[i].left;
			// Button positions are relative to the list content, so the scroll offset pos is
			// subtracted to get panel coordinates.
			int posY = this.list.top + slots[i].top - this.list.pos;

			// only buttons lying wholly inside the visible list get a hit area
			if (!Util.intersects(this.list.left, this.list.top, this.list.left
					+ this.list.width, this.list.top + this.list.height, posX,
					posY)) {
				continue;
			}

			if (!Util.intersects(this.list.left, this.list.top, this.list.left
					+ this.list.width, this.list.top + this.list.height, posX
					+ slots[i].width, posY + slots[i].height)) {
				continue;
			}

			// Moving the proxy row to the visible position makes its hit area follow scrolling.
			// The coordinates are narrowed to short.
			rows[i].left = (short) posX;
			rows[i].top = (short) posY;
			list.addElement(new Waypoint(3000 + i, rows[i].left, rows[i].top,
					rows[i].left + rows[i].width, rows[i].top + rows[i].height,
					rows[i], this));
		}

		// The list's own hit area has type 1003, which opens the row menu in handleEvent.
		list.addElement(this.list.createItem(1003, this));

		return list;
	}

	@Override
	public void onFocusGained() {

		list.animate();
		for (int i = 0; i < slots.length; i++) {
			slots[i].onFocusGained();

			slots[i].onFocusGained();

			// The button is highlighted while its proxy row has an anchor index; -1 means none.
			if (rows[i].anchorIndex != -1) {
				slots[i].highlighted = true;
			} else {
				slots[i].highlighted = false;
			}

		}

		// During action type 14 at stage 0, the screen holder is placed 5 pixels in from the
		// panel's top-right corner and its waiter is woken.
		if (GameScreen2.getInstance().actionType == 14
				&& GameScreen2.getInstance().actionStage == 0) {
			GameCore.getInstance().screenHolder.showAt(left + width - 5,
					top + 5);
			GameCore.getInstance().screenHolder.wakeWaiter();
		}
	}

	@Override
	public void layout() {
		try {
			// While the current event is of type 44, the value 93 is sent on each layout. Failures
			// are ignored.
			if (GameScreen2.getInstance().getCurrentEvent() != null
					&& GameScreen2.getInstance().getCurrentEvent().type == 44) {
				GameScreen2.getInstance().sendSingleInt(93);
			}
		} catch (Exception e) {
		}
	}

}
