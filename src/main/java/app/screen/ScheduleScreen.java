/*
 * Runs a four-tab schedule screen. Tab 0 shows a grid of the timetable entries for one chosen day,
 * taken from a shared static list built once for seven days. Tab 1 shows wrapped text read from
 * the server message. Tab 2 lists course options read from that message, and tab 3 lists room
 * options from a static table. Each of tabs 2 and 3 switches between a list view and a detail
 * view. buildItems hands out items tagged with numeric codes, and handleEvent and onMessage
 * dispatch on those codes to switch the day or view. Other codes set GameScreen2's pendingAction,
 * call selectEntry or show a message.
 */
package app.screen;

import app.battle.Util;
import app.battle.NamedGroup;
import app.battle.Sprite;
import app.battle.ScrollBar;
import app.battle.GridScroller;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.battle.Placement;
import app.battle.LocalPlayer;
import app.game.GameScreen2;
import app.hud.Button2;
import app.bitmap.CanvasPainter;
import app.net.Message;
import app.net.Slot;
import app.net.Cache;
import app.net.GameCore;
import app.ui.component.ScrollableList;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;
import app.util.GridMath;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Vector;

public class ScheduleScreen extends ScrollableList {
	/**
	 * Shared by every instance and filled only by the static block. slotsForDay groups these
	 * entries by getSpriteId(), which is matched against a day index 0..6.
	 */
	private static Vector entries = new Vector();
	/**
	 * Reassigned on each pass of the static loop, so after it this and the next three fields refer
	 * to the entries created for day 6.
	 */
	private static Sprite dinnerSlot;
	private static Sprite morningSlot;
	private static Sprite afternoonSlot;
	private static Sprite eveningSlot;

	/**
	 * Rebuilt by rebuildGrid whenever the shown day changes. Its hoverIndex is a flat index into
	 * slotsForDay(selectedIndex).
	 */
	private GridScroller slotGrid;
	private int cellX;
	/**
	 * Set by the 9980 event and cleared by 9981. While true, tab 2 shows the detail of courseIndex
	 * instead of the list; roomSelected does the same for tab 3 with 8980/8981.
	 */
	private boolean courseSelected;
	private boolean roomSelected;
	private int courseIndex;
	private int roomIndex;
	private Vector textLines = new Vector();
	private Vector courseLines = new Vector();
	private Vector roomLines = new Vector();
	/**
	 * The day shown on tab 0, 0..6. It is not the tab index, which comes from getSelectedIndex().
	 */
	private int selectedIndex;
	private int cellSize;
	private int tabX;
	private int tabY;
	private int rowHeight;
	/**
	 * Indexed by tab. Tabs 0 and 1 have one panel each. Tabs 2 and 3 have three: [0] the option
	 * list, [1] the detail lines, [2] the single header row shown above the detail.
	 */
	private ScrollBar[][] panels;
	/**
	 * Row 0 holds option titles and row 1 the matching descriptions, which are split at "\\n" and
	 * wrapped when an option is picked.
	 */
	private String[][] courseOptions;
	private String[][] roomOptions;
	private Button2 okButton;

	static {
		// Every day gets the same four fixed entries and five more. handleEvent later tests the
		// last two arguments, read back as width and height, against 57, 30 and -1 to decide what
		// a click does.
		for (int day = 0; day < 7; day++) {
			entries.add(dinnerSlot = new Sprite(day, UiStrings.activityNames[0], 64800, 67500, -1, 30));
			entries.add(morningSlot = new Sprite(day, UiStrings.activityNames[1], 32400, 36000, 57, -1));
			entries.add(afternoonSlot = new Sprite(day, UiStrings.activityNames[1], 50400, 54000, 57, -1));
			entries.add(eveningSlot = new Sprite(day, UiStrings.activityNames[1], 68400, 72000, 57, -1));

			entries.add(new Sprite(day, UiStrings.activityNames[2], 24600, 25200, -1, 99));
			entries.add(new Sprite(day, UiStrings.activityNames[2], 35400, 36000, -1, 99));
			entries.add(new Sprite(day, UiStrings.activityNames[2], 46200, 46800, -1, 99));
			entries.add(new Sprite(day, UiStrings.activityNames[2], 57000, 57600, -1, 99));
			entries.add(new Sprite(day, UiStrings.activityNames[2], 67800, 68400, -1, 99));

			// Days 0..5 get two more entries chosen by parity: even days use names 3 and 7, odd
			// days names 4 and 8. Day 6 gets its own pair instead, so every day ends up with 11
			// entries.
			if (day < 6) {
				if (day % 2 == 0) {
					entries.add(new Sprite(day, UiStrings.activityNames[3], 73200, 73800, -1, 32));
					entries.add(new Sprite(day, UiStrings.activityNames[7], 77400, 78000, -1, 105));
				} else {
					entries.add(new Sprite(day, UiStrings.activityNames[4], 72000, 72600, -1, 32));
					entries.add(new Sprite(day, UiStrings.activityNames[8], 75600, 76200, -1, 93));
				}
			}

			if (day == 6) {
				entries.add(new Sprite(day, UiStrings.activityNames[6], 39600, 41400, 85, 57));
				entries.add(new Sprite(day, UiStrings.activityNames[5], 61200, 63000, -1, 98));
			}
		}

		// This order is the order of each day's list, so it decides which grid cell each entry
		// lands in.
		Collections.sort(entries, Sprite.depthComparator);
	}

	public ScheduleScreen(Stage parent, Message fromServer) {
		super(parent);

		try {
			StringTable t = new StringTable(5000);
			t.strings = UiStrings.mainOptions;
			setItems(t, 170, 80, 4);
			doubleRow = false;
			setSize(348, 216);
			selectedIndex = Util.currentDay();
			// Seven day columns share the width. With the 348-wide size set above, (348 - 10) / 7
			// = 48 pixels per cell.
			cellSize = (width - 10) / 7;
			contentHeight();
			rowHeight = 35;
			tabX = 6;
			tabY = 31;
			panels = new ScrollBar[4][];
			panels[0] = new ScrollBar[1];
			panels[0][0] = new ScrollBar((byte) 0, tabX, tabY, cellSize * 7, 18, cellSize, 7);

			// Wraps each entry's label to cellSize - 12 pixels, 36 with a 48 cell. Because entries
			// are static, every new screen rewrites the lines of the shared sprites.
			for (int i = 0; i < 7; i++) {
				for (Sprite w : (Vector<Sprite>) slotsForDay(i))
					w.setLines(Slot.getLineArray(Slot.slotA, w.getLabel(), cellSize - 12));
			}

			Collections.sort(entries, Sprite.depthComparator);
			rebuildGrid();

			// If reading or wrapping the text fails, panels[1] stays unset and construction goes
			// on to the course list.
			try {
				String text = fromServer.readString();
				// Each separated part is wrapped on its own to width - 54 pixels, and all wrapped
				// lines go into one list that becomes one 14-pixel row each.
				String[] panelStrings = Util.split(text, "\\n");
				textLines.clear();

				for (int i = 0; i < panelStrings.length; i++)
					textLines.addAll(Slot.getLinesRaw(Slot.slotB, panelStrings[i], width - 8 - 46));

				panels[1] = new ScrollBar[1];
				panels[1][0] = new ScrollBar((byte) 1, 14, 43, width - 8 - 20, 154, 14, textLines.size());
			} catch (Exception ex) {
			}

			// The message must hold the text string first, then this count, then count pairs of
			// title and description strings. A negative count makes Array.newInstance throw, which
			// the outer catch logs.
			int localCount = fromServer.readByte();
			courseOptions = (String[][]) Array.newInstance(String.class, 2, localCount);

			for (int i = 0; i < courseOptions[0].length; i++) {
				courseOptions[0][i] = fromServer.readString();
				courseOptions[1][i] = fromServer.readString();
			}

			// The detail panel starts with zero rows. It is replaced with one sized to the wrapped
			// description once a course is picked.
			panels[2] = new ScrollBar[3];
			panels[2][0] = new ScrollBar((byte) 1, 13, 40, width - 8 - 18, 162, 27, courseOptions[0].length);
			panels[2][1] = new ScrollBar((byte) 1, 13, 74, width - 8 - 18, 105, 15, 0);
			panels[2][2] = new ScrollBar((byte) 1, 13, 40, width - 8 - 18, 27, 27, 1);
			roomOptions = UiStrings.tableMainOptions;
			panels[3] = new ScrollBar[3];
			panels[3][0] = new ScrollBar((byte) 1, 13, 40, width - 8 - 18, 162, 27, roomOptions[0].length);
			panels[3][1] = new ScrollBar((byte) 1, 13, 74, width - 8 - 18, 120, 15, 0);
			panels[3][2] = new ScrollBar((byte) 1, 13, 40, width - 8 - 18, 27, 27, 1);
			// hasPending is true exactly when no entry of today reports isOnScreen().
			GameScreen2.getInstance().hasPending = findAvailableSlot() == null;
			// The button posts code 1011, which handleEvent uses to act on the course chosen on
			// tab 2.
			okButton = createButton(width - 75, height - 37, UiStrings.openedLabel, this, 1011, -8);
			addWidget(okButton, 2);
			selectItem(0);
		} catch (Exception ex) {
			Util.logException();
		}
	}

	@Override
	public void handleEvent(Waypoint selected, int action, int widgetIndex) {
		super.handleEvent(selected, action, widgetIndex);
		int eventType = selected.type;

		// Day tab bar items carry codes from 1020. The hovered cell of the tab bar becomes the
		// day, and the grid is rebuilt for its entry count.
		if (eventType >= 1020 && eventType < 1030) {
			int panelIndex = selected.parent.hoverIndex;

			if (panelIndex >= 0) {
				selectedIndex = panelIndex;
				rebuildGrid();
			}
		}

		// This is read after any day change above, so slotGrid.hoverIndex below indexes the
		// list for the day now shown.
		Vector sprites = slotsForDay(selectedIndex);
		int wpType = selected.type;

		int index;
		NamedGroup e;

		// Code 2001 arrives here from the confirm shown for a grid entry in the 1010 branch. It
		// reads the entry under slotGrid.hoverIndex again, so it depends on the hover not having
		// moved.
		if (wpType == 2001) {
			Sprite w = (Sprite) sprites.get(slotGrid.hoverIndex);

			// Only the day-6 entry built with 85 and 57 reaches this through the confirm, because
			// width-57 entries open a popup instead. It gives Placement(57, -1, -1, 85, 0, 0).
			if (w.width >= 0)
				GameScreen2.getInstance().pendingAction = new Placement(w.height, -1, -1, w.width, 0, 0);
			else if (w.height < 0) {
				// no action attached to this entry
			} else if (w.height == 30) {
				// Entries with height 30 go through dinnerSlot, the day-6 instance. The early
				// return on the message path skips refresh().
				if (dinnerSlot.isOnScreen()) {
					if (GameScreen2.getInstance().cityIndex == 86)
						GameScreen2.getInstance().showMessage(UiStrings.rollThreeStarsMessage, -2560);
					else
						GameScreen2.getInstance().pendingAction = new Placement(86, 0, 0);
				} else {
					GameScreen2.getInstance().showMessage(UiStrings.rollTwoStarsMessage, -1);
					return;
				}
			} else
				GameScreen2.getInstance().selectEntry(w.height);

			refresh();
		} else if (wpType == 1011) {
			// Nothing is done while the player's stance is 0.
			if (LocalPlayer.getInstance().stance == 0)
				GameScreen2.getInstance().showMessage(UiStrings.highTalismanMessage, -1);
			else {
				// Only course indices 2 to 11 have an action, the same range for which
				// onFocusGained clears okButton.focused. Case 11 repeats the height-30 handling of
				// the grid branch.
				switch (courseIndex) {
				case 2:
				case 6:
				case 7:
				case 8:
				case 9:
					GameScreen2.getInstance().selectEntry(32);
					break;
				case 3:
					GameScreen2.getInstance().selectEntry(102);
					break;
				case 4:
					GameScreen2.getInstance().selectEntry(98);
					break;
				case 5:
					GameScreen2.getInstance().selectEntry(59);
					break;
				case 10:
					GameScreen2.getInstance().selectEntry(99);
					break;
				case 11:
					if (dinnerSlot.isOnScreen()) {
						if (GameScreen2.getInstance().cityIndex == 86)
							GameScreen2.getInstance().showMessage(UiStrings.rollThreeStarsMessage, -2560);
						else
							GameScreen2.getInstance().pendingAction = new Placement(86, 0, 0);
					} else {
						GameScreen2.getInstance().showMessage(UiStrings.rollTwoStarsMessage, -1);
						return;
					}

					break;
				default:
				}

				refresh();
			}
		} else if (wpType == 1010) {
			// The last grid row can have empty cells. For example, 11 entries fill 7 + 4 of 14
			// cells, so a hover on one of the 3 empty cells is ignored here.
			index = slotGrid.hoverIndex;

			if (index >= 0 && index < sprites.size())
				if (LocalPlayer.getInstance().stance > 0) {
					Sprite w = (Sprite) sprites.get(slotGrid.hoverIndex);

					// Width 57 entries open a five-choice popup whose codes, 2001 to 2005, are
					// handled by onMessage. Other entries ask for confirmation with code 2001,
					// which handleEvent receives.
					if (w.width == 57) {
						Vector actions = new Vector();
						actions.addElement(new NamedGroup(2001, UiStrings.highClassedLevels[0]));
						actions.addElement(new NamedGroup(2002, UiStrings.highClassedLevels[1]));
						actions.addElement(new NamedGroup(2003, UiStrings.highClassedLevels[2]));
						actions.addElement(new NamedGroup(2004, UiStrings.highClassedLevels[3]));
						actions.addElement(new NamedGroup(2005, UiStrings.highClassedLevels[4]));

						if (actions.size() > 0) {
							String[] names = new String[actions.size()];
							short[] priorities = new short[actions.size()];

							// Copies each choice into parallel name and priority arrays for the
							// StringTable. The priority is narrowed to short.
							for (int i = 0; i < actions.size(); i++) {
								e = (NamedGroup) actions.elementAt(i);
								names[i] = e.name;
								priorities[i] = (short) e.priority;
							}

							popup = UiFactory.addLabel(this, action, widgetIndex, new StringTable(3000, priorities, names));
						}
					} else
						GameCore.getInstance().getSession().showConfirm(Util.format(UiStrings.fundsWithdrawLabel, w.getLabel()), 2001, this);
				} else
					popup = UiFactory.addButton(UiStrings.chakraNatureLabel, this, action, widgetIndex, 180);
		} else if (wpType == 8980) {
			// Wraps the picked room's description to width - 48 pixels. It replaces the detail
			// panel so its row count matches, then switches tab 3 to the detail view.
			index = selected.parent.hoverIndex;

			if (index >= 0) {
				roomIndex = index;
				String[] panelStrings = Util.split(roomOptions[1][roomIndex], "\\n");
				roomLines.clear();

				for (int i = 0; i < panelStrings.length; i++)
					roomLines.addAll(Slot.getLinesRaw(Slot.slotB, panelStrings[i], width - 8 - 40));

				panels[3][1] = new ScrollBar((byte) 1, 13, 74, width - 8 - 18, 120, 15, roomLines.size());
				roomSelected = true;
			}
		} else if (wpType == 8981) {
			roomSelected = false;
		} else if (wpType == 9980) {
			// Does the same as the room branch, but for the course list on tab 2 and its detail
			// panel.
			index = selected.parent.hoverIndex;

			if (index >= 0) {
				courseIndex = index;
				String[] panelStrings = Util.split(courseOptions[1][courseIndex], "\\n");
				courseLines.clear();

				for (int i = 0; i < panelStrings.length; i++)
					courseLines.addAll(Slot.getLinesRaw(Slot.slotB, panelStrings[i], width - 8 - 40));

				panels[2][1] = new ScrollBar((byte) 1, 13, 74, width - 8 - 18, 105, 15, courseLines.size());
				courseSelected = true;
			}
		} else if (wpType == 9981) {
			courseSelected = false;
		}
	}

	@Override
	public void onFocusGained() {
		// The null check covers panels[1], which stays unset when the text read failed.
		for (int i = 0; i < panels.length; i++)
			for (int j = 0; j < panels[i].length; j++)
				if (panels[i][j] != null)
					panels[i][j].animate();

		if (slotGrid != null)
			slotGrid.animate();

		// Course indices 2 to 11 are exactly those with an action in the 1011 branch.
		if (courseSelected && courseIndex > 1 && courseIndex < 12)
			okButton.focused = false;
		else
			okButton.focused = true;
	}

	@Override
	public void paint(CanvasPainter painter) {
		super.paint(painter);

		// The switch is on the tab, while the field selectedIndex is the day highlighted within
		// tab 0.
		switch (getSelectedIndex()) {
		case 0:
			beginClip(painter, panels[getSelectedIndex()][0]);

			for (int element = 0; element < panels[getSelectedIndex()][0].cellCount; element++) {
				// The shown day is drawn with box style -20 and text color -1. Other days use -19
				// and -6488.
				int textColor = selectedIndex == element ? -1 : -6488;
				cellX = element * cellSize + 2;
				drawBox(painter, cellX, 0, cellSize - 4, 18, element == selectedIndex ? -20 : -19, 84, 5, 1, 1);
				Slot.drawText(Slot.slotB, painter, UiStrings.tabOptions[element], cellX + cellSize / 2 - 2, 2 + Slot.getPageCount(Slot.slotB) / 2, 2, textColor, -10275328);
			}

			endClip(painter);
			Vector sprites = slotsForDay(selectedIndex);

			if (sprites.size() > 0) {
				beginClip(painter, slotGrid);

				// slotBase counts every cell, visible or not, so it stays the flat index into the
				// day's entries and can be compared with slotGrid.hoverIndex.
				for (int slotBase = 0, row = 0; row < slotGrid.cellCount; row++) {
					// Walks row by row, using initialOffset as the column count. For 11 entries,
					// row 0 takes entries 0 to 6 and row 1 takes entries 7 to 10.
					for (int col = 0; col < slotGrid.initialOffset; col++) {
						if (slotBase < sprites.size()) {
							Sprite currentSprite = (Sprite) sprites.get(slotBase);

							// Visibility is checked per row, so a scrolled-out row draws nothing
							// but still advances slotBase.
							if (slotGrid.isVisibleIndex(row)) {
								try {
									int color2;

									// Entries reporting isOnScreen() get box -21 and text color
									// -2560. Others get box -14 and color -6488.
									if (currentSprite.isOnScreen() && currentSprite.getSpriteId() == selectedIndex) {
										color2 = -2560;
										drawBox(painter, col * slotGrid.cellSize + 2, row * slotGrid.cellSize + 7, cellSize - 6, rowHeight + 5, -21, 84, 5, 1, 1);
									} else {
										drawBox(painter, col * slotGrid.cellSize + 2, row * slotGrid.cellSize + 7, cellSize - 6, rowHeight + 5, -14, 84, 5, 1, 1);
										color2 = -6488;
									}

									int count = currentSprite.getLines().length;

									for (int line = 0; line < count; line++)
										Slot.drawText(Slot.slotA, painter, currentSprite.getLines()[line], col * slotGrid.cellSize + cellSize / 2 - 1, row * slotGrid.cellSize + 15 + Slot.getPageCount(Slot.slotA) * line, 2, color2, -10275328);

									// The range line sits one line height below the last label
									// line, because count line heights have already been used.
									Slot.drawText(Slot.slotA, painter, currentSprite.getPosXText() + " - " + currentSprite.getPosYText(), col * slotGrid.cellSize + cellSize / 2 - 1, row * slotGrid.cellSize + 15 + Slot.getPageCount(Slot.slotA) * count, 2, color2, -10275328);

									if (slotBase == slotGrid.hoverIndex) {
										painter.setTint(-1);
										// The hover frame is one pixel larger in each direction
										// than the cell box.
										int frameX = GridMath.cellOffset(col, slotGrid.cellSize, 2, -1);
										int frameY = GridMath.cellOffset(row, slotGrid.cellSize, 7, -1);
										painter.drawFrame(frameX, frameY, cellSize - 6 + 1, rowHeight + 5 + 1);
									}
								} catch (Exception ex) {
									// an entry that fails to draw is skipped
								}
							}
						}

						slotBase++;
					}
				}

				endClip(painter);
			}

			break;

		case 1:
			drawPanelBackground(painter, 9, 34, width - 8 - 10, contentHeight() - 10, 4, 55, 56);
			beginClip(painter, panels[getSelectedIndex()][0]);

			// Draws each visible text line in its 14-pixel row.
			for (int i = 0; i < panels[getSelectedIndex()][0].cellCount; i++)
				if (panels[getSelectedIndex()][0].isVisibleIndex(i))
					Slot.drawWrapped(painter, (String) textLines.get(i), 5, panels[getSelectedIndex()][0].cellSize * i + 6, 0, -1);

			endClip(painter);
			break;

		case 2:
			drawPanelBackground(painter, 7, 34, width - 8 - 6, contentHeight() - 10, 4, 55, 56);

			// The list view draws one 26-pixel box per visible option. The anchored row's title is
			// set one pixel lower.
			if (!courseSelected) {
				beginClip(painter, panels[getSelectedIndex()][0]);

				for (int i = 0; i < panels[getSelectedIndex()][0].cellCount; i++)
					if (panels[getSelectedIndex()][0].isVisibleIndex(i)) {
						drawBox(painter, 0, panels[getSelectedIndex()][0].cellSize * i, panels[getSelectedIndex()][0].width, 26, -17, 84, 5, 1, 1);
						Cache.drawImage(painter, 395, 0, 6, panels[getSelectedIndex()][0].cellSize * i + 8, 20);

						if (panels[getSelectedIndex()][0].anchorIndex == i)
							Slot.drawWrapped(painter, courseOptions[0][i], 22, panels[getSelectedIndex()][0].cellSize * i + 13, 0, -1);
						else
							Slot.drawWrapped(painter, courseOptions[0][i], 22, panels[getSelectedIndex()][0].cellSize * i + 12, 0, -1);
					}

				endClip(painter);
			} else {
				// The detail view draws the chosen course's title in the header row, then every
				// wrapped description line in the clipped detail panel, and then that panel's own
				// paint.
				beginClip(painter, panels[getSelectedIndex()][2]);
				drawBox(painter, 0, panels[getSelectedIndex()][2].cellSize * 0, panels[getSelectedIndex()][2].width, 26, -17, 84, 5, 1, 1);

				if (panels[getSelectedIndex()][2].anchorIndex == 0) {
					Slot.drawWrapped(painter, courseOptions[0][courseIndex], 22, 13, 0, -1);
					painter.setBatchTint(30);
					Cache.drawImage(painter, 398, 0, panels[getSelectedIndex()][2].width - 21, 5, 20);
					painter.resetBatch();
				} else {
					Slot.drawWrapped(painter, courseOptions[0][courseIndex], 22, 12, 0, -1);
					Cache.drawImage(painter, 398, 0, panels[getSelectedIndex()][2].width - 22, 4, 20);
				}

				Cache.drawImage(painter, 396, 0, 6, panels[getSelectedIndex()][2].cellSize * 0 + 8, 20);
				endClip(painter);
				beginClip(painter, panels[getSelectedIndex()][1]);

				for (int i = 0; i < panels[getSelectedIndex()][1].cellCount; i++)
					Slot.drawWrapped(painter, (String) courseLines.get(i), 2, panels[getSelectedIndex()][1].cellSize * i + 6, 0, -1);

				endClip(painter);
				panels[getSelectedIndex()][1].paintAt(painter, -12, -10);
			}

			break;

		case 3:
			drawPanelBackground(painter, 7, 34, width - 8 - 6, contentHeight() - 10, 4, 55, 56);

			// Mirrors tab 2, using roomOptions, roomIndex and roomLines.
			if (!roomSelected) {
				beginClip(painter, panels[getSelectedIndex()][0]);

				for (int i = 0; i < panels[getSelectedIndex()][0].cellCount; i++)
					if (panels[getSelectedIndex()][0].isVisibleIndex(i)) {
						drawBox(painter, 0, panels[getSelectedIndex()][0].cellSize * i, panels[getSelectedIndex()][0].width, 26, -17, 84, 5, 1, 1);
						Cache.drawImage(painter, 395, 0, 6, panels[getSelectedIndex()][0].cellSize * i + 8, 20);

						if (panels[getSelectedIndex()][0].anchorIndex == i)
							Slot.drawWrapped(painter, roomOptions[0][i], 22, panels[getSelectedIndex()][0].cellSize * i + 13, 0, -1);
						else
							Slot.drawWrapped(painter, roomOptions[0][i], 22, panels[getSelectedIndex()][0].cellSize * i + 12, 0, -1);
					}

				endClip(painter);
			} else {
				beginClip(painter, panels[getSelectedIndex()][2]);
				drawBox(painter, 0, panels[getSelectedIndex()][2].cellSize * 0, panels[getSelectedIndex()][2].width, 26, -17, 84, 5, 1, 1);

				if (panels[getSelectedIndex()][2].anchorIndex == 0) {
					Slot.drawWrapped(painter, roomOptions[0][roomIndex], 22, 13, 0, -1);
					painter.setBatchTint(30);
					Cache.drawImage(painter, 398, 0, panels[getSelectedIndex()][2].width - 21, 5, 20);
					painter.resetBatch();
				} else {
					Slot.drawWrapped(painter, roomOptions[0][roomIndex], 22, 12, 0, -1);
					Cache.drawImage(painter, 398, 0, panels[getSelectedIndex()][2].width - 22, 4, 20);
				}

				Cache.drawImage(painter, 396, 0, 6, panels[getSelectedIndex()][2].cellSize * 0 + 8, 20);
				endClip(painter);
				beginClip(painter, panels[getSelectedIndex()][1]);

				for (int i = 0; i < panels[getSelectedIndex()][1].cellCount; i++)
					Slot.drawWrapped(painter, (String) roomLines.get(i), 2, panels[getSelectedIndex()][1].cellSize * i + 6, 0, -1);

				endClip(painter);
				panels[getSelectedIndex()][1].paintAt(painter, -12, -10);
			}

			break;
		}
	}

	/**
	 * Returns a new list each call, kept in the sorted order of entries, so indices stay stable
	 * between paint and handleEvent.
	 */
	private static Vector slotsForDay(int dayIndex) {
		Vector daySprites = new Vector();

		for (int i = 0; i < entries.size(); i++)
			if (((Sprite) entries.get(i)).getSpriteId() == dayIndex)
				daySprites.add(entries.get(i));

		return daySprites;
	}

	/**
	 * Returns the first entry of today that reports isOnScreen(), or null if none does.
	 */
	public static Sprite findAvailableSlot() {
		Vector sprites = slotsForDay(Util.currentDay());

		for (int i = 0; i < sprites.size(); i++) {
			Sprite w = (Sprite) sprites.get(i);

			if (w.isOnScreen())
				return w;
		}

		return null;
	}

	private void rebuildGrid() {
		// The grid has seven columns and ceil(count / 7) rows, with three cell-heights visible.
		// For 11 entries that is 2 rows.
		slotGrid = new GridScroller((byte) 1, 6, 54, cellSize * 7, cellSize * 3, cellSize, Util.ceilDiv(slotsForDay(selectedIndex).size(), 7), 7);
	}

	/**
	 * The move is allowed only while one of the three width-57 day-6 entries reports isOnScreen().
	 * Picking the city already held shows a message instead of queuing a Placement.
	 */
	public void chooseOption(int positionId, int worldX, int worldZ) {
		if (morningSlot.isOnScreen() || afternoonSlot.isOnScreen() || eveningSlot.isOnScreen()) {
			if (GameScreen2.getInstance().cityIndex == positionId)
				GameScreen2.getInstance().showMessage(UiStrings.inventoryPrompt, -2560);
			else
				GameScreen2.getInstance().pendingAction = new Placement(positionId, worldX, worldZ);
		} else
			GameScreen2.getInstance().showMessage(UiStrings.titleLabelShort, -1);
	}

	@Override
	public void onMessage(int command, Object data, Widget source) {
		// Maps each of the five popup choices to a position id and coordinates. Any other command
		// returns without refresh().
		switch (command) {
		case 2001:
			chooseOption(57, 958, 443);
			break;

		case 2002:
			chooseOption(65, 906, 137);
			break;

		case 2003:
			chooseOption(87, 969, 150);
			break;

		case 2004:
			chooseOption(79, 1036, 141);
			break;

		case 2005:
			chooseOption(73, 751, 178);
			break;

		default:
			return;
		}

		refresh();
	}

	@Override
	public Vector buildItems() {
		Vector result = super.buildItems();
		Waypoint sw;

		// Each tab exposes the items whose codes handleEvent dispatches on. The item assigned to
		// sw is always appended last.
		switch (getSelectedIndex()) {
		case 0:
			for (int i = 0; i < panels[getSelectedIndex()].length; i++)
				result.addElement(panels[getSelectedIndex()][i].createItem(1020 + i, this));

			// Before the grid exists only the day tab bar is offered.
			if (slotGrid == null)
				return result;

			sw = slotGrid.createItem(1010, this);
			break;

		case 1:
			// Text rows use code 1030, which handleEvent does not act on.
			for (int i = 0; i < panels[getSelectedIndex()].length; i++)
				result.addElement(panels[getSelectedIndex()][i].createItem(1030, this));

			return result;

		case 2:
			// In the detail view the header row, coded 9981, returns to the list, and the detail
			// lines use code 1030.
			if (courseSelected) {
				result.addElement(panels[getSelectedIndex()][2].createItem(9981, this));
				sw = panels[getSelectedIndex()][1].createItem(1030, this);
			} else
				sw = panels[getSelectedIndex()][0].createItem(9980, this);

			break;

		case 3:
			// Room codes are 8980 to pick and 8981 to go back. The detail lines use code 2030.
			if (!roomSelected)
				sw = panels[getSelectedIndex()][0].createItem(8980, this);
			else {
				result.addElement(panels[getSelectedIndex()][2].createItem(8981, this));
				sw = panels[getSelectedIndex()][1].createItem(2030, this);
			}

			break;

		default:
			return result;
		}

		result.addElement(sw);
		return result;
	}
}
