/*
 * Holds a column and row that are set once in the constructor and never change.
 */
package app.screen;

/**
 * One cell of the bonus board's ring (BonusBoardPanel.ring): its column and row on the 7 x 6 board.
 */
class BoardCell {
    public final int cellX;
    public final int cellY;

    BoardCell(BonusBoardPanel board, int cellX, int cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
    }
}
