/*
 * Fills its table once, when the class is first used, from Math.cos, and answers direction queries
 * with Math.atan2, so rounding happens only at those two points.
 */
package app.battle;

/**
 * Whole-degree trigonometry for placing things on circles without floating point at draw time.
 *
 * <p>{@link #table} holds cos(d) * 1000 for d = 0..90, so a quarter turn is enough: callers reduce
 * an angle to its quadrant and read table[d] for the horizontal part and table[90 - d] for the
 * vertical part. Angles are counter-clockwise from the positive x axis with y pointing up, the way
 * {@link #angleOf(int, int)} measures them.
 */
public class TrigTable {
    public static final int[] table = new int[91];

    static {
        for (int d = 0; d <= 90; d++) {
            // Rounded to whole thousandths: table[0] is 1000, table[60] is 500 and table[90] is 0.
            table[d] = (int) Math.round(Math.cos(Math.toRadians(d)) * 1000);
        }
    }

    /**
     * The direction of the vector (dx, dy), with dy positive upwards, in whole degrees from 0 to
     * 359; (1, 0) gives 0 and (0, 1) gives 90. A zero vector gives 0.
     */
    public static int angleOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
        if (angle < 0) {
            // atan2 gives -180..180 degrees, and negative results move up a full turn: (0, -1)
            // gives -90, which becomes 270.
            angle += 360;
        }
        return angle >= 360 ? angle - 360 : angle;
    }
}
