/*
 * Lays out the model's strings as equal cells along the list's width, one cell per string. A
 * ScrollBar supplies cell geometry and visibility, and a PathMover supplies each label's animated
 * Y offset. Each row also owns a Vector of sprites; select sets model.count and swaps the
 * container's children so only the chosen row's sprites are attached. paint draws directly when
 * every cell fits inside the width minus 4 and nothing is moving, and otherwise through the grid's
 * clip. It then restores the painter's origin and the full-screen clip, while reset steps both
 * animators.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.hud.Activity2;
import app.hud.Button2;
import app.input.ImageUtils;
import app.net.GameCore;
import app.net.Slot;
import app.screen.BaseScreen;
import app.text.TextHelper;
import app.ui.component.Sprite;
import app.ui.component.UiFactory;
import app.ui.component.WidgetGroup;
import java.util.Vector;

/**
 * Горизонтальный список с прокруткой и выделением активной строки.
 */
public class ItemList extends UiFactory {
    /**
     * Shared with the caller: strings gives the labels and the cell count, count holds the
     * selected index, shorts optionally adds a number to each label, and key is passed on by
     * getSelectedArea.
     */
    public StringTable model;
    /**
     * Cell layout: cellSize, cellCount, anchorIndex and isVisibleIndex drive every label position
     * and visibility test in paint.
     */
    public ScrollBar grid;
    /**
     * Holds one node per string; getNodeY(i) offsets that label vertically, and while it is
     * running paint uses the clipped path.
     */
    private PathMover scrollBar;
    /**
     * One sprite list per string, indexed like model.strings; these sprites join the container
     * only through select.
     */
    private Vector[] rowItems;
    /**
     * Parent group: its left and top offset every paint, and its children receive the selected
     * row's sprites.
     */
    private WidgetGroup container;

    public ItemList(StringTable model, int col, int row,
                    int posX, int posY, int cellHeight, WidgetGroup container) {
        this.initList(model, col, row, posX, posY, cellHeight, container, false);
    }

    public ItemList(StringTable model, int col, int row,
                    int posX, int posY, int cellHeight, WidgetGroup container, boolean referencing) {
        this.initList(model, col, row, posX, posY, cellHeight, container, referencing);
    }

    /**
     * Must run before any other member is used; the string count at this moment fixes the sizes of
     * the grid, the PathMover and rowItems. posX is the list's width and posY its height.
     */
    public void initList(StringTable model, int col, int row,
                         int posX, int posY, int cellHeight, WidgetGroup parent, boolean flag) {
        this.left = (short) col;
        this.top = (short) row;
        this.width = (short) posX;
        this.height = (short) posY;
        this.container = parent;
        this.model = model;
        int contentHeight = this.model.strings.length * cellHeight;
        int maxListHeight = posX - 2 - 2;
        // Rows are counted along the width: with 5 strings, cellHeight 40 and posX 150, content is
        // 200 against 146 usable, so 146 / 40 = 3 cells show and the grid spans 120; if everything
        // fits, all strings show.
        int visibleRows = contentHeight > maxListHeight
                ? maxListHeight / cellHeight : this.model.strings.length;
        // The grid gets a 2-pixel inset, the visible span along the list, posY - 3 across it, the
        // cell size and the full string count.
        this.grid = new ScrollBar((byte) 0, 2, 2,
                visibleRows * cellHeight, posY - 2 - 1, cellHeight, this.model.strings.length);
        // The flag changes only the PathMover's third argument, 25 instead of 0; both forms get
        // one node per string.
        if (flag) {
            this.scrollBar = new PathMover(0, 0,
                    25, 2, (byte) 7, this.model.strings.length);
        } else {
            this.scrollBar = new PathMover(0, 0,
                    0, 2, (byte) 7, this.model.strings.length);
        }
        // Each entry starts empty, so selecting a row with no added sprites leaves the container
        // with no row sprites at all.
        this.rowItems = new Vector[this.model.strings.length];
        for (int i = 0; i < this.rowItems.length; ++i) {
            this.rowItems[i] = new Vector();
        }
    }

    public int getBottom() {
        return this.top + this.height;
    }

    public int getCount() {
        return this.model.strings.length;
    }

    /**
     * The origin is saved first and restored at the end, so callers get the painter back unchanged
     * after drawing at container.left + left, container.top + top.
     */
    public void paint(CanvasPainter graphics) {
        int oldX = graphics.getTranslateX();
        int oldY = graphics.getTranslateY();
        drawFrame(graphics, this.container.left + this.left, this.container.top + this.top);
        // Fitting case, tested with the same width - 4 bound as initList: image 24 is placed at
        // the selected cell, at 2 + count * cellSize (count 2 and cellSize 40 give 82), and image
        // 60 spans the inner width; both are 20 high.
        if (this.model.strings.length * this.grid.cellSize
                <= this.width - 2 - 2) {
            ImageUtils.drawIfNonZero(graphics, 24, 0,
                    2 + this.model.count * this.grid.cellSize, 2,
                    this.grid.cellSize, 20);
            ImageUtils.drawIfNonZero(graphics, 60, 0,
                    2, 2, this.width - 2 - 2, 20);
        }
        Util.drawBackground(graphics, this.width, this.height);
        // Clipped painting is needed while the PathMover is moving or when the cells run past
        // width - 4; otherwise the grid is painted at the container, list and grid offsets added
        // together.
        if (this.scrollBar.running
                || this.model.strings.length * this.grid.cellSize
                > this.width - 2 - 2) {
            this.grid.paintClipped(graphics, this.container.left + this.left,
                    this.container.top + this.top,
                    this.grid.width, this.grid.height);
            if (this.model.strings.length * this.grid.cellSize
                    > this.width - 2 - 2) {
                // In the overflow case the same two images are placed without the 2-pixel inset,
                // and the strip covers every cell rather than only the width.
                ImageUtils.drawIfNonZero(graphics, 24,
                        0, this.model.count * this.grid.cellSize, 0,
                        this.grid.cellSize, 20);
                ImageUtils.drawIfNonZero(graphics, 60,
                        0, 0, 0, this.model.strings.length * this.grid.cellSize, 20);
            }
        } else {
            this.grid.paintAt(graphics, this.container.left + this.left + this.grid.left,
                    this.container.top + this.top + this.grid.top);
        }
        // Loops over the grid's cellCount rather than the string count, and skips cells the grid
        // reports as not visible.
        for (int i = 0; i < this.grid.cellCount; ++i) {
            if (this.grid.isVisibleIndex(i)) {
                String text = this.model.strings[i];
                // Counts are shown only on BaseScreen containers, and only when shorts exists and
                // the row's value is above zero.
                if ((this.container instanceof BaseScreen)
                        && this.model.shorts != null && this.model.shorts[i] > 0) {
                    text = TextHelper.appendIntAndString(TextHelper.newStringBuilderStrings(text, StringPools.EMPTY), this.model.shorts[i], StringPools.EMPTY);
                }
                // The selected row gets its own text colour. The anchor row keeps the normal
                // colour but shifts one pixel right and down: with cellSize 40 and i = 2, normal
                // text sits at x 100 and anchored text at 101, with Y at nodeY + 9 versus + 10.
                // The selected row wins if both match.
                if (i == this.model.count) {
                    Slot.drawText(Slot.slotC, graphics, text,
                            this.grid.cellSize / 2 + (i * this.grid.cellSize + 1) - 1,
                            this.scrollBar.getNodeY(i) + 11 - 2,
                            2, -2560, -11184811);
                } else if (i == this.grid.anchorIndex) {
                    Slot.drawText(Slot.slotC, graphics, text,
                            this.grid.cellSize / 2 + (i * this.grid.cellSize + 1),
                            this.scrollBar.getNodeY(i) + 11 + 1 - 2,
                            2, -1, -11184811);
                } else {
                    Slot.drawText(Slot.slotC, graphics, text,
                            this.grid.cellSize / 2 + (i * this.grid.cellSize + 1) - 1,
                            this.scrollBar.getNodeY(i) + 11 - 2,
                            2, -1, -11184811);
                }
            }
        }
        if (this.scrollBar.running
                || this.model.strings.length * this.grid.cellSize
                > this.width - 2 - 2) {
            // Resets the origin to 0,0 and reopens the clip to the whole screen so the grid's clip
            // does not cut off later drawing.
            drawFrame(graphics, 0, 0);
            graphics.beginClip(0, 0, GameCore.getInstance().screenWidth,
                    GameCore.getInstance().screenHeight);
        }
        drawFrame(graphics, oldX, oldY);
    }

    /**
     * index must lie within 0..getCount() - 1, and count is written before the row is looked up.
     * Every row's sprites are removed first, so no other row's sprites stay attached, and
     * reselecting the same row moves its sprites to the end of children.
     */
    public void select(int index) {
        this.model.count = index;
        for (int i = 0; i < this.rowItems.length; ++i) {
            for (int j = 0; j < this.rowItems[i].size(); ++j) {
                this.container.children.removeElement(this.rowItems[i].elementAt(j));
            }
        }
        for (int i = 0; i < this.rowItems[this.model.count].size(); ++i) {
            this.container.children.addElement(this.rowItems[this.model.count].elementAt(i));
        }
    }

    /**
     * Only records the sprite under its row; it appears in the container on the next select of
     * that row.
     */
    public void addItem(Sprite item, int index) {
        this.rowItems[index].addElement(item);
    }

    /**
     * Appends every row's sprites to target in row order, attached or not, without clearing target
     * first.
     */
    public void collectItems(Vector target) {
        for (int i = 0; i < this.rowItems.length; ++i) {
            for (int j = 0; j < this.rowItems[i].size(); ++j) {
                target.addElement(this.rowItems[i].elementAt(j));
            }
        }
    }

    public void addItems(Vector items, int index) {
        for (int i = 0; i < items.size(); ++i) {
            this.rowItems[index].addElement((Sprite) items.elementAt(i));
        }
    }

    /**
     * The same flag goes to setLocked on Button2 sprites and to setFocused on Activity2 sprites;
     * other sprites are left alone.
     */
    public void setAllEnabled(boolean enabled) {
        for (int i = 0; i < this.rowItems.length; ++i) {
            for (int j = 0; j < this.rowItems[i].size(); ++j) {
                Sprite sprite = (Sprite) this.rowItems[i].elementAt(j);
                if (sprite instanceof Button2) {
                    ((Button2) sprite).setLocked(enabled);
                } else if (sprite instanceof Activity2) {
                    sprite.setFocused(enabled);
                }
            }
        }
    }

    /**
     * Detaches all row sprites from the container but keeps them in rowItems, so a later select
     * reattaches the chosen row.
     */
    public void clearItems() {
        for (int i = 0; i < this.rowItems.length; ++i) {
            for (int j = 0; j < this.rowItems[i].size(); ++j) {
                this.container.children.removeElement(this.rowItems[i].elementAt(j));
            }
        }
    }

    /**
     * Replaces the PathMover and drops any motion in progress; it passes 0 for both the third and
     * fourth arguments, whatever flag initList used.
     */
    public void resetModel() {
        this.scrollBar = new PathMover(0, 0,
                0, 0, (byte) 7, this.model.strings.length);
    }

    /**
     * Builds the Waypoint from the model's key and the list's own left and top, together with the
     * container.
     */
    public Waypoint getSelectedArea() {
        return this.grid.createItemAt(this.model.key, this.left, this.top, this.container);
    }

    public int getSelected() {
        return this.model.count;
    }

    /**
     * Steps the grid and the PathMover once each; update calls this too.
     */
    public void reset() {
        this.grid.animate();
        this.scrollBar.update();
    }

    // Other names callers use for the members above.
    public void add(Sprite item, int index) {
        addItem(item, index);
    }

    public void addToTab(Sprite item, int index) {
        addItem(item, index);
    }

    public void addButton(Sprite item, int index) {
        addItem(item, index);
    }

    public void selectTab(int index) {
        select(index);
    }

    public Waypoint toItem() {
        return getSelectedArea();
    }

    public Waypoint getHitArea() {
        return getSelectedArea();
    }

    public Waypoint getTabArea() {
        return getSelectedArea();
    }

    public void update() {
        reset();
    }
}
