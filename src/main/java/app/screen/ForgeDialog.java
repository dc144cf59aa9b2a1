/*
 * Runs a socketing screen: the player places one equipment item and up to 16 material items, and
 * the screen previews the equipment with the material's effect added or levelled before sending a
 * forge message. Placed items are removed from the player's item arrays and put back by
 * returnItems and layout, or when the last tab is chosen. handleEvent routes button and grid
 * events. Each onFocusGained call rebuilds the preview, pickInfo and weight and also ticks overlay
 * and cooldown, and paint draws from that shared state.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.ItemTemplate;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.Trait;
import app.battle.Tower;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.hud.ItemListPanel;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class ForgeDialog extends ShopPanel {
	/**
	 * Index 0 holds the equipment taken out for socketing, and index 1 holds the preview built in
	 * onFocusGained, or null when nothing can be forged.
	 */
	public Skill[]			team				= new Skill[2];

	/**
	 * Material slots drawn in the panels[2] grid; each entry is taken out of LocalPlayer's
	 * inventory while it sits here.
	 */
	public Skill[]			inventory			= new Skill[16];

	/**
	 * Last clicked panel: 1 is equipment, 2 is preview, 3 is the material grid.
	 */
	public int				phase;

	// { material item id, current level, reachable level, cost }
	private int[]			pickInfo;

	/**
	 * Set to 100 when a forge is refused. Each onFocusGained call lowers it by one, and paint
	 * blinks its text while it is above zero.
	 */
	public int				cooldown			= 0;

	/**
	 * Animation drawn over the equipment slot; advanced on each onFocusGained call and dropped
	 * once isDead returns true.
	 */
	public Tower			overlay;
	/**
	 * Sum of getMaterialValue over the placed materials, spent level by level when onFocusGained
	 * builds pickInfo.
	 */
	private int				weight				= 0;

	/**
	 * Count of extra socket types already opened. It is added to the equipment's own tier to cap
	 * its effects, and a value of 2 or more blocks further expansion.
	 */
	public int				tier;

	/**
	 * Index 0 is the equipment slot, 1 the preview slot and 2 the material grid; buildItems gives
	 * them event ids 1001, 1002 and 1003.
	 */
	private GridScroller[]	panels;

	private Button2			tierButton;

	private Button2			forgeButton;

	private Button2			fillButton;

	/**
	 * Templates whose category is 32, in statRecords order; the index selected in itemList picks
	 * one of them for auto fill.
	 */
	private Vector			materialTemplates;

	public ItemListPanel	itemList;

	public ForgeDialog(Stage session, int tier) {
		super(session, new String[] { UiStrings.forgeTabs[5], UiStrings.equipmentLabel });
		this.tier = tier;

		panels = new GridScroller[3];

		panels[0] = new GridScroller((byte) 1, 162, 49, 30, 30, 30, 1, 1);
		panels[1] = new GridScroller((byte) 1, 162 + 80, 49, 30, 30, 30, 1, 1);
		panels[2] = new GridScroller((byte) 1, 14, 49, 128, 128, 32, 4, 4);

		// Button event ids: 1000 expands socket types, 0 forges, 2002 auto fills materials.
		tierButton = addButton(this.width - 136, (this.height - 33), UiStrings.expandLabel2, this, 1000, -8);
		addToList(tierButton, 0);
		forgeButton = addButton(this.width - 70, (this.height - 33), UiStrings.socketLabel, this, 0, -8);
		addToList(forgeButton, 0);
		fillButton = addButton(14 + 75, (this.height - 33), UiStrings.autoSelectLabel, this, 2002, -8);
		fillButton.width += 1;
		addToList(fillButton, 0);

		materialTemplates = new Vector();
		for (int m = 0; m < GameCore.getInstance().statRecords.length; m++) {
			if (GameCore.getInstance().statRecords[m].category == 32) {
				materialTemplates.add(GameCore.getInstance().statRecords[m]);
			}
		}

		String[] names = new String[materialTemplates.size()];
		for (int m = 0; m < materialTemplates.size(); m++) {
			names[m] = ((ItemTemplate)materialTemplates.get(m)).name;
		}

		StringTable table = new StringTable(2000, names);
		itemList = addList(14, (this.height - 32), 70, table.strings.length, table, this, 1);
		// Starts with the first material template selected.
		itemList.listData.count = 0;
		addToList(itemList, 0);
	}

	@Override
	public void handleEvent(Waypoint event, int mouseX, int mouseY) {
		// Choosing the tab whose index equals the tab count puts the equipment back at its
		// slotGroup and slotIndex and returns every material before the base class handles the
		// event.
		if (this.getTabIndex() == this.getTabCount() && event.type == 0) {
			if (this.team[0] != null) {
				Skill[] items = LocalPlayer.getInstance().getItemArray(this.team[0].slotGroup);
				items[this.team[0].slotIndex] = this.team[0];
				this.team[0] = null;
			}

			this.returnItems();
		}

		super.handleEvent(event, mouseX, mouseY);
		if (this.getTabIndex() == 0) {
			switch (event.type) {
				case 0:
					try {
						int index = 0;
						int materialCount = 0;
						while (index < this.inventory.length) {
							if (this.inventory[index] != null) {
								++materialCount;
							}

							++index;
						}

						if (this.team[0] != null && materialCount != 0) {
							// Highest socket level is 17 for equipment with a special effect and
							// 16 otherwise, the same cap onFocusGained uses.
							int maxLevel = this.team[0].hasSpecialEffect() ? 17 : 16;
							// A maxed level, or no level gained, only starts the 100-step blink in
							// paint; a null pickInfo does not block the send.
							if (this.pickInfo != null && (this.pickInfo[1] >= maxLevel || this.pickInfo[1] == this.pickInfo[2])) {
								this.cooldown = '\u0064';
							}
							else {
								// Layout: byte slotGroup, short slotIndex, byte material count,
								// then one short slotIndex per material in slot order. For
								// example, materials in slots 0 and 5 give count 2 followed by
								// their two slot indexes.
								Message message = new Message((byte) -46);
								message.writeByte(this.team[0].slotGroup);
								message.writeShort(this.team[0].slotIndex);
								int count = 0;
								int slot = 0;

								while (true) {
									if (slot >= this.inventory.length) {
										message.writeByte(count);

										for (slot = 0; slot < this.inventory.length; ++slot) {
											if (this.inventory[slot] != null) {
												message.writeShort(this.inventory[slot].slotIndex);
											}
										}

										message.sendIfConnected();
										break;
									}

									if (this.inventory[slot] != null) {
										++count;
									}

									++slot;
								}
							}
						}
						else {
							GameCore.getInstance().getSession().showMessage(UiStrings.putEquipmentSocketGemMessage, -65536);
						}
						break;
					}
					catch (Exception e) {
						Util.logError();
						break;
					}
				case 1002:
					this.phase = 2;
					this.selectSlot(event.parent, event.parent.hoverIndex);
					this.popup = UiFactory.addIconAtCell(event, this, this.team[1]);
					break;
				case 1000:
					// Tier 0 needs level 40 and costs 500, and tier 1 needs level 50 and costs
					// 1000. The confirm dialog answers with event 2001.
					if (this.tier >= 2) {
						GameCore.getInstance().getSession().showMessage(UiStrings.socketSlotLimitMessage, -65536);
						return;
					}
					else if (this.tier == 0 && LocalPlayer.getInstance().getExperienceLevel() < 40) {
						GameCore.getInstance().getSession().showMessage(UiStrings.level40SocketMessage, -1);
						return;
					}
					else if (this.tier == 1 && LocalPlayer.getInstance().getExperienceLevel() < 50) {
						GameCore.getInstance().getSession().showMessage(UiStrings.level50SocketMessage, -1);
						return;
					}
					else {
						GameCore.getInstance().getSession().openConfirm(
								Util.format(UiStrings.expandSocketCostMessage, Util.formatNumber(new int[] {500, 1000 }[this.tier])), 2001, this);
						return;
					}
				case 1003:
					this.phase = 3;
					this.selectSlot(event.parent, event.parent.hoverIndex);
					Skill selected = this.inventory[event.parent.hoverIndex];
					this.popup = UiFactory.addIconAtCell(event, this, selected);
					break;
				case 2002:
					// Earlier materials go back first, so the grid is refilled only with the
					// selected kind. Each match moves into the first free slot, and once all 16
					// are full the rest stay put; for example, 20 matching items leave 4 behind.
					this.returnItems();
					int itemId = ((ItemTemplate) this.materialTemplates.get(this.itemList.listData.count)).itemId;

					int slot = 0;
					while (true) {
						if (slot >= LocalPlayer.getInstance().inventory.length) {
							break;
						}

						if (LocalPlayer.getInstance().inventory[slot] != null
								&& LocalPlayer.getInstance().inventory[slot].itemId == itemId) {
							Skill material = LocalPlayer.getInstance().inventory[slot];

							try {
								for (int free = 0; free < this.inventory.length; ++free) {
									if (this.inventory[free] == null) {
										this.inventory[free] = material;
										LocalPlayer.getInstance().inventory[material.slotIndex] = null;
										break;
									}
								}
							}
							catch (Exception e) {
								Util.logError();
							}
						}

						++slot;
					}
					break;
				case 2001:
					try {
						// Sent after the player confirms the cost; tier is not changed here, and
						// failures are ignored.
						Message.createCode123((byte) -69).sendIfConnected();
					}
					catch (Exception e) {
					}
					break;
				case 1001:
					this.phase = 1;
					this.selectSlot(event.parent, event.parent.hoverIndex);
					this.popup = UiFactory.addIconAtCell(event, this, this.team[0]);
					// Clicking an empty equipment slot calls selectItem(2) and shows a hint to
					// pick equipment.
					if (this.team[0] == null) {
						this.selectItem(2);
						GameCore.getInstance().getSession().showMessage(UiStrings.selectEquipmentSocketGemMessage, -1);
					}
			}
		}

	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		if (this.getTabIndex() == 0) {
			// Preview, pickInfo and weight are reset on every call and recomputed from the placed
			// items.
			this.team[1] = null;
			this.pickInfo = null;
			this.weight = 0;

			if (this.team[0] != null) {
				int index = 0;
				int materialId = -1;
				boolean canForge;

				// all materials have to share one item id
				while (true) {
					// With no materials, materialId stays -1 and canForge stays true. A second
					// distinct item id stops the scan early, leaving weight only partly summed.
					if (index >= this.inventory.length) {
						canForge = true;
						break;
					}

					if (this.inventory[index] != null) {
						if (materialId == -1) {
							materialId = this.inventory[index].itemId;
						}
						else if (materialId != this.inventory[index].itemId) {
							canForge = false;
							break;
						}

						this.weight = this.inventory[index].getMaterialValue() + this.weight;
					}

					++index;
				}

				this.team[1] = this.team[0].clone();
				Vector existingEffects = new Vector();
				Trait trait = this.team[1].findEffectByType(existingEffects, materialId);
				// An existing effect of this material can only be levelled. It is blocked once
				// values[3] reaches 17 for advanced items or 16 otherwise, and a missing values
				// entry counts as not maxed.
				if (trait != null) {
					boolean advanced = this.team[1].isAdvancedTypeOne();
					int maxed;

					try {
						maxed = trait.values[3] >= (advanced ? 17 : 16) ? 1 : 0;
					}
					catch (Exception e) {
						maxed = 0;
					}

					if (maxed != 0) {
						canForge = false;
					}
				}
				else {
					// A new effect is allowed only while the count collected by findEffectByType
					// is below equipment tier plus opened tier; for example, 1 plus 1 allows a
					// second effect but not a third.
					int maxEffects = this.team[1].getTier() + this.tier;
					if (existingEffects.size() < maxEffects) {
						Vector effects = new Vector();
						Trait[] parsed = this.team[1].parseEffects();

						if (parsed != null) {
							for (int k = 0; k < parsed.length; ++k) {
								effects.add(parsed[k]);
							}
						}

						int hasTailEffect = 0;
						Trait[] current = this.team[1].parseEffects();
						if (current != null) {
							for (int k = 0; k < current.length; ++k) {
								// If any current effect has one of these five types, the new
								// effect is inserted just before the last element instead of being
								// appended.
								if (current[k].getType() == 148 || current[k].getType() == 165
										|| current[k].getType() == 164 || current[k].getType() == 163
										|| current[k].getType() == 159) {
									hasTailEffect = 1;
									break;
								}
							}
						}

						if (hasTailEffect != 0) {
							effects.insertElementAt(Trait.create(materialId),
									effects.size() - 1);
						}
						else {
							effects.add(Trait.create(materialId));
						}

						this.team[1].effectList = Skill.joinEffects(effects);
					}
					else {
						canForge = false;
					}
				}

				// Weight is spent on levels in ascending order, each costing flagTable[next]. For
				// example, a level 3 effect with weight 25, flagTable[4] = 10 and flagTable[5] =
				// 20 yields {id, 3, 4, 10}, because the remaining 15 is too little for level 5.
				int remaining = this.weight;
				if (remaining > 0) {
					Skill preview = this.team[1];
					Trait[] traits = preview.parseEffects();
					int[] info;
					if (traits == null) {
						info = null;
					}
					else {
						int effectType = Trait.effectTypeOf(materialId);
						boolean special = preview.hasSpecialEffect();
						info = null;
						for (int k = 0; k < traits.length; ++k) {
							// Only a group 8 trait whose type matches the material's effect type
							// is levelled; without one, pickInfo stays null.
							if (traits[k].getDefinition().group == 8 && traits[k].getType() == effectType) {
								int level = traits[k].getLevel();
								info = new int[4];
								info[0] = materialId;
								info[1] = level;
								info[2] = level;
								int[] levelValues = traits[k].getDefinition().getLevelValues();
								// raise the level as far as the material weight pays for
								for (int next = level + 1; next <= levelValues.length; ++next) {
									if (remaining >= GameCore.getInstance().flagTable[next] && (special ? next <= 17 : next <= 16)) {
										info[1] = level;
										info[2] = next;
										info[3] += GameCore.getInstance().flagTable[next];
										remaining -= GameCore.getInstance().flagTable[next];
										traits[k].setValue(levelValues[next - 1]);
										traits[k].values[3] = next;
									}
								}
							}
						}
						preview.effectList = Skill.joinEffectArray(traits);
					}
					this.pickInfo = info;
				}
				else {
					this.pickInfo = null;
				}

				// The preview is kept only when forging is allowed and at least one level is
				// gained.
				if (!canForge || this.pickInfo == null || this.pickInfo[1] == this.pickInfo[2]) {
					this.team[1] = null;
				}
			}

			for (int k = 0; k < this.panels.length; ++k) {
				this.panels[k].animate();
			}
		}
		else {
			// Other tabs pack eligible inventory items to the front of items2 with nulls after
			// them, as reloadItems does.
			this.items2 = new Skill[LocalPlayer.getInstance().inventory.length];
			int count = 0;

			for (int k = 0; k < LocalPlayer.getInstance().inventory.length; ++k) {
				if (LocalPlayer.getInstance().inventory[k] != null
						&& LocalPlayer.getInstance().inventory[k].isEligible()) {
					this.items2[count] = LocalPlayer.getInstance().inventory[k];
					++count;
				}
			}
		}

		// Overlay and cooldown tick on every call, whatever the tab.
		if (this.overlay != null) {
			this.overlay.advance();
			if (this.overlay.isDead()) {
				this.overlay = null;
			}
		}

		if (this.cooldown > 0) {
			--this.cooldown;
		}

	}

	@Override
	public void reloadItems() {
		this.items2 = new Skill[LocalPlayer.getInstance().inventory.length];
		int count = 0;

		for (int k = 0; k < LocalPlayer.getInstance().inventory.length; ++k) {
			if (LocalPlayer.getInstance().inventory[k] != null
					&& LocalPlayer.getInstance().inventory[k].isEligible()) {
				this.items2[count] = LocalPlayer.getInstance().inventory[k];
				++count;
			}
		}

	}

	public void returnItems() {
		// Puts each placed material back into LocalPlayer's inventory at its own slotIndex and
		// empties its slot here.
		for (int m = 0; m < this.inventory.length; m++) {
			if (this.inventory[m] != null) {
				LocalPlayer.getInstance().inventory[this.inventory[m].slotIndex] = this.inventory[m];
				this.inventory[m] = null;
			}
		}
	}

	@Override
	public void paint(CanvasPainter graphics) {
		if (this.getTabCount() <= 0) {
			this.drawStandardPanel(graphics, this.left, this.top, this.width,
					this.height, UiStrings.inventoryShort, (byte) 2,
					this.doubleRow);
		}
		else {
			super.paint(graphics);
		}

		if (this.getTabIndex() == 0) {
			Slot.drawText(Slot.slotB, graphics, UiStrings.socketTypeMessage, 14, 38,
					0, -10831436, -16777216);
			UiFactory.drawSlotNamed(graphics, this.panels[0].left,
					this.panels[0].top, this.team[0],
					this.panels[0].hoverIndex >= 0, UiStrings.equipmentLabel);
			UiFactory.drawSlotNamed(graphics, this.panels[1].left,
					this.panels[2].top, this.team[1],
					this.panels[1].hoverIndex >= 0, UiStrings.viewLabel);
			// The gauge width cycles 210, 209, 208 as pageCount rises, changing every third count.
			Cache.drawGauge(graphics, 95, 0,
					210-(GameCore.getInstance().pageCount/3%3), 54, 20);
			if (this.tier > 0) {
				Slot.drawText(Slot.slotB, graphics, new StringBuilder("")
						.append(Util.format(UiStrings.openedSocketTypesMessage, new StringBuilder("")
								.append(this.tier).toString())).toString(), 150, 89,
								0, -2560, -16777216);
			}

			if (this.team[0] != null) {
				// Shows the same effect cap that onFocusGained checks: equipment tier plus opened
				// tier.
				Slot.drawText(Slot.slotB, graphics, new StringBuilder("")
						.append(Util.format(
								UiStrings.socketMaxTypesMessage,
								new StringBuilder("").append(
										this.team[0].getTier() + this.tier)
										.toString())).toString(), 150, 103, 0, -1,
								-16777216);
			}

			if (this.pickInfo == null) {
				// While cooldown runs, the text is hidden when cooldown % 14 is 0, 1 or 2, which
				// makes it blink.
				if (this.cooldown > 0 && this.cooldown % 14 > 2) {
					Slot.drawText(Slot.slotB, graphics, UiStrings.socketSuccessMessage, 150,159, 0, -2560, -16777216);
				}
			}
			else {
				// Steady when cooldown is 0; during cooldown it is hidden when cooldown % 12 is 0
				// to 2.
				if (this.cooldown == 0 || this.cooldown % 12 > 2) {
					int maxLevel = 16;
					if (this.team[0].hasSpecialEffect()) {
						maxLevel = 17;
					}

					if (this.pickInfo[1] >= maxLevel) {
						Slot.drawText(Slot.slotB, graphics, new StringBuilder("")
								.append(UiStrings.socketLabel)
								.append(" ")
								.append(GameCore.getInstance().statRecords[pickInfo[0]].name).append(" ").append(UiStrings.maxLevelReachedLabel)
								.toString(), 150, 131, 0,
								-2560, -16777216);
					}
					else if (this.pickInfo[1] == this.pickInfo[2]) {
						// No level was affordable, so this shows the next level and its flagTable
						// cost.
						Slot.drawText(
								Slot.slotB,
								graphics,
								new StringBuilder("")
										.append(UiStrings.socketLabel)
										.append(" ")
										.append(GameCore.getInstance().statRecords[pickInfo[0]].name)
										.append(" ")
										.append(UiStrings.levelLower)
										.append(" ")
										.append(this.pickInfo[1] + 1)
										.toString(),
								150,
								131, 0, -65536, -16777216);
						Slot.drawText(
								Slot.slotB,
								graphics,
								new StringBuilder("")
										.append(UiStrings.needLabel3)
										.append(" ")
										.append(GameCore.getInstance().flagTable[this.pickInfo[1] + 1]).append(" ").append(UiStrings.socketGemLabel2)
										.toString(), 150, 145, 0,
								-65536, -16777216);
					}
					else {
						// A level was gained: this shows target level, current level and total
						// cost, plus a warning when weight exceeds the cost.
						Slot.drawText(Slot.slotB, graphics, new StringBuilder("")
								.append(UiStrings.socketLabel)
								.append(" ")
								.append(GameCore.getInstance().statRecords[pickInfo[0]].name)
								.append(" ")
								.append(UiStrings.levelLower)
								.append(" ")
								.append(this.pickInfo[2]).toString(), 150, 117,
								0, -1, -16777216);
						Slot.drawText(
								Slot.slotB,
								graphics,
								new StringBuilder("").append(UiStrings.currentLevelLabel).append(this.pickInfo[1])
										.toString(), 150, 131, 0, -1,
								-16777216);
						Slot.drawText(Slot.slotB, graphics, new StringBuilder("")
								.append(UiStrings.needLabel3).append(" ")
								.append(this.pickInfo[3]).append(" ").append(UiStrings.socketGemLabel2)
								.toString(), 150, 145, 0, -1, -16777216);
						if (this.weight > this.pickInfo[3]) {
							Slot.drawText(Slot.slotB, graphics, new StringBuilder("")
									.append(UiStrings.usingMoreWasteMessage)
									.toString(), 150, 159, 0, -2560, -16777216);
						}
					}

					if (this.pickInfo[2] >= 17) {
						Slot.drawText(Slot.slotB, graphics, new StringBuilder("").append(UiStrings.socketLv17Message).toString(), 150,173, 0, -2560,
								-16777216);
					}
				}
			}

			drawScroller(graphics, this.panels[2]);
			int cell = 0;

			// Cells are walked row by row, so cell matches hoverIndex and initialOffset * row +
			// column indexes inventory. Even columns use refineTabs[2] and odd ones refineTabs[3].
			for (int row = 0; row < this.panels[2].cellCount; ++row) {
				for (int column = 0; column < this.panels[2].initialOffset; ++column) {
					if (column % 2 == 0) {
						UiFactory
								.drawSlotWithText(
										graphics,
										this.panels[2].cellSize * column,
										this.panels[2].cellSize * row,
										this.inventory[this.panels[2].initialOffset
												* row + column],
										cell == this.panels[2].hoverIndex,
										UiStrings.refineTabs[2]);
					}
					else {
						UiFactory
								.drawSlotWithText(
										graphics,
										this.panels[2].cellSize * column,
										this.panels[2].cellSize * row,
										this.inventory[this.panels[2].initialOffset
												* row + column],
										cell == this.panels[2].hoverIndex,
										UiStrings.refineTabs[3]);
					}

					++cell;
				}
			}

			this.drawOverlay(graphics);
			if (this.overlay != null) {
				// The overlay is centred on the equipment slot's cell.
				this.overlay.draw(graphics, this.panels[0].left
						+ this.panels[0].cellSize / 2,
						this.panels[0].top + this.panels[0].cellSize / 2);
			}
		}

	}

	public void selectSlot(ScrollBar scroller, int index) {
		// Hover is cleared on all three panels so only the given one keeps a selection.
		for (int j = 0; j < this.panels.length; j++) {
			this.panels[j].hoverIndex = -1;
		}

		scroller.hoverIndex = index;
	}

	@Override
	public Vector buildItems() {
		Vector result = super.buildItems();
		if (this.getTabIndex() == 0) {
			for (int m = 0; m < this.panels.length; m++) {
				// Panel m raises event 1001 + m, matching the cases in handleEvent.
				result.addElement(this.panels[m].createItem(1001 + m, this));
			}
		}

		return result;
	}

	@Override
	public void layout() {
		// Hands the equipment back to its slotGroup array and returns the materials, as the
		// tab-leave branch of handleEvent does.
		if (this.team[0] != null) {
			Skill[] items = LocalPlayer.getInstance().getItemArray(this.team[0].slotGroup);
			items[this.team[0].slotIndex] = this.team[0];
			this.team[0] = null;
		}

		this.returnItems();
	}
}
