/*
 * Runs a spinning reward wheel beside two four-cell reward columns. The constructor sends code
 * -10. The status button (type 1001) sends code -11, after first starting a spin when phase is
 * below 2. onFocusGained acts as the per-frame step. While spinning, it turns the wheel and slows
 * it once a target segment is set. While idle, it copies the next level, rounds and phase into the
 * shown values and rebuilds up to eight reward items. paint draws the wheel at the current angle,
 * with items 0 to 3 on the left and 4 to 7 on the right.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.Util;
import app.battle.Skill;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class WheelScreen2 extends PanelBase {

	public int segment;
	private boolean spinning;
	public int credits;
	public int level;
	public int rounds;
	// 0, 1 or 2; picks the text of the status button
	public int phase;
	public int nextLevel;
	public int nextRounds;
	public int nextPhase;
	// angle ranges of the five wheel segments
	private IntPair[] segments = { new IntPair(this, 0, 72), new IntPair(this, 73, 144),
			new IntPair(this, 145, 216), new IntPair(this, 217, 288), new IntPair(this, 289, 360) };

	public int angle = 0;
	public int speed = 50;
	public int tick = 0;
	public int offset = 0;

	public int slotSize = 32;
	private Skill[] items = new Skill[8];
	private GridScroller[] lists = new GridScroller[2];
	private Button2 statusLabel;

	public WheelScreen2(Stage stage) {
		mode = 1;
		this.screen = stage;
		doubleRow = false;

		setSize(250, 230);
		statusLabel = addButton((width / 2) - 30, this.height - 36,
				UiStrings.recordOptions[1], this, 1001, -8);

		lists[0] = new GridScroller((byte) 1, 14, 51,
				this.slotSize, this.slotSize * 4, this.slotSize, 4, 1);

		lists[1] = new GridScroller((byte) 1, width - 8 - 7
				- this.slotSize, 51, this.slotSize, this.slotSize * 4,
				this.slotSize, 4, 1);

		Message req = new Message((byte) -10);
		req.sendIfConnected();
	}

	@Override
	public void handleEvent(Waypoint parent, int x, int y) {
		switch (parent.type) {
		case 1001: {
			if (phase < 2) {
				spinning = true;
				speed = 50;
				angle = 0;
				// segment starts at -1, so speed stays at 50 until segment is set to a segment
				// index.
				segment = -1;
				// The random offset (between 5 and 50) shifts the stop check, so the wheel halts
				// at a varying point inside the chosen segment.
				offset = Util.randomRange(5, 50);
				lists[0].hoverIndex = -1;
				lists[1].hoverIndex = -1;
			}
			Message req = new Message((byte) -11);
			req.sendIfConnected();
		}
			break;

		case 5001:
			// Selecting in one column clears the other column's hover, so only one cell is
			// highlighted.
			lists[1].hoverIndex = -1;
			if (parent.parent.hoverIndex >= 0) {
				popup = UiFactory.addIconAtCell(parent, this,
						items[lists[0].hoverIndex]);
			}
			break;

		case 5002:
			lists[0].hoverIndex = -1;
			if (parent.parent.hoverIndex >= 0) {
				// the second list shows items 4 to 7
				popup = UiFactory.addIconAtCell(parent, this,
						items[lists[1].hoverIndex + 4]);
			}
			break;

		}// end switch;
	}

	@Override
	public void onMessage(int id, Object extra, Widget parent) {
	}

	@Override
	public void onFocusGained() {
		if (spinning) {
			statusLabel.enabled = true;
			tick++;
			angle += speed;
			// The angle wraps to 0 rather than subtracting 360, so from 350 at speed 50 it lands
			// on 0, not 40.
			if (angle >= 360) {
				angle = 0;
			}

			// Every fourth tick, speed drops by 5: 50, 45, and so on down to 5. The tenth drop
			// goes below 5, so speed is reset to 5, and from then on the stop check runs every
			// fourth tick.
			if (tick % 4 == 0 && segment >= 0) {
				speed -= 5;

				if (speed < 5) {
					speed = 5;

					// stop at a pre defined segment
					IntPair segNow = segments[segment];
					// With segment 1 (73 to 144) and offset 20, the wheel stops on a checked tick
					// when the angle is between 93 and 144.
					if (angle - offset >= segNow.first && angle <= segNow.second) {
						spinning = false;
					}
				}
			}
		} else {
			level = nextLevel;
			rounds = nextRounds;
			phase = nextPhase;

			statusLabel.enabled = false;
			if (this.phase == 1) {
				statusLabel.text = UiStrings.phaseOneLabel;
			} else if (this.phase == 0) {
				statusLabel.text = UiStrings.phaseZeroLabel;

				// In phase 0 the button is re-enabled only when credits is 0.
				if (credits == 0) {
					statusLabel.enabled = true;
				}
			} else if (this.phase == 2) {
				statusLabel.text = UiStrings.phaseTwoLabel;
			}

			java.util.Vector skills = new java.util.Vector();

			// Reward count grows with rounds: one item at round 1, four at round 2, then one more
			// per round, up to eight at round 6 or more.
			if (rounds >= 1) {
				skills.add(new Skill(164, true, rounds));
			}

			if (rounds > 1) {
				skills.addElement(new Skill(364, true));
				skills.addElement(new Skill(265, true));
				skills.addElement(new Skill(4, true));

			}

			if (rounds > 2) {
				skills.addElement(new Skill(217, false));
			}

			if (rounds > 3) {
				skills.addElement(new Skill(218, false));
			}
			if (rounds > 4) {
				skills.addElement(new Skill(219, false));
			}

			if (rounds > 5) {
				skills.addElement(new Skill(7, false));
			}

			// prepare list
			for (int i = 0; i < items.length; i++) {
				if (i >= skills.size()) {
					items[i] = null;
				} else {
					items[i] = (Skill) skills.elementAt(i);
				}
			}

		}

	}

	@Override
	public void paint(CanvasPainter g) {
		drawTitledPanel(g, left, top, width, this.height,
				UiStrings.recordOptions[0], (byte) 2);

		// wheel area
		g.setUnrotated(true);
		Cache.drawIcon(g, 306, angle, (width - 8) / 2 + 4, 114, 3);
		g.setUnrotated(false);
		// pointer
		Cache.drawIcon(g, 301, 0, (width - 8) / 2 + 4, 117, 33);

		// user data area
		int tmpY = this.height;

		Slot.drawTextSimple(Slot.textFont, g, UiStrings.creditsLabel + credits, 15,
				tmpY - 40, 0, -1);

		if (phase > 0) {
			// level indexes GameCore's npcRecords to name the level. Level and rounds are shown
			// only when phase is above 0.
			Slot.drawTextSimple(Slot.textFont, g, UiStrings.levelLabel
					+ GameCore.getInstance().npcRecords[level].name, 15,
					tmpY - 28, 0, -1);
			Slot.drawTextSimple(Slot.textFont, g, UiStrings.roundsLabel + rounds, 15,
					tmpY - 16, 0, -1);
		}

		// skill area
		drawScroller(g, lists[0]);
		for (int i = 0; i < lists[0].cellCount; i++) {
			UiFactory.drawSlotWithText(g, 2, (lists[0].cellSize * i) + 1,
					items[i], i == lists[0].hoverIndex, UiStrings.rewardShort);
		}

		drawFooter(g);

		// second list
		drawScroller(g, lists[1]);

		for (int i = 0; i < lists[1].cellCount; i++) {
			UiFactory.drawSlotWithText(g, 2, (lists[1].cellSize * i) + 1,
					items[i + 4], i == lists[1].hoverIndex, UiStrings.rewardShort);
		}

		drawFooter(g);

		drawFrame(g, left + 4, top + 29);
	}

	@Override
	public Vector buildItems() {
		Vector list = super.buildItems();
		list.addElement(lists[0].createItem(5001, this));
		list.addElement(lists[1].createItem(5002, this));
		return list;
	}
}
