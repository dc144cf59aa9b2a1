/*
 * A two-tab market screen built on the trade screen base. Tab 0 pages through the listings in
 * GameScreen2.equipArray with a search and sort form; tab 1 shows GameScreen2.itemArray beside a
 * sell form made of a held item, a price field and a sale-duration list with fee tiers. syncLists
 * points the shared active fields (items3, activeList, activePanels, activeButtons) at the
 * selected tab's arrays, and handleEvent, buildItems, paintDetails and onFocusGained read only
 * those, so it must run after any tab change or list rebuild. buildItems creates hit areas coded
 * 7000+row and 8000+row that handleEvent decodes, and requests go out as Message objects whose
 * send failures are caught and logged.
 */
package app.screen;

import app.ui.StatusPanel;
import app.game.GameScreen2;
import app.hud.Button2;
import app.hud.ItemListPanel;
import app.hud.RadioButton;
import app.bitmap.CanvasPainter;
import app.ui.component.Widget;
import app.ui.component.UiFactory;
import app.ui.component.Stage;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.battle.ItemList;
import app.battle.Util;
import app.battle.ListModel;
import app.battle.LocalPlayer;
import app.battle.PendingAction;
import app.battle.ProxyUnit;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.ui.component.ShortPoint;

import java.util.Vector;

public class VillageScreen extends TradeScreen2 {
	private Button2 primaryButtons[];
	private Button2 secondaryButtons[];
	private Button2 activeButtons[];
	/**
	 * Row index into items3 chosen by the last row click, or -1; handleEvent resets it to -1 on
	 * every page-0 event, right after a 2000 confirmation has used it.
	 */
	private int selectedIndex;
	private PendingAction items3[];
	private ScrollBar primaryList;
	private ScrollBar secondaryList;
	private ScrollBar activeList;
	private ScrollBar primaryPanels[];
	private ScrollBar secondaryPanels[];
	private ScrollBar activePanels[];
	private String labels[];
	public Skill heldItem;
	/**
	 * Page number the paging buttons step from; only the first-page button and a world change
	 * (onMessage 1000) write it back to 0.
	 */
	public int pageIndex;
	/**
	 * Records the last kind of click: 1 for a row, 2 for a row's icon, 3 for the sell slot.
	 */
	public int actionMode;
	/**
	 * Fee per sale-duration option, indexed by the selection in slotButtons[1]; with option 3 the
	 * fee is 60, which the player's strengthXp must reach before a sale is sent.
	 */
	private int costTiers[];
	/**
	 * Index 0 is the category drop-down on tab 0 and index 1 the duration list on tab 1; both
	 * report their choice through listData.count.
	 */
	private ItemListPanel slotButtons[];
	private ItemList tabBar;
	private ListModel worldSelector;
	private ScrollBar upgradePanel;
	private PendingAction pendingUpgrade;
	private StatusPanel quantityField;

	public VillageScreen(Stage screen1) {
		super(screen1, new String[] { UiStrings.marketLabel });
		selectedIndex = -1;
		costTiers = (new int[] { 10, 20, 30, 60, 100 });
		slotButtons = new ItemListPanel[2];
		setSize(super.width, super.height + 20);
		// Both lists start empty, so the builders below create zero rows.
		GameScreen2.getInstance().equipArray = new PendingAction[0];
		GameScreen2.getInstance().itemArray = new PendingAction[0];
		// Widgets added with a second argument of 0 belong to the search tab and those with 1 to
		// the sell tab.
		tabBar = new ItemList(new StringTable(1001, labels = UiStrings.tradeModeTabs), 4, 29, super.width - (4 << 1), 23, 84, this);
		slotButtons[0] = new ItemListPanel(10, 73, 85, 7, new StringTable(1000, GameCore.getInstance().labelPairs[GameCore.getInstance().userId]), this, 0, true);
		tabBar.addItem(slotButtons[0], 0);
		// One model shared by the six sort radio buttons; its scroll is the chosen sort, which
		// requestPage sends and onMessage copies into currentTab.
		worldSelector = new ListModel(1000, GameScreen2.getInstance().currentTab);
		tabBar.addItem(new RadioButton(10, 111, UiStrings.latestLabel2, this, worldSelector), 0);
		tabBar.addItem(new RadioButton(10, 130, UiStrings.priceLabel2, this, worldSelector), 0);
		tabBar.addItem(new RadioButton(10, 149, UiStrings.itemTypeLabel2, this, worldSelector), 0);
		tabBar.addItem(new RadioButton(10, 168, UiStrings.saleTimeLabel2, this, worldSelector), 0);
		tabBar.addItem(new RadioButton(10, 187, UiStrings.sellerNameLabel2, this, worldSelector), 0);
		tabBar.addItem(new RadioButton(10, 206, UiStrings.itemLevelLabel, this, worldSelector), 0);
		// Paging buttons under the list: 1011 first, 1012 previous, 1013 next, 1014 last; the left
		// pair is given rotation -360.
		Button2 button = new Button2(171, getListHeight() + 14, 0, 0, "", this, 1012, 286);
		button.rotation = -360;
		tabBar.addItem(button, 0);
		button = new Button2(146, getListHeight() + 14, 0, 0, "", this, 1011, 287);
		button.rotation = -360;
		tabBar.addItem(button, 0);
		button = new Button2(218, getListHeight() + 14, 0, 0, "", this, 1013, 286);
		tabBar.addItem(button, 0);
		button = new Button2(243, getListHeight() + 14, 0, 0, "", this, 1014, 287);
		tabBar.addItem(button, 0);
		buildPrimaryList();
		// 28x28 drop slot for the item to sell; its hit area raises event 1002.
		upgradePanel = new ScrollBar((byte) 0, 11, 61, 28, 28, 28, 1);
		button = new Button2(45, 64, 0, 0, UiStrings.gaLabel, this, 1010, 15);
		button.width = 45;
		button.height = 22;
		tabBar.addItem(button, 1);
		quantityField = new StatusPanel(10, 105, 80, "", this, 0, 2, 0);
		tabBar.addItem(quantityField, 1);
		StringTable classList = new StringTable(200);
		classList.strings = UiStrings.saleDurationOptions;
		// A count of 0 leaves the first duration option selected, so the first fee tier applies.
		classList.count = 0;
		slotButtons[1] = new ItemListPanel(10, 165, 80, 5, classList, this, 1, true);
		tabBar.addItem(slotButtons[1], 1);
		buildSecondaryList();
		// Opens on tab 0, then requests the current category's page and a refresh.
		tabBar.select(0);
		selectItem(0);
		sendSelectedWorld();
		sendRefresh();
	}

	private void syncLists() {
		if (tabBar == null)
			return;
		// count holds the selected tab index; any other value leaves the active fields pointing
		// where they were.
		switch (tabBar.model.count) {
		default:
			break;

		case 0:
			items3 = GameScreen2.getInstance().equipArray;
			activeList = primaryList;
			activePanels = primaryPanels;
			activeButtons = primaryButtons;
			break;

		case 1:
			items3 = GameScreen2.getInstance().itemArray;
			activeList = secondaryList;
			activePanels = secondaryPanels;
			activeButtons = secondaryButtons;
			break;
		}
	}

	/**
	 * Unlike requestPage, this sends GameScreen2.currentTab as the sort and the stored pageIndex
	 * field.
	 */
	public void sendSelectedWorld() {
		try {
			Message observer = new Message((byte) 101);
			observer.writeByte(slotButtons[0].listData.count);
			observer.writeByte(GameScreen2.getInstance().currentTab);
			observer.writeShort(pageIndex);
			observer.sendIfConnected();
		} catch (Exception exception) {
			Util.logError();
		}
	}

	/**
	 * One button and one proxy panel per entry; button y is row times cellSize plus 6, so if
	 * cellSize is 34, row 2 sits at 74. The closing syncLists rebinds the active fields to the new
	 * arrays while tab 0 is shown.
	 */
	public void buildPrimaryList() {
		primaryList = new ScrollBar((byte) 1, 100, 72, super.width - 104, 136, 34, GameScreen2.getInstance().equipArray.length);
		primaryButtons = new Button2[GameScreen2.getInstance().equipArray.length];
		primaryPanels = new ProxyUnit[GameScreen2.getInstance().equipArray.length];
		for (int i = 0; i < GameScreen2.getInstance().equipArray.length; i++) {
			primaryButtons[i] = new Button2(164, i * primaryList.cellSize + 6, 0, 0, "", this, 1000, -5);
			primaryButtons[i].width = 26;
			primaryButtons[i].height = 20;
			primaryPanels[i] = new ProxyUnit((byte) 1, 0, 0, primaryButtons[i].width, primaryButtons[i].height, primaryButtons[i].height, 1, primaryList);
		}

		syncLists();
	}

	public void buildSecondaryList() {
		secondaryList = new ScrollBar((byte) 1, 100, 72, super.width - 104, 136, 34, GameScreen2.getInstance().itemArray.length);
		secondaryButtons = new Button2[GameScreen2.getInstance().itemArray.length];
		secondaryPanels = new ProxyUnit[GameScreen2.getInstance().itemArray.length];
		for (int i = 0; i < GameScreen2.getInstance().itemArray.length; i++) {
			secondaryButtons[i] = new Button2(164, i * secondaryList.cellSize + 6, 0, 0, "", this, 1000, -5);
			secondaryButtons[i].width = 26;
			secondaryButtons[i].height = 20;
			secondaryPanels[i] = new ProxyUnit((byte) 1, 0, 0, secondaryButtons[i].width, secondaryButtons[i].height, secondaryButtons[i].height, 1, secondaryList);
		}

		syncLists();
	}

	public int getTab() {
		return tabBar.model.count;
	}

	@Override
	public void handleEvent(Waypoint mouseEvent, int i, int j) {
		// A plain event in the default mode puts a still-held sell item back into its own
		// inventory slot before the base class handles it.
		if (getSelectedIndex() == getDefaultMode() && mouseEvent.type == 0 && heldItem != null) {
			LocalPlayer.getInstance().inventory[heldItem.slotIndex] = heldItem;
			heldItem = null;
		}
		super.handleEvent(mouseEvent, i, j);
		if (getSelectedIndex() == 0) {
			// 2000 is the confirm dialog opened by confirmUnit with preview true; this second call
			// buys for real.
			if (mouseEvent.type == 2000)
				confirmUnit(false, items3[selectedIndex]);
			selectedIndex = -1;
			// 7000 + row: the row itself, 8000 + row: the row's item icon
			if (mouseEvent.type >= 7000 && mouseEvent.type < 8000) {
				actionMode = 1;
				selectedIndex = mouseEvent.type - 7000;
				confirmUnit(true, items3[selectedIndex]);
			} else if (mouseEvent.type >= 8000 && mouseEvent.type < 9000) {
				actionMode = 2;
				selectedIndex = mouseEvent.type - 8000;
				// The popup follows the 8000 hit area built in buildItems, which sits 161 left and
				// 4 up of the row button, moved 30 to the right.
				popup = UiFactory.addIcon(this, (activeList.left + activeButtons[selectedIndex].left - 161) + 30, (activeList.top + activeButtons[selectedIndex].top - activeList.pos) - 4, 28, items3[selectedIndex].owner);
			}
			switch (mouseEvent.type) {
			case 1001:
				// hoverIndex is the tab that was clicked; a negative value means none, so the tab
				// is left unchanged.
				int k = mouseEvent.parent.hoverIndex;
				if (k >= 0) {
					tabBar.select(k);
					syncLists();
				}
				break;

			case 1002:
				actionMode = 3;
				Skill s2 = heldItem;
				if (s2 == null) {
					selectItem(1);
					GameCore.getInstance().getSession().showMessage(UiStrings.selectItemsSellLabel, -1);
				} else {
					// 28 is the icon size, matching the upgrade slot.
					byte slot = 28;
					ShortPoint uiQuad = mouseEvent.parent;
					popup = UiFactory.addIcon(this, uiQuad.left + 32, uiQuad.top, slot, s2);
				}
				break;

			case 1010:
				try {
					if (heldItem == null) {
						selectItem(1);
						GameCore.getInstance().getSession().showMessage(UiStrings.selectItemsSellLabel, -1);
					} else {
						// The price must be positive, and then strengthXp must cover the fee of
						// the chosen duration: with option 3 (fee 60) and 45 strengthXp the sale
						// is refused.
						int p = quantityField.getValue();
						if (p <= 0) {
							GameCore.getInstance().getSession().showMessage(UiStrings.invalidSellingPriceMessage, -65536);
						} else {
							int v = costTiers[slotButtons[1].listData.count];
							if (LocalPlayer.getInstance().strengthXp < v)
								GameCore.getInstance().getSession().showMessage(UiStrings.unbanChatLabel, -65536);
							else {
								Message message2 = new Message((byte) 99);
								message2.writeShort(heldItem.slotIndex);
								message2.writeByte(slotButtons[1].listData.count);
								message2.writeInt(quantityField.getValue());
								message2.sendIfConnected();
							}
						}
					}
				} catch (Exception e3) {
					Util.logError();
				}
				break;

			case 1011:
				pageIndex = 0;
				requestPage(0);
				break;

			// Stepping back from page 0 stays on page 0.
			case 1012:
				int i1 = pageIndex - 1;
				if (i1 < 0)
					i1 = 0;
				requestPage(i1);
				break;

			case 1013:
				requestPage(pageIndex + 1);
				break;

			case 1014:
				// 32767 is the largest value writeShort carries and is sent as the last-page
				// request.
				requestPage(32767);
				break;

			// 2010 is the confirm dialog opened by requestUpgrade, which stored the entry in
			// pendingUpgrade.
			case 2010:
				requestUpgrade(false, pendingUpgrade);
				break;
			}
		}
	}

	@Override
	public Vector buildItems() {
		Vector u = super.buildItems();
		if (getSelectedIndex() == 0) {
			// Hit areas go only to rows whose whole button rectangle lies inside the list
			// viewport; y subtracts the scroll position, so a button at top 74 in a list at top 72
			// scrolled by 40 lands at 106.
			for (int k = 0; k < activeButtons.length; k++) {
				int x2 = activeList.left + activeButtons[k].left;
				int y2 = (activeList.top + activeButtons[k].top) - activeList.pos;
				if (Util.isInside(activeList.left, activeList.top, activeList.left + activeList.width, activeList.top + activeList.height, x2, y2) && Util.isInside(activeList.left, activeList.top, activeList.left + activeList.width, activeList.top + activeList.height, x2 + activeButtons[k].width, y2 + activeButtons[k].height)) {
					activePanels[k].left = (short) x2;
					activePanels[k].top = (short) y2;
					u.addElement(new Waypoint(7000 + k, activePanels[k].left, activePanels[k].top, activePanels[k].left + activePanels[k].width, activePanels[k].top + activePanels[k].height, activePanels[k], this));
					byte iconSize = 28;
					// The icon area is a 28 square, 161 left and 4 up of the row button, matching
					// the popup offset in handleEvent.
					u.addElement(new Waypoint(8000 + k, x2 - 161, y2 - 4, x2 - 161 + iconSize, y2 - 4 + iconSize, activeList, this));
				}
			}

			u.addElement(tabBar.getHitArea());
			u.addElement(activeList.createItem(1003, this));
			switch (tabBar.model.count) {
			case 0:
			default:
				break;

			// Only the sell tab takes drops into the upgrade slot.
			case 1:
				u.addElement(upgradePanel.createItem(1002, this));
				break;
			}
		}
		return u;
	}

	@Override
	public void selectItem(int i) {
		super.selectItem(i);
		if (tabBar != null && getSelectedIndex() == 0) {
			// Selecting the current tab again refreshes the tab bar before the active fields are
			// rebound.
			tabBar.select(tabBar.model.count);
			syncLists();
		}
	}

	/**
	 * The parameter hides the field of the same name, so the requested page is written to the
	 * message but not stored in pageIndex.
	 */
	public void requestPage(int pageIndex) {
		try {
			Message message = new Message((byte) 101);
			message.writeByte(slotButtons[0].listData.count);
			message.writeByte(worldSelector.scroll);
			message.writeShort(pageIndex);
			message.sendIfConnected();
		} catch (Exception e2) {
			Util.logError();
		}
	}

	/**
	 * Draws the list frame, column headers and visible rows in the coordinates set by paint.
	 */
	private void paintDetails(CanvasPainter b) {
		try {
			drawFrame(b, left + activeList.left, top + activeList.top);
			b.setTint(7049372);
			int j = items3.length;
			if (tabBar.model.count != 0 || j <= 3) {
				if (tabBar.model.count != 1);
			}
			if (tabBar.model.count == 0)
				Slot.drawText(Slot.slotC, b, UiStrings.sellerPriceLabel, 5, -10, 0, -6488, -10275328);
			else
				Slot.drawText(Slot.slotC, b, UiStrings.itemsBeingSoldLabel, 5, -10, 0, -6488, -10275328);
			Slot.drawText(Slot.slotC, b, UiStrings.timeLabel3, 114, -10, 0, -6488, -10275328);
			Slot.drawText(Slot.slotC, b, UiStrings.hpLabel, 166, -10, 0, -6488, -10275328);
			if (tabBar.model.count == 0)
				Slot.drawText(Slot.slotE, b, pageIndex + 1 + "", 103, 146, 2, -1, 0xff000000);
			drawScrollBar(b, activeList);
			b.getTranslateX();
			b.getTranslateY();
			for (int i1 = 0; i1 < activeList.cellCount; i1++) {
				if (activeList.isVisibleIndex(i1)) {
					drawPanel(b, 2, i1 * activeList.cellSize, activeList.width - 4, activeList.cellSize - 1, -13, 84, 5, 1, 1);
					UiFactory.drawSlot(b, 5, i1 * activeList.cellSize + 2, items3[i1].owner, selectedIndex == i1);
					Slot.drawText(Slot.slotB, b, items3[i1].title, 38, i1 * activeList.cellSize + 10, 0, -1, 0xff000000);
					Slot.drawText(Slot.slotB, b, UiStrings.rechargeLabel + " " + Util.formatLevel(items3[i1].amount), 38, i1 * activeList.cellSize + 23, 0, -3089954, 0xff000000);
					// seconds left until the entry expires
					int c = (int) (items3[i1].expireTime - Util.currentTimeMillis() / 1000L);
					// With at least 60 seconds left, a label and the formatted time are shown;
					// below that, the two proximityStates strings.
					if (c >= 60)
						Slot.drawText(Slot.slotB, b, UiStrings.leftLabel, 137, i1 * activeList.cellSize + 9, 2, -6488, -10275328);
					else
						Slot.drawText(Slot.slotB, b, UiStrings.proximityStates[0], 137, i1 * activeList.cellSize + 9, 2, -6488, -10275328);
					if (c >= 60)
						Slot.drawText(Slot.slotB, b, Util.formatTime(c), 137, i1 * activeList.cellSize + 21, 2, -6488, -10275328);
					else
						Slot.drawText(Slot.slotB, b, UiStrings.proximityStates[1], 137, i1 * activeList.cellSize + 21, 2, -6488, -10275328);
					// Buttons are positioned relative to the row area, so the origin is moved for
					// each paint and restored afterwards.
					int x0 = b.getTranslateX();
					int y0 = b.getTranslateY();
					setOrigin(b, x0 + activeButtons[i1].left, y0 + activeButtons[i1].top);
					activeButtons[i1].paint(b);
					setOrigin(b, x0, y0);
				}
			}

			drawOverlay(b);
		} catch (Exception e2) {
			Util.logError();
		}
	}

	@Override
	public void paint(CanvasPainter paintable) {
		try {
			super.paint(paintable);
			if (getSelectedIndex() == 0) {
				tabBar.paint(paintable);
				setOrigin(paintable, left + 4, top + 29 + 22);
				drawFrame(paintable, -3, 0, 100, getListHeight() - 29 + 10, 4, 55, 56);
				paintDetails(paintable);
				setOrigin(paintable, left, top);
				switch (tabBar.model.count) {
				case 0:
					setOrigin(paintable, left + 4, top + 29);
					Slot.drawText(Slot.slotB, paintable, UiStrings.searchByLabel2, 0 + 6, 27 + 8, 0, -6488, -10275328);
					Slot.drawText(Slot.slotB, paintable, UiStrings.sortByLabel2, 0 + 6, 45 + 27, 0, -6488, -10275328);
					break;

				case 1:
					// The held sell item is drawn in the upgrade slot before the origin moves to
					// the form area.
					UiFactory.drawSlotPlain(paintable, upgradePanel.left, upgradePanel.top, heldItem, false);
					setOrigin(paintable, left + 4, top + 29);
					Slot.drawText(Slot.slotB, paintable, UiStrings.priceLabel3, 0 + 6, 48 + 19, 0, -6488, -10275328);
					Slot.drawText(Slot.slotB, paintable, UiStrings.timeLabel2, 0 + 6, 80 + 47, 0, -6488, -10275328);
					Slot.drawText(Slot.slotB, paintable, UiStrings.feeLabel3, 0 + 6, 120 + 47, 0, -6488, -10275328);
					Slot.drawText(Slot.slotB, paintable, UiStrings.subtractAnotherOnePercentMessage, 0 + 6, 158 + 21, 0, -3089954, 0xff000000);
					Slot.drawText(Slot.slotB, paintable, UiStrings.silverAfterSellingLabel, 0 + 6, 176 + 15, 0, -3089954, 0xff000000);
					// Shows the fee for the currently chosen duration.
					Slot.drawText(Slot.slotB, paintable, Util.formatLevel(costTiers[slotButtons[1].listData.count]), 0 + 6 + 20, 157 + 10, 0, -3089954, 0xff000000);
					UiFactory.drawArrow(paintable, 0 + 6 + 20, 157 + 10, Util.formatLevel(costTiers[slotButtons[1].listData.count]), (byte) 0);
					break;
				}
			}
		} catch (Exception e2) {
			Util.logError();
		}
	}

	@Override
	public void reloadItems() {
		// Sized to the whole inventory, but only unlocked items with timeMillis -1 are packed from
		// the front, leaving nulls after the last match.
		items2 = new Skill[LocalPlayer.getInstance().inventory.length];
		int n = 0;
		for (int j = 0; j < LocalPlayer.getInstance().inventory.length; j++)
			if (LocalPlayer.getInstance().inventory[j] != null && !LocalPlayer.getInstance().inventory[j].locked && LocalPlayer.getInstance().inventory[j].timeMillis == -1L)
				items2[n++] = LocalPlayer.getInstance().inventory[j];
	}

	/** Locks or unlocks the player's market listings (LocalPlayer.lockState; ItemMenu's lock button). */
	public void setLocked(boolean locked) {
		LocalPlayer.getInstance().lockState = locked;
	}

	/**
	 * Tab 1 is selected first; selectItem(0) then re-selects it and runs syncLists.
	 */
	public void resetTab() {
		tabBar.select(1);
		selectItem(0);
	}

	/**
	 * Drops the held item reference and empties the price field.
	 */
	public void clearHeld() {
		heldItem = null;
		quantityField.setText("");
	}

	public void sendRefresh() {
		try {
			Message message = new Message((byte) 100);
			message.sendIfConnected();
		} catch (Exception e2) {
			Util.logError();
		}
	}

	/**
	 * Requires selectedIndex to be a valid row in items3.
	 */
	public void confirmSelected(boolean preview) {
		confirmUnit(preview, items3[selectedIndex]);
	}

	/**
	 * Checks strengthXp against the entry's amount first; a preview opens a confirm dialog that
	 * answers with event 2000, which calls this again with preview false to send message 98 with
	 * the entry id.
	 */
	public void confirmUnit(boolean preview, PendingAction unit) {
		try {
			if (LocalPlayer.getInstance().strengthXp < unit.amount) {
				GameCore.getInstance().getSession().showMessage(UiStrings.notEnoughSilverBuyMessage, -65536);
				return;
			}
			if (preview) {
				GameCore.getInstance().getSession().openConfirm(UiStrings.agreeBuyMessage + unit.owner.getTemplate().name + UiStrings.withPriceOfLabel + unit.amount + UiStrings.nameLabel, 2000, this);
				return;
			}
			Message message = new Message((byte) 98);
			message.writeByte(unit.id);
			message.sendIfConnected();
		} catch (Exception exception) {
			Util.logError();
		}
	}

	@Override
	public void onMessage(int i, Object obj, Widget source) {
		super.onMessage(i, obj, source);
		// 1000 comes from the category drop-down and the sort model, both created with that id;
		// any change goes back to page 0, stores the sort and sends a new request.
		if (i == 1000) {
			pageIndex = 0;
			GameScreen2.getInstance().currentTab = worldSelector.scroll;
			sendSelectedWorld();
		}
	}

	public void requestSelected(boolean preview) {
		requestUpgrade(preview, items3[selectedIndex]);
	}

	/**
	 * The entry is stored before the preview dialog opens so the 2010 answer can send it.
	 */
	public void requestUpgrade(boolean preview, PendingAction unit) {
		try {
			pendingUpgrade = unit;
			if (preview) {
				GameCore.getInstance().getSession().openConfirm(UiStrings.requiredLevelLabel, 2010, this);
				return;
			}
			Message message = new Message((byte) -19);
			message.writeByte(unit.id);
			message.sendIfConnected();
		} catch (Exception exception) {
			Util.logError();
		}
	}

	@Override
	public void onFocusGained() {
		try {
			super.onFocusGained();
			// On the market page the tab bar and list animations restart and each row button is
			// highlighted when its panel has an anchorIndex other than -1; elsewhere the sellable
			// items are reloaded.
			if (getSelectedIndex() == 0) {
				tabBar.reset();
				activeList.animate();
				for (int i = 0; i < activeButtons.length; i++) {
					activeButtons[i].onFocusGained();
					activePanels[i].animate();
					if (activePanels[i].anchorIndex != -1)
						activeButtons[i].highlighted = true;
					else
						activeButtons[i].highlighted = false;
				}

			} else {
				reloadItems();
			}
		} catch (Exception e2) {
			Util.logError();
		}
	}

	public void setTabIndex(int tabIndex) {
		// Switches to page 0 first so the tab change and syncLists apply to the market page, then
		// returns to the default mode.
		selectItem(0);
		tabBar.select(tabIndex);
		syncLists();
		selectItem(getDefaultMode());
	}

	@Override
	public void layout() {
		// A held item that was never sold goes back into its own inventory slot.
		if (heldItem != null) {
			LocalPlayer.getInstance().inventory[heldItem.slotIndex] = heldItem;
			heldItem = null;
		}
	}
}
