/*
 * Tabbed, scrollable grid of Skill entries where the selected tab index is tabBar.model.count and
 * every per-tab array is indexed by it. Choosing a tab sets category from categoryTypes and, when
 * that tab has no entries yet, flags it in loaded and sends a request through GameScreen2.
 * populateGrid later copies GameScreen2's players vector into that tab's arrays and clears the
 * flag. While a tab is flagged, painting, hit regions and clicks skip its grid. buildItems creates
 * the hit regions whose codes handleEvent decodes back to slot indices.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.ItemList;
import app.battle.ProxyUnit;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class ItemGridPanel extends TradeScreen2 {
  public byte category;
  private String[] labels;
  private byte[] categoryTypes;
  private ItemList tabBar;
  /**
   * Per tab, true from the moment a request is sent until populateGrid builds the grid; while true
   * the grid is not drawn, hit-tested or clicked.
   */
  private boolean[] loaded;
  public Skill[][] items5;
  private Button2[][] slots;
  private ScrollBar[][] slotLayouts;
  private GridScroller[] gridLayouts;
  private int cellWidth = 96;
  private int cellHeight = 50;
  /**
   * Slot whose icon popup is open, or -1; paint highlights it.
   */
  private int activeIndex = -1;
  private int hoveredIndex = -1;

  /**
   * Reloads state for the tab now selected: a tab that already holds entries sends nothing, while
   * one still empty sends a request every time it is selected.
   */
  private void refreshSelection() {
    activeIndex = -1;
    hoveredIndex = -1;
    category = categoryTypes[tabBar.model.count];
    if (items5[tabBar.model.count] == null) {
      loaded[tabBar.model.count] = true;
      switch (category) {
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
        // Listed categories also send the tab as a 1-based number; for example category 9 on tab 2
        // sends the pair (9, 3).
        GameScreen2.getInstance().sendIntPair(category, tabBar.model.count + 1);
        break;
      default:
        GameScreen2.getInstance().sendSingleInt(category);
        break;
      }
    }
  }

  @Override
  public void handleEvent(Waypoint node, int mx, int my) {
    super.handleEvent(node, mx, my);
    // Any state other than 0 leaves grid and tab handling to the base class.
    if (getState() != 0) {
      return;
    }
    activeIndex = -1;
    hoveredIndex = -1;
    if (!loaded[tabBar.model.count]) {
      // 3000 codes are tested first because they are also at least 2000; 3000+i is the 28-pixel
      // icon box of slot i and opens its popup near that box, while 2000+i is the slot button and
      // opens a PurchaseScreen for its entry.
      if (node.type >= 3000) {
        activeIndex = node.type - 3000;
        popup = UiFactory.addIcon(this, gridLayouts[tabBar.model.count].left + slots[tabBar.model.count][activeIndex].left - 35 + 30, gridLayouts[tabBar.model.count].top + slots[tabBar.model.count][activeIndex].top - gridLayouts[tabBar.model.count].pos - 9, 28, items5[tabBar.model.count][activeIndex]);
      } else if (node.type >= 2000) {
        hoveredIndex = node.type - 2000;
        screen.addChild(new PurchaseScreen(screen, items5[tabBar.model.count][hoveredIndex], category));
      }
    }
    if (node.type == 1001) {
      // The clicked tab comes from the tab list's hover index; a negative index means no tab was
      // hit.
      int index = node.parent.hoverIndex;
      if (index < 0) return;
      tabBar.select(index);
      refreshSelection();
      return;
    }
    return;
  }
  
  @Override
  public Vector buildItems() {
	Vector items = super.buildItems();
	if (getState() != 0)
		return items;
	else if (loaded[tabBar.model.count]) {
		items.addElement(tabBar.getSelectedArea());
		return items;
	} else {
		// Only slots whose top-left and bottom-right corners both lie inside the grid viewport,
		// after subtracting the scroll position pos, get hit regions, so partly scrolled-out slots
		// cannot be clicked.
		for (int i = 0; i < slots[tabBar.model.count].length; i++) {
		    int x = gridLayouts[tabBar.model.count].left + slots[tabBar.model.count][i].left;
		    int y = gridLayouts[tabBar.model.count].top + slots[tabBar.model.count][i].top - gridLayouts[tabBar.model.count].pos;
		    if (!Util.rectOverlaps(gridLayouts[tabBar.model.count].left, gridLayouts[tabBar.model.count].top, gridLayouts[tabBar.model.count].left + gridLayouts[tabBar.model.count].width, gridLayouts[tabBar.model.count].top + gridLayouts[tabBar.model.count].height, x, y) || !Util.rectOverlaps(gridLayouts[tabBar.model.count].left, gridLayouts[tabBar.model.count].top, gridLayouts[tabBar.model.count].left + gridLayouts[tabBar.model.count].width, gridLayouts[tabBar.model.count].top + gridLayouts[tabBar.model.count].height, x + slots[tabBar.model.count][i].width, y + slots[tabBar.model.count][i].height)) continue;
		    // The scrolled on-screen position is stored in the slot's layout so the 2000-code
		    // region is built from it.
		    slotLayouts[tabBar.model.count][i].left = (short)x;
		    slotLayouts[tabBar.model.count][i].top = (short)y;
		    items.addElement(new Waypoint(i + 2000, slotLayouts[tabBar.model.count][i].left, slotLayouts[tabBar.model.count][i].top, slotLayouts[tabBar.model.count][i].left + slotLayouts[tabBar.model.count][i].width, slotLayouts[tabBar.model.count][i].top + slotLayouts[tabBar.model.count][i].height, slotLayouts[tabBar.model.count][i], this));
		    items.addElement(new Waypoint(i + 3000, x - 35, y - 9, x - 35 + 28, y - 9 + 28, gridLayouts[tabBar.model.count], this));
		}
		items.addElement(tabBar.getSelectedArea());
		items.addElement(new Waypoint(1002, gridLayouts[tabBar.model.count].left, gridLayouts[tabBar.model.count].top, gridLayouts[tabBar.model.count].left + gridLayouts[tabBar.model.count].width, gridLayouts[tabBar.model.count].top + gridLayouts[tabBar.model.count].height, gridLayouts[tabBar.model.count], this));
		return items;
	}
  }

  @Override
  public void selectItem(int index) {
    super.selectItem(index);
    // Calls arriving before the constructor assigns tabBar, or while another state is active, are
    // ignored.
    if (tabBar == null || getState() != 0) {
      return;
    }
    tabBar.select(tabBar.model.count);
    refreshSelection();
  }

  /**
   * Builds one slot per entry of GameScreen2's players vector, taking rows from the scroller's
   * cellCount and columns from its initialOffset; with three columns, 7 entries give 3 rows, the
   * last holding only index 6, whose cell starts at (0, 100) with its button at (40, 114). The
   * loops stop as soon as index reaches the entry count.
   */
  public void populateGrid(int tabIndex) {
    if (items5[tabBar.model.count] != null) return;
    loaded[tabIndex] = false;
    items5[tabIndex] = new Skill[GameScreen2.getInstance().players.size()];
    gridLayouts[tabIndex] = new GridScroller((byte)1, 7, 54, cellWidth * 3, cellHeight * 3, cellHeight, Util.ceilDiv(items5[tabIndex].length, 3), 3);
    slots[tabIndex] = new Button2[items5[tabIndex].length];
    slotLayouts[tabIndex] = new ScrollBar[items5[tabIndex].length];
    int index = 0;
    for (int row = 0; row < gridLayouts[tabIndex].cellCount; row++) {
      int cellY = row * cellHeight;
      for (int col = 0; col < gridLayouts[tabIndex].initialOffset; col++) {
        int cellX = col * cellWidth;
        items5[tabIndex][index] = (Skill)GameScreen2.getInstance().players.elementAt(index);
        slots[tabIndex][index] = new Button2(cellX + 40, cellY + 14, 0, 0, "", this, 1000, items5[tabIndex][index].getBonusCode());
        slotLayouts[tabIndex][index] = new ProxyUnit((byte)1, 0, 0, slots[tabIndex][row].width, slots[tabIndex][row].height, slots[tabIndex][row].height, 1, gridLayouts[tabIndex]);
        if (++index < slots[tabIndex].length) continue;
        return;
      }
      if (index >= slots[tabIndex].length) break;
    }
  }

  @Override
  public void paint(CanvasPainter painter) {
    super.paint(painter);
    if (getState() != 0) {
      return;
    }
    tabBar.paint(painter);
    if (loaded[tabBar.model.count]) return;
    drawScroller(painter, gridLayouts[tabBar.model.count]);
    painter.getTranslateX();
    painter.getTranslateY();
    int index = 0;
    for (int row = 0; row < gridLayouts[tabBar.model.count].cellCount; row++) {
      int cellY = row * cellHeight;
      for (int col = 0; col < gridLayouts[tabBar.model.count].initialOffset; col++) {
        int cellX = col * cellWidth;
        // Rows outside the scroller's visible range are skipped but still advance index, keeping
        // index aligned with row and column.
        if (gridLayouts[tabBar.model.count].isVisibleIndex(row)) {
          drawBorderSimple(painter, cellX, cellY, cellWidth - 3, 47, -22, 55, 56);
          UiFactory.drawSlot(painter, cellX + 5, cellY + 5, items5[tabBar.model.count][index], activeIndex == index);
          int originX = painter.getTranslateX();
          int originY = painter.getTranslateY();
          Slot.drawTextPart(Slot.slotA, painter, Util.fitText(items5[tabBar.model.count][index].getTemplate().name, 28), cellX + 5, cellY + 39, 0, -6488, -10275328);
          // The recharge text and button are drawn relative to the slot button's position, then
          // the saved origin is restored for the next cell.
          drawFrame(painter, originX + slots[tabBar.model.count][index].left, originY + slots[tabBar.model.count][index].top);
          Slot.drawTextPart(Slot.slotA, painter, UiStrings.rechargeLabel + " " + Util.formatNumber(items5[tabBar.model.count][index].getBonusValue()), 0, -6, 0, -1, -11184811);
          slots[tabBar.model.count][index].draw(painter);
          drawFrame(painter, originX, originY);
        }
        if (++index < slots[tabBar.model.count].length) continue;
        break;
      }
      if (index >= slots[tabBar.model.count].length) break;
    }
    drawFooter(painter);
  }

  @Override
  public void onFocusGained() {
    super.onFocusGained();
    if (getState() != 0) {
      return;
    }
    tabBar.reset();
    if (loaded[tabBar.model.count]) return;
    gridLayouts[tabBar.model.count].animate();
    for (int i = 0; i < slots[tabBar.model.count].length; i++) {
      slots[tabBar.model.count][i].onFocusGained();
      slotLayouts[tabBar.model.count][i].animate();
      // Slots whose layout has an anchor index are highlighted and the rest cleared, so stale
      // highlights do not survive refocus.
      if (slotLayouts[tabBar.model.count][i].anchorIndex != -1) {
        slots[tabBar.model.count][i].highlighted = true;
        continue;
      }
      slots[tabBar.model.count][i].highlighted = false;
    }
    // Only when actionType is 3 and category is 4 or 5 is the pointer steered: stage 0 targets 80
    // pixels in from the top-left corner, stage 1 a point 10 pixels in from the top-right, and any
    // other stage moves nothing but still enables the holder.
    if (GameScreen2.getInstance().actionType != 3 || category != 4 && category != 5) {
      return;
    }
    if (GameScreen2.getInstance().actionStage == 0) {
      GameCore.getInstance().screenHolder.trackPointer(left + 80, top + 80);
    } else if (GameScreen2.getInstance().actionStage == 1) {
      GameCore.getInstance().screenHolder.trackPointer(left + width - 10, top + 10);
    }
    GameCore.getInstance().screenHolder.enable();
  }

  public ItemGridPanel(Stage root, byte category, String title, int subCategory) {
    super(root, new String[]{title});
    this.category = category;
    int listHeight = 87;
    // The category picks the tab labels and the category each tab requests: 0 to 5 map tabs to a
    // pair, the numbered ranges map every tab to the opening category, and 18, 19, 30, 37 and 38
    // map tabs to 18, 30, 19, 37, 38 in that order; only the pair cases keep list height 87.
    switch (category) {
    case 0:
    case 1:
      labels = UiStrings.silverTypes;
      categoryTypes = new byte[]{0, 1};
      break;
    case 2:
    case 3:
      labels = UiStrings.silverTypes;
      categoryTypes = new byte[]{2, 3};
      break;
    case 4:
    case 5:
      labels = UiStrings.silverTypes;
      categoryTypes = new byte[]{4, 5};
      break;
    case 8:
    case 20:
      listHeight = 57;
      if (subCategory >= 0) {
        labels = UiStrings.ppOptions;
      } else {
        labels = UiStrings.silverTabs;
        // Without a subcategory the silverTabs labels are used and the first tab opens.
        subCategory = 0;
      }
      categoryTypes = new byte[]{category, category, category, category, category};
      break;
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
      listHeight = 57;
      labels = UiStrings.ppOptions;
      categoryTypes = new byte[]{category, category, category, category, category};
      break;
    case 18:
    case 19:
    case 30:
    case 37:
    case 38:
      listHeight = 57;
      labels = UiStrings.specialEquipmentTabs;
      categoryTypes = new byte[]{18, 30, 19, 37, 38};
      break;
    }
    screen = root;
    doubleRow = false;
    tabBar = new ItemList(new StringTable(1001, labels), 5, 29, width - 8 - 2, 23, listHeight, this);
    loaded = new boolean[labels.length];
    items5 = new Skill[labels.length][];
    slots = new Button2[labels.length][];
    slotLayouts = new ScrollBar[labels.length][];
    gridLayouts = new GridScroller[labels.length];
    tabBar.select(subCategory);
    // The starting tab is built at once from the current players vector, so the refresh that
    // follows finds entries and sends no request.
    populateGrid(tabBar.model.count);
    refreshSelection();
  }

}
