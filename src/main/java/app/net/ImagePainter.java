/*
 * A private constructor prevents instances; drawBackground passes every argument unchanged to
 * Cache.drawImage.
 */
package app.net;

import app.bitmap.CanvasPainter;

/**
 * Draws a screen's background picture (an image of Cache).
 */
public final class ImagePainter {
    private ImagePainter() {
    }

    /** Draws image id turned by transform at (x, y), placed by anchor (see Cache.drawImage). */
    public static void drawBackground(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        Cache.drawImage(g, id, transform, x, y, anchor);
    }
}
