/*
 * Mutable pair of public ints; the WheelScreen2 constructor argument is accepted but never stored.
 */
package app.screen;

class IntPair {
    public int first;
    public int second;

    public IntPair(WheelScreen2 screen, int first, int second) {
        this.first = first;
        this.second = second;
    }
}
