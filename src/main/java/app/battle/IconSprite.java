/*
 * Grid position with horizontal and vertical spans and a per-sprite speed byte, with left and top
 * inherited from ShortPoint.
 */
package app.battle;

import app.ui.component.ShortPoint;

public class IconSprite extends ShortPoint {
    public short spanX;
    public short spanY;
    public byte speed = 1;

    public IconSprite(short col, short row, int spanXx) {
        this.left = col;
        this.top = row;
        this.spanX = (short) spanXx;
        this.spanY = this.spanX;
        // The square form also copies the span into speed, so span 3 gives speed 3; spans above
        // 127 wrap in the byte cast.
        speed = (byte) spanXx;
    }

    public IconSprite(short col, short row, short spanXxx, short spanYyy) {
        this.left = col;
        this.top = row;
        this.spanX = spanXxx;
        this.spanY = spanYyy;
        // The two-span form instead takes speed from the local player's walk speed, read at
        // construction time.
        this.speed = (byte) LocalPlayer.getInstance().walkSpeed;
    }
}
