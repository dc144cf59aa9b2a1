/*
 * Builds a five-tab reward panel. Each tab lists options, and each option shows a scrollable grid
 * of item entries; option 3 of tab 2 holds a spinning wheel. readState decodes a server message
 * into counters, time windows and entries grouped by category, and disables options whose window
 * is closed; the constructor calls it before building the grids because array sizes come from the
 * entry counts it fills in. paint draws option-specific text and then the clipped grid through
 * drawEntries, while buildItems produces hit regions whose codes handleEvent turns into outgoing
 * requests. A spin starts on event 1205, advances one step per onFocusGained call and only slows
 * once readHeader supplies a target sector.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.ItemEntry;
import app.battle.LocalPlayer;
import app.battle.ProxyUnit;
import app.battle.ScrollBar;
import app.battle.ScrollList;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.ScrollableList;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Per-tab and per-option state lives in parallel arrays indexed [tab][option], and
 * [tab][option][entry] for cells, so all of them must keep the shape of itemEntries; most methods
 * index them with currentIndex() and the current tab list's getSelected().
 */
public class WheelScreen extends ScrollableList {
	/**
	 * Amount received in readHeader and announced when the wheel stops on its sector; it is then
	 * set to 0 so a later stop does not repeat the message.
	 */
	private int pendingCoins;
	/**
	 * End of the window for tab 0 option 3, in the units of Util.currentTime(); as with the other
	 * slot end fields, a negative value means the window is not time-checked, so readState does
	 * not disable the option for it.
	 */
	private long slot03End;
	private long slot04End;
	private long slot10End;
	private long slot11End;
	/**
	 * Shown as the amount consumed today on tab 0 option 3.
	 */
	private int prizeLevel;
	/**
	 * Shown as the amount consumed this week on tab 0 option 4.
	 */
	private int coinReward;
	/**
	 * While true, handleEvent drops every event, so nothing reacts until onFocusGained sees the
	 * wheel stop on its sector.
	 */
	private boolean animating;
	/**
	 * Shown as the weekly recharge amount on tab 1 option 1.
	 */
	private int rewardTier;
	/**
	 * Formatted into the quest text on tab 0 option 1.
	 */
	private int questCount;
	/**
	 * Divided by 60000 for display on tab 0 option 0, so 180000 shows as 3.
	 */
	private int durationMs;
	/**
	 * Start of the window for tab 1 option 2; start fields default to 0, which makes the "now
	 * before start" test in readState false for any non-negative time.
	 */
	private long slot12Start;
	private long slot13Start;
	private long slot14Start;
	private long slot03Start;
	private long slot04Start;
	private long slot10Start;
	private long slot11Start;
	/**
	 * When false, readState disables tab 2 option 3, the wheel option.
	 */
	private boolean skipSlotTwo;
	/**
	 * Window shown on the wheel option; it only changes the label there, not whether the option is
	 * disabled.
	 */
	private long rangeStart;
	private long rangeEnd;
	/**
	 * When non-negative, the tab 4 buy button is relabeled as claimed and tab 4 option 0 shows the
	 * end of this day as the expiry.
	 */
	private long dayDeadline;
	/**
	 * When true, actionButtons[0] is relabeled as claimed; hasNoticeB does the same for
	 * actionButtons[1].
	 */
	private boolean hasNoticeA;
	/**
	 * Participation deadline for tab 3 option 2; a negative value shows the no-deadline label
	 * instead of a date.
	 */
	private long slot21End;
	private long slot12End;
	private boolean hasNoticeB;
	/**
	 * Participation deadline for tab 4 option 1, with the same negative-value rule as slot21End.
	 */
	private long slot01End;
	private int entryCount;
	private long slot13End;
	private long slot14End;

	// wheel spin state
	private SectorRange[] sectors;
	/**
	 * Current rotation in degrees, kept below 360; it turns both the wheel image in paint and
	 * backButton through prepareFrame.
	 */
	public int wheelAngle;
	/**
	 * Degrees added to wheelAngle per animation step; it starts random and drops by 5 every fifth
	 * step once the target is known.
	 */
	public int spinSpeed;
	/**
	 * Index into sectors set by readHeader; -1 means no target yet, and the wheel keeps its speed
	 * until it changes.
	 */
	public int targetIndex;
	/**
	 * Counts animation steps so the slowdown runs on every fifth one.
	 */
	public int frameCounter;
	/**
	 * Random margin subtracted from wheelAngle in the stop test, which narrows the part of the
	 * target sector the wheel can stop in.
	 */
	public int stopOffset;
	/**
	 * Four columns of 50 make each grid 200 wide, and two rows of 76 make its visible height 152.
	 */
	private int cellWidth;
	/**
	 * Inserted into the continuous recharge message on tab 1 option 2.
	 */
	private int bonusCount;
	/**
	 * Shown as the bonus amount on tab 2 option 0.
	 */
	private int bonusValue;
	/**
	 * Shown as today's recharge on tab 1 option 0.
	 */
	private int attemptCount;
	private int cellHeight;

	/**
	 * Buy buttons for tab 3 options 0 and 1, sending events 1202 and 1203; they share one position
	 * and each is bound to a different option.
	 */
	private Button2[] actionButtons;
	/**
	 * Only index 0 is created, the buy button of tab 4 option 0 sending event 1200.
	 */
	private Button2[] okButtons;
	/**
	 * Read as an unsigned byte and shown as the current highest rank on tab 2 option 1.
	 */
	private int rewardLevel;
	/**
	 * Point thresholds per level; levelFromPoints returns the index of the highest one reached,
	 * and paint shows the next one, capped at index 5.
	 */
	private int[] levelThresholds;
	/**
	 * Subtracted by levelFromPoints; a spin also resets currentLevel to it.
	 */
	private int levelOffset;
	/**
	 * One grid per [tab][option], sized from that option's entry count.
	 */
	private GridScroller[][] gridScrollers;
	/**
	 * One hit unit per cell, created as ProxyUnit and repositioned by buildItems whenever regions
	 * are rebuilt.
	 */
	private ScrollBar[][][] scrollBars;
	/**
	 * Button per cell, parallel to itemEntries; while drawn, its focused flag is the inverse of
	 * the entry's locked flag.
	 */
	public Button2[][][] cellButtons;
	/**
	 * Wheel points from readState; they feed levelFromPoints and the accumulated text on the wheel
	 * option.
	 */
	private int points;
	private int gameCount;
	/**
	 * One option list per tab; its disabled and flagged arrays are indexed by option and match the
	 * second dimension of every [tab][option] array.
	 */
	private ScrollList[] tabLists;
	/**
	 * Base for the next-threshold text; paint adds 1 and caps the index at 5.
	 */
	private int currentLevel;
	/**
	 * Entries for each [tab][option], filled by readState from the category buckets; an option
	 * without a bucket gets an empty array, not null.
	 */
	public ItemEntry[][][] itemEntries;
	/**
	 * Index of the cell whose icon popup was opened by a 3000 event, or -1; drawEntries highlights
	 * that cell's slot.
	 */
	private int hoverIndex;
	private int goldValue;
	/**
	 * Scratch cell offsets written by the constructor and drawEntries while they walk the grid.
	 */
	private int cellX;
	private int cellY;
	/**
	 * Spin button of the wheel option, rotated with the wheel and sending event 1205.
	 */
	private Button2 backButton;
	/**
	 * Close button added to every page, sending event 1206.
	 */
	private Button2 footerButton;

	/**
	 * Builds tabs and option lists, reads the initial state from data, then creates one grid per
	 * option and one button and hit unit per entry; the grid loop depends on the entry arrays
	 * readState fills, so that order must stay.
	 */
	public WheelScreen(Stage stage, Message data) {
		super(stage);

		// Listed from the top range down, so sector index 0 is 301 to 360 and index 5 is 0 to 60.
		sectors = new SectorRange[] { new SectorRange(this, 301, 360), new SectorRange(this, 241, 300),
				new SectorRange(this, 181, 240), new SectorRange(this, 121, 180), new SectorRange(this, 61, 120),
				new SectorRange(this, 0, 60) };

		wheelAngle = 0;
		spinSpeed = 50;
		targetIndex = -1;
		frameCounter = 0;
		stopOffset = 0;

		cellWidth = 50;
		cellHeight = 76;
		actionButtons = new Button2[2];
		okButtons = new Button2[2];
		// For example 500 points reach index 2, whose threshold is 480; see levelFromPoints.
		levelThresholds = new int[] { 0, 80, 480, 880, 1880, 3280 };
		StringTable tabDefs = new StringTable(5000);
		tabDefs.strings = new String[] { UiStrings.chooseLabel, UiStrings.wealthValueLabel, UiStrings.rankLabel2, UiStrings.petLabel, UiStrings.monthlyLabel };

		// Only the tab dimension is allocated here; the option dimension waits for each tab list's
		// count, and the entry dimension for readState.
		this.gridScrollers = new GridScroller[tabDefs.strings.length][];
		this.scrollBars = new ScrollBar[tabDefs.strings.length][][];
		this.cellButtons = new Button2[tabDefs.strings.length][][];
		this.tabLists = new ScrollList[tabDefs.strings.length];
		this.itemEntries = new ItemEntry[tabDefs.strings.length][][];
		this.setItems(tabDefs, 170, 60, 5);
		this.padding = 5;
		this.setSize(340, 230);
		// Row i supplies the option labels of tab i, so its length decides how many options, grids
		// and entry arrays that tab gets.
		String[][] tabOptions = {
				UiStrings.welfareRewardTabs,
				UiStrings.rechargeTabs,
				UiStrings.rankEventTabs,
				UiStrings.investPackTabs,
				UiStrings.monthlyCardTabs
		};

		for (int tabIndex = 0; tabIndex < this.cellButtons.length; tabIndex++) {
			StringTable optionDefs = new StringTable(1001);
			optionDefs.strings = tabOptions[tabIndex];
			this.tabLists[tabIndex] = new ScrollList(optionDefs, this.width, 1, 26, 87, this.listTop() + 6, 33, this);
			// Sizes the option dimension of every per-tab array from the list's count, which
			// readState and the grid loop below rely on.
			this.gridScrollers[tabIndex] = new GridScroller[this.tabLists[tabIndex].getCount()];
			this.scrollBars[tabIndex] = new ScrollBar[this.tabLists[tabIndex].getCount()][];
			this.cellButtons[tabIndex] = new Button2[this.tabLists[tabIndex].getCount()][];
			this.itemEntries[tabIndex] = new ItemEntry[this.tabLists[tabIndex].getCount()][];
		}

		// Must come after the option arrays exist and before the grid loop, which reads
		// itemEntries[tab][option].length for every option.
		readState(data);

		for (int tabIndex = 0; tabIndex < this.itemEntries.length; tabIndex++) {
			for (int optionIndex = 0; optionIndex < this.itemEntries[tabIndex].length; optionIndex++) {
				this.hoverIndex = -1;
				this.cellButtons[tabIndex][optionIndex] = new Button2[this.itemEntries[tabIndex][optionIndex].length];
				this.scrollBars[tabIndex][optionIndex] = new ScrollBar[this.itemEntries[tabIndex][optionIndex].length];
				// The grid is placed 8 right of the tab list at y 40 with 200 by 152, cellHeight
				// 76, and Util.divCeil(n, 4) with 4 columns, so 10 entries give 3; the loops below
				// read cellCount and initialOffset back from it.
				this.gridScrollers[tabIndex][optionIndex] = new GridScroller((byte) 1, this.tabLists[tabIndex].getRight() + 8, 40,
						this.cellWidth * 4, this.cellHeight * 2, this.cellHeight, Util.divCeil(this.itemEntries[tabIndex][optionIndex].length, 4), 4);
				this.cellX = 0;
				this.cellY = 0;
				int entryIndex = 0;

				// Entries fill the grid row by row, left to right, with entryIndex running on
				// across rows.
				for (int row = 0; row < this.gridScrollers[tabIndex][optionIndex].cellCount; row++) {
					this.cellY = this.cellHeight * row;
					for (int col = 0; col < this.gridScrollers[tabIndex][optionIndex].initialOffset; col++) {
						this.cellX = this.cellWidth * col;
						ItemEntry entry = this.itemEntries[tabIndex][optionIndex][entryIndex];
						// The button sits 6 in from the cell's left and 28 above its bottom, so
						// with cellHeight 76 it starts 48 below the cell top.
						this.cellButtons[tabIndex][optionIndex][entryIndex] = new Button2((this.cellX + 6), (this.cellY + this.cellHeight - 28), 0, 0, UiStrings.largeStoneLabel,
								this, 1100, 7);
						this.cellButtons[tabIndex][optionIndex][entryIndex].width = 35;
						this.cellButtons[tabIndex][optionIndex][entryIndex].height = 20;
						// The hit unit starts at 0,0 with the size of a button of this option
						// already built; buildItems later moves it to the cell's screen position.
						this.scrollBars[tabIndex][optionIndex][entryIndex] = new ProxyUnit((byte) 1, 0, 0,
								this.cellButtons[tabIndex][optionIndex][row].width, this.cellButtons[tabIndex][optionIndex][row].height, this.cellButtons[tabIndex][optionIndex][row].height, 1,
								this.gridScrollers[tabIndex][optionIndex]);
						entryIndex++;
						// Stops once every entry has a button, so the last row may be partial: 10
						// entries stop after column 1 of row 2.
						if (entryIndex >= this.cellButtons[tabIndex][optionIndex].length) {
							break;
						}
					}

					// Also leaves the row loop, so no row reads past the end of the entry array.
					if (entryIndex >= this.cellButtons[tabIndex][optionIndex].length) {
						break;
					}
				}
			}
		}

		// Centres the 1205 button in the area right of the tab list and below its top, shifted
		// left 30 and up 35; with a list width of 90 and width 340 the x is 90 + 125 - 30 = 185.
		this.backButton = createButton(
				(this.tabLists[this.currentIndex()].width + (this.width - this.tabLists[this.currentIndex()].width) / 2) - 30,
				(this.tabLists[this.currentIndex()].top + (this.height - this.tabLists[this.currentIndex()].top) / 2) - 35,
				"", this, 1205, 709);
		// Registered on page 2 and bound to option 3 of that tab's list, the wheel option.
		this.addToList(this.backButton, 2);
		this.tabLists[2].addItem(this.backButton, 3);
		// Bottom-right buy button of tab 4, bound to option 0.
		this.okButtons[0] = this.createButton(this.width - 74, this.height - 35, UiStrings.buyNowLabel, this, 1200, 7);
		this.okButtons[0].width = 60;
		this.okButtons[0].height = 22;
		this.addToList(this.okButtons[0], 4);
		this.tabLists[4].addItem(this.okButtons[0], 0);
		// Both buttons use the same bottom-right spot and are told apart by the option of tab 3
		// they are bound to.
		this.actionButtons[0] = this.createButton(this.width - 74, this.height - 35, UiStrings.buyNowLabel, this, 1202, 7);
		this.actionButtons[0].width = 60;
		this.actionButtons[0].height = 22;
		this.actionButtons[1] = this.createButton(this.width - 74, this.height - 35, UiStrings.buyNowLabel, this, 1203, 7);
		this.actionButtons[1].width = 60;
		this.actionButtons[1].height = 22;
		this.addToList(this.actionButtons[0], 3);
		this.addToList(this.actionButtons[1], 3);
		this.tabLists[3].addItem(this.actionButtons[0], 0);
		this.tabLists[3].addItem(this.actionButtons[1], 1);
		setupLayout();
		// Placed 14 in from the right edge and 7 above the top edge.
		this.footerButton = this.createButton(this.width - 14, -7, "", this, 1206, 6);

		// Added to every page index up to lastIndex(), so the close button shows on all tabs.
		for (int optionIndex = 0; optionIndex <= this.lastIndex(); optionIndex++) {
			this.addToList(this.footerButton, optionIndex);
		}

		// Opens on the first tab, and the list reselects its current option.
		super.selectItem(0);
		this.tabLists[this.currentIndex()].select(this.tabLists[this.currentIndex()].getSelected());
		// On tab 1 with a disabled selection, each enabled option from 0 to the second-to-last is
		// selected in turn, so the last enabled one in that range ends up selected; if none is
		// enabled the selection stays.
		if (this.currentIndex() == 1 && this.tabLists[this.currentIndex()].disabled[this.tabLists[this.currentIndex()].getSelected()]) {
			for (int optionIndex = 0; optionIndex < this.tabLists[1].disabled.length - 1; optionIndex++) {
				if (!this.tabLists[this.currentIndex()].disabled[optionIndex]) {
					this.tabLists[this.currentIndex()].select(optionIndex);
				}
			}
		}
	}

	/**
	 * Paints one cell per entry of the selected option, skipping rows the grid reports as not
	 * visible; paint calls it between beginClip and endClip for the same grid.
	 */
	private void drawEntries(CanvasPainter g) {
		this.cellX = 0;
		this.cellY = 0;
		int absX = g.getTranslateX();
		int absY = g.getTranslateY();
		// A disabled option draws no cells.
		if (this.tabLists[this.currentIndex()].disabled[this.tabLists[this.currentIndex()].getSelected()]) {
			return;
		}
		int entryIndex = 0;

		for (int row = 0; row < this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].cellCount; row++) {
			this.cellY = this.cellHeight * row;
			for (int col = 0; col < this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].initialOffset; col++) {
				this.cellX = this.cellWidth * col;
				// Visibility is tested per row, so a row is drawn whole or not at all.
				if (this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].isVisibleIndex(row)) {
					ItemEntry entry = this.itemEntries[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][entryIndex];
					this.drawBorderSimple(g, this.cellX, this.cellY, this.cellWidth - 3, this.cellHeight - 3, 60, 55, 56);
					// Label centred horizontally in the cell, 9 below its top edge.
					Slot.drawTextPart(Slot.slotA, g, entry.label, this.cellWidth / 2 + this.cellX, this.cellY + 9, 2, -1, -10275328);
					// Icon at 9,16 inside the cell, highlighted when its index equals hoverIndex.
					UiFactory.drawSlot(g, this.cellX + 9, this.cellY + 16, entry.skill, this.hoverIndex == entryIndex);
					// The translation is read again here because drawing the cell may change it,
					// and these values are needed to move to the button and back.
					absX = g.getTranslateX();
					absY = g.getTranslateY();
					// Moves the origin to the button's absolute position before painting it; the
					// call after paint restores the saved origin.
					drawFrame(g, this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][entryIndex].left + absX,
							this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][entryIndex].top + absY);
					// A locked entry leaves its button unfocused, which buildItems turns into a
					// 2000 claim region; other entries show a focused button with no such region.
					this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][entryIndex].focused = !entry.locked;
					this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][entryIndex].paint(g);
					drawFrame(g, absX, absY);
				}

				// Counts hidden cells too, so entryIndex stays equal to row times columns plus col
				// for every visible cell.
				entryIndex++;
				if (entryIndex >= this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].length) {
					break;
				}
			}

			if (entryIndex >= this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].length) {
				return;
			}
		}
	}

	/**
	 * Dispatches region and button events by code; every network send swallows its exceptions, so
	 * a failed send leaves the screen unchanged.
	 */
	@Override
	public void handleEvent(Waypoint event, int x, int y) {
		// Drops every event while the wheel spins, closing and tab changes included.
		if (this.animating) {
			return;
		}
		super.handleEvent(event, x, y);
		// Cleared on each event, so the hover highlight lasts only until the next event unless
		// that event is 3000.
		this.hoverIndex = -1;
		switch (event.type) {
			case 1205:
				try {
					// Resetting currentLevel to levelOffset makes the next-threshold text start
					// from the level the server set.
					this.currentLevel = this.levelOffset;
					if (this.animating) {
						return;
					}

					// The wheel animates only when levelFromPoints() is above 0; the request is
					// sent either way.
					if (this.levelFromPoints() > 0) {
						this.animating = true;
						this.wheelAngle = 0;
						// Speed between 35 and 50 and stop margin between 5 and 50, with
						// targetIndex -1 so the wheel keeps full speed until readHeader names the
						// sector.
						this.spinSpeed = Util.randomRange(35, 50);
						this.stopOffset = Util.randomRange(5, 50);
						this.targetIndex = -1;
					}

					Message reply = Message.createCode123((byte) -60);
					reply.sendIfConnected();
				} catch (Exception e) {
				}
				break;
			// Codes 1200 to 1203 each send one request code with no payload; 1200 comes from the
			// tab 4 button and 1202 and 1203 from the tab 3 buttons.
			case 1200:
				try {
					Message reply = Message.createCode123((byte) -66);
					reply.sendIfConnected();
				} catch (Exception e) {
				}
				break;
			case 1201:
				try {
					Message reply = Message.createCode123((byte) -65);
					reply.sendIfConnected();
				} catch (Exception e) {
				}
				break;
			case 1202:
				try {
					Message reply = Message.createCode123((byte) -63);
					reply.sendIfConnected();
				} catch (Exception e) {
				}
				break;
			case 1203:
				try {
					Message reply = Message.createCode123((byte) -62);
					reply.sendIfConnected();
				} catch (Exception e) {
				}
				break;
			// 1204 and 1207 come from the underlined detail labels on tab 2 options 1 and 3 and
			// open an info popup beside the list.
			case 1204:
				this.popup = UiFactory.addButton(UiStrings.viewInformationLabel, this, this.tabLists[this.currentIndex()].width + 45, this.height - 124, 200);
				break;
			case 1206:
				this.closeScreen();
				break;
			case 1207:
				this.popup = UiFactory.addButton(UiStrings.giftLabel, this, this.tabLists[this.currentIndex()].width + 45, this.height - 160, 220);
				break;
			// A claim region carries its ItemEntry, whose id is written as a short after the
			// request code.
			case 2000:
				ItemEntry entry = (ItemEntry) event.extra;

				try {
					Message claimMessage = Message.createCode123((byte) -70);
					claimMessage.writeShort(entry.id);
					claimMessage.sendIfConnected();
				} catch (Exception e) {
				}
				break;
			case 3000:
				// The hover region carries the cell index, which becomes hoverIndex and picks the
				// skill for the icon popup.
				this.hoverIndex = (Integer) event.extra;
				this.popup = UiFactory.addIcon(this, x, y, 28, this.itemEntries[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][this.hoverIndex].skill);
				break;
			// Selects the option of the current tab list under the pointer; a negative hoverIndex
			// means no option was hit.
			case 1001:
				if (event.parent.hoverIndex >= 0) {
					this.tabLists[this.currentIndex()].select(event.parent.hoverIndex);
				}
		}
	}

	/**
	 * Refreshes the selected option's buttons and labels, then advances the wheel one step per
	 * call; a spin ends only here.
	 */
	@Override
	public void onFocusGained() {
		this.tabLists[this.currentIndex()].reset();
		this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].animate();

		for (int i = 0; i < this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].length; i++) {
			this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].refresh();
			this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].animate();
			// A hit unit whose anchorIndex is not -1 highlights its button; the others clear the
			// highlight.
			if (this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].anchorIndex != -1) {
				this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].highlighted = true;
			} else {
				this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].highlighted = false;
			}
		}

		// Buttons are relabeled, set focused and shrunk to font size 9; nothing in this code sets
		// them back.
		if (this.dayDeadline >= 0L) {
			this.okButtons[0].text = UiStrings.claimedLabel;
			this.okButtons[0].focused = true;
			this.okButtons[0].fontSize = 9;
		}

		if (this.hasNoticeA) {
			this.actionButtons[0].text = UiStrings.claimedLabel;
			this.actionButtons[0].focused = true;
			this.actionButtons[0].fontSize = 9;
		}

		if (this.hasNoticeB) {
			this.actionButtons[1].text = UiStrings.claimedLabel;
			this.actionButtons[1].focused = true;
			this.actionButtons[1].fontSize = 9;
		}

		// wheel animation
		if (this.animating) {
			this.frameCounter++;
			this.wheelAngle += this.spinSpeed;
			// Wraps to 0 rather than to the angle minus 360, so 340 plus 40 gives 0 instead of 20.
			if (this.wheelAngle >= 360) {
				this.wheelAngle = 0;
			}

			// No slowdown happens before readHeader sets targetIndex; after that the speed drops
			// by 5 on every fifth step.
			if (this.frameCounter % 5 == 0 && this.targetIndex >= 0) {
				this.spinSpeed -= 5;
				// The stop test runs only when a decrement takes the speed below 5, after which it
				// stays at 5: from 37 the speed goes 32, 27, up to 7, then 2 is raised to 5 and
				// the test runs; from 35 it first runs when 5 drops to 0.
				if (this.spinSpeed < 5) {
					this.spinSpeed = 5;
					SectorRange sector = this.sectors[this.targetIndex];
					// The angle must be at most the sector's upper bound and at least stopOffset
					// above its lower bound: target 2 (181 to 240) with stopOffset 20 stops for
					// angles 201 to 240.
					if (this.wheelAngle - this.stopOffset >= sector.first && this.wheelAngle <= sector.second) {
						this.animating = false;
						// The amount goes between a prefix and the second amount suffix and is
						// shown once through the session.
						if (this.pendingCoins > 0) {
							StringBuilder builder = new StringBuilder();
							builder.append(UiStrings.chooseLabel2).append(" ");
							TextHelper.appendMappedInt(this.pendingCoins, builder, "");
							String message = builder.append(UiStrings.amountSuffixes[1]).toString();
							GameCore.getInstance().getSession().showMessage(message, -2560);
							this.pendingCoins = 0;
						}
					}
				}
			}
		}

	}

	/** Turns the wheel image (the spin button of the wheel page) to the wheel's current angle. */
	private void prepareFrame() {
		this.backButton.rotation = this.wheelAngle;
	}

	/** Every page carries its own close button (1206), so the panel's default one is dropped. */
	private void setupLayout() {
		this.hideCloseButton();
	}

	/**
	 * Scans thresholds from the highest down and returns the first index that points reaches,
	 * minus levelOffset: 900 points reach index 3 (880), so levelOffset 1 gives 2. Points below 0
	 * match nothing and give 0, and results can be 0 or negative, which the spin and flag checks
	 * treat as nothing available.
	 */
	private int levelFromPoints() {
		for (int i = this.levelThresholds.length - 1; i >= 0; --i) {
			if (this.points >= this.levelThresholds[i]) {
				return i - this.levelOffset;
			}
		}
		return 0;
	}

	/**
	 * Draws the panel, the tab strip and list, option-specific text that starts 10 right of the
	 * tab list, and then the clipped grid.
	 */
	@Override
	public void paint(CanvasPainter g) {
		super.paint(g);
		// Applies the wheel angle to the spin button before anything is drawn.
		prepareFrame();

		tabLists[currentIndex()].drawTabs(g, -11);
		tabLists[currentIndex()].paintAt(g, left, top);
		switch (currentIndex()) {
			case 0: {
				switch (tabLists[currentIndex()].getSelected()) {
					case 0:
						// The division truncates, so 150000 shows 2.
						Slot.drawTextPart(Slot.slotB, g, UiStrings.mountLabel + durationMs / 60000 + " " + UiStrings.socketGemLabel,
								tabLists[currentIndex()].width + 10, height - 18, 0, -1, 0);
						break;

					case 1:
						Slot.drawTextPart(Slot.slotB, g, String.format(UiStrings.questLabel, Integer.valueOf(questCount)), tabLists[currentIndex()].width + 10, height - 26, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.questHintLabel, tabLists[currentIndex()].width + 10, height - 16, 0, -1, 0);
						break;

					case 2:
						Slot.drawTextPart(Slot.slotB, g, UiStrings.levelPrefix + LocalPlayer.getInstance().getExperienceLevel(),
								tabLists[currentIndex()].width + 10, height - 18, 0, -1, 0);
						break;

					case 3: {
						StringBuilder builder = new StringBuilder();
						builder.append(UiStrings.todayConsumedLabel);
						TextHelper.appendMappedInt(prizeLevel, builder, "");
						String text = builder.append(UiStrings.amountSuffixes[0]).toString();
						Slot.drawTextPart(Slot.slotB, g, text, tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
						// For a time-checked window the start-to-end range shows while now has not
						// passed the end; after that the ended notice shows.
						if (slot03End >= 0L) {
							if (Util.currentTime() <= slot03End) {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.timeLabel3 + ": " + Util.formatDuration(slot03Start) + " - " + Util.formatDuration(slot03End),
										tabLists[currentIndex()].width + 10, height - 18, 0, -2560, 0);
							} else {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.eventEndedLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -65536, 0);
							}
						}
						break;
					}

					case 4: {
						StringBuilder builder = new StringBuilder();
						builder.append(UiStrings.weekConsumedLabel);
						TextHelper.appendMappedInt(coinReward, builder, "");
						String text = builder.append(UiStrings.amountSuffixes[0]).toString();
						Slot.drawTextPart(Slot.slotB, g, text, tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
						if (slot04End >= 0L) {
							if (Util.currentTime() <= slot04End) {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.timeLabel3 + ": " + Util.formatDuration(slot04Start) + " - " + Util.formatDuration(slot04End),
										tabLists[currentIndex()].width + 10, height - 18, 0, -2560, 0);
							} else {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.eventEndedLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -65536, 0);
							}
						}
						break;
					}
				}
				break;
			}

			case 1: {
				// every option of this tab disabled: show a single notice instead
				int lockedCount = 0;
				for (int i = 0; i < tabLists[1].disabled.length; i++) {
					if (tabLists[currentIndex()].disabled[i]) {
						lockedCount++;
					}
				}
				if (lockedCount == tabLists[currentIndex()].disabled.length) {
					Slot.drawTextStyled(Slot.slotE, g, UiStrings.allLockedLabel,
							TextHelper.divideOffset(width, tabLists[currentIndex()].width, 2, tabLists[currentIndex()].width), height / 2, 2, -2560, -1, 0, 4);
					break;
				}

				switch (tabLists[currentIndex()].getSelected()) {
					case 0: {
						StringBuilder builder = new StringBuilder();
						builder.append(UiStrings.todayRechargedLabel);
						TextHelper.appendMappedInt(attemptCount, builder, "");
						String text = builder.append(UiStrings.rechargeShortLabel).toString();
						Slot.drawTextPart(Slot.slotB, g, text, tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
						if (slot10End >= 0L) {
							if (Util.currentTime() <= slot10End) {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.timeLabel3 + ": " + Util.formatDuration(slot10Start) + " - " + Util.formatDuration(slot10End),
										tabLists[currentIndex()].width + 10, height - 18, 0, -2560, 0);
							} else {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.eventEndedLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -65536, 0);
							}
						}
						break;
					}
					case 1: {
						StringBuilder builder = new StringBuilder();
						builder.append(UiStrings.weekRechargedLabel);
						TextHelper.appendMappedInt(rewardTier, builder, "");
						String text = builder.append(UiStrings.rechargeShortLabel).toString();
						Slot.drawTextPart(Slot.slotB, g, text, tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
						if (slot11End >= 0L) {
							if (Util.currentTime() <= slot11End) {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.timeLabel3 + ": " + Util.formatDuration(slot11Start) + " - " + Util.formatDuration(slot11End),
										tabLists[currentIndex()].width + 10, height - 18, 0, -2560, 0);
							} else {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.eventEndedLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -65536, 0);
							}
						}
						break;
					}
					case 2: {
						// Only the sign of slot12End decides between the text and the ended notice
						// here; the current time is not compared.
						if (slot12End >= 0L) {
							Slot.drawTextPart(Slot.slotB, g, Util.fillTemplate(UiStrings.continuousRechargeMessage, "" + bonusCount), tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
							Slot.drawTextPart(Slot.slotB, g,
									UiStrings.timeLabel3 + ": " + Util.formatDuration(slot12Start) + " - " + Util.formatDuration(slot12End),
									tabLists[currentIndex()].width + 10, height - 18, 0, -2560, 0);
						} else {
							Slot.drawTextPart(Slot.slotB, g, UiStrings.eventEndedLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -65536, 0);
						}
						break;
					}
					case 3: {
						int extra = 0;
						// With a time line present, the three text lines move up 12 to leave
						// height - 18 free for it.
						if (slot13End >= 0L) {
							extra = 12;
							if (Util.currentTime() > slot13End) {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.eventEndedLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -65536, 0);
							} else {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.timeLabel3 + ": " + Util.formatDuration(slot13Start) + " - " + Util.formatDuration(slot13End),
										tabLists[currentIndex()].width + 10, height - 18, 0, -2560, 0);
							}
						}

						Slot.drawTextPart(Slot.slotB, g, UiStrings.recharge1ExactMessage, tabLists[currentIndex()].width + 10, height - 42 - extra, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.higherRequiredMessage, tabLists[currentIndex()].width + 10, height - 30 - extra, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.eventFooterLabel, tabLists[currentIndex()].width + 10, height - 18 - extra, 0, -1, 0);
						break;
					}
					case 4: {
						int extra = 0;
						if (slot14End >= 0L) {
							extra = 12;
							if (Util.currentTime() > slot14End) {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.eventEndedLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -65536, 0);
							} else {
								Slot.drawTextPart(Slot.slotB, g, UiStrings.timeLabel3 + ": " + Util.formatDuration(slot14Start) + " - " + Util.formatDuration(slot14End),
										tabLists[currentIndex()].width + 10, height - 18, 0, -2560, 0);
							}
						}

						Slot.drawTextPart(Slot.slotB, g, UiStrings.recharge1ExactMessage2, tabLists[currentIndex()].width + 10, height - 42 - extra, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.requiredValueGiftMessage, tabLists[currentIndex()].width + 10, height - 30 - extra, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.eventFooterLabel, tabLists[currentIndex()].width + 10, height - 18 - extra, 0, -1, 0);
						break;
					}
				}
				break;
			}

			case 2: {
				switch (tabLists[currentIndex()].getSelected()) {
					case 0: {
						StringBuilder builder = new StringBuilder();
						builder.append(UiStrings.bonusValuePrefix);
						TextHelper.appendMappedInt(bonusValue, builder, "");
						String text = builder.append(UiStrings.rechargeShortLabel).toString();
						Slot.drawTextPart(Slot.slotB, g, text, tabLists[currentIndex()].width + 10, height - 18, 0, -1, 0);
						break;
					}
					case 1: {
						Slot.drawTextPart(Slot.slotB, g, UiStrings.detailLabel, tabLists[currentIndex()].width + 10, height - 30, 0, -7812062, 0);
						g.setTint(-7812062);
						// Underlines the label with a 1-pixel rule 4 below its y, as wide as
						// Slot.lineCount returns for that label.
						g.fillRect(tabLists[currentIndex()].width + 10, height - 26, Slot.lineCount(Slot.slotB, UiStrings.detailLabel), 1);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.currentHighestRankMessage + rewardLevel, tabLists[currentIndex()].width + 10, height - 18, 0, -1, 0);
						break;
					}
					case 2: {
						Slot.drawTextPart(Slot.slotB, g, String.format(UiStrings.rankUsersMessage2, Util.formatNumber(goldValue)), tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.usersRewardMessage2, tabLists[currentIndex()].width + 10, height - 18, 0, -1, 0);
						break;
					}
					case 3: {
						// The wheel image is drawn at wheelAngle between setUnrotated(true) and
						// setUnrotated(false), 5 above the centre of the content area; the next
						// image is drawn at angle 0, 70 above that centre.
						g.setUnrotated(true);
						int cx = TextHelper.divideOffset(width, tabLists[currentIndex()].width, 2, tabLists[currentIndex()].width);
						int cy = (height - tabLists[currentIndex()].top) / 2 + tabLists[currentIndex()].top;
						Cache.drawImage(g, 710, wheelAngle, cx, cy - 5, 3);
						g.setUnrotated(false);
						Cache.drawImage(g, 708, 0, TextHelper.divideOffset(width, tabLists[currentIndex()].width, 2, tabLists[currentIndex()].width),
								(height - tabLists[currentIndex()].top) / 2 + tabLists[currentIndex()].top - 70, 3);
						Slot.drawTextPart(Slot.slotB, g, Util.fillTemplate(UiStrings.accumulateSpinMessage, Util.formatNumber(points)), tabLists[currentIndex()].width + 109, 41, 2, -16711681, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.detailLabel, tabLists[currentIndex()].width + 10, height - 54, 0, -7812062, 0);
						g.setTint(-7812062);
						g.fillRect(tabLists[currentIndex()].width + 10, height - 50, Slot.lineCount(Slot.slotB, UiStrings.detailLabel), 1);
						// levelFromPoints() is printed without a lower bound, so 0 or a negative
						// value can show.
						Slot.drawTextPart(Slot.slotB, g, UiStrings.rollCountLabel2 + levelFromPoints(), tabLists[currentIndex()].width + 10, height - 42, 0, -1, 0);
						// Capped at 5, the last index of levelThresholds: currentLevel 2 shows
						// 880, and 4 or more shows 3280.
						int nextLevel = currentLevel + 1;
						if (nextLevel > 5) {
							nextLevel = 5;
						}

						Slot.drawTextPart(Slot.slotB, g, UiStrings.nextThresholdPrefix + levelThresholds[nextLevel] + UiStrings.nextThresholdSuffix, tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
						// rangeEnd has no sign check here, so a negative end shows the ended
						// notice for any non-negative current time.
						if (Util.currentTime() <= rangeEnd) {
							Slot.drawTextPart(Slot.slotB, g, UiStrings.timeLabel3 + ": " + Util.formatDuration(rangeStart) + " - " + Util.formatDuration(rangeEnd),
									tabLists[currentIndex()].width + 10, height - 18, 0, -2560, 0);
						} else {
							Slot.drawTextPart(Slot.slotB, g, UiStrings.eventEndedLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -65536, 0);
						}
						break;
					}
				}
				break;
			}

			case 3: {
				switch (tabLists[currentIndex()].getSelected()) {
					case 0:
						Slot.drawTextPart(Slot.slotB, g, UiStrings.price300Message, tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.investToGetRewardLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -1, 0);
						break;

					case 1:
						Slot.drawTextPart(Slot.slotB, g, UiStrings.price200Message, tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.investToGetRewardLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -1, 0);
						break;

					case 2:
						// A negative end counts as open-ended: the count shows with the
						// no-deadline label; otherwise the deadline date shows until it passes.
						if (slot21End < 0L || Util.currentTime() <= slot21End) {
							Slot.drawTextPart(Slot.slotA, g, UiStrings.totalInvestmentsMessage + gameCount, tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
							if (slot21End >= 0L) {
								Slot.drawTextPart(Slot.slotA, g, UiStrings.participationDeadlineLabel + Util.formatDate(slot21End), tabLists[currentIndex()].width + 10, height - 18, 0, -2560, 0);
							} else {
								Slot.drawTextPart(Slot.slotA, g, UiStrings.noGameDeadlineLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -1, 0);
							}
						} else {
							Slot.drawTextPart(Slot.slotB, g, UiStrings.eventEndedLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -65536, 0);
						}
						break;
				}
				break;
			}

			case 4: {
				switch (tabLists[currentIndex()].getSelected()) {
					case 0:
						Slot.drawTextPart(Slot.slotB, g, UiStrings.price100Message, tabLists[currentIndex()].width + 10, tabLists[currentIndex()].top + 20 + 5, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.monthlyBenefitLabel, tabLists[currentIndex()].width + 10, tabLists[currentIndex()].top + 20 + 20, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.get100LockedGoldMessage, tabLists[currentIndex()].width + 10, tabLists[currentIndex()].top + 20 + 35, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.every30LockedGoldMessage, tabLists[currentIndex()].width + 10, tabLists[currentIndex()].top + 20 + 50, 0, -1, 0);
						Slot.drawTextPart(Slot.slotB, g, UiStrings.continuous30DaysMessage, tabLists[currentIndex()].width + 10, tabLists[currentIndex()].top + 20 + 65, 0, -1, 0);
						// 86399000 ms is one day less one second, so when dayDeadline marks the
						// start of a day the date shown is that day's last second.
						if (dayDeadline >= 0L) {
							// end of the deadline day
							Slot.drawTextPart(Slot.slotB, g, UiStrings.expiredDateLabel3 + Util.formatDate(dayDeadline + 86399000L),
									tabLists[currentIndex()].width + 10, tabLists[currentIndex()].top + 105, 0, -2560, 0);
						}
						break;

					case 1:
						if (slot01End < 0L || Util.currentTime() <= slot01End) {
							Slot.drawTextPart(Slot.slotA, g, UiStrings.monthlyCardServerMessage + " " + entryCount, tabLists[currentIndex()].width + 10, height - 30, 0, -1, 0);
							if (slot01End >= 0L) {
								Slot.drawTextPart(Slot.slotA, g, UiStrings.participationDeadlineLabel + Util.formatDate(slot01End), tabLists[currentIndex()].width + 10, height - 18, 0, -2560, 0);
							} else {
								Slot.drawTextPart(Slot.slotA, g, UiStrings.noEntryDeadlineLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -1, 0);
							}
						} else {
							Slot.drawTextPart(Slot.slotA, g, UiStrings.eventEndedLabel, tabLists[currentIndex()].width + 10, height - 18, 0, -65536, 0);
						}
						break;
				}
				break;
			}
		}

		// Clips drawing to the selected grid's rectangle so cells scrolled out of it are cut off.
		this.beginClip(g, this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()]);
		this.drawEntries(g);
		endClip(g);
	}

	/**
	 * Reads the spin result (levelOffset, target sector, amount to announce) in that order; a
	 * failing read keeps the fields already set. Once targetIndex is non-negative, onFocusGained
	 * begins slowing the wheel.
	 */
	public void readHeader(Message data) {
		try {
			this.levelOffset = data.readByte();
			this.targetIndex = data.readByte();
			this.pendingCoins = data.readInt();
		} catch (Exception e) {
		}
	}

	@Override
	public void onMessage(int code, Object body, Widget source) {
	}

	/**
	 * Fields are read in a fixed order, so any change must match the sender byte for byte; an
	 * exception stops the remaining reads silently, yet updateFlags still runs.
	 */
	public void readState(Message data) {
		try {
			// entries grouped by category
			Hashtable packMap = new Hashtable();
			this.durationMs = data.readInt();
			this.questCount = data.readByte();
			this.bonusValue = data.readInt();
			this.goldValue = data.readInt();
			this.attemptCount = data.readInt();
			this.rewardTier = data.readInt();
			this.prizeLevel = data.readInt();
			this.coinReward = data.readInt();
			this.dayDeadline = data.readLong();
			// A long is read and discarded to keep the following fields aligned.
			data.readLong();
			this.entryCount = data.readInt();
			this.hasNoticeA = data.readBoolean();
			this.hasNoticeB = data.readBoolean();
			this.gameCount = data.readInt();
			this.rewardLevel = data.readUnsignedByte();
			this.skipSlotTwo = data.readBoolean();
			this.slot21End = data.readLong();
			this.slot01End = data.readLong();
			this.slot13End = data.readLong();
			this.slot14End = data.readLong();
			this.rangeEnd = data.readLong();
			// currentLevel starts from the server's level so the next-threshold text matches it.
			this.levelOffset = data.readUnsignedByte();
			this.currentLevel = this.levelOffset;
			this.bonusCount = data.readUnsignedByte();
			this.slot12End = data.readLong();
			// optionCount entries follow, each an id, label, category, skill and locked flag.
			short optionCount = data.readShort();

			int tab;
			for (tab = 0; tab < optionCount; ++tab) {
				ItemEntry entry = new ItemEntry();
				entry.id = data.readShort();
				entry.label = data.readString();
				entry.category = data.readShort();
				entry.skill = new Skill();
				entry.skill.readFrom(data);
				entry.locked = data.readBoolean();
				// Entries are grouped by category in read order; a category seen again appends to
				// its existing bucket.
				Vector bucket = (Vector) packMap.get(entry.category);
				if (bucket == null) {
					bucket = new Vector();
				}

				bucket.add(entry);
				packMap.put(entry.category, bucket);
			}

			// Maps buckets to [tab][option]: tab 0 uses categories 0, 1, 2, 7, 8; tab 1 uses 5, 6,
			// 19, 21, 22; tab 2 uses 3, 20, 4; tab 3 uses 15 plus the option; tab 4 uses 18 for
			// option 1 only. Entries of any other category are not shown.
			for (tab = 0; tab < this.itemEntries.length; tab++) {
				for (int option = 0; option < this.itemEntries[tab].length; ++option) {
					Vector bucket = null;
					switch (tab) {
						case 0:
							if (option < 3) {
								bucket = (Vector) packMap.get(option);
							} else if (option == 3) {
								bucket = (Vector) packMap.get(7);
							} else if (option == 4) {
								bucket = (Vector) packMap.get(8);
							}
							break;

						case 1:
							if (option < 2) {
								bucket = (Vector) packMap.get(option + 5);
							} else if (option == 2) {
								bucket = (Vector) packMap.get(19);
							} else if (option == 3) {
								bucket = (Vector) packMap.get(21);
							} else if (option == 4) {
								bucket = (Vector) packMap.get(22);
							}
							break;

						case 2:
							if (option == 0) {
								bucket = (Vector) packMap.get(3);
							} else if (option == 1) {
								bucket = (Vector) packMap.get(20);
							} else if (option == 2) {
								bucket = (Vector) packMap.get(4);
							}
							break;

						case 3:
							bucket = (Vector) packMap.get(option + 15);
							break;

						case 4:
							if (option == 1) {
								bucket = (Vector) packMap.get(18);
							}
					}

					// A missing bucket becomes an empty array, so later loops see length 0 rather
					// than null.
					if (bucket == null) {
						bucket = new Vector();
					}

					this.itemEntries[tab][option] = new ItemEntry[bucket.size()];

					for (int i = 0; i < this.itemEntries[tab][option].length; i++) {
						this.itemEntries[tab][option][i] = (ItemEntry) bucket.get(i);
					}
				}
			}

			// These times follow the entry list in the message, so the end and start fields are
			// split around it.
			this.slot03End = data.readLong();
			this.slot04End = data.readLong();
			this.slot10End = data.readLong();
			this.slot11End = data.readLong();
			this.slot13Start = data.readLong();
			this.slot14Start = data.readLong();
			this.slot12Start = data.readLong();
			this.rangeStart = data.readLong();
			this.points = data.readInt();

			// If the message ends before these four starts, the exception is caught here and they
			// keep their previous values, 0 on the first read.
			try {
				this.slot03Start = data.readLong();
				this.slot04Start = data.readLong();
				this.slot10Start = data.readLong();
				this.slot11Start = data.readLong();
			} catch (Exception e) {
			}

			if (!this.skipSlotTwo) {
				this.tabLists[2].disabled[3] = true;
			}

			long now = Util.currentTime();
			// An option is disabled when its window is time-checked and now lies outside start to
			// end: with start 1000 and end 2000, now 500 or 2500 disables it and 1500 does not.
			// These checks only set disabled flags and never clear them.
			if (this.slot03End >= 0L && (this.slot03End < now || now < this.slot03Start)) {
				this.tabLists[0].disabled[3] = true;
			}

			if (this.slot04End >= 0L && (this.slot04End < now || now < this.slot04Start)) {
				this.tabLists[0].disabled[4] = true;
			}

			if (this.slot10End >= 0L && (this.slot10End < now || now < this.slot10Start)) {
				this.tabLists[1].disabled[0] = true;
			}

			if (this.slot11End >= 0L && (this.slot11End < now || now < this.slot11Start)) {
				this.tabLists[1].disabled[1] = true;
			}

			if (this.slot12End >= 0L && (this.slot12End < now || now < this.slot12Start)) {
				this.tabLists[1].disabled[2] = true;
			}

			if (this.slot13End >= 0L && (this.slot13End < now || now < this.slot13Start)) {
				this.tabLists[1].disabled[3] = true;
			}

			if (this.slot14End >= 0L && (this.slot14End < now || now < this.slot14Start)) {
				this.tabLists[1].disabled[4] = true;
			}
		} catch (Exception e) {
		}

		// Outside the try so flags are refreshed even after a partial read.
		this.updateFlags();
	}

	/**
	 * Rebuilds the clickable regions for the current tab and option: claim and hover regions for
	 * cells fully inside the grid, the detail label regions of tab 2, the tab list's selected area
	 * and the grid's own 1002 region.
	 */
	@Override
	public Vector buildItems() {
		Vector items = super.buildItems();
		if (!this.tabLists[this.currentIndex()].disabled[this.tabLists[this.currentIndex()].getSelected()]) {
			for (int i = 0; i < this.itemEntries[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].length; i++) {
				// Screen position of a button: grid origin plus the button's offset, minus the
				// grid's scroll pos, so a pos of 76 moves every region up one row.
				int startX = this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].left + this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].left;
				int startY = this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].top + this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].top
						- this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].pos;
				// Both the button's top-left and bottom-right corners must lie inside the grid, so
				// partly scrolled cells get no regions.
				if (Util.rectContains(this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].left, this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].top,
						this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].left + this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].width,
						this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].top + this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].height, startX, startY)
						&& Util.rectContains(this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].left, this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].top,
								this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].left + this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].width,
								this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].top + this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].height,
								startX + this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].width, startY + this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].height)) {
					// Moves the hit unit to the button's screen position, cast to short.
					this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].left = (short) startX;
					this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].top = (short) startY;
					// Only buttons drawEntries left unfocused, those of locked entries, get the
					// 2000 claim region; it spans the hit unit and carries the entry.
					if (!this.cellButtons[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].focused) {
						items.addElement(new Waypoint(2000, this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].left,
								this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].top,
								this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].left + this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].width,
								this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].top + this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i].height, this.scrollBars[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i], this,
								this.itemEntries[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()][i]));
					}

					// Starts 3 right of and 32 above the button; with the button at cell offset
					// 6,48 and the icon at 9,16, it covers the 28 by 28 icon.
					items.addElement(
							new Waypoint(3000, startX + 3, startY - 32, startX + 3 + 28, startY - 32 + 28, this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()], this, i));
				}
			}
		}

		// Covers the underlined detail label: height - 36 to height - 25 on option 1, and height -
		// 60 to height - 49 on option 3 below, each 40 wide.
		if (this.currentIndex() == 2 && this.tabLists[this.currentIndex()].getSelected() == 1) {
			items.addElement(new Waypoint(1204, this.tabLists[this.currentIndex()].width + 7, this.height - 36, this.tabLists[this.currentIndex()].width + 7 + 40, this.height - 36 + 11, null, this));
		}

		if (this.currentIndex() == 2 && this.tabLists[this.currentIndex()].getSelected() == 3) {
			items.addElement(new Waypoint(1207, this.tabLists[this.currentIndex()].width + 7, this.height - 60, this.tabLists[this.currentIndex()].width + 7 + 40, this.height - 60 + 11, null, this));
		}

		items.addElement(this.tabLists[this.currentIndex()].getSelectedArea());
		items.addElement(new Waypoint(1002, this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].left, this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].top,
				this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].left + this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].width, this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].top + this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()].height,
				this.gridScrollers[this.currentIndex()][this.tabLists[this.currentIndex()].getSelected()], this));
		return items;
	}

	/**
	 * Switches pages like the base class, then applies the same tab 1 fallback as the constructor.
	 */
	@Override
	public void selectItem(int index) {
		super.selectItem(index);
		this.tabLists[this.currentIndex()].select(this.tabLists[this.currentIndex()].getSelected());
		if (this.currentIndex() == 1 && this.tabLists[this.currentIndex()].disabled[this.tabLists[this.currentIndex()].getSelected()]) {
			for (int i = 0; i < this.tabLists[1].disabled.length - 1; i++) {
				if (!this.tabLists[this.currentIndex()].disabled[i]) {
					this.tabLists[this.currentIndex()].select(i);
				}
			}
		}

	}

	/**
	 * Recomputes the marks: an option is flagged when any of its entries is locked, and the wheel
	 * option also when levelFromPoints() is above 0; a tab is marked when any of its options is.
	 */
	public void updateFlags() {
		boolean anyLocked = false;

		for (int tab = 0; tab < this.itemEntries.length; tab++) {
			// Every mark is reset first, so options that no longer qualify lose it.
			this.marked[tab] = false;

			for (int i = 0; i < this.itemEntries[tab].length; i++) {
				this.tabLists[tab].flagged[i] = false;
				if (tab == 2 && i == 3 && this.levelFromPoints() > 0) {
					this.tabLists[tab].flagged[i] = true;
					this.marked[tab] = true;
					anyLocked = true;
				}

				// One locked entry is enough, so the scan stops at the first.
				for (int j = 0; j < this.itemEntries[tab][i].length; j++) {
					if (this.itemEntries[tab][i][j].locked) {
						this.tabLists[tab].flagged[i] = true;
						this.marked[tab] = true;
						anyLocked = true;
						break;
					}
				}
			}
		}

		// Published on GameScreen2 as bankOpen, true when any option anywhere was flagged.
		GameScreen2.getInstance().bankOpen = anyLocked;
	}
}
