/*
 * Tracks the scroll state of a viewport over a row or column of equal cells, and for vertical bars
 * draws a track with a thumb. A drag runs beginDrag, then scrollBy and updateHover while the
 * pointer moves, then hasChanged once at release. scrollBy sets index from the lastIndex that
 * beginDrag recorded, and hasChanged clears that record. On each frame animate eases the pixel
 * position pos toward index times cellSize, kept within minPos and maxPos, which configure or
 * resize compute from the viewport extent, the cell size and the cell count.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.input.Sound;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

/**
 * A scroll bar widget that tracks a pixel-based scroll position and
 * renders a thumb indicator.
 * <p>
 * Supports both vertical (orientation {@code 1}) and horizontal
 * (orientation {@code 0}) axes.
 * <p>
 * <b>Workflow</b>
 * <ol>
 *   <li>Input: {@link #beginDrag}, {@link #scrollBy}, {@link #updateHover}
 *       — update {@code index} and the hovered item.</li>
 *   <li>Update: {@link #animate} — move {@code pos} toward the cell-aligned
 *       target.</li>
 *   <li>Render: {@link #paintClipped} — translate the canvas and clip
 *       to the viewport.</li>
 * </ol>
 * <p>
 * <b>State fields</b>
 * <ul>
 *   <li>{@link #index}       — current integer scroll cell index.</li>
 *   <li>{@link #pos}         — current pixel scroll offset.</li>
 *   <li>{@link #subPixel}    — sub-pixel accumulator for the motion.</li>
 *   <li>{@link #velocity}    — last step added to the accumulator.</li>
 *   <li>{@link #target}      — cell-aligned destination position.</li>
 *   <li>{@link #hoverIndex}  — index of the item under the pointer
 *       ({@code -1} = none).</li>
 *   <li>{@link #anchorIndex} — item index under the pointer at the start of
 *       a drag.</li>
 *   <li>{@link #lastIndex}   — {@link #index} at the start of a drag, used by
 *       {@link #hasChanged}.</li>
 * </ul>
 */
public class ScrollBar extends UiFactory {
    public int cellSize;
    public int cellCount;
    /**
     * Cells of overscroll allowed past each end when content overflows; the constructor sets it to
     * 1.
     */
    public int count;
    public int index;
    public int pos;
    /**
     * Low four bits carried between animate calls, so motion keeps its sixteenth-of-a-pixel
     * remainder.
     */
    public int subPixel;
    public int target;
    public byte orientation;
    public int maxPos;
    public int minPos;
    public boolean dirty;
    /**
     * Length in pixels of the drawn track, height minus 20, set once in the constructor.
     */
    private int barLength;
    public int hoverIndex = -1;
    public int anchorIndex = -1;
    public int lastIndex = -1;
    private int offsetY;
    private int offsetX;
    public int velocity;

    public ScrollBar(byte orientation, int left, int top, int width, int height, int cellSize, int cellCount) {
        this.orientation = orientation;
        this.left = (short)left;
        this.top = (short)top;
        this.width = (short)width;
        this.height = (short)height;
        this.configure(1, cellSize, cellCount);
        this.barLength = height - 20;
    }

    public void configure(int count, int cellSize, int cellCount) {
        this.count = count;
        if (this.orientation == 1) {
            this.cellSize = cellSize;
            this.cellCount = cellCount;
            // When cells overflow the height, maxPos is the overflow rounded up to a whole cell
            // plus count cells, and minPos is count cells below zero. Example: height 100,
            // cellSize 30, cellCount 5 and count 1 give overflow 50, rounded to 60, so maxPos is
            // 90 and minPos is -30.
            if (this.height < cellCount * cellSize) {
                this.minPos = -(this.count * cellSize);
                this.maxPos = cellCount * cellSize - this.height;
                if (this.maxPos % cellSize != 0) {
                    this.maxPos = this.maxPos / cellSize * cellSize + cellSize;
                }

                this.maxPos += this.count * cellSize;
            } else {
                this.minPos = 0;
                this.maxPos = cellCount * cellSize - this.height;
            }

            if (this.maxPos < 0) {
                this.maxPos = 0;
            }
        } else if (this.orientation == 0) {
            this.resize(cellSize, cellCount);
        }

    }

    public Waypoint createItemAt(int id, int dx, int dy, Widget owner) {
        return new Waypoint(id, this.left + dx, this.top + dy, this.left + dx + this.width, this.top + dy + this.height, this, owner);
    }

    public Waypoint createItem(int id, Widget owner) {
        return new Waypoint(id, this.left, this.top, this.left + this.width, this.top + this.height, this, owner);
    }

    public Waypoint createItemWith(int id, Widget owner, Object data) {
        return new Waypoint(id, this.left, this.top, this.left + this.width, this.top + this.height, this, owner, data);
    }

    public void drawProgress(CanvasPainter painter) {
        if (this.orientation == 1 && this.cellCount * this.cellSize > this.height) {
            // Fraction of the range travelled, clamped so a thumb cellSize long stays on the
            // track. Example: maxPos 90, cellSize 30 and pos 30 give 0.5; with barLength 80 the
            // upper limit is 1 - 30/80 = 0.625.
            float fraction = (float)this.pos / (float)(this.maxPos - this.cellSize);
            if (fraction < 0.0F) {
                fraction = 0.0F;
            }

            if (fraction > 1.0F - (float)this.cellSize / (float)this.barLength) {
                fraction = 1.0F - (float)this.cellSize / (float)this.barLength;
            }

            int thumbTop = (int)(fraction * (float)this.barLength + (float)this.top);
            if (thumbTop < 4) {
                thumbTop = 4;
            }

            painter.setTint(1345395720);
            // Track and thumb are 2 pixels wide, 10 pixels right of the viewport and 20 below its
            // top, moved by the offsets that paintAt stored.
            painter.fillRect(this.left + this.width + 10 + this.offsetX, this.top + 20 + this.offsetY, 2, this.barLength);
            painter.setTint(1358542432);
            painter.fillRect(this.left + this.width + 10 + this.offsetX, thumbTop + 20 + this.offsetY, 2, this.cellSize);
        }

    }

    /**
     * Leaves the clip and translation in place so the caller can draw content in scrolled
     * coordinates.
     */
    public void paintClipped(CanvasPainter painter, int x, int y, int clipWidth, int clipHeight) {
        this.drawFrame(painter, x + this.left, y + this.top);
        painter.beginClip(0, 0, clipWidth, clipHeight);
        if (this.orientation == 1) {
            painter.translate(0, -this.pos);
        } else if (this.orientation == 0) {
            painter.translate(-this.pos, 0);
        }

    }

    public boolean isVisibleIndex(int itemIndex) {
        // Allows one cell before index and one past the visible count; with index 3, height 100
        // and cellSize 30, items 2 to 7 qualify.
        int visibleCells = (this.orientation == 1 ? this.height : this.width) / this.cellSize;
        return this.index - 1 <= itemIndex && itemIndex <= this.index + 1 + visibleCells;
    }

    public void paintAt(CanvasPainter painter, int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.drawProgress(painter);
    }

    public boolean isVisiblePos(int pixel) {
        return this.pos - this.cellSize <= pixel && pixel <= this.pos + this.cellSize + this.height;
    }

    public void setIndexSafe(int index) {
        try {
            this.index = index;
            this.clampIndex();
        } catch (Exception e) {
            Util.handleError();
            return;
        }
    }

    public void resetPosition() {
        this.clampIndex();
        this.hoverIndex = this.anchorIndex = -1;
    }

    /**
     * dx and dy are the total movement since beginDrag, because index is recomputed from lastIndex
     * and not accumulated.
     */
    public void scrollBy(int dx, int dy) {
        // large cells scroll faster than the raw drag distance
        if (this.cellSize > 30) {
            // The gain is size / divisor: cellSize 40 gives 40 / 25 = 1.6, and any cellSize of 55
            // or more gives 55 / 18, about 3.
            int size = this.cellSize <= 55 ? this.cellSize : 55;
            int divisor = 30 - (size - 30) / 2;
            if (divisor < 1) {
                divisor = 1;
            }

            dx = dx * size / divisor;
            dy = dy * size / divisor;
        }

        if (this.orientation == 1 && this.cellSize != 0) {
            // Positive dy lowers the index; the division truncates toward zero, so a cell is
            // crossed only after a full cell of scaled movement.
            this.index = this.lastIndex - dy / this.cellSize;
        } else if (this.orientation == 0 && this.cellSize != 0) {
            this.index = this.lastIndex - dx / this.cellSize;
        }

    }

    public void beginDrag(int x, int y) {
        this.hoverIndex = -1;
        this.clampIndex();
        this.lastIndex = this.index;
        if (this.orientation == 1 && this.cellSize != 0) {
            // Cell under the pointer in content coordinates; updateHover compares it with the
            // current cell to tell a tap from a drag.
            this.anchorIndex = (this.pos + y) / this.cellSize;
        } else if (this.orientation == 0 && this.cellSize != 0) {
            this.anchorIndex = (this.pos + x) / this.cellSize;
        }

    }

    /**
     * Both branches clear the drag record, so a second call before the next beginDrag compares -1
     * with index.
     */
    public boolean hasChanged() {
        if (this.lastIndex != this.index) {
            this.anchorIndex = this.lastIndex = -1;
            return true;
        } else {
            this.anchorIndex = this.lastIndex = -1;
            return false;
        }
    }

    /**
     * Clamp {@code index} to the range
     * {@code [0, maxPos / cellSize - 1]}.
     */
    public void clampIndex() {
        try {
            if (this.index < 0) {
                this.index = 0;
            }

            // maxPos 90 with cellSize 30 caps index at 2; a zero cellSize throws, and the catch
            // passes that to Util.handleError.
            if (this.index > this.maxPos / this.cellSize - 1) {
                this.index = this.maxPos / this.cellSize - 1;
            }
        } catch (Exception e) {
            Util.handleError();
            return;
        }
    }

    public void updateHover(int x, int y) {
        this.clampIndex();
        // Any scroll since beginDrag cancels the hover; otherwise the anchor cell is hovered only
        // while the pointer is still over it and it is below cellCount.
        if (this.lastIndex != this.index) {
            this.hoverIndex = -1;
        } else if (this.orientation == 1 && this.cellSize != 0 && this.anchorIndex < this.cellCount && this.anchorIndex == (this.pos + y) / this.cellSize) {
            this.hoverIndex = this.anchorIndex;
        } else if (this.orientation == 0 && this.cellSize != 0 && this.anchorIndex < this.cellCount && this.anchorIndex == (this.pos + x) / this.cellSize) {
            this.hoverIndex = this.anchorIndex;
        }

        // The sound plays on every call that leaves a hover set, including one kept from an
        // earlier call.
        if (this.hoverIndex >= 0) {
            Sound.getInstance().playSelect();
        }

    }

    public void animate() {
        try {
            // These bounds follow minPos and maxPos, so index may go down to minPos / cellSize,
            // which is negative when overscroll is allowed.
            if (this.index < this.minPos / this.cellSize) {
                this.index = this.minPos / this.cellSize;
            }

            if (this.index > this.maxPos / this.cellSize) {
                this.index = this.maxPos / this.cellSize;
            }

            this.target = this.index * this.cellSize;
            if (this.target < this.minPos) {
                this.target = this.minPos;
            }

            if (this.target > this.maxPos) {
                this.target = this.maxPos;
            }

            if (this.pos != this.target) {
                // Each call moves pos by about a quarter of the gap. Example: from pos 0 toward
                // target 60, velocity 240 moves pos by 15; the next call has velocity 180, moves
                // it by 11 and keeps 4 in subPixel.
                this.velocity = this.target - this.pos << 2;
                this.subPixel += this.velocity;
                this.pos += this.subPixel >> 4;
                this.subPixel &= 15;
            }
        } catch (Exception e) {
            Util.handleError();
            return;
        }
    }

    /**
     * Same bounds rules as the vertical branch of configure, with width in place of height.
     */
    public void resize(int cellSize, int cellCount) {
        this.cellSize = cellSize;
        this.cellCount = cellCount;
        if (this.width < cellCount * cellSize) {
            this.minPos = -(this.count * cellSize);
            this.maxPos = cellCount * cellSize - this.width;
            if (this.maxPos % cellSize != 0) {
                this.maxPos = this.maxPos / cellSize * cellSize + cellSize;
            }

            this.maxPos += this.count * cellSize;
        } else {
            this.minPos = 0;
            this.maxPos = cellCount * cellSize - this.width;
        }

        if (this.maxPos < 0) {
            this.maxPos = 0;
        }

    }

    // Other names callers use for the members above.
    public void update() {
        animate();
    }

    public boolean isRowVisible(int row) {
        return isVisibleIndex(row);
    }

    public Waypoint toItem(int id, Widget owner) {
        return createItem(id, owner);
    }

    public Waypoint createEvent(int id, Widget owner) {
        return createItem(id, owner);
    }

    public Waypoint createHitArea(int id, Widget owner) {
        return createItem(id, owner);
    }

    public void paintScrollBar(CanvasPainter painter, int offsetX, int offsetY) {
        paintAt(painter, offsetX, offsetY);
    }

    /**
     * Recomputes the bounds for a new cell count and keeps count and cellSize; index stays as it
     * is until clampIndex or animate next runs.
     */
    public void setCount(int cellCount) {
        configure(this.count, this.cellSize, cellCount);
    }
}
