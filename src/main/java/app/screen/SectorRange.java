/*
 * Package-private IntPair whose two values are a sector's start and end angles in degrees.
 */
package app.screen;

/**
 * One 60-degree sector of the lucky wheel (WheelScreen): the angle range, in degrees, in which the
 * wheel stops on that sector. The same shape as WheelScreen2's IntPair segments.
 */
class SectorRange extends IntPair {
    SectorRange(WheelScreen screen, int startAngle, int endAngle) {
        super(null, startAngle, endAngle);
    }
}
