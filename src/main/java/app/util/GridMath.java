/*
 * Computes cell positions; e.g. index 2, cellSize 30, margin 4, adjust -1 gives 60 + 4 - 1 = 63.
 */
package app.util;

/**
 * Grid layout helpers.
 */
public final class GridMath {
    private GridMath() {
    }

    /** Position of cell index in cells of cellSize, moved by margin and adjust: index * cellSize + margin + adjust. */
    public static int cellOffset(int index, int cellSize, int margin, int adjust) {
        return index * cellSize + margin + adjust;
    }
}
