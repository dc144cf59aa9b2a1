/*
 * Stacks the model's strings as rows down the list, each drawn as an icon with one or two lines of
 * centred text, while a bordered panel fills the rest of the container to the right. The
 * constructor pre-splits each label into display lines. Per-row flagged and disabled arrays add a
 * marker icon, or hide a row and block its selection. Each row owns a Vector of sprites that
 * select swaps into the container's children, with model.count holding the chosen row. Painting
 * switches to the grid's clip while the PathMover runs or rows overflow height - 20.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.hud.Activity2;
import app.hud.Button2;
import app.hud.RadioButton;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.Sprite;
import app.ui.component.UiFactory;
import app.ui.component.WidgetGroup;
import java.util.Vector;

/**
 * Компонент вертикального списка с прокруткой по шагу ячейки.
 */
public class ScrollList extends UiFactory {
    /**
     * Full container width; paint uses it to size the border panel beside the list.
     */
    private int containerWidth;
    private WidgetGroup container;
    /**
     * Image drawn behind each row's text, tinted for the selected row.
     */
    private short iconId = 307;
    private StringTable model;
    public ScrollBar grid;
    private PathMover scrollBar;
    private Vector[] rowItems;
    /**
     * Display lines per row, computed once in the constructor; later changes to model.strings do
     * not reach them.
     */
    private String[][] cellText;
    /**
     * Both arrays start all false and are indexed like model.strings; callers set them directly.
     */
    public boolean[] flagged;
    public boolean[] disabled;

    /**
     * width is the whole container's width, while posX and posY are the list's own width and
     * height.
     */
    public ScrollList(StringTable model, int width,
                      int col, int row, int posX,
                      int posY, int cellHeight, WidgetGroup containerrr) {
        this.left = (short) col;
        this.top = (short) row;
        this.width = (short) posX;
        this.height = (short) posY;
        this.containerWidth = width;
        this.container = containerrr;
        this.model = model;
        int contentHeight = this.model.strings.length * cellHeight;
        int maxHeight = posY - 16 - 4;
        // Rows stack down the height minus 20: 6 strings at cellHeight 30 in posY 140 give 180
        // against 120, so 4 rows show and the grid is 120 tall.
        int visibleCount = contentHeight > maxHeight
                ? maxHeight / cellHeight : this.model.strings.length;
        // The grid is inset 6 across and 10 down, and is posX - 8 wide.
        this.grid = new ScrollBar(
                (byte) 1, 3 + 3, 3 + 7, posX - 4 - 4,
                visibleCount * cellHeight, cellHeight, model.strings.length
        );
        // One PathMover node per row; paint reads each node's left to slide that row's icons.
        this.scrollBar = new PathMover(0, 0,
                0, 16, (byte) 0, model.strings.length);
        this.rowItems = new Vector[this.model.strings.length];
        this.cellText = new String[this.model.strings.length][];
        this.flagged = new boolean[this.model.strings.length];
        this.disabled = new boolean[this.model.strings.length];
        for (int i = 0; i < this.rowItems.length; ++i) {
            this.rowItems[i] = new Vector();
            // Labels are split on single spaces after trimming; repeated spaces leave empty parts
            // that still count as words.
            String[] parts = this.model.strings[i].trim().split(" ");
            // Fewer than three words, or an explicit newline, is word-wrapped by the font to posX
            // - 10.
            if (parts.length < 3 || this.model.strings[i].contains("\n")) {
                this.cellText[i] = Slot.getLineArray(
                        Slot.slotC,
                        this.model.strings[i], posX - 10
                );
            } else {
                // Three or more words become exactly two lines. Four or more put the first two
                // words on line one ("Iron Sword of Fire" gives "Iron Sword" / "of Fire"); exactly
                // three put the first word alone ("Buy Iron Sword" gives "Buy" / "Iron Sword").
                this.cellText[i] = new String[2];
                if (parts.length >= 4) {
                    this.cellText[i][0] = parts[0] + " " + parts[1];
                    this.cellText[i][1] = "";
                    for (int k = 2; k < parts.length; ++k) {
                        this.cellText[i][1] += parts[k] + " ";
                    }
                    this.cellText[i][1] = this.cellText[i][1].trim();
                } else {
                    this.cellText[i][0] = parts[0];
                    this.cellText[i][1] = StringPools.EMPTY;
                    for (int k = 1; k < parts.length; ++k) {
                        this.cellText[i][1] += parts[k] + " ";
                    }
                    this.cellText[i][1] = this.cellText[i][1].trim();
                }
            }
        }
    }

    /**
     * borderStyle is passed straight to the border drawing.
     */
    public void paint(CanvasPainter graphics, int borderStyle) {
        int oldX = graphics.getTranslateX();
        int oldY = graphics.getTranslateY();
        drawFrame(graphics, this.container.left + this.left, this.container.top + this.top);
        // The border panel starts one pixel right of the list and takes the rest of the container:
        // containerWidth 300 and width 100 give x 101 and width 192, starting 6 down and height -
        // 12 tall.
        drawBorderSimple(graphics, this.width + 1, 3 + 3, this.containerWidth - this.width - 4 - 4, this.height - 12, borderStyle, 46 + 9
                , 46 + 10);
        // Paints directly only when idle and every row fits in height - 20, the bound the
        // constructor used; otherwise the clip is 6 pixels wider than the grid.
        if (!this.scrollBar.running && this.model.strings.length * this.grid.cellSize <= this.height - 16 - 4) {
            this.grid.paintAt(graphics, this.container.left + this.left + this.grid.left, this.container.top + this.top + this.grid.top);
        } else {
            this.grid.paintClipped(graphics, this.container.left + this.left, this.container.top + this.top, this.grid.width + 3 + 3, this.grid.height);
        }
        for (int i = 0; i < this.model.strings.length; ++i) {
            if (this.grid.isVisibleIndex(i)) {
                // Disabled rows draw nothing, not even the icon, yet keep their cell space.
                if (!this.disabled[i]) {
                    if (i == this.model.count) {
                        // The tint applies only to the icon and is cleared right after it.
                        graphics.setOverlayColor(-2908119);
                    }
                    // The icon follows the row's PathMover node horizontally and is centred in the
                    // cell vertically.
                    Cache.drawImage(graphics, this.iconId, 0, ((UiFactory) this.scrollBar.nodes.elementAt(i)).left + this.grid.width / 2 + 1, i * this.grid.cellSize + this.grid.cellSize / 2, 3);
                    graphics.resetColor();
                    int textY = i * this.grid.cellSize + this.grid.cellSize / 2 - 1;
                    if (this.cellText[i].length >= 2) {
                        textY -= 5;
                    }
                    for (int k = 0; k < this.cellText[i].length; ++k) {
                        // The selected row uses its own colour and the anchor row shifts one pixel
                        // right and down; the selected row wins when both match.
                        if (i == this.model.count) {
                            Slot.drawTextPart(Slot.slotC, graphics, this.cellText[i][k], this.grid.width / 2, textY + k * 10, 2, -16427443, 0);
                        } else if (this.grid.anchorIndex == i) {
                            Slot.drawTextPart(Slot.slotC, graphics, this.cellText[i][k], this.grid.width / 2 + 1, textY + k * 10 + 1, 2, -1 - 11131642, 0);
                        } else {
                            Slot.drawTextPart(Slot.slotC, graphics, this.cellText[i][k], this.grid.width / 2, textY + k * 10, 2, -1 - 11131642, 0);
                        }
                    }
                    if (this.flagged[i]) {
                        // Flagged rows get image 713 near the right edge, following the same node
                        // offset, 3 pixels below the cell top.
                        Cache.drawImage(graphics, 713, 0, ((UiFactory) this.scrollBar.nodes.elementAt(i)).left + this.width - 28, i * this.grid.cellSize + 3, 0);
                    }
                }
            }
        }
        // Resets the origin to 0,0 and reopens the clip to the whole screen so later drawing is
        // not cut off.
        if (this.scrollBar.running || this.model.strings.length * this.grid.cellSize > this.height - 16 - 4) {
            drawFrame(graphics, 0, 0);
            graphics.beginClip(0, 0, GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight);
        }
        drawFrame(graphics, oldX, oldY);
    }

    public int getCount() {
        return this.model.strings.length;
    }

    /**
     * A disabled row is ignored completely: count stays and the attached sprites are untouched.
     * Otherwise every row's sprites are detached and the chosen row's are re-added in order; index
     * must lie within 0..getCount() - 1.
     */
    public void select(int index) {
        if (this.disabled[index]) {
            return;
        }
        this.model.count = index;
        for (int i = 0; i < this.rowItems.length; ++i) {
            for (int k = 0; k < this.rowItems[i].size(); ++k) {
                this.container.children.removeElement(this.rowItems[i].elementAt(k));
            }
        }
        for (int i = 0; i < this.rowItems[this.model.count].size(); ++i) {
            this.container.children.addElement(this.rowItems[this.model.count].elementAt(i));
        }
    }

    public void addItem(Sprite item, int index) {
        this.rowItems[index].addElement(item);
    }

    public void addItems(Vector items, int index) {
        for (int i = 0; i < items.size(); ++i) {
            this.rowItems[index].addElement((Sprite) items.elementAt(i));
        }
    }

    /**
     * Passes the same flag to setLocked on Button2 and RadioButton sprites and to setFocused on
     * Activity2 sprites; other sprites are left alone.
     */
    public void setAllEnabled(boolean enabled) {
        for (int i = 0; i < this.rowItems.length; ++i) {
            for (int k = 0; k < this.rowItems[i].size(); ++k) {
                Sprite sprite = (Sprite) this.rowItems[i].elementAt(k);
                if (sprite instanceof Button2) {
                    ((Button2) sprite).setLocked(enabled);
                    continue;
                }
                if (sprite instanceof Activity2) {
                    sprite.setFocused(enabled);
                    continue;
                }
                if (!(sprite instanceof RadioButton)) {
                    continue;
                }
                ((RadioButton) sprite).setLocked(enabled);
            }
        }
    }

    /**
     * Detaches all row sprites from the container but keeps them in rowItems for a later select.
     */
    public void clearItems() {
        for (int i = 0; i < this.rowItems.length; ++i) {
            for (int k = 0; k < this.rowItems[i].size(); ++k) {
                this.container.children.removeElement(this.rowItems[i].elementAt(k));
            }
        }
    }

    /**
     * Builds the Waypoint from the model's key, the list's own left and top, and the container.
     */
    public Waypoint getSelectedArea() {
        return this.grid.createItemAt(this.model.key, this.left, this.top, this.container);
    }

    /**
     * Right edge relative to the container: left plus width.
     */
    public int getRight() {
        return this.left + this.width;
    }

    public int getSelected() {
        return this.model.count;
    }

    /**
     * Steps the grid and the PathMover once each.
     */
    public void reset() {
        this.grid.animate();
        this.scrollBar.update();
    }

    // Other names callers use for the members above.
    public void drawTabs(CanvasPainter graphics, int borderStyle) {
        // drawTabs, paintTabs and draw with a style all paint the whole list.
        paint(graphics, borderStyle);
    }

    public void paintTabs(CanvasPainter graphics, int borderStyle) {
        paint(graphics, borderStyle);
    }

    public void draw(CanvasPainter graphics, int borderStyle) {
        paint(graphics, borderStyle);
    }

    /** Puts the painter's origin back at (x, y), the panel's corner, after the tabs are drawn. */
    public void paintAt(CanvasPainter graphics, int x, int y) {
        drawFrame(graphics, x, y);
    }

    /**
     * Same origin reset as paintAt, under two more names.
     */
    public void draw(CanvasPainter graphics, int x, int y) {
        drawFrame(graphics, x, y);
    }

    public void drawAt(CanvasPainter graphics, int x, int y) {
        drawFrame(graphics, x, y);
    }
}
