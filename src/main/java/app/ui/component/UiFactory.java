/*
 * Static factory helpers build UI widgets, keep them inside the GameCore screen area and add each
 * one to a parent WidgetGroup; coordinates are relative to the parent, so each limit subtracts
 * parent.left or parent.top. Slot drawing helpers all funnel into drawSlotDetailed, which layers
 * background, placeholder or text, item, quantity, mark and selection outline in that order.
 * Instance panel methods save the painter translation, draw around a new origin and put the saved
 * translation back through the three-argument drawFrame. A worker thread starts once at class
 * initialization, and wakeLoader signals the shared lock it can wait on.
 */
package app.ui.component;

import app.battle.Buff;
import app.battle.GridScroller;
import app.battle.ItemTemplate2;
import app.battle.Monster;
import app.battle.Offer;
import app.battle.PendingAction;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.core.util.math.IntMath;
import app.game.GameScreen2;
import app.input.ImageUtils;
import app.net.AssetCache;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.ui.BuffPanel;
import app.ui.ChoiceMenu;
import app.ui.CountdownScreen;
import app.ui.InfoPanel;
import app.ui.ItemMenu;
import app.ui.MessageScreen;
import app.ui.OfferBar;
import app.ui.OneButtonDialog;
import app.ui.StringListPanel;
import app.ui.TextDialog;
import app.ui.TextListDialog;
import app.ui.ThreeButtonDialog;

import java.util.Vector;

/**
 * UI 组件基础类
 * 
 * 提供部分组件通用方法
 */
public class UiFactory extends ShortPoint {

	/**
	 * wakeLoader holds this monitor while calling notify, which Java requires; notify without
	 * owning the monitor throws IllegalMonitorStateException.
	 */
	public static Object lock = new Object();

	/**
	 * Vector makes each call synchronized on its own, but check-then-act sequences across calls
	 * still need outside locking.
	 */
	public static Vector pendingItems = new Vector();

	public static Vector cachedItems = new Vector();

	/**
	 * Stored as short; setSize casts, so values outside the short range wrap around.
	 */
	public short width, height;

	/**
	 * drawTitledPanel adds its inner border only when this is 2 or more; the default 0 draws just
	 * the standard panel.
	 */
	public int detailLevel = 0;

	// 后台线程，通过 wakeLoader() 唤醒
	static {
		// Runs once when the class is first initialized, before any factory or wakeLoader call can
		// run; the thread is not kept in a field, so nothing here can stop or join it.
		new Thread(new EventQueueWorker()).start();
	}

	/**
	 * 添加信息面板
	 * 
	 * @param infoParent
	 * @param col
	 * @param row
	 * @param alignment
	 * @param h
	 * @return
	 */
	public static InfoPanel addSprite(
		WidgetGroup infoParent,
		int col,
		int row,
		int alignment,
		int h) {
		// Placement runs in a fixed order: right clamp, flip left of col, left clamp, bottom
		// clamp. Example: screenWidth 240, infoParent.left 10, item.width 100, item.left 200: the
		// right limit is 130, 130 is below col 200 so left becomes 200-103=97, which passes the
		// left check.
		InfoPanel item = new InfoPanel(col, row, alignment, infoParent, h);
		
		if (item.left > GameCore.getInstance().screenWidth - item.width - infoParent.left)// 右边界判断
			item.left = (short)(GameCore.getInstance().screenWidth
				- item.width
				- infoParent.left);
		// If the panel would start left of the anchor, it is moved to sit wholly left of col, with
		// its right edge 3 short of col.
		if (item.left < col)
			item.left = (short) (col - (item.width + 3));

		// Comes after the flip, so keeping the panel on screen wins over staying beside the
		// anchor.
		if (item.left < -infoParent.left)// 左边界判断
			item.left = (short) -infoParent.left;
		// Only the bottom edge is limited; a negative top is left as it is.
		if (item.top > GameCore.getInstance().screenHeight - item.height - infoParent.top)
			item.top = (short)(GameCore.getInstance().screenHeight - item.height - infoParent.top);// 垂直方向下边界判断
		infoParent.addChild(item);// 将组件添加到父容器中
		return item;
	}

	public static BuffPanel addTextField(WidgetGroup screen,
			int col, int row, int width, Buff text) {
		// Same steps as addSprite, but the flip clears an anchor of size width. Example: col 100,
		// width 40, item.width 60: the threshold is 80, and a left below it becomes
		// 100-(60+40+3)=-3, which the left clamp raises to -screen.left if that is greater.
		BuffPanel item = new BuffPanel(col, row, screen, text);
		if (item.left > GameCore.getInstance().screenWidth - item.width - screen.left)// 右边界判断
			item.left = (short)(GameCore.getInstance().screenWidth
				- item.width
				- screen.left);
		if (item.left < col - width / 2)
			item.left = (short) (col - (item.width + width + 3));

		if (item.left < -screen.left)// 左边界判断
			item.left = (short) -screen.left;
		if (item.top > GameCore.getInstance().screenHeight - item.height - screen.top)
			item.top = (short)(GameCore.getInstance().screenHeight - item.height - screen.top);// 垂直方向下边界判断

		screen.addChild(item);// 将组件添加到父容器中
		return item;
	}

	public static ItemMenu addIcon(
		WidgetGroup infoParent,
		int col,
		int row,
		int alignment,
		Skill object) {
		// A null skill adds nothing and returns null, so callers must check the result.
		if (object == null)
			return null;
		ItemMenu item = new ItemMenu(col, row, 1044, infoParent, object);
		if (item.left > GameCore.getInstance().screenWidth - item.width - infoParent.left)// 右边界判断
			item.left = (short) (GameCore.getInstance().screenWidth
				- item.width
				- infoParent.left);
		// The threshold is half of alignment left of col, but the flipped position only subtracts
		// the menu width plus 3.
		if (item.left < col - alignment / 2)
			item.left = (short) (col - (item.width + 3));

		if (item.left < -infoParent.left)// 左边界判断
			item.left = (short) -infoParent.left;
		if (item.top > GameCore.getInstance().screenHeight - item.height - infoParent.top)
			item.top = (short)(GameCore.getInstance().screenHeight - item.height - infoParent.top);// 垂直方向下边界判断

		infoParent.addChild(item);// 将组件添加到父容器中
		return item;
	}

	public static ItemMenu addIcon(
		WidgetGroup parent,
		int x,
		int y,
		int width,
		PendingAction item) {
		// Same placement as the Skill overload, applied to a PendingAction.
		if (item == null)
			return null;
		ItemMenu btn = new ItemMenu(x, y, 1044, parent, item);
		if (btn.left > GameCore.getInstance().screenWidth - btn.width - parent.left)
			btn.left = (short)(GameCore.getInstance().screenWidth
				- btn.width
				- parent.left);
		if (btn.left < x - width / 2)
			btn.left = (short) (x - (btn.width + 3));

		if (btn.left < -parent.left)// 左边界判断
			btn.left = (short) -parent.left;
		if (btn.top > GameCore.getInstance().screenHeight - btn.height - parent.top)
			btn.top = (short)(GameCore.getInstance().screenHeight - btn.height - parent.top);// 垂直方向下边界判断

		parent.addChild(btn);
		return btn;
	}

	/**
	 * 在网格区域当前悬停的格子旁添加图标菜单
	 * 
	 * @param cell 网格区域
	 * @param parent 父容器
	 * @param key 物品
	 */
	public static ItemMenu addIconAtCell(
		Waypoint cell,
		WidgetGroup parent,
		Skill key) {
		if (key == null)
			return null;

		// The cell's parent must be a GridScroller, or this cast throws ClassCastException.
		GridScroller p = (GridScroller) cell.parent;
		// Out-of-range hover indexes, including -1, add nothing and return null.
		if (p.hoverIndex >= 0 && p.hoverIndex < p.cellCount * p.initialOffset) {
			// clampIndex is called before p.index is read below.
			p.clampIndex();
			// Default layout: initialOffset is the row length and the scroll offset (a negative
			// index counts as 0) is taken off the row. Example: initialOffset 5, hoverIndex 12,
			// index 1 gives col 2, row 1.
			int col = p.hoverIndex % p.initialOffset;
			int row = p.hoverIndex / p.initialOffset
				- ((p.index < 0) ? 0 : p.index);
			// Orientation 0 uses cellCount as the row length and takes the scroll offset off the
			// column instead. Example: cellCount 4, hoverIndex 13, index 1 gives col 0, row 3.
			if (p.orientation == 0) {
				col = p.hoverIndex % p.cellCount
					- ((p.index < 0) ? 0 : p.index);
				row = p.hoverIndex / p.cellCount;
			}
			// The anchor x is the cell's right edge and y its top; cellSize goes in as alignment,
			// so the flip threshold is half a cell left of that edge. Example: cellSize 20, col 2,
			// p.left 10 gives x 70 and threshold 60.
			return addIcon(
				parent,
				col * p.cellSize + p.cellSize + p.left,
				row * p.cellSize + p.top,
				p.cellSize,
				key);
		}
		return null;
	}

	/**
	 * addBar，同一父容器中只保留一个
	 * 
	 * @param screen WidgetGroup
	 * @param col int
	 * @param row int
	 * @param width int
	 * @param offer Offer
	 * @return OfferBar
	 */
	public static OfferBar addBar(
		WidgetGroup screen,
		int col,
		int row,
		int width,
		Offer offer) {
		OfferBar bar = new OfferBar(col, row, width, screen, offer);
		// Only clamping is done here, with no flip beside the anchor.
		final int maxX = GameCore.getInstance().screenWidth - bar.width - screen.left;// 可显示区域的宽度
		final int maxY = GameCore.getInstance().screenHeight
			- bar.height
			- screen.top;// 可显示区域的高度

		if (bar.left > maxX)
			bar.left = (short) maxX;
		if (bar.left < -screen.left)
			bar.left = (short) -screen.left;
		if (bar.top > maxY)
			bar.top = (short) maxY;

		// Children are copied into an array first, so removing from screen.children does not
		// disturb the loop. Every OfferBar found is removed before the new bar is added, which
		// leaves one per parent.
		Sprite[] comps = (Sprite[]) screen.children.toArray(new Sprite[screen.children.size()]);
		for (int i = comps.length - 1; i >= 0; i--) {
			final Sprite comp = comps[i];
			if (comp instanceof OfferBar)
				screen.removeChild(comp);
		}
		screen.addChild(bar);
		return bar;
	}

	/**
	 * addLabel
	 * 
	 * @param screen WidgetGroup
	 * @param col int
	 * @param row int
	 * @param item StringTable
	 * @return ChoiceMenu
	 */
	/** Other name callers use for addLabel. */
	public static ChoiceMenu addMenu(WidgetGroup screen, int col, int row, StringTable item) {
		return addLabel(screen, col, row, item);
	}

	public static ChoiceMenu addLabel(
		WidgetGroup screen,
		int col,
		int row,
		StringTable item) {
		// No flip step: the label is only kept within the right, left and bottom limits.
		ChoiceMenu itemLabel = new ChoiceMenu(col, row, screen, item);
		if (itemLabel.left > GameCore.getInstance().screenWidth
			- itemLabel.width
			- screen.left)
			itemLabel.left = (short)(GameCore.getInstance().screenWidth
				- itemLabel.width
				- screen.left);

		if (itemLabel.left < -screen.left)
			itemLabel.left = (short) -screen.left;
		if (itemLabel.top > GameCore.getInstance().screenHeight
			- itemLabel.height
			- screen.top)
			itemLabel.top = (short)(GameCore.getInstance().screenHeight
				- itemLabel.height
				- screen.top);

		screen.addChild(itemLabel);
		return itemLabel;
	}

	/**
	 * addList
	 * 
	 * @param parent WidgetGroup
	 * @param col int
	 * @param row int
	 * @param width int
	 * @param dialog Monster
	 * @return MessageScreen
	 */
	public static MessageScreen addList(
		WidgetGroup parent,
		int col,
		int row,
		int width,
		Monster dialog) {
		MessageScreen list = new MessageScreen(col, row, parent, dialog);
		if (list.left > GameCore.getInstance().screenWidth
			- list.width
			- parent.left)
			list.left = (short)(GameCore.getInstance().screenWidth
				- list.width
				- parent.left);
		// Example: col 120, width 30, list.width 80: the threshold is 105, and a left below it
		// becomes 120-(80+30+3)=7.
		if (list.left < col - width / 2)
			list.left = (short) (col - (list.width + width + 3));

		if (list.left < -parent.left)
			list.left = (short) -parent.left;
		if (list.top > GameCore.getInstance().screenHeight
			- list.height
			- parent.top)
			list.top = (short)(GameCore.getInstance().screenHeight
				- list.height
				- parent.top);
		parent.addChild(list);
		return list;
	}

	/**
	 * addTextLabel
	 * 
	 * @param item String
	 * @param parent WidgetGroup
	 * @param col int
	 * @param row int
	 * @param width int
	 * @param separator boolean
	 * @return TextDialog
	 */
	public static TextDialog addTextLabel(
		String item,
		WidgetGroup parent,
		int col,
		int row,
		int width,
		boolean separator) {
		TextDialog itemLabel =
			new TextDialog(
				col,
				row,
				width,
				parent,
				item,
				separator);
		// width is only passed to the constructor; placement then uses the plain col threshold, as
		// in addSprite.
		if (itemLabel.left > GameCore.getInstance().screenWidth
			- itemLabel.width
			- parent.left)
			itemLabel.left = (short)(GameCore.getInstance().screenWidth
				- itemLabel.width
				- parent.left);
		if (itemLabel.left < col)
			itemLabel.left = (short) (col - (itemLabel.width + 3));

		if (itemLabel.left < -parent.left)
			itemLabel.left = (short) -parent.left;
		if (itemLabel.top > GameCore.getInstance().screenHeight
			- itemLabel.height
			- parent.top)
			itemLabel.top = (short)(GameCore.getInstance().screenHeight
				- itemLabel.height
				- parent.top);

		parent.addChild(itemLabel);
		return itemLabel;
	}

	/**
	 * 添加复选框组件
	 * 
	 * @param item String
	 * @param parent WidgetGroup
	 * @param col int
	 * @param row int
	 * @param width int
	 * @param separator boolean
	 * @param checked boolean
	 * @param active boolean
	 * @return ThreeButtonDialog
	 */
	public static ThreeButtonDialog addCheckbox(
		String item,
		WidgetGroup parent,
		int col,
		int row,
		int width,
		boolean separator,
		boolean checked,
		boolean active) {
		ThreeButtonDialog itemLabel =
			new ThreeButtonDialog(
				col,
				row,
				width,
				parent,
				item,
				separator,
				checked,
				active);
		// Same placement as addTextLabel; checked and active only go to the constructor.
		if (itemLabel.left > GameCore.getInstance().screenWidth
			- itemLabel.width
			- parent.left)
			itemLabel.left = (short)(GameCore.getInstance().screenWidth
				- itemLabel.width
				- parent.left);
		if (itemLabel.left < col)
			itemLabel.left = (short) (col - (itemLabel.width + 3));

		if (itemLabel.left < -parent.left)
			itemLabel.left = (short) -parent.left;
		if (itemLabel.top > GameCore.getInstance().screenHeight
			- itemLabel.height
			- parent.top)
			itemLabel.top = (short)(GameCore.getInstance().screenHeight
				- itemLabel.height
				- parent.top);

		parent.addChild(itemLabel);
		return itemLabel;
	}
	
	/**
	 * 添加按钮组件
	 * 
	 * @param item
	 * @param parent
	 * @param col
	 * @param row
	 * @param width
	 * @return
	 */
	public static OneButtonDialog addButton(
		String item,
		WidgetGroup parent,
		int col,
		int row,
		int width) {
		OneButtonDialog itemLabel =
			new OneButtonDialog(col, row, width, parent, item);
		// Same placement as addTextLabel.
		if (itemLabel.left
			> GameCore.getInstance().screenWidth
				- itemLabel.width
				- parent.left)
			itemLabel.left =
				(short)(GameCore.getInstance().screenWidth
					- itemLabel.width
					- parent.left);
		if (itemLabel.left < col)
			itemLabel.left = (short) (col - (itemLabel.width + 3));

		if (itemLabel.left < -parent.left)
			itemLabel.left = (short) -parent.left;
		if (itemLabel.top
			> GameCore.getInstance().screenHeight - itemLabel.height - parent.top)
			itemLabel.top =
				(short)(GameCore.getInstance().screenHeight
					- itemLabel.height
					- parent.top);

		parent.addChild(itemLabel);
		return itemLabel;
	}
	
	/**
	 * 添加对话框
	 * 
	 * @param item
	 * @param option
	 * @param parent
	 * @param col
	 * @param row
	 * @return
	 */
	public static TextListDialog addDialog(
		String item,
		String option,
		WidgetGroup parent,
		int col,
		int row) {
		TextListDialog itemLabel =
			new TextListDialog(col, row, parent, item, option);

		// No clamping: the dialog keeps whatever position its constructor gave it.
		parent.addChild(itemLabel);
		return itemLabel;
	}

	/**
	 * 添加空白组件
	 * 
	 * @param parent WidgetGroup
	 * @param col int
	 * @param row int
	 * @return CountdownScreen
	 */
	public static CountdownScreen addSpacer(
		WidgetGroup parent,
		int col,
		int row) {
		CountdownScreen spaceString = new CountdownScreen(col, row, parent);

		// Added without any edge checks.
		parent.addChild(spaceString);
		return spaceString;
	}
	
	/**
	 * 绘制物品 标准
	 * 
	 * @param painter CanvasPainter
	 * @param col int
	 * @param row int
	 * @param item Skill
	 * @param selected boolean
	 */
	public static void drawSlot(CanvasPainter painter, int col, int row,
			Skill item, boolean selected) {
		// A frame of -1 means no placeholder image for an empty slot.
		drawSlot(painter, col, row, item, selected, -1);
	}

	public static void drawSlot(
		CanvasPainter painter,
		int col,
		int row,
		Skill obj,
		boolean selected,
		int frame) {
		// A null label means an empty slot shows no text.
		drawSlotDetailed(painter, col, row, obj, selected, frame, null);
	}

	private static void drawSlotDetailed(CanvasPainter painter, int col, int row, Skill obj, boolean selected, int frame, String s) {
		final int ICON_CENTER = 14;
		final int SLOT_SIZE = 28;
		final int SCALE_SMALL = 6;
		final int SCALE_MED = 7;

		// The slot background is drawn first, so everything after it is layered on top.
		Cache.drawImage(painter, 53, 0, col, row, 0);

		// The placeholder is drawn only when the slot is empty and frame is 0 or more, at the slot
		// centre (col+14, row+14).
		if (frame >= 0 && obj == null) {
			Cache.drawImage(painter, frame, 0, col + ICON_CENTER, row + ICON_CENTER,
				3);
		}

		// 空格子时显示一到两行文字
		if (obj == null && s != null) {
			String[] parts = Util.split(s, " ");
			if (parts.length >= 2) {
				Slot.drawTextPart(Slot.slotA, painter, parts[0],
					col + ICON_CENTER, row + ICON_CENTER - 4, 2,
					-1, -10275328);
				Slot.drawTextPart(Slot.slotA, painter, parts[1],
					col + ICON_CENTER, row + ICON_CENTER + 4, 2,
					-1, -10275328);
			} else {
				Slot.drawTextPart(Slot.slotA, painter, parts[0],
					col + ICON_CENTER, row + ICON_CENTER, 2,
					-1, -10275328);
			}
		}

		// translate is relative, so the current translation is saved here so it can be restored
		// after the item draws.
		int saveX = painter.getTranslateX();
		int saveY = painter.getTranslateY();
		if (obj != null) {
			// The y argument cancels the current translation, so the new absolute y is
			// saveY+row+15; the x offset comes from IntMath.offset using col and ICON_CENTER.
			painter.translate(IntMath.offset(-painter.getTranslateX(), saveX, col, ICON_CENTER),
				-painter.getTranslateY() + saveY + row + 15);
			obj.draw(painter);
		}
		// Always restores the saved translation, even if obj.draw moved it too; for an empty slot
		// nothing changed, so this has no effect.
		painter.translate(-painter.getTranslateX() + saveX,
			-painter.getTranslateY() + saveY);

		if (obj != null) {
			// A quantity of 1 or less shows no label. For an integer value, 2,500,000 shows as
			// 2500K and 1,500,000,000 as 1500M; smaller values print in full.
			if (obj.getMultiplier() > 1) {
				String quantityLabel;
				if (obj.getMultiplier() >= 1000000000) {
					quantityLabel = obj.getMultiplier() / 1000000 + "M";
				} else if (obj.getMultiplier() >= 1000000) {
					quantityLabel = obj.getMultiplier() / 1000 + "K";
				} else {
					quantityLabel = obj.getMultiplier() + "";
				}
				Slot.drawTextPart(Slot.slotA, painter, quantityLabel,
					col + 26, row + SLOT_SIZE - 5,
					1, -1, -10275328);
			}
			if (obj.marked) {
				// Marked items get a small 6 by 7 image at (col+3, row+3), drawn after the
				// quantity.
				ImageUtils.drawScaledUnit(painter, 44, 0, col + SCALE_SMALL - 3,
					row + SCALE_SMALL - 3, SCALE_SMALL, SCALE_MED);
			}
		}

		if (selected) {
			// The outline is drawn last so it sits on top of the icon and labels, with the tint
			// set just before it.
			painter.setTint(-1);
			painter.drawFrame(col, row, SLOT_SIZE, SLOT_SIZE);
		}
	}

	/**
	 * 绘制物品 带标签
	 * 
	 * @param g CanvasPainter
	 * @param x int
	 * @param y int
	 * @param item Skill
	 * @param isSelected boolean
	 * @param label String
	 */
	public static void drawSlotWithText(
		CanvasPainter g,
		int x,
		int y,
		Skill item,
		boolean isSelected,
		String label) {
		// frame is -1, so an empty slot shows the label text instead of a placeholder; the label
		// is ignored when item is non-null.
		drawSlotDetailed(g, x, y, item, isSelected, -1, label);
	}

	/**
	 * 在文字后绘制方向指示
	 * 
	 * @param g CanvasPainter
	 * @param x int
	 * @param y int
	 * @param str String
	 * @param dir byte
	 */
	public static void drawArrow(CanvasPainter g, int x, int y, String str, byte dir) {
		// x is moved past the text by the value Slot.lineCount returns, plus a gap of 5.
		x += Slot.lineCount(Slot.slotB, str) + 5;

		// Directions 0 and 1, 2 and 3, and 4 and 5 share an image; 6 has its own; any other value
		// draws no main image.
		switch (dir) {
			case 0 :
			case 1 : {
				Cache.drawImage(g, 35, 0, x + 1, y - 7, 0);
			}
				break;
			case 2 :
			case 3 : {
				Cache.drawImage(g, 25, 0, x, y - 6, 0);
			}
				break;
			case 4 :
			case 5 : {
				Cache.drawImage(g, 234, 0, x - 3, y - 6, 0);
			}
				break;
			case 6 : {
				Cache.drawImage(g, 377, 0, x - 3, y - 6, 0);
			}
				break;
		}

		// Only directions 1, 3 and 5 get the extra image at x+10; for 3 it sits one unit higher.
		if (dir == 3) {
			Cache.drawImage(g, 44, 0, x + 10, y - 1, 0);
		} else if (dir == 1 || dir == 5) {
			Cache.drawImage(g, 44, 0, x + 10, y, 0);
		}
	}

	/**
	 * loadImageInto
	 * 
	 * @param item ItemTemplate2
	 */
	public static void loadImageInto(ItemTemplate2 item) {
		// Declared outside the try so the finally block can see it.
		Bitmap2 data = null;
		try {
			// On a cache hit the bitmap is stored under item.type and the method returns; the
			// finally block still runs, so the cached bitmap is also added to messageHistory.
			data = AssetCache.readBitmap(item.description);
			if (data != null) {
				item.attributes.put(item.type, data);
				return;
			}

			// Example: a zone index of 0 gives baseUrl+assetPrefix+"1/"+label.
			String normalizedName = GameCore.getInstance().baseUrl 
					+ GameCore.getInstance().assetPrefix 
					+ (GameCore.getInstance().getZoneIndex(item.label) + 1) + "/" 
					+ item.label;
			byte[] raw =
				AssetCache.downloadBytes(normalizedName);
			// A failed download returns with nothing stored, and the finally block skips
			// messageHistory because data is still null.
			if (raw == null) return;
			AssetCache.writeFile(item.description, raw);
			Util.decodeBytes(raw);
			data = AssetCache.decodeBitmap(raw);
			item.attributes.put(item.type, data);
		} catch (Exception e) {} finally {
			if (data != null)
				GameScreen2.getInstance().messageHistory.add(data);
		}
	}

	/**
	 * addIconBelow
	 * 
	 * @param cell Waypoint
	 * @param parent WidgetGroup
	 * @param key Skill
	 */
	public static ItemMenu addIconBelow(
		Waypoint cell,
		WidgetGroup parent,
		Skill key) {
		if (key == null)
			return null;

		// Computes the same anchor as addIconAtCell, but only checks hoverIndex >= 0, with no
		// upper bound against the grid size.
		GridScroller p = (GridScroller) cell.parent;
		if (p.hoverIndex >= 0) {
			p.clampIndex();
			int col = p.hoverIndex % p.initialOffset;
			int row = p.hoverIndex / p.initialOffset
				- ((p.index < 0) ? 0 : p.index);
			if (p.orientation == 0) {
				col = p.hoverIndex % p.cellCount
					- ((p.index < 0) ? 0 : p.index);
				row = p.hoverIndex / p.cellCount;
			}
			return addIcon(
				parent,
				col * p.cellSize + p.cellSize + p.left,
				row * p.cellSize + p.top,
				p.cellSize,
				key);
		}
		return null;
	}

	/**
	 * addHeading
	 * 
	 * @param item String
	 * @param parent WidgetGroup
	 * @param col int
	 * @param row int
	 * @param width int
	 * @return StringListPanel
	 */
	public static StringListPanel addHeading(
		String item,
		WidgetGroup parent,
		int col,
		int row,
		int width) {
		// Same placement steps as addList, with a StringListPanel.
		StringListPanel itemLabel = new StringListPanel(col, row, parent, item);
		if (itemLabel.left > GameCore.getInstance().screenWidth
			- itemLabel.width
			- parent.left)
			itemLabel.left = (short)(GameCore.getInstance().screenWidth
				- itemLabel.width
				- parent.left);
		if (itemLabel.left < col - width / 2)
			itemLabel.left = (short) (col - (itemLabel.width + width + 3));

		if (itemLabel.left < -parent.left)
			itemLabel.left = (short) -parent.left;
		if (itemLabel.top > GameCore.getInstance().screenHeight
			- itemLabel.height
			- parent.top)
			itemLabel.top = (short)(GameCore.getInstance().screenHeight
				- itemLabel.height
				- parent.top);
		parent.addChild(itemLabel);
		return itemLabel;
	}

	/**
	 * 唤醒等待在 lock 上的后台线程
	 */
	public static void wakeLoader() {
		// notify wakes at most one thread waiting on lock; if none is waiting, the signal is not
		// remembered.
		synchronized (lock) {
			lock.notify();
			return;
		}
	}

	public UiFactory() {
		super();
	}

	public void onDestroy(){
	}
	
	/**
	 * 绘制物品 基础
	 */
	public static void drawSlotPlain(
		CanvasPainter painter,
		int col,
		int row,
		Skill item,
		boolean selected) {
		drawSlot(painter, col, row, item, selected);
	}

	/**
	 * 绘制物品 命名
	 */
	public static void drawSlotNamed(
		CanvasPainter g,
		int x,
		int y,
		Skill item,
		boolean isSelected,
		String label) {
		drawSlotWithText(g, x, y, item, isSelected, label);
	}

	/**
	 * 重置坐标系原点
	 * 
	 * @param painter
	 * @param xPos 偏移X
	 * @param yPos 偏移y
	 */
	public void drawFrame(CanvasPainter painter, int xPos, int yPos) {
		// Passing back values read from getTranslateX and getTranslateY restores that exact
		// translation; the panel methods use this to undo their own translate.
		painter.translate(-painter.getTranslateX(), -painter.getTranslateY());// 先将坐标系原点设置到屏幕的左上角
		painter.translate(xPos, yPos);// 再根据传入的位置进行坐标系的位置偏移
	}
	
	/**
	 * 绘制带边框的背景
	 * 
	 * @param g
	 * @param dx
	 * @param dy
	 * @param w
	 * @param h
	 * @param inBackgroundColor
	 * @param outBackgroundColor
	 * @param lineColor
	 */
	public void drawBorder(
		CanvasPainter g,
		int dx,
		int dy,
		int w,
		int h,
		int inBackgroundColor,
		int outBackgroundColor,
		int lineColor) {
		// The saved values let the painter go back to its starting translation at the end.
		int saveX = g.getTranslateX();
		int saveY = g.getTranslateY();

		g.translate(dx, dy);
		// The first value is handed to ImageUtils.drawScaledUnit as its image argument and drawn 2
		// in from the top-left, at size w-3 by h-3.
		ImageUtils.drawScaledUnit(
			g,
			inBackgroundColor,
			0,
			2,
			2,
			w - 3,
			h - 3);
		g.setTint(outBackgroundColor);
		// Example: with w 50, the outer frame is drawn at 0,0 with size 49 and the inner one at
		// 1,1 with size 47.
		g.drawFrame(0, 0, w - 1, h - 1);// 外框
		g.setTint(lineColor);
		g.drawFrame(1, 1, w - 3, h - 3);// 外框内部一层

		this.drawFrame(g, saveX, saveY);// 恢复画布原始的起点位置
	}
	
	public void drawPanel(
		CanvasPainter painter,
		int destX,
		int destY,
		int width,
		int height,
		int bodyImageId,
		int cornerImageId,
		int sideImageId,
		int bodyInsetX,
		int bodyInsetY) {
		// Unlike drawTitledPanel, destX and destY are added to the current translation rather than
		// replacing it.
		int previousTx = painter.getTranslateX();
		int previousTy = painter.getTranslateY();

		painter.translate(destX, destY);
		// Example: width 100, height 60 and insets 3 give a body at (3,3) of size 94 by 54.
		ImageUtils.drawScaledUnit(
			painter,
			bodyImageId,
			0,
			bodyInsetX,
			bodyInsetY,
			width - bodyInsetX * 2,
			height - bodyInsetY * 2);
		// The side strips are 20 thick and start 6 in from each corner; the four drawn are top at
		// rotation 0, bottom at 180, left at -90 and right at 90.
		ImageUtils.drawScaledUnit(painter, sideImageId, 0, 6, 0, width - 12, 20);
		ImageUtils.drawScaledUnit(
			painter,
			sideImageId,
			180,
			6,
			height - 20,
			width - 12,
			20);
		ImageUtils.drawScaledUnit(painter, sideImageId, -90, 0, 6, 20, height - 12);
		ImageUtils.drawScaledUnit(
			painter,
			sideImageId,
			90,
			width - 20,
			6,
			20,
			height - 12);
		// The corners are drawn after the strips so they cover the strip ends; each uses its own
		// rotation and anchor value.
		Cache.drawImage(painter, cornerImageId, 0, 0, 0, 20);
		Cache.drawImage(painter, cornerImageId, -360, width, 0, 24);
		Cache.drawImage(painter, cornerImageId, -180, 0, height, 36);
		Cache.drawImage(painter, cornerImageId, 180, width, height, 40);
		this.drawFrame(painter, previousTx, previousTy);
	}

	/**
	 * 带标题的对话框样式
	 */
	public void drawTitledPanel(CanvasPainter g, int x, int y, int width,
			int height, String text, byte borderStyle) {
		final int SCREEN_PADDING = 6;
		final int CONTENT_OFFSET = 27;
		final int LINE_COLOR_GOLD = -11;
		final int COLOR_BLACK = 55;
		final int COLOR_DARK = 56;

		// drawStandardPanel moves to (x, y) through drawFrame, which sets the translation
		// absolutely, so x and y are screen positions, not offsets.
		drawStandardPanel(g, x, y, width, height, text, borderStyle, false);

		if (detailLevel < 2)
			return;

		int saveX = g.getTranslateX();
		int saveY = g.getTranslateY();
		drawFrame(g, x, y);
		// The inner border is inset 6 on each side and begins 33 from the top. Example: width 200,
		// height 150 gives an origin of (6,33) and a size of 188 by 111.
		drawBorderSimple(g, SCREEN_PADDING, CONTENT_OFFSET + SCREEN_PADDING,
				width - SCREEN_PADDING * 2, height - CONTENT_OFFSET
						- SCREEN_PADDING * 2, LINE_COLOR_GOLD, COLOR_BLACK,
				COLOR_DARK);
		drawFrame(g, saveX, saveY);
	}

	public void drawStandardPanel(CanvasPainter g, int dx, int dy, int width,
			int height, String text, byte style, boolean isHeader) {
		int saveX = g.getTranslateX();
		int saveY = g.getTranslateY();
		drawFrame(g, dx, dy);

		// The overlay colour is set only when both flags are true and stays in effect for every
		// image and text drawn before g.resetColor.
		if (GameCore.refreshing && GameCore.started){
			g.setOverlayColor(-2560);
		}

			Bitmap2 centerImg = Cache.getImage(643);
			int centerWidth = width - 6;
			int centerHeight = height - 6;
			// Example: width 100 with scaleFactor 2 gives a centre width of 94 and a scaled width
			// of 188; the height is handled the same way.
			ImageUtils.drawFrame(g, centerImg, 20, 5, centerWidth,
					centerHeight, 0, 3, 3,
					centerWidth * GameCore.getInstance().scaleFactor,
					centerHeight * GameCore.getInstance().scaleFactor, 20);

			Bitmap2 sideVertImg = Cache.getImage(645);
			// Both vertical strips are height-10 long; the right one is rotated 180 and anchored
			// at x = width.
			int sideSize = GameCore.getInstance().scaleFactor * 5;
			int sideLength = height - 10;
			ImageUtils.drawFrame(g, sideVertImg, 0, 0, 5, 5, 0, 0, 5,
					sideSize, sideLength * GameCore.getInstance().scaleFactor, 20);
			ImageUtils.drawFrame(g, Cache.getImage(645), 0, 0, 5, 5, 180,
					width, 5, sideSize,
					sideLength * GameCore.getInstance().scaleFactor, 24);

			Bitmap2 sideHorizImg = Cache.getImage(646);
			// The horizontal strips start at x 20 and are width-40 long, leaving 20 at each end
			// for the corner images drawn next.
			int horizWidth = width - 40;
			ImageUtils.drawFrame(g, sideHorizImg, 0, 0, 5, 5, 0, 20, 0,
					horizWidth * GameCore.getInstance().scaleFactor, sideSize, 20);
			ImageUtils.drawFrame(g, Cache.getImage(646), 0, 0, 5, 5, 180,
					20, height,
					horizWidth * GameCore.getInstance().scaleFactor, sideSize, 36);

			int cornerEdge = height - 20;
			Cache.drawImage(g, 644, -180, 0, cornerEdge, 20);
			Cache.drawImage(g, 644, 180, width - 20, cornerEdge, 20);
			Cache.drawImage(g, 644, -360, width - 20, 0, 20);
			Cache.drawImage(g, 644, 0, 0, 0, 20);

		// Style 2 centres the title at width/2, style 0 puts it at x 10, and any other style draws
		// no title.
		if (style == 2) {
			final int textX = width / 2;
			final int textY = 15;
			Slot.drawTextPart(Slot.slotE, g, text, textX, textY, 2,
					-2560, 0);
		} else if (style == 0) {
			final int textX = 10;
			final int textY = 15;
			Slot.drawTextPart(Slot.slotE, g, text, textX, textY, 0,
					-2560, 0);
		}

		g.resetColor();

		// Restores the translation read on entry, so the caller's origin is the same as before the
		// call.
		drawFrame(g, saveX, saveY);

	}

	/** Other names callers use for drawBorderSimple and drawPanel. */
	public void drawFrame(CanvasPainter g, int dx, int dy, int w, int h, int a, int b, int c) { drawBorderSimple(g, dx, dy, w, h, a, b, c); }

	/**
	 * This and the next two eight-argument methods forward straight to drawBorderSimple.
	 */
	public void drawPanelFrame(CanvasPainter g, int dx, int dy, int w, int h, int a, int b, int c) { drawBorderSimple(g, dx, dy, w, h, a, b, c); }

	/**
	 * Overloads the ten-argument drawPanel; with eight ints the call goes to drawBorderSimple,
	 * which then calls the ten-argument version.
	 */
	public void drawPanel(CanvasPainter g, int dx, int dy, int w, int h, int a, int b, int c) { drawBorderSimple(g, dx, dy, w, h, a, b, c); }

	public void drawPanelBorder(CanvasPainter g, int dx, int dy, int w, int h, int a, int b, int c) { drawBorderSimple(g, dx, dy, w, h, a, b, c); }

	public void drawPanelBackground(CanvasPainter g, int dx, int dy, int w, int h, int a, int b, int c) { drawBorderSimple(g, dx, dy, w, h, a, b, c); }

	/**
	 * This and the next two ten-argument methods forward to drawPanel unchanged.
	 */
	public void drawBox(CanvasPainter g, int x, int y, int w, int h, int body, int corner, int side, int ix, int iy) { drawPanel(g, x, y, w, h, body, corner, side, ix, iy); }

	public void drawRowBackground(CanvasPainter g, int x, int y, int w, int h, int body, int corner, int side, int ix, int iy) { drawPanel(g, x, y, w, h, body, corner, side, ix, iy); }

	public void drawItemFrame(CanvasPainter g, int x, int y, int w, int h, int body, int corner, int side, int ix, int iy) { drawPanel(g, x, y, w, h, body, corner, side, ix, iy); }

	public void drawBorderSimple(CanvasPainter g, int dx, int dy, int w, int h,
			int backgroundColor, int lineColor, int shadowColor) {
		// The three values fill drawPanel's body, corner and side image slots, with a body inset
		// of 3 on each side.
		drawPanel(g, dx, dy, w, h, backgroundColor, lineColor, shadowColor, 3, 3);
	}
	
	public boolean isSelectable(){
		return false;
	}

	/** Other names callers use for setPosition. */
	public void setOrigin(int x, int y) {
		// setOrigin and moveTo both just call setPosition.
		setPosition(x, y);
	}

	public void moveTo(int x, int y) {
		setPosition(x, y);
	}

	public void setSize(int w, int h) {
		// Casting to short wraps large values, for example 40000 becomes -25536.
		width = (short) w;
		height = (short) h;
	}

	public void setPosition(int x, int y) {
		// left and top take the same wrapping casts as setSize.
		left = (short)x;
		top = (short)y;
	}

}
