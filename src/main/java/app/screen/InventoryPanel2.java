/*
 * A two-tab trade panel whose first tab holds a 16-cell staging grid, drawn four per row in a
 * scrolling grid, and whose other tab builds items2 from a filtered copy of the player's
 * inventory. Each staged Skill keeps its slotIndex into LocalPlayer's inventory, and handleEvent
 * and layout write every staged item back there and clear its cell. The save button (event 5002)
 * sends the slotIndex of each staged item in one message, and a click on a grid cell (event 5001)
 * opens a popup for that cell. onFocusGained also moves the on-screen pointer to a target item
 * when GameScreen2's actionType and actionStage match one of the listed pairs.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.LocalPlayer;
import app.battle.Skill;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class InventoryPanel2 extends TradeScreen2 {

	public InventoryPanel2(Stage stage) {

		super(stage, UiStrings.expandLevelMessage);
		// saveButton is already built here, because Java runs field initializers after super
		// returns and before the rest of the constructor.
		addToList(saveButton, 0);
		// The grid size comes from slots.length split four per row: ceilDiv(16, 4) = 4 rows of 4.
		itemGrid = new GridScroller((byte) 1, 7, 32, 128, 128, 32, Util
				.ceilDiv(slots.length, 4), 4);
	}

	public void handleEvent(Waypoint waypoint, int quantity, int itemId) {
		// This runs before super.handleEvent, so the superclass sees an inventory with every
		// staged item already put back.
		if (getSelectedTab() == getPreviousTab() && waypoint.type == 0) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					// The item goes back to the inventory index it carries, replacing whatever is
					// stored at that index.
					LocalPlayer.getInstance().inventory[slots[i].slotIndex] = slots[i];
					slots[i] = null;
				}
			}
		}

		super.handleEvent(waypoint, quantity, itemId);
		if (getSelectedTab() == 0) {

			int cellIndex;
			switch (waypoint.type) {
				case 5001:

					// The clicked cell's index comes from the waypoint's parent. The cell may be
					// empty, in which case slots[cellIndex] is null.
					cellIndex = waypoint.parent.index;
					popup = UiFactory.addIconAtCell(waypoint, this, slots[cellIndex]);
					break;

				case 5002:
					try {

						// The message holds a byte count followed by one short slotIndex per
						// staged cell, in cell order. For example, staged cells 0 and 3 with
						// slotIndex 5 and 9 give byte 2, short 5, short 9. The counting loop and
						// the writing loop must test the same null condition so that the count
						// matches the shorts. With at most 16 cells the count fits in a byte.
						Message message = Message.createCode123((byte) -53);
						cellIndex = 0;
						for (int i = 0; i < slots.length; i++) {
							if (slots[i] != null) {
								cellIndex++;
							}
						}
						message.writeByte(cellIndex);
						for (int i = 0; i < slots.length; i++) {
							if (slots[i] != null) {
								message.writeShort(slots[i].slotIndex);
							}
						}
						message.sendIfConnected();
					} catch (Exception ex) {

						// On any failure while building or sending, the error is reported and the
						// staged cells are left unchanged.
						Util.reportError();
					}
					break;

			}
		}
	}

	public void onFocusGained() {
		super.onFocusGained();
		if (getSelectedTab() == 0) {
			itemGrid.animate();

		} else {
			// items2 is sized to the whole inventory and filled from index 0 with the entries
			// whose itemId is in the listed set, in inventory order. Later cells stay null. The
			// same filter is used in reloadItems.
			items2 = new Skill[LocalPlayer.getInstance().inventory.length];
			int i = 0;
			for (int j = 0; j < LocalPlayer.getInstance().inventory.length; j++) {
				if (LocalPlayer.getInstance().inventory[j] != null
						&& (LocalPlayer.getInstance().inventory[j].itemId == 171
						|| LocalPlayer.getInstance().inventory[j].itemId == 172
						|| LocalPlayer.getInstance().inventory[j].itemId == 173
						|| LocalPlayer.getInstance().inventory[j].itemId == 355
						|| LocalPlayer.getInstance().inventory[j].itemId == 356
						|| LocalPlayer.getInstance().inventory[j].itemId == 357
						|| LocalPlayer.getInstance().inventory[j].itemId == 358
						|| LocalPlayer.getInstance().inventory[j].itemId == 359
						|| LocalPlayer.getInstance().inventory[j].itemId == 360
						|| LocalPlayer.getInstance().inventory[j].itemId == 361
						|| LocalPlayer.getInstance().inventory[j].itemId == 362
						|| LocalPlayer.getInstance().inventory[j].itemId == 363)) {
					items2[i] = LocalPlayer.getInstance().inventory[j];
					i++;
				}
			}
		}
		// Pointer guidance runs only when actionType is at most 12 and this panel is the last
		// element of sceneStack. Each matching (actionType, actionStage) pair either sets
		// itemToSearch for the shared block below or places the pointer itself.
		if (GameScreen2.getInstance().actionType <= 12 && screen.sceneStack.lastElement().equals(this)) {
			int itemToSearch = -1;
			if (GameScreen2.getInstance().actionType == 1
					&& GameScreen2.getInstance().actionStage == 1) {
				itemToSearch = 378;
			} else if (GameScreen2.getInstance().actionType == 2
					&& GameScreen2.getInstance().actionStage == 1) {
				itemToSearch = 194;
			} else if (GameScreen2.getInstance().actionType == 3
					&& GameScreen2.getInstance().actionStage == 4) {
				itemToSearch = 379;
			} else if (GameScreen2.getInstance().actionType == 6
					&& GameScreen2.getInstance().actionStage == 3) {
				itemToSearch = 201;
			} else if (GameScreen2.getInstance().actionType == 7
					&& GameScreen2.getInstance().actionStage == 3) {
				// The pair (7, 3) places the pointer itself and returns. On a non-zero tab the
				// pointer goes to the first of item 207 or 208 the player holds, or else to a
				// fixed spot. On tab 0 it goes near the bottom centre if item 207 is staged.
				if (getSelectedTab() != 0) {
					// While a popup is open the method returns before enable, so the pointer is
					// not shown.
					if (popup != null) {
						return;
					}

					if (LocalPlayer.getInstance().sumStackSizes(207) > 0) {
						int ai[] = LocalPlayer.getInstance().getSlotPosition(207);
						if (ai != null) {
							// The pointer lands 15 pixels into the slot, with the slot area
							// starting 25 pixels below the panel top. For example, slot (30, 60)
							// on a panel at left 100, top 50 gives (145, 150).
							GameCore.getInstance().screenHolder.trackPointer(left + ai[0]
									+ 15, top + 25 + ai[1] + 15);
						}
					} else if (LocalPlayer.getInstance().sumStackSizes(208) > 0) {
						int ai1[] = LocalPlayer.getInstance().getSlotPosition(208);
						if (ai1 != null) {
							GameCore.getInstance().screenHolder.trackPointer(left + ai1[0]
									+ 15, top + 25 + ai1[1] + 15);
						}
					} else {
						GameCore.getInstance().screenHolder.trackPointer(left + 70, top
								+ 10);
					}
				} else if (countItems(207) > 0) {
					GameCore.getInstance().screenHolder.trackPointer(left + width / 2, top
							+ height - 20);
				} else {
					GameCore.getInstance().screenHolder.trackPointer(left + 160, top
							+ 10);
				}
				GameCore.getInstance().screenHolder.enable();
				return;
			} else if (GameScreen2.getInstance().actionType == 10
					&& GameScreen2.getInstance().actionStage == 5) {
				itemToSearch = 381;
			} else if (GameScreen2.getInstance().actionType == 11
					&& GameScreen2.getInstance().actionStage == 5) {
				// The pair (11, 5) places the pointer without returning, but itemToSearch stays
				// -1, so the shared block below is skipped.
				if (getSelectedTab() == 0) {
					if (countItems(382) != 0) {
						GameCore.getInstance().screenHolder.trackPointer(left + width / 2, top
								+ height - 20);
					} else {
						GameCore.getInstance().screenHolder.trackPointer(left + 40, top
								+ height - 35);
					}
				} else {
					GameCore.getInstance().screenHolder.trackPointer(left + 70, top + 10);
				}
				GameCore.getInstance().screenHolder.enable();
			}
			// On tab 0 the pointer goes near the bottom centre when the staged cells hold the
			// item, and otherwise to (left+160, top+10). On other tabs it goes to the item's
			// inventory slot if the player holds any, and otherwise to (left+70, top+10).
			if (itemToSearch != -1) {
				if (getSelectedTab() == 0) {
					if (countItems(itemToSearch) > 0) {
						GameCore.getInstance().screenHolder.trackPointer(left + width / 2, top
								+ height - 20);
					} else {
						GameCore.getInstance().screenHolder.trackPointer(left + 160, top
								+ 10);
					}
				} else {
					if (popup != null) {
						return;
					}

					if (LocalPlayer.getInstance().sumStackSizes(itemToSearch) > 0) {
						int ai2[] = LocalPlayer.getInstance()
								.getSlotPosition(itemToSearch);
						// getSlotPosition can return null even when the stack sum is positive. In
						// that case no pointer move happens, but enable below still runs.
						if (ai2 != null) {
							GameCore.getInstance().screenHolder.trackPointer(left + ai2[0]
									+ 15, top + 25 + ai2[1] + 15);
						}
					} else {
						GameCore.getInstance().screenHolder.trackPointer(left + 70, top
								+ 10);
					}
				}
				GameCore.getInstance().screenHolder.enable();
			}
		}
	}

	public void paint(CanvasPainter g) {
		super.paint(g);
		if (getSelectedTab() == 0) {
			Slot.drawText(Slot.slotB, g, UiStrings.firstDescriptionLine, 144, 49, 0, -1, 0xFF000000);
			Slot.drawText(Slot.slotB, g, UiStrings.secondDescriptionLine, 144, 65, 0, -1, 0xFF000000);
			Slot.drawText(Slot.slotB, g, UiStrings.thirdDescriptionLine, 144, 81, 0, -1, 0xFF000000);
			Slot.drawText(Slot.slotB, g, UiStrings.fourthDescriptionLine, 144, 97, 0, -1, 0xFF000000);

			// Drawing is clipped to the grid. It walks cellCount rows of initialOffset columns,
			// with index = col + row * initialOffset, so row 2, column 1 is cell 9. Only rows the
			// scroller reports as visible are drawn, and the cell at hoverIndex is highlighted.
			beginClip(g, itemGrid);
			for (int row = 0; row < itemGrid.cellCount; row++) {
				for (int col = 0; col < itemGrid.initialOffset; col++) {
					if (itemGrid.isVisibleIndex(row)) {
						int index = col + row * itemGrid.initialOffset;
						UiFactory.drawSlot(g, col * itemGrid.cellSize, row
								* itemGrid.cellSize, slots[index], index == itemGrid.hoverIndex);
					}
				}
			}
			endClip(g);
			// The frame is drawn after endClip so the grid clip does not cut it.
			drawFrame(g, left + 4, top + 29);
		}
	}

	public Vector buildItems() {
		Vector vector = super.buildItems();
		if (getSelectedTab() == 0) {
			// The 5001 grid waypoint exists only on tab 0, so the cell-popup case in handleEvent
			// can only fire there.
			vector.addElement(itemGrid.createItem(5001, this));
		}
		return vector;
	}

	/**
	 * countItems sums getMultiplier over staged cells with the given itemId and returns 0 when
	 * none match. For example, two cells with multipliers 3 and 1 give 4.
	 */
	public int countItems(int itemId) {
		int i = 0;
		for (int j = 0; j < slots.length; j++) {
			if (slots[j] != null && slots[j].itemId == itemId) {
				i += slots[j].getMultiplier();
			}
		}

		return i;
	}

	public void reloadItems() {
		items2 = new Skill[LocalPlayer.getInstance().inventory.length];
		int i = 0;
		for (int j = 0; j < LocalPlayer.getInstance().inventory.length; j++) {
			if (LocalPlayer.getInstance().inventory[j] != null
					&& (LocalPlayer.getInstance().inventory[j].itemId == 171
					|| LocalPlayer.getInstance().inventory[j].itemId == 172
					|| LocalPlayer.getInstance().inventory[j].itemId == 173
					|| LocalPlayer.getInstance().inventory[j].itemId == 355
					|| LocalPlayer.getInstance().inventory[j].itemId == 356
					|| LocalPlayer.getInstance().inventory[j].itemId == 357
					|| LocalPlayer.getInstance().inventory[j].itemId == 358
					|| LocalPlayer.getInstance().inventory[j].itemId == 359
					|| LocalPlayer.getInstance().inventory[j].itemId == 360
					|| LocalPlayer.getInstance().inventory[j].itemId == 361
					|| LocalPlayer.getInstance().inventory[j].itemId == 362
					|| LocalPlayer.getInstance().inventory[j].itemId == 363)) {
				items2[i] = LocalPlayer.getInstance().inventory[j];
				i++;
			}
		}
	}

	/**
	 * layout returns every staged item to the inventory and leaves all 16 cells null, the same
	 * step handleEvent performs for type-0 events on an unchanged tab.
	 */
	public void layout() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				LocalPlayer.getInstance().inventory[slots[i].slotIndex] = slots[i];
				slots[i] = null;
			}
		}

	}

	/**
	 * The array index is the grid cell, and each stored Skill's own slotIndex is its place in the
	 * inventory.
	 */
	public Skill slots[] = new Skill[16];
	private GridScroller itemGrid;
	/**
	 * The button is centred 35 pixels left of the middle and 33 pixels above the bottom, and it
	 * raises event 5002.
	 */
	private Button2 saveButton = createButton(width / 2 - 35, height - 33,
			UiStrings.expLabel, this, 5002, -8);

}
