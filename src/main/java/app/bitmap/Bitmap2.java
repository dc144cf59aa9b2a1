/*
 * Holds one image as a libGDX Pixmap in memory and, once it is drawn, as a Texture built from that
 * pixmap. Static factories make a blank bitmap, decode one from bytes, or copy a region of another
 * bitmap's pixmap, either straight or flipped and turned pixel by pixel. toTexture frees the
 * pixmap after uploading it, so the region factories, which read the source pixmap, need to run
 * before that. width and height are cached at creation, so they stay readable after the pixmap is
 * gone. release, dispose and toTexture all leave the shared Cache.defaultBitmap untouched.
 */
package app.bitmap;

import app.battle.Util;
import app.input.GameScreen;
import app.input.ImageUtils;
import app.net.Cache;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class Bitmap2 {
    /**
     * Null until toTexture or getTexture builds it, and null again after release, dispose or
     * unloadTexture.
     */
    private Texture texture;
    /**
     * Null once toTexture, release or dispose has freed it. After that, getPixmap returns null and
     * no texture can be rebuilt.
     */
    private Pixmap pixmap;
    private int width;
    private int height;
    /**
     * Set to System.currentTimeMillis on each getTexture call. Nothing in this class reads it.
     */
    public long lastUsed;

    /**
     * Copies the i3 by i4 block whose top-left corner is (i, i2) in the source to (0, 0) of a new
     * RGBA8888 pixmap, passing libGDX's Blending.None. Any failure is reported and gives null.
     */
    public static Bitmap2 crop(Bitmap2 bitmap2, int i, int i2, int i3, int i4) {
        try {
            Bitmap2 bitmap22 = new Bitmap2();
            bitmap22.pixmap = new Pixmap(i3, i4, Pixmap.Format.RGBA8888);
            bitmap22.updateSize();
            ImageUtils.drawPixmapPart(bitmap22.pixmap, bitmap2.pixmap, 0, 0, i, i2, i3, i4, Pixmap.Blending.None);
            return bitmap22;
        } catch (Exception e) {
            Util.reportError();
            return null;
        }
    }

    /**
     * Does the same copy as crop, but caches the size after the draw, and a failure returns null
     * without calling Util.reportError.
     */
    public static Bitmap2 copyRegion(Bitmap2 bitmap2, int i, int i2, int i3, int i4) {
        try {
            Bitmap2 bitmap22 = new Bitmap2();
            bitmap22.pixmap = new Pixmap(i3, i4, Pixmap.Format.RGBA8888);
            ImageUtils.drawPixmapPart(bitmap22.pixmap, bitmap2.pixmap, 0, 0, i, i2, i3, i4, Pixmap.Blending.None);
            bitmap22.updateSize();
            return bitmap22;
        } catch (Exception e) {
            return null;
        }
    }

    // Copies a region of the source, rotated or mirrored according to the angle code i5.
    public static Bitmap2 rotated(Bitmap2 bitmap2, int i, int i2, int i3, int i4, int i5) {
        Bitmap2 bitmap22;
        // Codes not handled below return null. Branches that swap axes build a result i4 wide and
        // i3 tall; the others keep i3 by i4.
        if (i5 == 0) {
            bitmap22 = create(i3, i4);
            ImageUtils.drawPixmapPart(bitmap22.pixmap, bitmap2.pixmap, 0, 0, i, i2, i3, i4, Pixmap.Blending.None);
            return bitmap22;
        }
        int i6 = 0;
        int i7 = 0;
        // -360 mirrors left to right: each result row is the same source row read from its right
        // end, so for i3 = 4, result x 0 takes source x i + 3.
        if (i5 == -360) {
            bitmap22 = create(i3, i4);
            int i8 = 0;
            while (i7 < i4) {
                int i9 = 0;
                for (int i10 = i3 - 1; i10 >= 0; i10--) {
                    ImageUtils.drawPixel2(bitmap22, i9, i8, bitmap2.pixmap.getPixel(i + i10, i2 + i7));
                    i9++;
                }
                i8++;
                i7++;
            }
            return bitmap22;
        }
        // -180 mirrors top to bottom: result row 0 is source row i2 + i4 - 1, and columns keep
        // their order.
        if (i5 == -180) {
            bitmap22 = create(i3, i4);
            int i11 = 0;
            while (i6 < i4) {
                int i12 = 0;
                for (int i13 = 0; i13 < i3; i13++) {
                    ImageUtils.drawPixel2(bitmap22, i12, i11, bitmap2.pixmap.getPixel(i + i13, ((i2 + i4) - 1) - i6));
                    i12++;
                }
                i11++;
                i6++;
            }
            return bitmap22;
        }
        // 180 reverses both axes, a half turn: result (0, 0) is source (i + i3 - 1, i2 + i4 - 1).
        if (i5 == 180) {
            bitmap22 = create(i3, i4);
            int i14 = 0;
            while (i6 < i4) {
                int i15 = 0;
                for (int i16 = 0; i16 < i3; i16++) {
                    ImageUtils.drawPixel2(bitmap22, i15, i14, bitmap2.pixmap.getPixel(((i + i3) - 1) - i16, ((i2 + i4) - 1) - i6));
                    i15++;
                }
                i14++;
                i6++;
            }
            return bitmap22;
        }
        // 270 fills result row r from source column i + i3 - 1 - r, read top to bottom. For a
        // region 3 wide and 2 tall, the result is 2 wide and 3 tall, and its top row holds source
        // (i + 2, i2) and (i + 2, i2 + 1).
        if (i5 == 270) {
            bitmap22 = create(i4, i3);
            int i17 = 0;
            while (i6 < i3) {
                int i18 = 0;
                for (int i19 = 0; i19 < i4; i19++) {
                    ImageUtils.drawPixel2(bitmap22, i18, i17, bitmap2.pixmap.getPixel(((i + i3) - 1) - i6, i2 + i19));
                    i18++;
                }
                i17++;
                i6++;
            }
            return bitmap22;
        }
        // -270 fills result row r from source column i + i3 - 1 - r, read bottom to top, which
        // flips the region across its anti-diagonal.
        if (i5 == -270) {
            bitmap22 = create(i4, i3);
            int i20 = 0;
            while (i6 < i3) {
                int i21 = 0;
                for (int i22 = 0; i22 < i4; i22++) {
                    ImageUtils.drawPixel2(bitmap22, i21, i20, bitmap2.pixmap.getPixel(((i + i3) - 1) - i6, ((i2 + i4) - 1) - i22));
                    i21++;
                }
                i20++;
                i6++;
            }
            return bitmap22;
        }
        // 90 fills result row r from source column i + r, read bottom to top, so result (0, 0) is
        // source (i, i2 + i4 - 1).
        if (i5 == 90) {
            bitmap22 = create(i4, i3);
            int i23 = 0;
            while (i7 < i3) {
                int i24 = 0;
                for (int i25 = 0; i25 < i4; i25++) {
                    ImageUtils.drawPixel2(bitmap22, i24, i23, bitmap2.pixmap.getPixel(i + i7, ((i2 + i4) - 1) - i25));
                    i24++;
                }
                i23++;
                i7++;
            }
            return bitmap22;
        }
        if (i5 == -270) {
            bitmap22 = create(i4, i3);
            int i26 = 0;
            while (i7 < i3) {
                int i27 = 0;
                for (int i28 = 0; i28 < i4; i28++) {
                    ImageUtils.drawPixel2(bitmap22, i27, i26, bitmap2.pixmap.getPixel(i + i7, ((i2 + i4) - 1) - i28));
                    i27++;
                }
                i26++;
                i7++;
            }
            return bitmap22;
        }
        // -90 is a transpose: result (x, y) is source (i + y, i2 + x).
        if (i5 != -90) {
            return null;
        }
        Bitmap2 bitmapCreate = create(i4, i3);
        int i29 = 0;
        while (i7 < i3) {
            int i30 = 0;
            for (int i31 = 0; i31 < i4; i31++) {
                ImageUtils.drawPixel2(bitmapCreate, i30, i29, bitmap2.pixmap.getPixel(i + i7, i2 + i31));
                i30++;
            }
            i29++;
            i7++;
        }
        return bitmapCreate;
    }

    /**
     * Makes a blank RGBA8888 bitmap of width i and height i2. A failure is reported and gives
     * null.
     */
    public static Bitmap2 create(int i, int i2) {
        try {
            Bitmap2 bitmap2 = new Bitmap2();
            bitmap2.pixmap = new Pixmap(i, i2, Pixmap.Format.RGBA8888);
            bitmap2.updateSize();
            return bitmap2;
        } catch (Exception e) {
            Util.reportError();
            return null;
        }
    }

    /**
     * Decodes encoded image data from the whole array through libGDX's byte-array Pixmap
     * constructor. A null array or undecodable data is reported and gives null.
     */
    public static Bitmap2 fromBytes(byte[] bArr) {
        try {
            Bitmap2 bitmap2 = new Bitmap2();
            bitmap2.pixmap = new Pixmap(bArr, 0, bArr.length);
            bitmap2.updateSize();
            return bitmap2;
        } catch (Exception e) {
            Util.reportError();
            return null;
        }
    }

    /**
     * Must run after pixmap is assigned. Drawing into a pixmap doesn't change its size, so calling
     * this before or after a copy gives the same result.
     */
    private void updateSize() {
        this.width = this.pixmap.getWidth();
        this.height = this.pixmap.getHeight();
    }

    /**
     * Unlike dispose, the texture is not freed here. It is queued on GameScreen.textures
     * for later disposal. The shared default bitmap is never released.
     */
    public void release() {
        try {
            // Bitmap2 doesn't override equals, so this is an identity check against the shared
            // bitmap. Because both fields are nulled below, a second call does nothing.
            if (equals(Cache.defaultBitmap)) {
                return;
            }
            if (this.pixmap != null) {
                this.pixmap.dispose();
                this.pixmap = null;
            }
            if (this.texture != null) {
                GameScreen.textures.addElement(this.texture);
                this.texture = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike release, this frees the pixmap and the texture at once. It nulls both, so a repeat
     * call does nothing.
     */
    public void dispose() {
        try {
            if (equals(Cache.defaultBitmap)) {
                return;
            }
            if (this.pixmap != null) {
                this.pixmap.dispose();
                this.pixmap = null;
            }
            if (this.texture != null) {
                this.texture.dispose();
                this.texture = null;
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }

    /**
     * Uploads the pixmap only if no texture exists yet, then frees the pixmap in both cases. A
     * texture made here is never added to GameScreen.expiringObjects, because getTexture registers
     * only textures it creates itself.
     */
    public void toTexture() {
        try {
            if (equals(Cache.defaultBitmap)) {
                return;
            }
            if (this.pixmap != null) {
                if (this.texture == null) {
                    this.texture = new Texture(this.pixmap);
                }
                this.pixmap.dispose();
                this.pixmap = null;
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }

    /**
     * Returns false once the pixmap is gone, since the texture could not be rebuilt. Otherwise it
     * disposes any texture, ignoring failures such as a null one, and returns true so that
     * getTexture recreates the texture later.
     */
    public boolean unloadTexture() {
        if (this.pixmap == null) {
            return false;
        }
        try {
            this.texture.dispose();
        } catch (Exception e) {
        }
        this.texture = null;
        return true;
    }

    public int getHeight() {
        return this.height;
    }

    public Pixmap getPixmap() {
        return this.pixmap;
    }

    /**
     * Creates the texture lazily and registers the bitmap in GameScreen.expiringObjects the first
     * time. lastUsed is updated on every call. If creation fails, or the pixmap is already gone,
     * null is returned.
     */
    public Texture getTexture() {
        try {
            if (this.texture == null) {
                this.texture = new Texture(this.pixmap);
                // This also runs again when getTexture rebuilds a texture that unloadTexture
                // cleared.
                GameScreen.expiringObjects.add(this);
            }
            this.lastUsed = System.currentTimeMillis();
            return this.texture;
        } catch (Exception e) {
            return null;
        }
    }

    public int getWidth() {
        return this.width;
    }
}
