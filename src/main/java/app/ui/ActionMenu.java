/*
 * Builds and draws a small framed hint panel for the game screen. The panel lists either the
 * current step of the guided flow or, when settings flag 13 is on, one task hint chosen by the
 * static priority. refresh gathers text rows and a parallel vector of Placement targets, wraps the
 * rows to the panel width into lines, and sizes the menu from them; paint then renders the frame
 * and rows once into a shared bitmap and blits it every frame. buildItems hands out hit areas
 * whose Waypoint types 4000, 4001 and 4002 come back through handleEvent, which fires the first
 * option through chooseOption, flips the mode through toggleMode, or shows a notice. onFocusGained
 * places or hides the screenHolder pointer according to GameScreen2's actionType and actionStage,
 * and any change to options, lines or size must go through refresh, since that is also what clears
 * dirty so paint rebuilds the image.
 */
package app.ui;

import app.battle.ItemInfo;
import app.battle.LocalPlayer;
import app.battle.LocationInfo;
import app.battle.MonsterDef;
import app.battle.NamedGroup;
import app.battle.Placement;
import app.battle.ScrollBar;
import app.battle.Settings2;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.input.ImageUtils;
import app.input.Sound;
import app.input.TelexKeyboard;
import app.net.AssetCache;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.screen.OptionsScreen2;
import app.text.TextHelper;
import app.ui.component.Sprite;
import app.ui.component.Stage;
import app.ui.component.WidgetGroup;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.Vector;

public class ActionMenu extends Sprite {
	/**
	 * Static, so it is shared by every instance rather than held per menu; paint recycles the old
	 * image through AssetCache before allocating a new one sized to this menu.
	 */
	private static Bitmap2 bitmap;
	/**
	 * False means the cached bitmap no longer matches lines or size; refresh clears it and paint
	 * sets it back to true as it starts rebuilding.
	 */
	private boolean dirty;

	/**
	 * Placement targets filled by refresh and the hint builders; chooseOption picks from it by
	 * index, and buildItems offers the main tap area only when it is non-empty. Rows with no
	 * action, such as a level requirement or the inventory fallback, add no entry, so it can be
	 * shorter than lines.
	 */
	public Vector options = new Vector();
	/**
	 * Wrapped display rows, rebuilt wholesale by refresh; paint draws each one in its own panel
	 * cell, in order.
	 */
	public NamedGroup[] lines;

	/**
	 * Supplies row geometry: its width less 8 is the wrap width, and its left, top and cellSize
	 * place each painted row.
	 */
	public ScrollBar panel;
	/**
	 * Set by onFocusGained when the player already stands on the current event's cell or cursorY
	 * is positive; while true, the last step of onFocusGained hides the pointer.
	 */
	private boolean canAct;
	private boolean shown;
	private String title;
	/**
	 * Row index that paint blinks, or -1 for none; refresh leaves it on the last marked row, and
	 * buildItems uses it to decide whether a tap shows the notice.
	 */
	private int selectedLine;
	/**
	 * Shared order in which refresh tries the task hint builders when flag 13 is on. Values 0 to 4
	 * each name an order; any other value adds no row at all, which leaves an empty menu of
	 * minimum height.
	 */
	public static int priority;

	/**
	 * Keeps the position and owner, but the width and height given here last only until refresh,
	 * which the constructor calls last and which replaces both with values computed from the text.
	 * The given width does set the panel's width, and so the wrap width. All four values are cast
	 * to short, so values outside its range wrap around.
	 */
	public ActionMenu(int x, int y, int width, int height, WidgetGroup owner) {
		this.title = "";
		this.selectedLine = -1;

		this.left = (short)x;
		this.top = (short)y;
		this.width = (short)width;
		this.height = (short)height;
		this.owner = owner;

		this.panel = new ScrollBar((byte)1,0,0,width,54,9,0);

		this.refresh();
	}

	/**
	 * Adds this hint's text rows to originText and one Placement to queueText, returning true once
	 * it has taken the slot so that a caller's && chain stops. It declines below experience level
	 * 20 or when no special count is left. With no task yet, it points at server row 100 to pick
	 * one up. With a finished task it returns true but adds nothing, so refresh shows neither this
	 * hint nor the inventory fallback.
	 */
	public static boolean addSpecialHint(final Vector originText, final Vector queueText, final String prepend) {
		if (LocalPlayer.getInstance().getExperienceLevel() < 20 || LocalPlayer.getInstance().specialCount <= 0) {
			return false;
		}

		Placement act;

		if (GameScreen2.getInstance().specialTask == null) {
			originText.addElement(TextHelper.newStringBuilderThree("", prepend, "").append(UiStrings.specialTitleLabel).toString());
			originText.addElement("" + UiStrings.searchLabel + "" + GameCore.getInstance().serverRows[100].name + "" + UiStrings.receiveMissionLabel);
			act = new Placement((byte)100, (byte)(-1), (short)(-1), (short)(-1), (short)0, (short)0);
		} else if (GameScreen2.getInstance().specialTask.finished) {
			return true;
		} else {
			originText.addElement(TextHelper.newStringBuilderThree("", prepend, "").append(UiStrings.specialTitleLabel).toString());
			String str = GameScreen2.getInstance().specialTask.getItem().label;
			// Progress numbers are added only when more than one is needed: requiredCount 5 with
			// count 3 appends 3 and 5 to the label, while requiredCount 1 keeps the bare label.
			if (GameScreen2.getInstance().specialTask.getItem().requiredCount > 1) {
				str = TextHelper.newStringBuilderStrings(str, "").append(GameScreen2.getInstance().specialTask.count).append("").append(GameScreen2.getInstance().specialTask.getItem().requiredCount).toString();
			}
			// Reaching the required count, for example 5 of 5, switches the row from showing
			// progress to claiming rewards at server row 100.
			final boolean done = GameScreen2.getInstance().specialTask.count >= GameScreen2.getInstance().specialTask.getItem().requiredCount;
			if (done) {
				originText.addElement(TextHelper.newStringBuilder("").append(UiStrings.searchLabel).append("").append(GameCore.getInstance().serverRows[100].name).append("").append(UiStrings.receiveRewardsLabel).toString());
				act = new Placement((byte)100, (byte)(-1), (short)(-1), (short)(-1), (short)0, (short)0);
			} else {
				originText.addElement("" + str);
				act = new Placement((byte)(-1), (byte)(-1), (short)(-1), (short)(-2), (short)0, (short)0);
			}
		}
		// Each builder sets a distinct depth: status 0, timer 1, special 2 and level 3; the cost
		// builder passes 4 through the constructor instead.
		act.depth = 2;
		queueText.addElement(act);
		return true;
	}

	/**
	 * Rebuilds options, lines, selectedLine, title and the menu size from scratch, then clears
	 * dirty so the next paint redraws. Text rows collect in the local queueText while Placement
	 * targets go into options, and the hint builders receive those two vectors in that order.
	 */
	public void refresh() {
		this.options.clear();
		this.selectedLine = -1;
		final Vector queueText = new Vector();
		// Flag 13 off: describe the guided flow's current step. actionType indexes monsterRecords,
		// and actionStage says how far through that record's items the player is.
		if (!Settings2.getInstance().getFlag(13)) {
			this.title = UiStrings.mainLabel;
			// An actionType at or past the end of the records means the flow is over; only the
			// finished label is shown, with no option.
			if (GameScreen2.getInstance().actionType < GameCore.getInstance().monsterRecords.length) {
				final LocationInfo actionRelated = GameCore.getInstance().monsterRecords[GameScreen2.getInstance().actionType];
				queueText.addElement(TextHelper.newStringBuilder("").append(this.title).append("").append(actionRelated.label).toString());
				final MonsterDef itemRelated = GameCore.getInstance().serverRows[actionRelated.monsterId];
				// A negative stage means the step hasn't been taken yet, so the option points at
				// the record's monster to receive it.
				if (GameScreen2.getInstance().actionStage < 0) {
					queueText.addElement(TextHelper.newStringBuilder("").append(UiStrings.searchLabel).append("").append(itemRelated.name).append("").append(UiStrings.receiveMissionLabel).toString());
					this.options.addElement(new Placement((byte)actionRelated.monsterId, (byte)(-1), (short)(-1), actionRelated.posY, actionRelated.width, actionRelated.height));
				} else if (LocalPlayer.getInstance().getExperienceLevel() < actionRelated.requiredLevel) {
					// Too low a level shows only the requirement and adds no option, so a tap on
					// the body has nothing to fire.
					queueText.addElement(TextHelper.newStringBuilder("").append(UiStrings.levelRequiredLabel).append(actionRelated.requiredLevel).toString());
				} else if (GameScreen2.getInstance().actionStage >= actionRelated.items.size()) {
					// A stage past the last item means every item is done and rewards wait at the
					// same monster; with 3 items, stage 3 lands here.
					queueText.addElement(TextHelper.newStringBuilder("").append(UiStrings.searchLabel).append("").append(itemRelated.name).append("").append(UiStrings.receiveRewardsLabel).toString());
					this.options.addElement(new Placement((byte)actionRelated.monsterId, (byte)(-1), (short)(-1), actionRelated.posY, actionRelated.width, actionRelated.height));
				} else {
					// Otherwise the stage is the index of the current item, and that item's fields
					// become the option's target.
					final ItemInfo itemInfo = (ItemInfo)actionRelated.items.elementAt(GameScreen2.getInstance().actionStage);
					this.options.addElement(new Placement((byte)itemInfo.itemIndex, (byte)itemInfo.getVariant(), (short)itemInfo.requiredLevel, itemInfo.requiredCount, itemInfo.x, itemInfo.y));
					// Item types above 1 also show cursorY and the type after the label.
					if (itemInfo.type <= 1) {
						queueText.addElement(TextHelper.newStringBuilderThree("", "", "").append(itemInfo.label).toString());
					} else {
						queueText.addElement(TextHelper.newStringBuilderThree("", "", "").append(itemInfo.label).append(" ").append(GameScreen2.getInstance().cursorY).append("").append(itemInfo.type).toString());
					}
				}
			} else {
				queueText.addElement(TextHelper.newStringBuilder("").append(this.title).append("").append(UiStrings.finishedJobLabel).toString());
			}
		} else {
			// Flag 13 on: show one task hint. Each && chain stops at the first builder that
			// returns true, so priority only matters when several hints apply at once.
			this.title = UiStrings.emptyLabel;
			if (ActionMenu.priority == 0) {
				if (!addStatusHint(queueText, this.options, this.title) && !addTimerHint(queueText, this.options, this.title) && !addSpecialHint(queueText, this.options, this.title)) {
					// No builder applied, so the inventory fallback is shown with no option.
					queueText.addElement("" + this.title + "" + UiStrings.inventoryLabel);
				}
			} else if (ActionMenu.priority == 1) {
				if (!addTimerHint(queueText, this.options, this.title) && !addStatusHint(queueText, this.options, this.title) && !addSpecialHint(queueText, this.options, this.title)) {
					queueText.addElement("" + this.title + "" + UiStrings.inventoryLabel);
				}
			} else if (ActionMenu.priority == 2) {
				if (!addSpecialHint(queueText, this.options, this.title) && !addStatusHint(queueText, this.options, this.title) && !addTimerHint(queueText, this.options, this.title)) {
					queueText.addElement("" + this.title + "" + UiStrings.inventoryLabel);
				}
			} else if (ActionMenu.priority == 3) {
				// Priorities 3 and 4 also try the level and cost tasks, which priorities 0 to 2
				// never consult.
				if (!addLevelHint(queueText, this.options, this.title) && !addCostHint(queueText, this.options, this.title) && !addStatusHint(queueText, this.options, this.title) && !addTimerHint(queueText, this.options, this.title) && !addSpecialHint(queueText, this.options, this.title)) {
					queueText.addElement("" + this.title + "" + UiStrings.inventoryLabel);
				}
			} else if (ActionMenu.priority == 4 && !addCostHint(queueText, this.options, this.title) && !addLevelHint(queueText, this.options, this.title) && !addStatusHint(queueText, this.options, this.title) && !addTimerHint(queueText, this.options, this.title) && !addSpecialHint(queueText, this.options, this.title)) {
				queueText.addElement("" + this.title + "" + UiStrings.inventoryLabel);
			}
		}
		// Tracks which source row maps to which option; it stays -1 until the first counted row.
		int index = -1;
		final Vector wrappedLines = new Vector();
		for (int i = 0; i < queueText.size(); ++i) {
			final String textLine = String.valueOf(queueText.elementAt(i));
			if (textLine.contains("")) {
				++index;
			}
			// Each row is wrapped to the panel width less 8, and every wrapped piece becomes its
			// own line.
			final Vector parts = Slot.getLinesRaw(Slot.slotB, textLine, this.panel.width - 8);
			int markerCount = 0;
			for (int j = 0; j < parts.size(); ++j) {
				final String lineStr = (String)parts.elementAt(j);
				if (lineStr.contains("")) {
					++markerCount;
				}
				wrappedLines.add(new NamedGroup(1, lineStr));
			}
			// repeat the option once for every further marked row of the wrapped text
			// (the markers are hidden, empty strings: every row counts as marked, and a row past the options has none)
			if (markerCount > 1 && index >= 0 && index < this.options.size()) {
				// Traced: with options holding one Placement P at index 0 and a row wrapping into
				// 3 marked pieces, P is inserted twice, leaving P at indexes 0 to 2 and index at
				// 2.
				final Placement placement = (Placement)this.options.elementAt(index);
				for (int extra = 1; extra < markerCount; ++extra) {
					this.options.insertElementAt(placement, index);
					++index;
				}
			}
		}
		this.lines = new NamedGroup[wrappedLines.size()];
		int maxWidth = 0;
		// Every line is measured to size the menu, and the last marked one is kept for blinking.
		for (int k = 0; k < this.lines.length; ++k) {
			this.lines[k] = (NamedGroup)wrappedLines.elementAt(k);
			if (this.lines[k].name.contains("")) {
				this.selectedLine = k;
			}
			int lineWidth = Slot.pageCount(Slot.slotB, this.lines[k].name);
			if (lineWidth > maxWidth) {
				maxWidth = lineWidth;
			}
		}
		int rowsHeight = this.lines.length;
		// Adds 10 to the widest line for the frame, and reserves at least 3 rows of 11 pixels: 2
		// lines at most 80 wide give 90 by 33, and 5 lines give a height of 55.
		maxWidth += 10;
		if (rowsHeight < 3) {
			rowsHeight = 3;
		}
		rowsHeight *= 11;
		this.width = (short)maxWidth;
		this.height = (short)rowsHeight;
		// Gives the panel the new row count while keeping its existing count and cell size.
		this.panel.configure(this.panel.count, this.panel.cellSize, this.lines.length);
		this.dirty = false;
	}

	/**
	 * Follows the same contract as addSpecialHint: text rows go to originText, one Placement goes
	 * to queueText, and it returns true once it has taken the slot. It declines when statusCount
	 * is 0 or less. The title shows 10 minus that count, so a count of 3 shows 7. Without a task
	 * it points at server row 102 for pickup; with a task it shows progress or, once isDone,
	 * rewards at row 102.
	 */
	public static boolean addStatusHint(final Vector originText, final Vector queueText, final String str) {
		if (LocalPlayer.getInstance().statusCount <= 0) {
			return false;
		}
		originText.addElement(TextHelper.newStringBuilderThree("", str, "").append(UiStrings.statusTitleLabel).append(10 - LocalPlayer.getInstance().statusCount).append("").toString());
		Placement act;
		if (GameScreen2.getInstance().statusTask == null) {
			originText.addElement(TextHelper.newStringBuilder("").append(UiStrings.searchLabel).append("").append(GameCore.getInstance().serverRows[102].name).append("").append(UiStrings.receiveMissionLabel).toString());
			act = new Placement((byte)102, (byte)(-1), (short)(-1), (short)(-1), (short)0, (short)0);
		} else {
			String str2 = GameScreen2.getInstance().statusTask.label;
			// The slot and count numbers are appended only when count exceeds 1; type 12 also
			// appends the name of the matching statRecords entry.
			if (GameScreen2.getInstance().statusTask.count > 1) {
				str2 = TextHelper.newStringBuilderStrings(str2, "").append(GameScreen2.getInstance().statusTask.slot).append("").append(GameScreen2.getInstance().statusTask.count).toString();
				if (GameScreen2.getInstance().statusTask.type == 12) {
					str2 = TextHelper.appendTwoStrings(TextHelper.newStringBuilderThree(str2, "", ""), GameCore.getInstance().statRecords[GameScreen2.getInstance().statusTask.itemIndex].name, "");
				}
			}
			final boolean done = GameScreen2.getInstance().statusTask.isDone();
			if (done) {
				originText.addElement(TextHelper.newStringBuilder("").append(UiStrings.searchLabel).append("").append(GameCore.getInstance().serverRows[102].name).append("").append(UiStrings.receiveRewardsLabel).toString());
				act = new Placement((byte)102, (byte)(-1), (short)(-1), (short)(-1), (short)0, (short)0);
			} else {
				originText.addElement("" + str2);
				// An unfinished task's unit, variant, level, item and coordinate fields are copied
				// into the target.
				act = new Placement((byte)GameScreen2.getInstance().statusTask.unitIndex, (byte)GameScreen2.getInstance().statusTask.variant, (short)GameScreen2.getInstance().statusTask.requiredLevel, GameScreen2.getInstance().statusTask.itemIndex, GameScreen2.getInstance().statusTask.x, GameScreen2.getInstance().statusTask.cursorX);
			}
		}
		act.depth = 0;
		queueText.addElement(act);
		return true;
	}

	/**
	 * Applies whenever a levelTask exists, with no level or count gate. A finished task sends the
	 * player to server row 76 for rewards; an unfinished one names the task's unit after the go
	 * label and targets that unit. Both Placements carry the task's itemIndex.
	 */
	public static boolean addLevelHint(final Vector originText, final Vector queueText, final String str) {
		if (GameScreen2.getInstance().levelTask == null) {
			return false;
		}
		originText.addElement("" + str + "" + UiStrings.guideLabel);
		Placement act;
		final boolean done = GameScreen2.getInstance().levelTask.isDone();
		if (done) {
			originText.addElement("" + UiStrings.searchLabel + "" + GameCore.getInstance().serverRows[76].name + "" + UiStrings.receiveRewardsLabel);
			act = new Placement((byte)76, (byte)(-1), (short)(-1), GameScreen2.getInstance().levelTask.itemIndex, (short)0, (short)0);
		} else {
			originText.addElement("" + UiStrings.goLabel + " " + GameCore.getInstance().serverRows[GameScreen2.getInstance().levelTask.unitIndex].name);
			act = new Placement((byte)GameScreen2.getInstance().levelTask.unitIndex, (byte)(-1), (short)(-1), GameScreen2.getInstance().levelTask.itemIndex, (short)0, (short)0);
		}
		act.depth = 3;
		queueText.addElement(act);
		return true;
	}

	/**
	 * Declines when dialogId is 0 or less. The title shows tier minus dialogId next to tier, so
	 * tier 5 and dialogId 2 give 3 and 5. Without a timerTask it points at server row 98 for
	 * pickup, and a done task also sends the player to row 98 for rewards; otherwise the task's
	 * label is shown and its fields become the target.
	 */
	public static boolean addTimerHint(final Vector originText, final Vector queueText, final String str) {
		if (LocalPlayer.getInstance().dialogId <= 0) {
			return false;
		}
		originText.addElement("" + str + "" + UiStrings.timerTitleLabel + (LocalPlayer.getInstance().tier - LocalPlayer.getInstance().dialogId) + "" + LocalPlayer.getInstance().tier);
		Placement act;
		if (GameScreen2.getInstance().timerTask == null) {
			originText.addElement("" + UiStrings.searchLabel + "" + GameCore.getInstance().serverRows[98].name + "" + UiStrings.receiveMissionLabel);
			act = new Placement((byte)98, (byte)(-1), (short)(-1), (short)(-1), (short)0, (short)0);
		} else {
			final String str2 = GameScreen2.getInstance().timerTask.label;
			final boolean done = GameScreen2.getInstance().timerTask.isDone();
			if (done) {
				originText.addElement("" + UiStrings.searchLabel + "" + GameCore.getInstance().serverRows[98].name + "" + UiStrings.receiveRewardsLabel);
				act = new Placement((byte)98, (byte)(-1), (short)(-1), (short)(-1), (short)0, (short)0);
			} else {
				originText.addElement("" + str2);
				act = new Placement((byte)GameScreen2.getInstance().timerTask.unitIndex, (byte)GameScreen2.getInstance().timerTask.variant, (short)GameScreen2.getInstance().timerTask.requiredLevel, GameScreen2.getInstance().timerTask.itemIndex, GameScreen2.getInstance().timerTask.x, GameScreen2.getInstance().timerTask.cursorX);
			}
		}
		act.depth = 1;
		queueText.addElement(act);
		return true;
	}

	/**
	 * Applies whenever a costTask exists. Unlike the other builders it sets no depth field and
	 * passes 4 as a seventh constructor value instead. A done task sends the player to server row
	 * 76 for rewards with the task's itemIndex; an unfinished one shows the cost format label
	 * filled with the unit's name and a target whose first value is -1.
	 */
	public static boolean addCostHint(final Vector originText, final Vector queueText, final String str) {
		if (GameScreen2.getInstance().costTask == null) {
			return false;
		}
		originText.addElement("" + str + "" + UiStrings.costTitleLabel);
		Placement act;
		final boolean done = GameScreen2.getInstance().costTask.isDone();
		if (done) {
			originText.addElement("" + UiStrings.searchLabel + "" + GameCore.getInstance().serverRows[76].name + "" + UiStrings.receiveRewardsLabel);
			act = new Placement((byte)76, (byte)(-1), (short)(-1), GameScreen2.getInstance().costTask.itemIndex, (short)0, (short)0, (byte)4);
		} else {
			originText.addElement("" + Util.format(UiStrings.costFormatLabel, GameCore.getInstance().serverRows[GameScreen2.getInstance().costTask.unitIndex].name));
			act = new Placement((byte)(-1), (byte)(-1), (short)(-1), GameScreen2.getInstance().costTask.itemIndex, (short)0, (short)0, (byte)4);
		}
		queueText.addElement(act);
		return true;
	}

	/**
	 * Draws in two layers: first the cached bitmap, rebuilt only while dirty is false, then the
	 * blinking row overlay on some frames. Any exception is swallowed, so a failed rebuild leaves
	 * dirty true and the old or partial image stays in use until the next refresh.
	 */
	@Override
	public void paint(final CanvasPainter painter) {
		try {
			if (!this.dirty) {
				// Because the flag is set before drawing, a failure part way through is not
				// retried on every frame.
				this.dirty = true;
				AssetCache.recycleBitmap(ActionMenu.bitmap);
				// The bitmap is in device pixels, so every menu coordinate below is multiplied by
				// scaleFactor.
				ActionMenu.bitmap = Bitmap2.create(this.width * GameCore.getInstance().scaleFactor, this.height * GameCore.getInstance().scaleFactor);
				final Pixmap pixmap = ActionMenu.bitmap.getPixmap();
				pixmap.setColor(Util.color(-1278446549L));
				pixmap.setBlending(Pixmap.Blending.SourceOver);
				// The background fill leaves a 1-pixel border on each side.
				pixmap.fillRectangle(1 * GameCore.getInstance().scaleFactor, 1 * GameCore.getInstance().scaleFactor, (this.width - 2) * GameCore.getInstance().scaleFactor, (this.height - 2) * GameCore.getInstance().scaleFactor);
				// Corner piece 84 goes at the top-left unrotated, and rotated copies go at the
				// other three corners, 6 pixels in from the right or bottom edge; each rotated
				// copy is released right after it is drawn.
				final Bitmap2 resouce3 = Cache.getBitmap(84);
				ImageUtils.drawPixmapFull(pixmap, resouce3.getPixmap(), 0 * GameCore.getInstance().scaleFactor, 0 * GameCore.getInstance().scaleFactor, Pixmap.Blending.SourceOver);
				final Bitmap2 bitmapAux4 = Bitmap2.rotated(resouce3, 0, 0, resouce3.getWidth(), resouce3.getHeight(), -360);
				ImageUtils.drawPixmapFull(pixmap, bitmapAux4.getPixmap(), (this.width + 0 - 6) * GameCore.getInstance().scaleFactor, 0 * GameCore.getInstance().scaleFactor, Pixmap.Blending.SourceOver);
				bitmapAux4.release();
				final Bitmap2 bitmapAux5 = Bitmap2.rotated(resouce3, 0, 0, resouce3.getWidth(), resouce3.getHeight(), -180);
				ImageUtils.drawPixmapFull(pixmap, bitmapAux5.getPixmap(), 0 * GameCore.getInstance().scaleFactor, (this.height + 0 - 6) * GameCore.getInstance().scaleFactor, Pixmap.Blending.SourceOver);
				bitmapAux5.release();
				final Bitmap2 bitmapAux6 = Bitmap2.rotated(resouce3, 0, 0, resouce3.getWidth(), resouce3.getHeight(), -270);
				ImageUtils.drawPixmapFull(pixmap, bitmapAux6.getPixmap(), (this.width + 0 - 6) * GameCore.getInstance().scaleFactor, (this.height + 0 - 6) * GameCore.getInstance().scaleFactor, Pixmap.Blending.SourceOver);
				bitmapAux6.release();
				// Edge piece 5 is tiled along the top, and rotated copies along the bottom, left
				// and right, between the 6-pixel corners; the bottom and right strips start 20
				// pixels in from their edge.
				final Bitmap2 resouce4 = Cache.getBitmap(5);
				final Pixmap pixmap2 = resouce4.getPixmap();
				ImageUtils.tileRepeat(pixmap, pixmap2, 6 * GameCore.getInstance().scaleFactor, 0 * GameCore.getInstance().scaleFactor, (this.width - 12) * GameCore.getInstance().scaleFactor, 0, Pixmap.Blending.SourceOver);
				final Bitmap2 bitmapAux7 = Bitmap2.rotated(resouce4, 0, 0, resouce4.getWidth(), resouce4.getHeight(), 180);
				final Pixmap pixmap3 = bitmapAux7.getPixmap();
				ImageUtils.tileRepeat(pixmap, pixmap3, 6 * GameCore.getInstance().scaleFactor, (this.height + 0 - 20) * GameCore.getInstance().scaleFactor, (this.width - 12) * GameCore.getInstance().scaleFactor, 0, Pixmap.Blending.SourceOver);
				bitmapAux7.release();
				final Bitmap2 bitmapAux8 = Bitmap2.rotated(resouce4, 0, 0, resouce4.getWidth(), resouce4.getHeight(), 270);
				final Pixmap pixmap4 = bitmapAux8.getPixmap();
				ImageUtils.tileRepeat(pixmap, pixmap4, 0 * GameCore.getInstance().scaleFactor, 6 * GameCore.getInstance().scaleFactor, 0, (this.height - 12) * GameCore.getInstance().scaleFactor, Pixmap.Blending.SourceOver);
				bitmapAux8.release();
				final Bitmap2 bitmapAux9 = Bitmap2.rotated(resouce4, 0, 0, resouce4.getWidth(), resouce4.getHeight(), 90);
				final Pixmap pixmap5 = bitmapAux9.getPixmap();
				ImageUtils.tileRepeat(pixmap, pixmap5, (this.width + 0 - 20) * GameCore.getInstance().scaleFactor, 6 * GameCore.getInstance().scaleFactor, 0, (this.height - 12) * GameCore.getInstance().scaleFactor, Pixmap.Blending.SourceOver);
				bitmapAux9.release();
				// Each row is vertically centred in its cell: with top 0 and a cellSize of 11, row
				// 1 sits at 2 + 11 + 5 = 18.
				for (int offset = 0; offset < this.lines.length; ++offset) {
					Slot.drawPixmap(Slot.slotB, pixmap, this.lines[offset].name, this.panel.left + 6, this.panel.top + 2 + this.panel.cellSize * offset + this.panel.cellSize / 2, 0, -1, -10275328);
				}
				// Draws a title underline one pixel high at y 9; flag 13 chooses its colour, and
				// its length is the title's measured width less 1.
				pixmap.setColor((Settings2.getInstance().getFlag(13) ? Util.color(-2560L) : Util.color(-16711681L)));
				pixmap.fillRectangle(6 * GameCore.getInstance().scaleFactor, 9 * GameCore.getInstance().scaleFactor, (Slot.lineCount(Slot.slotB, this.title) - 1) * GameCore.getInstance().scaleFactor, GameCore.getInstance().scaleFactor);
				AssetCache.releaseBitmap(ActionMenu.bitmap);
			}
			painter.drawTexture(ActionMenu.bitmap, 0, 0);
			// Blink: the marked row is drawn again directly on the painter while pageCount % 20 is
			// 13 to 19, which is 7 of every 20 ticks.
			if (this.selectedLine >= 0 && GameCore.getInstance().pageCount % 20 > 12) {
				Slot.drawTextWidth(Slot.slotB, painter, this.lines[this.selectedLine].name.replaceAll("", ""), this.panel.left + 6, this.panel.top + 2 + this.selectedLine * this.panel.cellSize + this.panel.cellSize / 2, 0, -1, -10275328);
			}
		} catch (Exception ex) {}
	}

	/**
	 * Dispatches the hit areas made by buildItems; any other waypoint type is ignored.
	 */
	@Override
	public void handleEvent(final Waypoint waypoint, final int offsetX, final int offsetY) {
		switch (waypoint.type) {
		// Type 4000 is a tap on the menu body. It closes the options screen and then normally
		// fires the first option, whichever row was tapped.
		case 4000: {
			OptionsScreen2.getInstance().setActive(false);
			// In flow 22 with flag 13 off, stages 0 and 1 instead switch to task mode with a fixed
			// priority and store a ready target in pendingAction. The toggle runs first, so
			// refresh shows that hint. The builder then runs into throwaway vectors only to obtain
			// its Placement, and if it declines, nothing is stored.
			if (GameScreen2.getInstance().actionType == 22 && !Settings2.getInstance().getFlag(13)) {
				if (GameScreen2.getInstance().actionStage == 0 && GameScreen2.getInstance().timerTask != null) {
					ActionMenu.priority = 1;
					this.toggleMode();
					final Vector vector = new Vector();
					this.addTimerHint(new Vector(), vector, "");
					if (vector.size() > 0) {
						GameScreen2.getInstance().pendingAction = (Placement)vector.get(0);
						break;
					}
					break;
				} else if (GameScreen2.getInstance().actionStage == 1 && GameScreen2.getInstance().specialTask != null) {
					ActionMenu.priority = 0;
					this.toggleMode();
					final Vector placements = new Vector();
					this.addStatusHint(new Vector(), placements, "");
					if (placements.size() > 0) {
						GameScreen2.getInstance().pendingAction = (Placement)placements.get(0);
						break;
					}
					break;
				}
			}
			this.chooseOption(0);
			break;
		}
		// Type 4001 is the 24 by 11 area at the top-left, and it flips between flow mode and task
		// mode.
		case 4001: {
			this.toggleMode();
			break;
		}
		// Type 4002 exists only when there are no options but there is a marked row; it shows the
		// sort notice with code 2100 over GameScreen2.
		case 4002: {
			GameCore.getInstance().getSession().showNotice(UiStrings.sortByLabel, 2100, GameScreen2.getInstance());
			break;
		}
		}
	}

	/**
	 * Sends the option at id to the game screen. An out-of-range id, such as 0 on an empty options
	 * vector, throws inside the try and is only logged. When originX is 0 or more and GameScreen2
	 * finds an entry with that id, posY is replaced by the spellcaster value; if posY is still
	 * negative, the placement then goes through chooseSpell. These changes are made to the stored
	 * Placement, and a clone of it is what gets added as a child.
	 */
	public void chooseOption(final int id) {
		try {
			final Placement placement = (Placement)this.options.elementAt(id);
			if (placement.originX >= 0) {
				if (GameScreen2.getInstance().findEntryById(placement.originX) != null) {
					placement.posY = GameScreen2.getInstance().spellcaster;
				}
				if (placement.posY < 0) {
					GameScreen2.getInstance().chooseSpell(placement);
				}
			}
			GameScreen2.getInstance().addChild(placement.clone());
		} catch (Exception ex) {
			Util.logStack();
		}
	}

	/**
	 * Sets flag 13 to the given value rather than flipping it. The flag must be written before
	 * refresh, which reads it to choose between flow mode and task mode.
	 */
	public void setEnabled(final boolean enabled) {
		Settings2.getInstance().setFlag(13, enabled);
		Sound.getInstance().update();
		this.refresh();
	}

	/**
	 * Builds the hit areas: the toggle area at the origin is always present. The whole menu
	 * becomes type 4000 when options exist, otherwise type 4002 only if a marked row exists, and
	 * otherwise nothing more is added. The full-size areas use the width and height set by
	 * refresh.
	 */
	@Override
	public Vector buildItems() {
		final Vector vector = new Vector();
		vector.addElement(new Waypoint(4001, 0, 0, 24, 11, null, this));
		if (this.options.size() != 0) {
			vector.addElement(new Waypoint(4000, 0, 0, this.width, this.height, this.panel, this));
		} else {
			if (this.selectedLine < 0) {
				return vector;
			}
			vector.addElement(new Waypoint(4002, 0, 0, this.width, this.height, this.panel, this));
		}
		return vector;
	}

	/**
	 * Drops any hover index left over from an earlier showing.
	 */
	@Override
	public void onShow() {
		this.panel.hoverIndex = -1;
	}

	/**
	 * Moves or hides the screenHolder guide pointer to suit the current flow step, using offsets
	 * from the menu's top-left. It acts only when GameScreen2 is the top scene, or when the stack
	 * holds exactly two scenes with a TelexKeyboard on top, and only when actionType is 12 or
	 * below, or 14. Most steps set canAct when the player already stands on the current event's x
	 * and y or cursorY is positive.
	 */
	@Override
	public void onFocusGained() {
		if (this.panel != null) {
			this.panel.animate();
		}
		final Stage stage = (Stage)this.owner;
		final int size = stage.sceneStack.size();
		if (((size > 0 && stage.sceneStack.lastElement().equals(GameScreen2.getInstance())) || (size == 2 && stage.sceneStack.lastElement() instanceof TelexKeyboard)) && (GameScreen2.getInstance().actionType <= 12 || GameScreen2.getInstance().actionType == 14)) {
			// Before the switch, an untaken step (-1) puts the pointer at 60,15; the cases below
			// may move or hide it again.
			if (GameScreen2.getInstance().actionStage == -1) {
				GameCore.getInstance().screenHolder.trackPointer(this.left + 60, this.top + 15);
				GameCore.getInstance().screenHolder.enable();
			}
			final ItemInfo currentEvent = GameScreen2.getInstance().getCurrentEvent();
			final LocationInfo currentLevel = GameScreen2.getInstance().getCurrentLevel();
			// place the hint pointer for the current step of the flow
			switch (GameScreen2.getInstance().actionType) {
			case 0: {
				// Flow 0 starts with the pointer hidden, and only stages -1, 2 and 3 bring it
				// back.
				GameCore.getInstance().screenHolder.disable();
				switch (GameScreen2.getInstance().actionStage) {
				case -1: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 60, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				case 2: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 60, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
						this.canAct = true;
					} else {
						this.canAct = false;
					}
					break;
				}
				case 3: {
					this.canAct = false;
					GameCore.getInstance().screenHolder.trackPointer(this.left + 60, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				}
				break;
			}
			case 1: {
				switch (GameScreen2.getInstance().actionStage) {
				case -1: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 60, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				case 0: {
					if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
						this.canAct = true;
					} else {
						GameCore.getInstance().screenHolder.trackPointer(this.left + 50, this.top + 15);
						GameCore.getInstance().screenHolder.enable();
					}
					break;
				}
				case 1: {
					this.canAct = false;
					GameCore.getInstance().screenHolder.trackPointer(this.left + 60, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
						this.canAct = true;
					} else {
						this.canAct = false;
					}
					break;
				}
				case 2: {
					this.canAct = false;
					break;
				}
				}
				break;
			}
			case 2: {
				if (GameScreen2.getInstance().actionType == 8) {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 50, this.top + 55);
					GameCore.getInstance().screenHolder.enable();
				}
				if (GameScreen2.getInstance().actionStage == 0) {
					// Too low a level hides the pointer without touching canAct, so canAct keeps
					// its earlier value.
					if (LocalPlayer.getInstance().getExperienceLevel() < currentLevel.requiredLevel) {
						GameCore.getInstance().screenHolder.disable();
					} else if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
						this.canAct = true;
					} else {
						GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
						GameCore.getInstance().screenHolder.enable();
					}
				} else if (GameScreen2.getInstance().actionStage == 1) {
					this.canAct = false;
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
				}
				break;
			}
			case 3: {
				switch (GameScreen2.getInstance().actionStage) {
				case 0: {
					if (LocalPlayer.getInstance().getExperienceLevel() < GameScreen2.getInstance().getCurrentLevel().requiredLevel) {
						GameCore.getInstance().screenHolder.disable();
					} else if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
						this.canAct = true;
					} else {
						this.canAct = false;
						GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
						GameCore.getInstance().screenHolder.enable();
					}
					break;
				}
				case 1: {
					GameCore.getInstance().screenHolder.disable();
					break;
				}
				case 3: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 50, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
						this.canAct = true;
					} else {
						this.canAct = false;
						GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
						GameCore.getInstance().screenHolder.enable();
					}
					break;
				}
				default: {
					this.canAct = false;
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				}
				break;
			}
			case 4: {
				switch (GameScreen2.getInstance().actionStage) {
				case 0: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 30, this.top + 15);
					if (LocalPlayer.getInstance().getExperienceLevel() < currentLevel.requiredLevel) {
						GameCore.getInstance().screenHolder.disable();
					} else if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
						this.canAct = true;
					} else {
						this.canAct = false;
						GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
						GameCore.getInstance().screenHolder.enable();
					}
					break;
				}
				case 1: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 30, this.top + 15);
					// Stage 1 of flow 4 checks actionReady instead of the player's position.
					if (GameScreen2.getInstance().actionReady) {
						this.canAct = true;
					} else {
						this.canAct = false;
						GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
						GameCore.getInstance().screenHolder.enable();
					}
					break;
				}
				default: {
					this.canAct = false;
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				}
				break;
			}
			case 5: {
				// Flow 5 runs its own stage checks and then falls into the 6/7 branch, which for
				// any non-negative stage re-checks level and position and can overwrite both
				// canAct and the pointer.
				if (GameScreen2.getInstance().actionStage == 0) {
					if (LocalPlayer.getInstance().getExperienceLevel() < currentLevel.requiredLevel) {
						GameCore.getInstance().screenHolder.disable();
					}
					if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
						this.canAct = true;
					} else {
						this.canAct = false;
						GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
						GameCore.getInstance().screenHolder.enable();
					}
				} else if (GameScreen2.getInstance().actionStage == 3) {
					GameCore.getInstance().screenHolder.disable();
				} else {
					this.canAct = false;
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
				}
				// falls through
			}
			case 6:
			case 7: {
				if (GameScreen2.getInstance().actionStage >= 0) {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					if (LocalPlayer.getInstance().getExperienceLevel() >= currentLevel.requiredLevel) {
						if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
							this.canAct = true;
						} else {
							this.canAct = false;
							GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
							GameCore.getInstance().screenHolder.enable();
						}
					} else {
						GameCore.getInstance().screenHolder.disable();
					}
				}
				break;
			}
			case 8: {
				switch (GameScreen2.getInstance().actionStage) {
				case 0:
				case 1: {
					if (LocalPlayer.getInstance().getExperienceLevel() < currentLevel.requiredLevel) {
						GameCore.getInstance().screenHolder.disable();
					} else if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
						this.canAct = true;
					} else {
						this.canAct = false;
						GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
						GameCore.getInstance().screenHolder.enable();
					}
					break;
				}
				// Stages 9 and 10 of flow 8 hide the pointer.
				case 9:
				case 10: {
					GameCore.getInstance().screenHolder.disable();
					break;
				}
				default: {
					this.canAct = false;
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				}
				break;
			}
			case 9: {
				GameCore.getInstance().screenHolder.trackPointer(this.left + 50, this.top + 15);
				GameCore.getInstance().screenHolder.enable();
				switch (GameScreen2.getInstance().actionStage) {
				case 0:
				case 1:
				case 2:
				case 4: {
					if (LocalPlayer.getInstance().getExperienceLevel() < currentLevel.requiredLevel) {
						GameCore.getInstance().screenHolder.disable();
					} else if ((currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0) {
						this.canAct = true;
					} else {
						this.canAct = false;
						GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
						GameCore.getInstance().screenHolder.enable();
					}
					break;
				}
				default: {
					this.canAct = false;
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				}
				break;
			}
			case 10: {
				// Flow 10 can act only at stage 4 with cursorY positive; in every other case the
				// pointer shows at 40,15.
				this.canAct = GameScreen2.getInstance().actionStage == 4 && GameScreen2.getInstance().cursorY > 0;
				if (!this.canAct) {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
				}
				break;
			}
			case 11: {
				switch (GameScreen2.getInstance().actionStage) {
				case 0:
				case 1:
				case 2: {
					// When the player can't act at these stages, control falls into default, which
					// shows the pointer at 40,15.
					this.canAct = (currentEvent != null && LocalPlayer.getInstance().left == currentEvent.x && LocalPlayer.getInstance().top == currentEvent.y) || GameScreen2.getInstance().cursorY > 0;
					if (this.canAct) {
						GameCore.getInstance().screenHolder.enable();
						break;
					}
					// falls through
				}
				default: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				}
				break;
			}
			case 12: {
				switch (GameScreen2.getInstance().actionStage) {
				case -1: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 35, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				case 1: {
					GameCore.getInstance().screenHolder.disable();
					break;
				}
				default: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				}
				break;
			}
			case 14: {
				switch (GameScreen2.getInstance().actionStage) {
				case 0: {
					if (LocalPlayer.getInstance().getExperienceLevel() < currentLevel.requiredLevel) {
						GameCore.getInstance().screenHolder.disable();
					} else {
						GameCore.getInstance().screenHolder.trackPointer(this.left + 50, this.top + 15);
						GameCore.getInstance().screenHolder.enable();
					}
					break;
				}
				case 1: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 25, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				case 2: {
					GameCore.getInstance().screenHolder.disable();
					break;
				}
				default: {
					GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + 15);
					GameCore.getInstance().screenHolder.enable();
					break;
				}
				}
				break;
			}
			}
			// Final override: while shown is false and selectedIndex is 1, the pointer goes to
			// 30,10; otherwise selectedIndex 1 or canAct hides it. canAct keeps its value from
			// earlier calls in steps that never set it.
			if (!this.shown && GameScreen2.getInstance().selectedIndex == 1) {
				GameCore.getInstance().screenHolder.trackPointer(this.left + 30, this.top + 10);
				GameCore.getInstance().screenHolder.enable();
			} else if (GameScreen2.getInstance().selectedIndex == 1 || this.canAct) {
				GameCore.getInstance().screenHolder.disable();
			}
		}
	}

	/**
	 * Flips flag 13 between flow mode and task mode, updates the sound state, and rebuilds the
	 * menu for the new mode. handleEvent relies on this refresh having run before it builds its
	 * own target.
	 */
	public void toggleMode() {
		Settings2.getInstance().setFlag(13, !Settings2.getInstance().getFlag(13));
		Sound.getInstance().update();
		this.refresh();
	}
}
