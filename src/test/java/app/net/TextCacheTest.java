package app.net;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.bitmap.Bitmap2;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;

/** The fonts' cache of drawn lines (no window): past 250 lines the oldest are let go. */
public class TextCacheTest {

    @Test
    public void aFullCacheLetsTheOldestLinesGo() {
        GdxNativesLoader.load();
        BitmapFont2 font = new BitmapFont2(0);
        Bitmap2[] lines = new Bitmap2[251];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = Bitmap2.create(1, 1);
            font.cacheGlyph("line " + i, lines[i]);
        }
        assertNull("the oldest line is released", lines[0].getPixmap());
        assertNotNull("the line just drawn is kept", lines[250].getPixmap());
    }
}
