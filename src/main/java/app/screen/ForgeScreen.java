/*
 * Runs an equipment enhancement panel. The player holds an item to enhance in slot 0 and an
 * optional extra item in slot 2, and up to sixteen material items fill a 4x4 grid. The panel
 * previews the item one level higher, shows the success rate and costs, and sends the upgrade
 * request. recalcTotals turns the held items into the preview clone, the required value and the
 * progress percentage, which paint, sendUpgrade and the guide-pointer code all read. Held items go
 * back into the player's item arrays by their slotIndex in layout, selectItem and the last-tab
 * path of handleEvent. Each onFocusGained call recomputes totals or reloads lists, ticks the popup
 * and counts the cooldown down, and paint uses that cooldown to blink messages.
 */
package app.screen;

import app.battle.Skill;
import app.battle.Tower;
import app.battle.GridScroller;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Settings2;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.hud.ItemListPanel;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.TextRenderer;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class ForgeScreen extends ShopPanel {

	/**
	 * Records which slot was clicked last: 1 to 4 for widget types 1001 to 1004.
	 */
	public int mode3;
	/**
	 * This class's own popup. It is ticked in onFocusGained and drawn over slot 0, and it is a
	 * separate field from the inherited super.popup that the click handlers assign.
	 */
	public Tower popup;
	/**
	 * Queue of category-21 inventory items, rebuilt by reloadItems; placePendingItem removes its
	 * head each time it finds that item in items2.
	 */
	private Vector pendingItems2;
	/**
	 * Index 0 holds the item to enhance, index 1 the preview clone built by recalcTotals, and
	 * index 2 the optional extra item whose slot is sent with the request and adds 3 to the shown
	 * rate.
	 */
	public Skill[] equipped = new Skill[3];
	/**
	 * Material items; each non-null entry adds offsetTable[level] to totalValue, and its slotIndex
	 * is sent with the upgrade request.
	 */
	public Skill[] backpack = new Skill[0x10];
	/**
	 * Sum of the materials' table values; it is the numerator of progressPercent.
	 */
	private long totalValue = 0;
	/**
	 * Table value for the preview level; progressPercent is only computed when this is above zero.
	 */
	private long maxValue = 0;
	/**
	 * Material total as a whole percentage of maxValue, truncated; for example totalValue 30 and
	 * maxValue 120 give 25.
	 */
	private long progressPercent = 0;
	/**
	 * Amount compared against the player's strength and defence XP; paint splits it into the two
	 * cost lines.
	 */
	private int requiredValue = 0;
	/**
	 * Reset to true by each recalcTotals call, so with no item in slot 0 it stays true and
	 * sendUpgrade reaches its "choose equipment" message.
	 */
	private boolean canUpgrade = false;
	/**
	 * Frames left for a blinking message; sendUpgrade sets it to 50 and each onFocusGained call
	 * lowers it by one down to zero.
	 */
	public int cooldown = 0;
	/**
	 * Picks the result text while cooldown runs: 1 failed, 2 enhanced, 3 leveled down; any other
	 * value shows nothing.
	 */
	public int resultState = 0;
	
	/**
	 * Scrollers 0 to 2 are the single cells for equipped[0..2]; scroller 3 is the 128-pixel
	 * backpack grid of 32-pixel cells. buildItems turns them into widget types 1001 to 1004.
	 */
	private GridScroller[] buttons = new GridScroller[4];
	
	private Button2 backButton;
	private Button2 infoButton;
	
	/**
	 * Level limit for auto-select; its count is read as maxLevel in the 2002 case.
	 */
	public ItemListPanel sliderBar;

	
	public ForgeScreen(Stage cv) {
		// Two tabs; the enhancement UI, buttons and guide logic all key on tab index 0.
		super(cv, new String[] {UiStrings.forgeTabs[1], UiStrings.equipmentLabel});

		buttons[0] = new GridScroller((byte)1, 162, 49, 30, 30, 30, 1, 1);
		buttons[1] = new GridScroller((byte)1, 242, 49, 30, 30, 30, 1, 1);
		buttons[2] = new GridScroller((byte)1, 202, 94, 30, 30, 30, 1, 1);
		buttons[3] = new GridScroller((byte)1, 14, 49, 128, 128, 32, 4, 4);
		// Widget type 0 starts the upgrade with confirmations on tab 0, and returns held items
		// when the last tab is selected.
		this.backButton = this.addButton(this.width - 70, this.height - 33, UiStrings.forgeTabs[1], this, 0, -8);
		this.addToList(this.backButton, 0);
		// Widget type 2002 runs auto-select, which fills the backpack from the inventory.
		this.infoButton = this.addButton(109, this.height - 33, UiStrings.autoSelectLabel, this, 2002, -8);
		this.addToList(this.infoButton, 0);
		StringTable sliderData = new StringTable(2000, UiStrings.stoneBelowOptions);
		int rows = sliderData.strings.length;
		// Narrow screens show three fewer slider options so the list fits above the bottom edge.
		if (GameCore.getInstance().screenWidth <= 240) {
			rows -= 3;
		}
		this.sliderBar = this.addList(14, this.height - 32, 90, rows, sliderData, this, 1);
		// Starts from the saved setting at key 7, so the chosen limit carries over between
		// openings.
		this.sliderBar.listData.count = Settings2.getInstance().getValue(7);
		this.addToList(this.sliderBar, 0);
	
	
	}

	@Override
	public void handleEvent(Waypoint widget, int px, int py) {
		// On the last tab a type-0 event first hands every held item back to the player's arrays,
		// the same way layout does, so nothing is left out of the inventory.
		if (getSelectedIndex() == this.getLastIndex() && widget.type == 0) {
			if (equipped[0] != null) {
				Skill[] inv = LocalPlayer.getInstance().getItemArray(equipped[0].slotGroup);
				inv[equipped[0].slotIndex] = equipped[0];
				equipped[0] = null;
			}

			if (equipped[2] != null) {
				Skill[] inv = LocalPlayer.getInstance().inventory;
				inv[equipped[2].slotIndex] = equipped[2];
				equipped[2] = null;
			}

			for (int i = 0; i < backpack.length; i++) {
				if (backpack[i] != null) {
					Skill[] inv = LocalPlayer.getInstance().inventory;
					inv[backpack[i].slotIndex] = backpack[i];
					backpack[i] = null;
				}
			}
		}

		// The parent handles the event first; the forge's own actions run only when tab 0 is
		// selected.
		super.handleEvent(widget, px, py);
		Skill item;
		if (this.getSelectedIndex() == 0) {
			switch (widget.type) {
				default:
					return;
				case 0:
					sendUpgrade(true);
					break;
				case 1001:
					this.mode3 = 1;
					// Only the clicked scroller keeps its highlight; selectSlot clears the other
					// three.
					this.selectSlot(widget.parent, widget.parent.hoverIndex);
					// An empty slot 0 switches the parent to view 2 for choosing an item. An item
					// picked there that is not ready goes straight back to its array, and a hint
					// is shown.
					if (this.equipped[0] == null) {
						super.selectItem(2);
						if (this.equipped != null && this.equipped[0] != null && !this.equipped[0].isReady()) {
							Skill[] inv = LocalPlayer.getInstance().getItemArray(this.equipped[0].slotGroup);
							inv[this.equipped[0].slotIndex] = this.equipped[0];
							this.equipped[0] = null;
						}

						GameCore.getInstance().getSession().showMessage(UiStrings.writeLetterLabel, -1);
						return;
					}

					item = this.equipped[0];
					// Assigns the inherited popup with the slot's icon, which is separate from
					// this class's popup field.
					super.popup = UiFactory.addIconAtCell(widget, this, item);
					break;
				case 1002:
					this.mode3 = 2;
					this.selectSlot(widget.parent, widget.parent.hoverIndex);
					item = this.equipped[1];
					super.popup = UiFactory.addIconAtCell(widget, this, item);
					break;
				case 1003:
					this.mode3 = 3;
					this.selectSlot(widget.parent, widget.parent.hoverIndex);
					if (this.equipped[2] == null) {
						// With no extra item, a heading is placed 124 pixels left of the cell
						// instead of an icon.
						super.popup = UiFactory.addHeading(UiStrings.pocketLabel, this, widget.parent.left - 124, widget.parent.top, 100);
						return;
					}

					item = this.equipped[2];
					super.popup = UiFactory.addIconAtCell(widget, this, item);
					break;
				case 1004:
					this.mode3 = 4;
					this.selectSlot(widget.parent, widget.parent.hoverIndex);
					// hoverIndex was just set by selectSlot, so it indexes the clicked grid cell
					// in the backpack.
					item = this.backpack[widget.parent.hoverIndex];
					super.popup = UiFactory.addIconAtCell(widget, this, item);
					break;
				case 2001:
					// Type 2001 is the confirm callback that sendUpgrade registers, so this path
					// sends without asking again.
					this.sendUpgrade(false);
					break;
				case 2002:
					// Only free-type inventory items whose template defense is at or below this
					// limit are auto-added.
					byte maxLevel = (byte) this.sliderBar.listData.count;
					int added = 0;

					// added counts each matching item whether or not a free backpack cell took it;
					// the loop stops after 16.
					for (int i = 0; i < LocalPlayer.getInstance().inventory.length && added < 16; ++i) {
						if (LocalPlayer.getInstance().inventory[i] != null && LocalPlayer.getInstance().inventory[i].isFreeType()
								&& LocalPlayer.getInstance().inventory[i].getTemplate().defense <= maxLevel) {
							item = LocalPlayer.getInstance().inventory[i];

							try {
								for (int j = 0; j < this.backpack.length; ++j) {
									if (this.backpack[j] == null) {
										this.backpack[j] = item;
										// The item leaves the inventory array at its own
										// slotIndex, so layout can later put it back in the same
										// place.
										LocalPlayer.getInstance().inventory[item.slotIndex] = null;
										break;
									}
								}
							} catch (Exception e) {
								Util.onError();
							}

							++added;
						}
					}

					try {
						// move the guide pointer to the next control
						if (GameScreen2.getInstance().actionType == 9 && GameScreen2.getInstance().actionStage == 10) {
							if (this.getSelectedIndex() == 0) {
								if (this.equipped[0] == null) {
									if (LocalPlayer.getInstance().findWeaponEquipped() != null) {
										GameCore.getInstance().screenHolder.trackPointer(this.left + 170, this.top + 10);
									} else {
										GameCore.getInstance().screenHolder.trackPointer(this.left + 255, this.top + 10);
									}
								} else if (this.pendingItems2.size() == 0 || this.progressPercent >= 100L) {
									GameCore.getInstance().screenHolder.trackPointer(this.left + 255, this.top + this.height - 15);
								} else {
									GameCore.getInstance().screenHolder.trackPointer(this.left + 255, this.top + 10);
								}
							} else if (this.getSelectedIndex() != 1) {
								if (LocalPlayer.getInstance().findWeaponEquipped() != null && this.equipped[0] == null) {
									GameCore.getInstance().screenHolder.trackPointer(this.left + 170, this.top + 10);
								} else if (super.popup == null) {
									int[] FgXy = this.findBestSlot();
									if (this.equipped[0] == null) {
										GameCore.getInstance().screenHolder.trackPointer(this.left + FgXy[0] + 20, this.top + 30 + FgXy[1] + 15);
										GameCore.getInstance().screenHolder.enable();
									} else if (super.popup == null) {
										// placePendingItem removes the queue's head when it finds
										// it, so each pass points at the next pending item.
										int[] WdXy = this.placePendingItem();
										this.recalcTotals();
										if (WdXy == null && this.progressPercent < 100L) {
											GameCore.getInstance().screenHolder.trackPointer(this.left + 85, this.top + 10);
										} else if (this.progressPercent < 100L) {
											GameCore.getInstance().screenHolder.trackPointer(this.left + WdXy[0] + 15, this.top + 25 + WdXy[1] + 15);
										} else {
											GameCore.getInstance().screenHolder.trackPointer(this.left + 85, this.top + 10);
										}

										GameCore.getInstance().screenHolder.enable();
									}
								}
							} else if (this.equipped[0] == null) {
								if (LocalPlayer.getInstance().findWeaponEquipped() != null) {
									if (super.popup == null) {
										GameCore.getInstance().screenHolder.trackPointer(this.left + 270, this.top + 50);
									}
								} else {
									GameCore.getInstance().screenHolder.trackPointer(this.left + 255, this.top + 10);
								}
							} else {
								if (this.progressPercent >= 100L) {
									GameCore.getInstance().screenHolder.trackPointer(this.left + 85, this.top + 10);
								} else {
									GameCore.getInstance().screenHolder.trackPointer(this.left + 255, this.top + 10);
								}
							}

							GameCore.getInstance().screenHolder.enable();
						}

						// From here the body repeats onFocusGained's update: totals, animation,
						// popup tick and cooldown.
						super.onFocusGained();
						if (this.getSelectedIndex() == 0) {
							this.recalcTotals();

							for (int i = 0; i < this.buttons.length; ++i) {
								this.buttons[i].animate();
							}
						} else {
							this.reloadItems();
						}

						if (this.popup != null) {
							this.popup.tick();
							if (this.popup.isDead()) {
								this.popup = null;
							}
						}

						if (this.cooldown > 0) {
							--this.cooldown;
						}
					} catch (Exception e) {
						Util.onError();
					}
			}

		}
	}

	/**
	 * Rebuilds the derived values from the held items. It recomputes every derived field from
	 * scratch, so it can be called on every update.
	 */
	private void recalcTotals() {
		this.canUpgrade = true;
		this.maxValue = this.requiredValue = 0;
		this.progressPercent = this.totalValue = 0L;
		for (int i = 0; i < this.backpack.length; ++i) {
			if (this.backpack[i] != null) {
				// Each material adds the table value for its level to the total.
				this.totalValue += GameCore.getInstance().offsetTable[this.backpack[i].level];
			}
		}

		if (this.equipped[0] != null) {
			// Slot 1 is always a fresh clone of slot 0, so editing the preview never changes the
			// held item.
			this.equipped[1] = this.equipped[0].clone();
			this.equipped[1].marked = true;
			int level = this.equipped[1].level + 1;
			// Caps the preview level at 17; an item at level 17 previews as 17 again.
			if (level > 17) {
				level = 17;
			}

			this.equipped[1].setLevel(level);
			// The item kind chooses which pair of tables supplies the required value and the
			// maximum, both indexed by the preview level. An item of none of the three kinds
			// leaves both at zero.
			if (this.equipped[0].isTypeOne() && this.equipped[1].level <= 17) {
				this.requiredValue = GameCore.getInstance().countTable[this.equipped[1].level];
				this.maxValue = GameCore.getInstance().timeTableB[this.equipped[1].level];
			} else if (this.equipped[0].isEvenType() && this.equipped[1].level <= 17) {
				this.requiredValue = GameCore.getInstance().rangeTable[this.equipped[1].level];
				this.maxValue = GameCore.getInstance().timeTableC[this.equipped[1].level];
			} else if (this.equipped[0].isTypeD() && this.equipped[1].level <= 17) {
				this.requiredValue = GameCore.getInstance().sizeTable[this.equipped[1].level];
				this.maxValue = GameCore.getInstance().timeTableD[this.equipped[1].level];
			}

			// The sum is taken as long so that two large XP values cannot overflow int.
			if ((long) LocalPlayer.getInstance().strengthXp + LocalPlayer.getInstance().defenceXp < this.requiredValue) {
				this.canUpgrade = false;
			}

			if (this.maxValue > 0L) {
				this.progressPercent = this.totalValue * 100L / this.maxValue;
			}

			// An item that is not ready gets no preview and cannot be upgraded; paint then shows
			// the max-level text.
			if (!this.equipped[0].isReady()) {
				this.equipped[1] = null;
				this.canUpgrade = false;
			}
		} else {
			this.equipped[1] = null;
		}

	}

	/**
	 * Returns the pixel position of the first queued pending item in a 9-column grid of 32-pixel
	 * cells, or null. For example, index 20 gives column 2 and row 2, which is {64, 64}. If the
	 * item is not in items2, the queue is left unchanged.
	 */
	private int[] placePendingItem() {
		int i;
		if (this.pendingItems2.size() == 0) {
			return null;
		} else {
			Skill item = (Skill) this.pendingItems2.elementAt(0);

			for (i = 0; i < this.items2.length; ++i) {
				if (this.items2[i] != null && this.items2[i].equals(item)) {
					int[] pos = new int[] { 32 * (i % 9), 32 * (i / 9) };
					this.pendingItems2.removeElementAt(0);
					return pos;
				}
			}

			return null;
		}
	}

	@Override
	public void reloadItems() {
		// items2 is compacted: shown items are packed from index 0 and the tail stays null.
		// Category-21 items are queued whether shown or not.
		this.pendingItems2 = new Vector();
		this.items2 = new Skill[LocalPlayer.getInstance().inventory.length];
		int j = 0;

		for (int i = 0; i < LocalPlayer.getInstance().inventory.length; ++i) {
			Skill item = LocalPlayer.getInstance().inventory[i];
			if (item != null && item.isShownInInventory()) {
				this.items2[j++] = item;
			}

			if (item != null && item.getTemplate().category == 21) {
				this.pendingItems2.add(item);
			}
		}

	}

	/**
	 * Scans backwards, so the last category-1, level-0 item matching the player's runMode wins.
	 * Returns its cell position in the same 9-column layout, or null if there is none.
	 */
	public int[] findBestSlot() {
		for (int i = this.items2.length - 1; i >= 0; --i) {
			if (this.items2[i] != null && this.items2[i].getTemplate().category == 1
					&& this.items2[i].team == LocalPlayer.getInstance().runMode
					&& this.items2[i].level == 0) {
				return new int[] { 32 * (i % 9), 32 * (i / 9) };
			}
		}

		return null;
	}

	@Override
	public void paint(CanvasPainter d) {
		try {
			// With no items the plain panel is drawn in place of the parent's list.
			if (this.getItemCount() <= 0) {
				this.drawStandardPanel(d, this.left, this.top, this.width, this.height, UiStrings.inventoryShort, (byte) 2,
						this.doubleRow);
			} else {
				super.paint(d);
			}

			this.pushState();
			int mode = this.getSelectedIndex();
			this.applyFont();
			if (mode == 0) {
				String fc;
				fc = UiStrings.putEquipmentToEnhanceMessage;
				this.prepareFont();
				this.prepareAnchor();
				TextRenderer.drawTxt1(TextRenderer.instance, d, fc, 14, 38, 0, -10831436, -16777216);

				UiFactory.drawSlotNamed(d, this.buttons[0].left, this.buttons[0].top, this.equipped[0], this.buttons[0].hoverIndex >= 0, UiStrings.equipmentLabel);
				UiFactory.drawSlotNamed(d, this.buttons[1].left, this.buttons[1].top, this.equipped[1], this.buttons[1].hoverIndex >= 0, UiStrings.viewLabel);
				UiFactory.drawSlotNamed(d, this.buttons[2].left, this.buttons[2].top, this.equipped[2], this.buttons[2].hoverIndex >= 0, UiStrings.onlineTimeLabel);
				// The bar's first size argument steps through 210, 209 and 208, changing every
				// three pageCount steps, which makes it pulse.
				int delta = 210 - GameCore.getInstance().pageCount / 3 % 3;
				this.prepareAnchor();
				Cache.drawCachedBar(d, 95, 0, delta, 54, 0x14);
				if (this.equipped[0] != null) {
					fc = "(+" + (int) this.equipped[0].level + ")";
					this.prepareFont();
					this.prepareAnchor();
					TextRenderer.drawTxt1(TextRenderer.instance, d, fc, 169, 89, 33, -1, -16777216);

					if (this.equipped[1] != null) {
						fc = "(+" + (int) this.equipped[1].level + ")";
						this.prepareFont();
						this.prepareAnchor();
						TextRenderer.drawTxt1(TextRenderer.instance, d, fc, 249, 89, 33, -1, -16777216);
					}

					if (!this.canUpgrade) {
						// When the upgrade is blocked, the text is hidden in cooldown frames 0 to
						// 5 of every 10, so it blinks after a rejected press and stays shown once
						// cooldown is zero.
						if (this.cooldown == 0 || this.cooldown % 10 > 5) {
							if (this.equipped[0].isReady()) {
								fc = UiStrings.requiredPrefixLabel + this.requiredValue + UiStrings.requiredSuffixLabel;
								this.prepareFont();
								this.prepareAnchor();
								TextRenderer.drawTxt1(TextRenderer.instance, d, fc, 149, 137, 0, -65536, -16777216);
							} else {
								fc = UiStrings.enhanceMaxLevelMessage;
								this.prepareFont();
								this.prepareAnchor();
								TextRenderer.drawTxt2(TextRenderer.instance, d, fc, 149, 137, 0, -2560, -16777216);
							}
						}
					} else if (this.cooldown > 0) {
						// Result text shows in frames 8 to 13 of every 14 while cooldown runs.
						if (this.cooldown % 14 > 7) {
							if (this.resultState == 1) {
								fc = UiStrings.enhanceFailedMessage;
								this.prepareFont();
								this.prepareAnchor();
								TextRenderer.drawTxt2(TextRenderer.instance, d, fc, 149, 137, 0, -2560, -16777216);

								fc = UiStrings.unchangedEquipmentMessage;
								this.prepareFont();
								this.prepareAnchor();
								TextRenderer.drawTxt2(TextRenderer.instance, d, fc, 149, 153, 0, -2560, -16777216);
							} else if (this.resultState == 2) {
								fc = UiStrings.enhanceSuccessMessage;
								this.prepareFont();
								this.prepareAnchor();
								TextRenderer.drawTxt2(TextRenderer.instance, d, fc, 149, 137, 0, -1, -16777216);

								fc = UiStrings.equipmentEnhancedMessage;
								this.prepareFont();
								this.prepareAnchor();
								TextRenderer.drawTxt2(TextRenderer.instance, d, fc, 149, 153, 0, -1, -16777216);
							} else if (this.resultState == 3) {
								fc = UiStrings.enhanceSuccessMessage;
								this.prepareFont();
								this.prepareAnchor();
								TextRenderer.drawTxt2(TextRenderer.instance, d, fc, 149, 137, 0, -1, -16777216);

								fc = UiStrings.equipmentLeveledDownMessage;
								this.prepareFont();
								this.prepareAnchor();
								TextRenderer.drawTxt2(TextRenderer.instance, d, fc, 149, 153, 0, -1, -16777216);
							}
						}
					} else if (this.equipped[0].isReady()) {
						// The shown rate is the progress, plus 3 with an extra item, capped at
						// 100. For example, progress 98 with an extra item gives 100.
						long success = this.progressPercent;
						int i = 0x63;
						if (this.equipped[2] != null) {
							success += 3L;
							i = 0x64;
						}

						if (success > 100L) {
							success = 100L;
						}

						// Above preview level 10 a full rate is shown as 99, or as 100 with an
						// extra item; for example, progress 100 at level 12 without an extra item
						// shows 99.
						if (this.equipped[1].level > 10 && success >= 100L) {
							fc = UiStrings.successRateLabel + " " + i + " %";
							this.prepareFont();
							this.prepareAnchor();
							TextRenderer.drawTxt1(TextRenderer.instance, d, fc, 149, 137, 0, -30976, -16777216);
						} else {
							fc = UiStrings.successRateLabel + " " + success + " %";
							this.prepareFont();
							this.prepareAnchor();
							TextRenderer.drawTxt1(TextRenderer.instance, d, fc, 149, 137, 0, -30976, -16777216);
						}

						// Defence XP pays first. If it covers the requirement, the silver cost is
						// 0 and the locked line shows the full requirement. Otherwise silver
						// covers the difference and the locked line shows the XP. For example,
						// requiredValue 500 with defenceXp 300 gives silver 200 and locked 300.
						if (this.requiredValue <= LocalPlayer.getInstance().defenceXp) {
							fc = UiStrings.silverCostLabel + " " + "0";
							this.prepareFont();
							this.prepareAnchor();
							TextRenderer.drawTxt1(TextRenderer.instance, d, fc, 149, 153, 0, -30976, -16777216);

							fc = UiStrings.lockedSilverCostLabel + " " + Util.formatNumber(this.requiredValue);
							this.prepareFont();
						} else {
							fc = UiStrings.silverCostLabel + " " + Util.formatNumber(this.requiredValue - LocalPlayer.getInstance().defenceXp);
							this.prepareFont();
							this.prepareAnchor();
							TextRenderer.drawTxt1(TextRenderer.instance, d, fc, 149, 153, 0, -30976, -16777216);

							fc = UiStrings.lockedSilverCostLabel + " " + Util.formatNumber(LocalPlayer.getInstance().defenceXp);
							this.prepareFont();
						}

						// Draws whichever locked-cost string the branch above built, on the third
						// text row.
						this.prepareAnchor();
						TextRenderer.drawTxt1(TextRenderer.instance, d, fc, 149, 169, 0, -30976, -16777216);
					} else {
						fc = UiStrings.enhanceMaxLevelMessage;
						this.prepareFont();
						this.prepareAnchor();
						TextRenderer.drawTxt2(TextRenderer.instance, d, fc, 149, 137, 0, -2560, -16777216);
					}
				}

				this.drawGridScroller(d, this.buttons[3]);

				// Backpack cells are drawn row by row, each at its cell offset, with the backpack
				// index taken row-major.
				for (int row = 0; row < this.buttons[3].cellCount; ++row) {
					for (int col = 0; col < this.buttons[3].initialOffset; ++col) {
						UiFactory.drawSlotWithText(d, col * this.buttons[3].cellSize, row * this.buttons[3].cellSize,
								this.backpack[this.buttons[3].initialOffset * row + col],
								this.buttons[3].cellCount * row + col == this.buttons[3].hoverIndex, "");
					}
				}

				this.drawExtras(d);
				if (this.popup != null) {
					this.popup.draw(d, this.buttons[0].left + this.buttons[0].cellSize / 2,
							this.buttons[0].top + this.buttons[0].cellSize / 2);
				}
			}
		} catch (Exception e) {
			Util.onError();
		}

	}

	/**
	 * Clears the highlight on all four scrollers, then sets the given index on the given one, so
	 * at most the last clicked cell is highlighted.
	 */
	public void selectSlot(ScrollBar button, int index) {
		for (int i = 0; i < this.buttons.length; ++i) {
			this.buttons[i].hoverIndex = -1;
		}

		button.hoverIndex = index;
	}

	/**
	 * save is true for the first press and false for the confirm callback. Checks run in order:
	 * blocked upgrade, which starts the blink; empty slot; rate under 10; then the optional
	 * confirmations.
	 */
	public void sendUpgrade(boolean save) {
		try {
			if (!this.canUpgrade) {
				this.cooldown = 50;
			} else if (this.equipped[0] == null) {
				GameCore.getInstance().getSession().showMessage(UiStrings.chooseEquipmentStoneMessage, -65536);
			} else if (this.progressPercent < 10L) {
				GameCore.getInstance().getSession().showMessage(UiStrings.successRateMinimumMessage, -65536);
			} else {
				if (save) {
					// With save set, a rate over 120 or a requirement above defence XP asks for
					// confirmation; a confirm arrives as type 2001, which calls this with save
					// false.
					if (this.progressPercent > 120L) {
						GameCore.getInstance().getSession().showConfirm(UiStrings.wasteStoneMessage, 2001, this);
						return;
					}

					if (this.requiredValue > LocalPlayer.getInstance().defenceXp) {
						GameCore.getInstance().getSession().showConfirm(UiStrings.useSilverIfNotEnoughMessage, 2001, this);
						return;
					}
				}

				// Request layout: slot group byte, item slot short, extra-item slot short or -1,
				// material count byte, then one slot short per material.
				Message msg = new Message((byte) 0x6b);
				msg.writeByte(this.equipped[0].slotGroup);
				msg.writeShort(this.equipped[0].slotIndex);
				if (this.equipped[2] != null) {
					msg.writeShort(this.equipped[2].slotIndex);
				} else {
					msg.writeShort(-1);
				}

				// The materials are counted first because the count byte comes before their slot
				// numbers in the message.
				int length = 0;

				int i;
				for (i = 0; i < this.backpack.length; ++i) {
					if (this.backpack[i] != null) {
						++length;
					}
				}

				msg.writeByte(length);

				for (i = 0; i < this.backpack.length; ++i) {
					if (this.backpack[i] != null) {
						msg.writeShort(this.backpack[i].slotIndex);
					}
				}

				msg.sendIfConnected();
			}
		} catch (Exception e) {
			Util.onError();
		}

	}

	@Override
	public Vector buildItems() {
		Vector items = super.buildItems();
		if (this.getSelectedIndex() == 0) {
			for (int i = 0; i < this.buttons.length; ++i) {
				items.addElement(this.buttons[i].createItem(i + 1001, this));
			}
		}

		return items;
	}

	@Override
	public void selectItem(int index) {
		super.selectItem(index);
		// An item chosen for slot 0 that is not ready is sent straight back to its array at its
		// slotIndex.
		if (this.equipped != null && this.equipped[0] != null && !this.equipped[0].isReady()) {
			Skill[] inv = LocalPlayer.getInstance().getItemArray(this.equipped[0].slotGroup);
			inv[this.equipped[0].slotIndex] = this.equipped[0];
			this.equipped[0] = null;
		}

	}

	@Override
	public void onFocusGained() {
		try {
			// move the guide pointer to the next control
			if (GameScreen2.getInstance().actionType == 9 && GameScreen2.getInstance().actionStage == 10) {
				if (this.getSelectedIndex() == 0) {
					if (this.equipped[0] == null) {
						if (LocalPlayer.getInstance().findWeaponEquipped() != null) {
							GameCore.getInstance().screenHolder.trackPointer(this.left + 170, this.top + 10);
						} else {
							GameCore.getInstance().screenHolder.trackPointer(this.left + 255, this.top + 10);
						}
					} else if (this.pendingItems2.size() == 0 || this.progressPercent >= 100L) {
						GameCore.getInstance().screenHolder.trackPointer(this.left + 255, this.top + this.height - 15);
					} else {
						GameCore.getInstance().screenHolder.trackPointer(this.left + 255, this.top + 10);
					}
				} else if (this.getSelectedIndex() != 1) {
					if (LocalPlayer.getInstance().findWeaponEquipped() != null && this.equipped[0] == null) {
						GameCore.getInstance().screenHolder.trackPointer(this.left + 170, this.top + 10);
					} else if (super.popup == null) {
						int[] slotXy = this.findBestSlot();
						if (this.equipped[0] == null) {
							// The pointer moves only if a matching item exists, but the guide is
							// enabled either way.
							if (slotXy != null) {
								GameCore.getInstance().screenHolder.trackPointer(this.left + slotXy[0] + 20, this.top + 30 + slotXy[1] + 15);
							}
							GameCore.getInstance().screenHolder.enable();
						} else if (super.popup == null) {
							// Consumes the queue's head, so repeated calls point at successive
							// pending items.
							int[] pendingXy = this.placePendingItem();
							this.recalcTotals();
							if (pendingXy == null && this.progressPercent < 100L) {
								GameCore.getInstance().screenHolder.trackPointer(this.left + 85, this.top + 10);
							} else if (this.progressPercent < 100L) {
								GameCore.getInstance().screenHolder.trackPointer(this.left + pendingXy[0] + 15, this.top + 25 + pendingXy[1] + 15);
							} else {
								GameCore.getInstance().screenHolder.trackPointer(this.left + 85, this.top + 10);
							}

							GameCore.getInstance().screenHolder.enable();
						}
					}
				} else if (this.equipped[0] == null) {
					if (LocalPlayer.getInstance().findWeaponEquipped() != null) {
						if (super.popup == null) {
							GameCore.getInstance().screenHolder.trackPointer(this.left + 270, this.top + 50);
						}
					} else {
						GameCore.getInstance().screenHolder.trackPointer(this.left + 255, this.top + 10);
					}
				} else {
					if (this.progressPercent >= 100L) {
						GameCore.getInstance().screenHolder.trackPointer(this.left + 85, this.top + 10);
					} else {
						GameCore.getInstance().screenHolder.trackPointer(this.left + 255, this.top + 10);
					}
				}

				GameCore.getInstance().screenHolder.enable();
			}

			super.onFocusGained();
			int i;
			// Tab 0 recomputes the derived values; any other tab rebuilds the item lists and the
			// pending queue.
			if (this.getSelectedIndex() == 0) {
				this.recalcTotals();

				for (i = 0; i < this.buttons.length; ++i) {
					this.buttons[i].animate();
				}
			} else {
				this.reloadItems();
			}

			if (this.popup != null) {
				this.popup.tick();
				// A finished popup is dropped so that paint stops drawing it.
				if (this.popup.isDead()) {
					this.popup = null;
				}
			}

			// Cooldown counts down only here, so paint's blinking moves forward once per call.
			if (this.cooldown > 0) {
				--this.cooldown;
			}
		} catch (Exception e) {
			Util.onError();
		}

	}

	@Override
	public void layout() {
		if (this.equipped[0] != null) {
			Skill[] inv = LocalPlayer.getInstance().getItemArray(this.equipped[0].slotGroup);
			inv[this.equipped[0].slotIndex] = this.equipped[0];
			this.equipped[0] = null;
		}

		if (this.equipped[2] != null) {
			Skill[] inv = LocalPlayer.getInstance().inventory;
			inv[this.equipped[2].slotIndex] = this.equipped[2];
			this.equipped[2] = null;
		}

		for (int i = 0; i < this.backpack.length; ++i) {
			if (this.backpack[i] != null) {
				Skill[] inv = LocalPlayer.getInstance().inventory;
				inv[this.backpack[i].slotIndex] = this.backpack[i];
				this.backpack[i] = null;
			}
		}

	}

	/** The forge's texts are drawn through TextRenderer in the body font. */
	private void applyFont() {
		TextRenderer.instance.font = Slot.slotB;
	}

	/**
	 * Called before each text draw; it sets the same body font as applyFont.
	 */
	private void prepareFont() {
		applyFont();
	}

	/** Nothing to set: each TextRenderer call takes its anchor as an argument. */
	private void prepareAnchor() {
	}

	/** Nothing to save: paint draws at the panel's own origin throughout. */
	private void pushState() {
	}
}
