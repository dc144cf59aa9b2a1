/*
 * Shows a tabbed shop panel: most tabs list cards in a three-column scrolling grid, tab 2 lists
 * option bundles one per row, and tab 3 lists discounts with stock and begin/end counts. Each
 * tab's cards, buttons, hit views and scroller live in parallel arrays indexed by tab. buildPage
 * fills a tab once. beginPhase marks an unbuilt tab pending and sends a request code so the page
 * can be built later. While the selected tab is pending, buildItems, onFocusGained and paint deal
 * only with the tab strip. buildItems turns fully visible cells into Waypoint hit areas whose type
 * encodes the action (2000+index for a card's button, 3000+index for an icon), and handleEvent
 * decodes those types to open a popup, send message 121 or open a PurchaseScreen.
 */
package app.screen;

import app.battle.OptionGroup;
import app.battle.ProxyUnit;
import app.battle.ItemList;
import app.battle.ScrollBar;
import app.battle.GridScroller;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.net.Cache;
import app.net.Slot;
import app.net.Message;
import app.text.TextHelper;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;
import app.game.GameScreen2;
import app.input.Sound;

import java.util.Vector;

public class CardScreen extends PanelBase  {
    /**
     * Column pitch of the card grid. Three columns give the 306-pixel grid width passed to
     * GridScroller, and each cell border is drawn 3 pixels narrower.
     */
    private int cellWidth = 102;
    /**
     * Row pitch for ordinary card tabs; tab 3 uses 75 instead, both in buildPage and in paint.
     */
    private int rowHeight = 50;
    /**
     * Row pitch for tab 2's one-column bundle list.
     */
    private int optionRowHeight = 50;
    /**
     * Width of a bundle row, set in the constructor to the panel width minus 13 (310 for the
     * 323-pixel panel).
     */
    private int optionWidth;
    /**
     * Tab strip. Its model.count is the selected tab and indexes every per-tab array below.
     */
    private ItemList pager;
    /**
     * Per tab, the cards shown, taken in order from GameScreen2's players vector; null until
     * buildPage runs for that tab.
     */
    public Skill[][] cards;
    /**
     * Per tab, one Button2 per card, positioned in grid coordinates; buildItems and paint add the
     * grid origin and subtract the scroll position.
     */
    private Button2[][] sprites;
    /**
     * Per tab, one hit view per cell; buildItems moves each to its button's on-screen position.
     */
    private ScrollBar[][] cardViews;
    /**
     * Per tab, the scroller that clips and scrolls the cells; tab 2's is replaced by a one-column
     * list in buildPage.
     */
    private GridScroller[] grids;
    /**
     * Bundles shown on tab 2, one per card index; set only when tab 2 is built.
     */
    public OptionGroup[] options;
    /**
     * Per tab, true from the request in beginPhase until buildPage builds that tab.
     */
    private boolean[] pending;
    /**
     * Index of the card or bundle whose icon was last clicked, or -1 for none; paint highlights
     * that slot.
     */
    private int selectedIndex = -1;
    /**
     * Index of the card whose button was last pressed, or -1.
     */
    private int clickedCard = -1;
    /**
     * Entry within the bundle clicked on tab 2, read from the Waypoint's extra value; -1 when
     * none.
     */
    private int clickedOption = -1;
    /**
     * Button of the card last sent with message 121 on tab 2. It is cleared at the start of every
     * event and stays null if sending throws.
     */
    public Button2 selected;
    /**
     * Shown under the tab 3 grid after the begin label when zero or more; -1 hides it.
     */
    public long firstCount = -1L;
    /**
     * Shown under the tab 3 grid after the end label when zero or more; -1 hides it.
     */
    public long secondCount = -1L;

    /**
     * Builds the tab strip and gives every per-tab array one slot per tab. Tab 0 is selected and
     * built at once with no bundles, so beginPhase then finds its cards present and sends nothing.
     * The button with id 999 is the one handleEvent answers with a refresh.
     */
    public CardScreen(Stage screen) {
        super();
        this.screen = screen;
        this.doubleRow = false;
        this.setSize(323, 220);
        // 323 - 8 - 5 = 310.
        this.optionWidth = this.width - 8 - 5;
        this.pager = new ItemList(new StringTable(1001, UiStrings.shopAreaTabs), 4, 29, this.width - 8, 23, 62, this);
        this.cards = new Skill[this.pager.getCount()][];
        this.sprites = new Button2[this.pager.getCount()][];
        this.cardViews = new ScrollBar[this.pager.getCount()][];
        this.grids = new GridScroller[this.pager.getCount()];
        this.pending = new boolean[this.pager.getCount()];
        this.pager.select(0);
        this.buildPage(this.pager.model.count, (Skill[][])null, (boolean[])null);
        this.beginPhase();
        this.addButton(this.width - 59, 32, UiStrings.rechargeLabel2, this, 999, 457);
    }

    // Requests the selected page's cards if they have not been loaded yet.
    private void beginPhase() {
        // Clears all selections so no highlight or popup index carries over to another tab's
        // cards.
        this.clickedOption = -1;
        this.clickedCard = -1;
        this.selectedIndex = -1;
        GameScreen2 game;
        int request;
        // Only a tab without cards is requested; its pending flag stays true until buildPage
        // builds that tab.
        if (this.cards[this.pager.model.count] == null) {
            this.pending[this.pager.model.count] = true;
            // Tabs 0 to 3 map to request codes 6, 7, 39 and 40; for any other tab nothing is sent.
            switch(this.pager.model.count) {
                case 0:
                    game = GameScreen2.getInstance();
                    request = 6;
                    break;
                case 1:
                    game = GameScreen2.getInstance();
                    request = 7;
                    break;
                case 2:
                    game = GameScreen2.getInstance();
                    request = 39;
                    break;
                case 3:
                    game = GameScreen2.getInstance();
                    request = 40;
                    break;
                default:
                    return;
            }

            game.sendSingleInt(request);
        }

    }

    /**
     * Builds a tab's cards, buttons, hit views and scroller the first time it is called for that
     * tab. Later calls for the same tab do nothing because cards[page] is then non-null. Every tab
     * gets one card per entry of GameScreen2's players vector, in order. bundles and bundleEnabled
     * are read only for page 2, as parallel arrays with one title, entry list and flag per bundle.
     */
    public void buildPage(int page, Skill[][] bundles, boolean[] bundleEnabled) {
        if (this.cards[page] == null) {
            this.pending[page] = false;
            this.cards[page] = new Skill[GameScreen2.getInstance().players.size()];
            int rowHeight = this.rowHeight;
            // Three visible rows of 50 by default; page 3 shows two taller rows of 75.
            int visibleRows = 3;
            if (page == 3) {
                visibleRows = 2;
                rowHeight = 75;
            }

            // Three-column grid at (7, 54) with ceilDiv(cards, 3) rows; for example, 7 cards give
            // 3 rows, the last holding a single card.
            this.grids[page] = new GridScroller((byte)1, 7, 54, this.cellWidth * 3, rowHeight * visibleRows, rowHeight, Util.ceilDiv(this.cards[page].length, 3), 3);
            this.sprites[page] = new Button2[this.cards[page].length];
            this.cardViews[page] = new ScrollBar[this.cards[page].length];
            int index = 0;

            // Walks the grid row by row, left to right, with cellCount as the row count and
            // initialOffset as the column count. Both breaks stop at the last card, so a short
            // last row leaves its trailing cells empty.
            for(int row = 0; row < this.grids[page].cellCount; ++row) {
                int rowY = row * rowHeight;

                for(int column = 0; column < this.grids[page].initialOffset; ++column) {
                    int columnX = column * this.cellWidth;
                    this.cards[page][index] = (Skill)GameScreen2.getInstance().players.elementAt(index);
                    // Page 3 puts the button lower, at y+47 beneath the discount text; other pages
                    // put it at (x+40, y+14) beside the slot icon. Each button has event id 1000
                    // and carries the card's bonus code.
                    if (page == 3) {
                        this.sprites[page][index] = new Button2(columnX + 38, rowY + 47, 0, 0, "", this, 1000, this.cards[page][index].getBonusCode());
                        this.cardViews[page][index] = new ProxyUnit((byte)1, 0, 0, this.sprites[page][row].width, this.sprites[page][row].height, this.sprites[page][row].height, 1, this.grids[page]);
                    } else {
                        this.sprites[page][index] = new Button2(columnX + 40, rowY + 14, 0, 0, "", this, 1000, this.cards[page][index].getBonusCode());
                        this.cardViews[page][index] = new ProxyUnit((byte)1, 0, 0, this.sprites[page][row].width, this.sprites[page][row].height, this.sprites[page][row].height, 1, this.grids[page]);
                    }

                    ++index;
                    if (index >= this.sprites[page].length) {
                        break;
                    }
                }

                if (index >= this.sprites[page].length) {
                    break;
                }
            }

            // Page 2 then replaces the three-column grid with a one-column list of bundles and
            // moves each button to the right end of its row.
            if (page == 2) {
                this.options = new OptionGroup[this.cards[page].length];

                int number;
                // Bundle titles count from 1: bundle 0 becomes rankBundleLabel followed by 1.
                for(int bundleIndex = 0; bundleIndex < bundles.length; bundleIndex = number) {
                    OptionGroup[] groups = this.options;
                    number = bundleIndex + 1;
                    groups[bundleIndex] = new OptionGroup(UiStrings.rankBundleLabel + number, bundles[bundleIndex], bundleEnabled[bundleIndex]);
                }

                this.pending[page] = false;
                // One column with three visible rows of 50, one row per option; options has one
                // element per card.
                this.grids[page] = new GridScroller((byte)1, 7, 54, this.optionWidth, this.optionRowHeight * 3, this.optionRowHeight, this.options.length, 1);
                this.cardViews[page] = new ScrollBar[this.options.length];
                index = 0;

                for(int row = 0; row < this.grids[page].cellCount; ++row) {
                    int rowY = this.optionRowHeight * row;

                    for(int column = 0; column < this.grids[page].initialOffset; ++column) {
                        // With a single column this is x = optionWidth - 60, which is 250 for a
                        // width of 310, and 19 below the row top.
                        this.sprites[page][index].setPosition(this.optionWidth * column + this.optionWidth - 60, rowY + 19);
                        // A bundle's enabled flag becomes its button's focused state; buildItems
                        // gives no button waypoint to a focused button.
                        this.sprites[page][index].focused = this.options[index].enabled;
                        this.cardViews[page][index] = new ProxyUnit((byte)1, 0, 0, this.sprites[page][row].width, this.sprites[page][row].height, this.sprites[page][row].height, 1, this.grids[page]);
                        ++index;
                        if (index >= this.sprites[page].length) {
                            break;
                        }
                    }

                    if (index >= this.sprites[page].length) {
                        return;
                    }
                }
            }

        }
    }

    @Override
    public Vector buildItems() {
        Vector items = super.buildItems();
        if (this.pending[this.pager.model.count]) {
            items.addElement(this.pager.getSelectedArea());
            return items;
        } else {
            int index = 0;

            // optionIndex advances together with index, so on page 2 the card at index uses
            // options[index].
            for(int optionIndex = 0; index < this.sprites[this.pager.model.count].length; ++index) {
                // Converts the button from grid to panel coordinates, subtracting the scroll
                // position. On tab 0, a button at 40 in a grid at left 7 lands at x 47.
                int x = this.grids[this.pager.model.count].left + this.sprites[this.pager.model.count][index].left;
                int y = this.grids[this.pager.model.count].top + this.sprites[this.pager.model.count][index].top - this.grids[this.pager.model.count].pos;
                // A cell counts only if both the button's top-left and bottom-right corners lie
                // inside the grid rectangle, so rows partly scrolled out get no hit areas at all.
                if (Util.inRect(this.grids[this.pager.model.count].left, this.grids[this.pager.model.count].top, this.grids[this.pager.model.count].left + this.grids[this.pager.model.count].width, this.grids[this.pager.model.count].top + this.grids[this.pager.model.count].height, x, y) && Util.inRect(this.grids[this.pager.model.count].left, this.grids[this.pager.model.count].top, this.grids[this.pager.model.count].left + this.grids[this.pager.model.count].width, this.grids[this.pager.model.count].top + this.grids[this.pager.model.count].height, x + this.sprites[this.pager.model.count][index].width, y + this.sprites[this.pager.model.count][index].height)) {
                    // The hit view follows the button so its Waypoint and any later use see the
                    // current on-screen position.
                    this.cardViews[this.pager.model.count][index].left = (short)x;
                    this.cardViews[this.pager.model.count][index].top = (short)y;
                    // Focused buttons (enabled bundles on tab 2) and locked buttons (sold-out
                    // discounts, locked in paint) get no waypoint and so can't be pressed.
                    if (!this.sprites[this.pager.model.count][index].focused && !this.sprites[this.pager.model.count][index].locked) {
                        items.addElement(new Waypoint(index + 2000, this.cardViews[this.pager.model.count][index].left, this.cardViews[this.pager.model.count][index].top, this.cardViews[this.pager.model.count][index].left + this.cardViews[this.pager.model.count][index].width, this.cardViews[this.pager.model.count][index].top + this.cardViews[this.pager.model.count][index].height, this.cardViews[this.pager.model.count][index], this));
                    }

                    if (this.pager.model.count == 2) {
                        // One 28-pixel icon area per bundle entry, 35 apart, starting 105 left of
                        // the button; with x 257 the entries start at 152, 187 and 222. The entry
                        // index rides along as the extra value that handleEvent reads.
                        for(int entry = 0; entry < this.options[optionIndex].entries.length; ++entry) {
                            items.addElement(new Waypoint(index + 3000, x - 35 - 70 + entry * 35, y - 9, x - 35 - 70 + entry * 35 + 28, y - 9 + 28, this.grids[this.pager.model.count], this, new Integer(entry)));
                        }
                    } else {
                        // On tab 3 the button sits lower and 2 pixels further left relative to its
                        // slot, so the area is shifted back: x 7+38+2-35 = 12 and y 54+47-23-9 =
                        // 69 match the slot that paint draws at (x+5, y+15) in grid coordinates.
                        if (this.pager.model.count == 3) {
                            y += -23;
                            ++x;
                            ++x;
                        }

                        // 28-pixel icon area 35 left of and 9 above the button; on tab 0 this is
                        // (12, 59), the corner of the slot drawn at (x+5, y+5).
                        items.addElement(new Waypoint(index + 3000, x - 35, y - 9, x - 35 + 28, y - 9 + 28, this.grids[this.pager.model.count], this));
                    }
                }

                ++optionIndex;
            }

            // The tab strip and the whole grid are added after all cell areas.
            items.addElement(this.pager.getSelectedArea());
            items.addElement(new Waypoint(1002, this.grids[this.pager.model.count].left, this.grids[this.pager.model.count].top, this.grids[this.pager.model.count].left + this.grids[this.pager.model.count].width, this.grids[this.pager.model.count].top + this.grids[this.pager.model.count].height, this.grids[this.pager.model.count], this));
            return items;
        }
    }

    @Override
    public void onFocusGained() {
        // Resets the tab strip; for a built tab it then restarts the scroller and each cell's
        // animation.
        this.pager.reset();
        if (this.pending[this.pager.model.count]) {
            return;
        }

        this.grids[this.pager.model.count].animate();

        for(int index = 0; index < this.sprites[this.pager.model.count].length; ++index) {
            this.sprites[this.pager.model.count][index].onFocusGained();
            this.cardViews[this.pager.model.count][index].animate();
            // A button is highlighted exactly when its hit view's anchorIndex is not -1.
            if (this.cardViews[this.pager.model.count][index].anchorIndex != -1) {
                this.sprites[this.pager.model.count][index].highlighted = true;
            } else {
                this.sprites[this.pager.model.count][index].highlighted = false;
            }
        }

    }

    @Override
    public void handleEvent(Waypoint event, int x, int y) {
        // Decodes a Waypoint type. 3000 and up is an icon, 2000 to 2999 a card button, and 999,
        // 1001 and 998 are the refresh button, the tab strip and request code 86. The range checks
        // run only for a built tab, but the switch runs in any state. Every call first clears the
        // previous selection.
        this.selected = null;
        this.clickedOption = -1;
        this.clickedCard = -1;
        this.selectedIndex = -1;
        if (!this.pending[this.pager.model.count]) {
            // The 3000 range is tested first because any type in it would also pass the 2000 test.
            if (event.type >= 3000) {
                this.selectedIndex = event.type - 3000;
                if (this.pager.model.count == 2) {
                    // On tab 2 the clicked entry comes from the Waypoint's Integer extra, and the
                    // popup shows that entry of the bundle, placed with the same 35-per-entry
                    // layout that buildItems uses.
                    this.clickedOption = (Integer)event.extra;
                    if (this.clickedOption >= 0) {
                        this.popup = UiFactory.addIcon(this, TextHelper.scaledOffset(this.clickedOption, 35, TextHelper.offset(this.grids[this.pager.model.count].left, this.sprites[this.pager.model.count][this.selectedIndex].left, -35, -70), 30), this.grids[this.pager.model.count].top + this.sprites[this.pager.model.count][this.selectedIndex].top - this.grids[this.pager.model.count].pos - 9 + 5, 28, this.options[this.selectedIndex].entries[this.clickedOption]);
                    }
                } else {
                    // Popup for the card itself, placed relative to the button's scrolled
                    // position, 9 above it.
                    this.popup = UiFactory.addIcon(this, TextHelper.offset(this.grids[this.pager.model.count].left, this.sprites[this.pager.model.count][this.selectedIndex].left, -35, 30), this.grids[this.pager.model.count].top + this.sprites[this.pager.model.count][this.selectedIndex].top - this.grids[this.pager.model.count].pos - 9, 28, this.cards[this.pager.model.count][this.selectedIndex]);
                }
            } else if (event.type >= 2000) {
                this.clickedCard = event.type - 2000;
                Sound.getInstance().stop();
                if (this.pager.model.count == 2) {
                    // Tab 2 sends message 121 with the card's itemId and a count of 1 as shorts,
                    // then remembers the button. Any exception while building or sending is
                    // swallowed, leaving selected null.
                    try {
                        Message message = new Message((byte)121);
                        message.writeShort((short)this.cards[this.pager.model.count][this.clickedCard].itemId);
                        message.writeShort((short)1);
                        message.sendIfConnected();
                        this.selected = this.sprites[this.pager.model.count][this.clickedCard];
                    } catch (Exception e) {
                    }
                } else {
                    // Other tabs open a PurchaseScreen for the card on the stage.
                    this.screen.addChild(new PurchaseScreen(this.screen, this.cards[this.pager.model.count][this.clickedCard], (byte)6));
                }
            }
        }

        switch(event.type) {
            case 999:
                GameScreen2.getInstance().refresh();
                break;
            case 1001:
                // hoverIndex is the tab under the pointer; a negative value keeps the current tab.
                // After a switch, beginPhase requests the new tab if it is unbuilt.
                if (event.parent.hoverIndex >= 0) {
                    this.pager.select(event.parent.hoverIndex);
                    this.beginPhase();
                }
                break;
            case 998:
                GameScreen2.getInstance().sendSingleInt(86);
        }

    }

    @Override
    public void onMessage(int id, Object data, Widget source) {
    }

    @Override
    public void paint(CanvasPainter g) {
        // Draws the panel frame and tab strip; a pending tab stops there. Tab 3, tab 2 and the
        // remaining tabs each have their own drawing loop, and each ends with the overlay and the
        // scroll bar.
        this.drawStandardPanel(g, this.left, this.top, this.width, this.height, UiStrings.mainMenuItems[1], (byte)2, this.doubleRow);
        this.pager.paint(g);
        if (this.pending[this.pager.model.count]) {
            return;
        }

        if (this.pager.model.count == 3) {
            // Tab 3 with no cards shows a centred message instead of the grid and summary.
            if (this.cards[this.pager.model.count].length == 0) {
                Slot.drawTextScrolled(Slot.slotC, g, UiStrings.noDiscountPromotionsMessage, this.width / 2, this.height / 2 + 10, 2, -2560, -1, -11393019, 3);
                return;
            }

            String first = "";
            if (this.firstCount >= 0L) {
                first = UiStrings.beginLabel2 + Util.formatLong(this.firstCount);
            }

            String second = "";
            if (this.secondCount >= 0L) {
                second = UiStrings.endLabel + Util.formatLong(this.secondCount);
            }

            StringBuilder summary;
            // When both counts are shown, the begin text seeds the builder and first is emptied,
            // so it is not passed a second time.
            if (this.firstCount >= 0L && this.secondCount >= 0L) {
                summary = TextHelper.newStringBuilder(first);
                first = "";
            } else {
                summary = new StringBuilder();
            }

            Slot.drawTextSimple(Slot.slotB, g, TextHelper.appendTwoStrings(summary, first, second), this.width / 2, this.height - 10, 2, -2560);
            this.beginClip(g, this.grids[this.pager.model.count]);
            g.translateX();
            g.translateY();
            int row = 0;

            // Same row and column walk as buildPage, with 75-pixel rows. Cells in rows the
            // scroller reports hidden are skipped but still counted, so index stays matched with
            // its card.
            for(int index = 0; row < this.grids[this.pager.model.count].cellCount; ++row) {
                int rowY = row * 75;

                for(int column = 0; column < this.grids[this.pager.model.count].initialOffset; ++column) {
                    int columnX = column * this.cellWidth;
                    if (this.grids[this.pager.model.count].isVisibleIndex(row)) {
                        this.drawBorderSimple(g, columnX, rowY, this.cellWidth - 3, 72, -22, 55, 56);
                        Slot font = Slot.slotA;
                        String text = Util.truncate(this.cards[this.pager.model.count][index].getDisplay().name, 30);
                        Slot.drawTextPart(font, g, text, columnX + 5, rowY + 8, 0, -6488, -10275328);
                        font = Slot.slotA;
                        text = UiStrings.discountLabels[0] + Util.formatNumber(this.cards[this.pager.model.count][index].baseValue);
                        Slot.drawTextPart(font, g, text, columnX + 38, rowY + 19, 0, -1, -10275328);
                        Slot.drawTextPart(Slot.slotA, g, UiStrings.discountLabels[1] + Util.formatNumber(this.cards[this.pager.model.count][index].getBonusValue()), columnX + 38, rowY + 28, 0, -1, -10275328);
                        // A quantity of 0 draws the sold-out label in red, a positive quantity is
                        // formatted into discountLabels[2], and a negative quantity draws neither
                        // line.
                        if (this.cards[this.pager.model.count][index].quantity == 0) {
                            Slot.drawTextPart(Slot.slotB, g, UiStrings.discountLabels[3], columnX + 38, rowY + 39, 0, -65536, -11184811);
                        } else if (this.cards[this.pager.model.count][index].quantity > 0) {
                            Slot.drawTextPart(Slot.slotA, g, Util.formatString(UiStrings.discountLabels[2], "" + this.cards[this.pager.model.count][index].quantity), columnX + 38, rowY + 37, 0, -16711681, -10275328);
                        }

                        UiFactory.drawSlot(g, columnX + 5, rowY + 15, this.cards[this.pager.model.count][index], this.selectedIndex == index);
                        Cache.drawIcon(g, 757, 0, columnX + 9, rowY + 43, 20);
                        font = Slot.slotA;
                        StringBuilder builder = TextHelper.newStringBuilder("");
                        // Discount percent from base and bonus using integer division; base 200
                        // and bonus 150 give 100 - 75 = 25%.
                        int percent = 100 - this.cards[this.pager.model.count][index].getBonusValue() * 100 / this.cards[this.pager.model.count][index].baseValue;
                        text = builder.append(percent).append("%").toString();
                        Slot.drawTextPart(font, g, text, columnX + 18, rowY + 52, 2, -1, -10275328);
                        // The current translation is added to the button's grid position so the
                        // frame is drawn where the button is.
                        int originX = g.translateX();
                        int originY = g.translateY();
                        this.drawFrame(g, this.sprites[this.pager.model.count][index].left + originX, this.sprites[this.pager.model.count][index].top + originY);
                        // A sold-out card's button is locked instead of painted, which also drops
                        // its waypoint the next time buildItems runs.
                        if (this.cards[this.pager.model.count][index].quantity == 0) {
                            this.sprites[this.pager.model.count][index].locked = true;
                        } else {
                            this.sprites[this.pager.model.count][index].paint(g);
                        }

                        this.drawCursor(g, originX, originY);
                    }

                    ++index;
                    if (index >= this.sprites[this.pager.model.count].length) {
                        break;
                    }
                }

                if (index >= this.sprites[this.pager.model.count].length) {
                    break;
                }
            }

            this.drawOverlay(g);
            this.grids[this.pager.model.count].paintAt(g, -10, -12);
            return;
        }

        if (this.pager.model.count == 2) {
            try {
                this.beginClip(g, this.grids[this.pager.model.count]);
                g.translateX();
                g.translateY();
                int row = 0;

                // The bundle list has one column, so index equals row, and visibility is checked
                // by index.
                for(int index = 0; row < this.grids[this.pager.model.count].cellCount; ++row) {
                    int rowY = row * this.optionRowHeight;

                    for(int column = 0; column < this.grids[this.pager.model.count].initialOffset; ++column) {
                        if (this.grids[this.pager.model.count].isVisibleIndex(index)) {
                            this.drawBorderSimple(g, 125, rowY, this.optionWidth - 3 - 130, this.optionRowHeight - 3, -22, 55, 56);
                            String title;
                            // Title colour and cycle arguments depend on the bundle number from 1
                            // to 10; bundles beyond the tenth get no title.
                            switch(index + 1) {
                                case 1:
                                    title = this.options[index].title;
                                    Slot.drawTextCycle(Slot.slotF, g, title, 0, rowY + 25, 0, -3089954, 5, 30);
                                    break;
                                case 2:
                                    title = this.options[index].title;
                                    Slot.drawTextCycle(Slot.slotF, g, title, 0, rowY + 25, 0, -5389736, 5, 30);
                                    break;
                                case 3:
                                    title = this.options[index].title;
                                    Slot.drawTextCycle(Slot.slotF, g, title, 0, rowY + 25, 0, -16609665, 5, 30);
                                    break;
                                case 4:
                                    title = this.options[index].title;
                                    Slot.drawTextCycle(Slot.slotF, g, title, 0, rowY + 25, 0, -37888, 4, 0);
                                    break;
                                case 5:
                                    title = this.options[index].title;
                                    Slot.drawTextCycle(Slot.slotF, g, title, 0, rowY + 25, 0, -3407617, 5, 0);
                                    break;
                                case 6:
                                    title = this.options[index].title;
                                    Slot.drawTextCycle(Slot.slotF, g, title, 0, rowY + 25, 0, -1506443, 4, 0);
                                    break;
                                case 7:
                                    title = this.options[index].title;
                                    Slot.drawTextCycle(Slot.slotF, g, title, 0, rowY + 25, 0, -65536, 4, 0);
                                    break;
                                case 8:
                                    title = this.options[index].title;
                                    Slot.drawTextCycle(Slot.slotF, g, title, 0, rowY + 25, 0, -16733953, 3, 0);
                                    break;
                                case 9:
                                    title = this.options[index].title;
                                    Slot.drawTextCycle(Slot.slotF, g, title, 0, rowY + 25, 0, -16711774, 3, 0);
                                    break;
                                case 10:
                                    title = this.options[index].title;
                                    Slot.drawTextCycle(Slot.slotF, g, title, 0, rowY + 25, 0, -590080, 3, 0);
                            }

                            // Entry slots sit 35 apart from x 134; a slot is highlighted only when
                            // both its bundle and its entry match the last icon click.
                            for(int entry = 0; entry < this.options[index].entries.length; ++entry) {
                                UiFactory.drawSlot(g, 134 + entry * 35, rowY + 10, this.options[index].entries[entry], this.selectedIndex == index && this.clickedOption == entry);
                            }

                            int originX = g.translateX();
                            int originY = g.translateY();
                            this.drawFrame(g, this.sprites[this.pager.model.count][index].left + originX, this.sprites[this.pager.model.count][index].top + originY);
                            Slot.drawTextSimple(Slot.slotB, g, UiStrings.amountLabel + " " + Util.formatNumber(this.cards[this.pager.model.count][index].getBonusValue()), 0, -8, 0, -1);
                            this.sprites[this.pager.model.count][index].paint(g);
                            this.drawCursor(g, originX, originY);
                        }

                        ++index;
                        if (index >= this.sprites[this.pager.model.count].length) {
                            break;
                        }
                    }

                    if (index >= this.sprites[this.pager.model.count].length) {
                        break;
                    }
                }

                this.drawOverlay(g);
                this.grids[this.pager.model.count].paintAt(g, -15, -12);
                return;
            } catch (Exception e) {
                return;
            }
        }

        // Every tab other than 2 and 3: 50-pixel rows of three cells, each with a slot, a
        // truncated name, an amount label and the card's button.
        this.beginClip(g, this.grids[this.pager.model.count]);
        g.translateX();
        g.translateY();
        int row = 0;

        for(int index = 0; row < this.grids[this.pager.model.count].cellCount; ++row) {
            int rowY = row * this.rowHeight;

            for(int column = 0; column < this.grids[this.pager.model.count].initialOffset; ++column) {
                int columnX = column * this.cellWidth;
                // As on tab 3, hidden rows are skipped but still advance index.
                if (this.grids[this.pager.model.count].isVisibleIndex(row)) {
                    this.drawBorderSimple(g, columnX, rowY, this.cellWidth - 3, 47, -22, 55, 56);
                    UiFactory.drawSlot(g, columnX + 5, rowY + 5, this.cards[this.pager.model.count][index], this.selectedIndex == index);
                    int originX = g.translateX();
                    int originY = g.translateY();
                    Slot.drawTextPart(Slot.slotA, g, Util.truncate(this.cards[this.pager.model.count][index].getDisplay().name, 30), columnX + 5, rowY + 39, 0, -6488, -10275328);
                    this.drawFrame(g, this.sprites[this.pager.model.count][index].left + originX, originY + this.sprites[this.pager.model.count][index].top);
                    Slot.drawTextPart(Slot.slotA, g, UiStrings.amountLabel + " " + Util.formatNumber(this.cards[this.pager.model.count][index].getBonusValue()), 0, -6, 0, -1, -11184811);
                    this.sprites[this.pager.model.count][index].paint(g);
                    this.drawCursor(g, originX, originY);
                }

                ++index;
                if (index >= this.sprites[this.pager.model.count].length) {
                    break;
                }
            }

            if (index >= this.sprites[this.pager.model.count].length) {
                break;
            }
        }

        this.drawOverlay(g);
        this.grids[this.pager.model.count].paintAt(g, -10, -12);
    }
}
