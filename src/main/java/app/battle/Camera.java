/*
 * Holds one static x and y offset, shared by every user of the class.
 */
package app.battle;

public class Camera {
    public static short offsetX;

    public static short offsetY;
}
