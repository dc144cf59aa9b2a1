/*
 * A SpriteBatch whose tint calls change only the red, green and blue of the batch colour and keep
 * the current alpha, so a fade set elsewhere survives a tint and its reset.
 */
package app.bitmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The painter's sprite batch on devices without touch: setTintColor multiplies everything drawn
 * afterwards by one colour (CanvasPainter keeps the batch colour's red, green and blue from draw
 * to draw and changes only its alpha) until resetTintColor.
 */
public class TintBatch extends SpriteBatch {
    /**
     * Scratch colour that setTintColor decodes the packed value into, reused on every call.
     */
    private final Color tint = new Color(Color.WHITE);

    public TintBatch(int size) {
        super(size);
    }

    /**
     * @param argb the tint as 0xAARRGGBB; its alpha is ignored, the batch keeps its own
     */
    public void setTintColor(int argb) {
        Color.argb8888ToColor(tint, argb);
        // The alpha is read back from the batch, so a fade in progress stays as it was.
        setColor(tint.r, tint.g, tint.b, getColor().a);
    }

    public void resetTintColor() {
        tint.set(Color.WHITE);
        setColor(1f, 1f, 1f, getColor().a);
    }
}
