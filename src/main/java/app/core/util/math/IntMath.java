/*
 * Adds a base and three offsets with plain int arithmetic, so a sum past the int range wraps
 * around.
 */
package app.core.util.math;

/**
 * Integer arithmetic helpers for layout.
 */
public final class IntMath {
    private IntMath() {
    }

    /** The sum of a base and three offsets. */
    public static int offset(int base, int a, int b, int c) {
        return base + a + b + c;
    }
}
