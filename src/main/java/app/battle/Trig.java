/*
 * Forwards to TrigTable. sineTable is the same array object as TrigTable.table, so it holds the
 * cosine values, and a write through either name shows in both.
 */
package app.battle;

/**
 * The name TargetDragScroller uses for {@link TrigTable}.
 */
final class Trig {
    static final int[] sineTable = TrigTable.table;

    private Trig() {
    }

    static int angleOf(int dx, int dy) {
        return TrigTable.angleOf(dx, dy);
    }
}
