/*
 * Every draw goes through getBitmap. It first applies any pending pack reload, then answers from
 * memory, from storage through load, or with the grey square. Absent ids are remembered in
 * missing, so storage is read once per absence. Pack images are also listed in primaryImages or
 * secondaryImages, so a reload can drop just that pack. Reload requests may come from any thread
 * and only set flags; the freeing happens on the next draw. The many drawing methods all come down
 * to drawSprite, drawScaledRegion and drawBox.
 */
package app.net;

import app.battle.Util;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.storage.StoragePaths;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's images by number, and the drawing of them.
 * <p>
 * An image is looked for, in this order, in {@link #bitmaps} (images in memory, also those the
 * server sends), in the stored files icon_N (server images kept on disk), client_N (the client
 * image packs, bitmapClient) and char_N (the character packs, bitmapChar) of AssetCache. The packs
 * are drawn for scaleFactor 4 and scaled to the current factor, as ImageUtils.loadImage does. An
 * image that is nowhere is drawn as {@link #defaultBitmap}, a grey square.
 * <p>
 * Positions are in screen units (scaled by CanvasPainter), sizes given as pixels are marked so.
 * A transform is CanvasPainter's turn in degrees, negative when mirrored (-360 is a plain
 * mirror). An anchor places the point: 1 centre, 8 right, 2 middle, 32 bottom, else top left.
 * The number of a plain colour (CanvasPainter.drawColorCode: negative, or 3, 4, 24, 80) is drawn
 * as that colour where an area is filled.
 */
public class Cache {

    /** Images in memory by number (Short). */
    public static Hashtable bitmaps = new Hashtable();
    /** Images of the client packs now in memory (also in bitmaps). */
    public static Hashtable primaryImages = new Hashtable();
    /** Images of the character packs now in memory (also in bitmaps). */
    public static Hashtable secondaryImages = new Hashtable();
    /** Image numbers asked for ahead (lookup), loaded together on the next draw. */
    public static Vector loadQueue = new Vector();
    /** The grey square drawn for a missing image; shared, so never released. */
    public static Bitmap2 defaultBitmap;
    /** The same square, returned where an image could not be made. */
    public static Bitmap2 placeholder;

    /**
     * Ids found nowhere, so getBitmap does not read storage for them again. Reloads, evict and
     * releaseImages clear it.
     */
    private static final Hashtable missing = new Hashtable();
    /**
     * Set by the reload requests from any thread and consumed by applyReloads; volatile so the
     * drawing thread sees the change.
     */
    private static volatile boolean clientChanged;
    private static volatile boolean charChanged;

    private Cache() {
    }

    private static int scale() {
        // A factor of 0 or below counts as 1, so sizes are never divided by zero.
        int s = GameCore.getInstance().scaleFactor;
        return s > 0 ? s : 1;
    }

    // ---- images ----

    /** Image id, loaded if needed; the grey square when there is none. */
    public static Bitmap2 getBitmap(int id) {
        applyReloads();
        // Keys are the id cut to a short, so ids above 32767 wrap: 32768 is looked up as -32768.
        Short key = Short.valueOf((short) id);
        Bitmap2 b = (Bitmap2) bitmaps.get(key);
        if (b != null) {
            return b;
        }
        if (!missing.containsKey(key)) {
            b = load(key);
            if (b != null) {
                return b;
            }
            missing.put(key, key);
        }
        // May return null when the square itself could not be made.
        return getDefault();
    }

    public static Bitmap2 getImage(int id) {
        return getBitmap(id);
    }

    /** Asks for image id ahead of its first draw and gives the number back. */
    public static int lookup(int id) {
        Integer key = Integer.valueOf(id);
        // Each id is queued once.
        if (!loadQueue.contains(key)) {
            loadQueue.addElement(key);
        }
        return id;
    }

    private static Bitmap2 load(Short key) {
        // Server images are used as stored. Pack images are scaled and also listed under their
        // pack, so a pack reload drops only its own images.
        Bitmap2 b = read("icon_" + key, false);
        Hashtable pack = null;
        if (b == null) {
            b = read("client_" + key, true);
            pack = primaryImages;
        }
        if (b == null) {
            b = read("char_" + key, true);
            pack = secondaryImages;
        }
        if (b == null) {
            return null;
        }
        bitmaps.put(key, b);
        if (pack != null) {
            pack.put(key, b);
        }
        return b;
    }

    private static Bitmap2 read(String name, boolean scaled) {
        // A file that is not in storage counts as absent, and AssetCache is not called.
        if (!Util.fileAt(StoragePaths.binPath(name)).exists()) {
            return null;
        }
        byte[] data = AssetCache.readFile(name);
        if (data == null) {
            return null;
        }
        Bitmap2 b = AssetCache.decodeBitmap(Util.decodeBytes(data));
        // Packs are drawn for factor 4. A 40-pixel pack image becomes 20 pixels at factor 2 and 30
        // at factor 3, and never less than 1 pixel.
        if (b != null && scaled && scale() != 4) {
            b = ImageUtils.scaleTo(b, Math.max(1, b.getWidth() * scale() / 4), Math.max(1, b.getHeight() * scale() / 4));
        }
        return b;
    }

    private static Bitmap2 getDefault() {
        if (defaultBitmap == null) {
            // Eight screen units square at the factor of its first use, e.g. 24 pixels at factor
            // 3. It is not resized if the factor changes later.
            int side = 8 * scale();
            Bitmap2 b = Bitmap2.create(side, side);
            if (b == null) {
                return null;
            }
            Pixmap p = b.getPixmap();
            p.setColor(0.55f, 0.55f, 0.55f, 1f);
            p.fill();
            // Kept outside bitmaps, so releaseImages and drop do not free it.
            defaultBitmap = b;
            placeholder = b;
        }
        return defaultBitmap;
    }

    /** Width of a bitmap in screen units. */
    public static int getWidth(Bitmap2 b) {
        // Null gives 0; otherwise pixels divided by the factor, so 48 pixels at factor 3 is 16.
        return b == null ? 0 : b.getWidth() / scale();
    }

    /** Height of a bitmap in screen units. */
    public static int getHeight(Bitmap2 b) {
        return b == null ? 0 : b.getHeight() / scale();
    }

    /** Drops image id from memory and its server copy from storage (the server changed it). */
    public static void evict(int id) {
        Short key = Short.valueOf((short) id);
        Bitmap2 b = (Bitmap2) bitmaps.remove(key);
        primaryImages.remove(key);
        secondaryImages.remove(key);
        // Taking the id out of missing lets the next getBitmap look for it again.
        missing.remove(key);
        if (b != null) {
            b.release();
        }
        // Only the server copy is deleted; a client or char pack image with the same id is found
        // on the next load.
        if (Util.fileAt(StoragePaths.binPath("icon_" + key)).exists()) {
            AssetCache.deleteFile("icon_" + key + ".bin");
        }
    }

    /** Frees every image in memory. */
    public static void releaseImages() {
        // Pack listings and missing are cleared along with the images, so every id is read again
        // on its next use.
        for (Enumeration e = bitmaps.elements(); e.hasMoreElements();) {
            ((Bitmap2) e.nextElement()).release();
        }
        bitmaps.clear();
        primaryImages.clear();
        secondaryImages.clear();
        missing.clear();
    }

    /** A client pack was unpacked: its images are read again on their next draw. */
    public static void reloadClientBitmaps() {
        clientChanged = true;
    }

    /** A character pack was unpacked: its images are read again on their next draw. */
    public static void reloadCharBitmaps() {
        charChanged = true;
    }

    // Runs on the drawing thread, where images may be freed.
    private static void applyReloads() {
        if (!clientChanged && !charChanged) {
            return;
        }
        if (clientChanged) {
            // Each flag is cleared before its pack is dropped, so a request made during the drop
            // is kept and runs on the next call.
            clientChanged = false;
            drop(primaryImages);
        }
        if (charChanged) {
            charChanged = false;
            drop(secondaryImages);
        }
        // A new pack may hold images that were absent before, so the absences are forgotten.
        missing.clear();
        // Queued ids not in memory are read now rather than on their first draw.
        for (int i = 0; i < loadQueue.size(); i++) {
            Short key = Short.valueOf(((Integer) loadQueue.elementAt(i)).shortValue());
            if (!bitmaps.containsKey(key)) {
                load(key);
            }
        }
    }

    private static void drop(Hashtable pack) {
        for (Enumeration e = pack.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            // Only the pack's own ids leave bitmaps; server images stay.
            Bitmap2 b = (Bitmap2) bitmaps.remove(key);
            if (b != null) {
                b.release();
            }
        }
        pack.clear();
    }

    // ---- drawing ----

    /** Draws image id turned by transform with its anchor point at (x, y). */
    public static void drawImage(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawSprite(g, id, transform, x, y, anchor);
    }

    /** As drawImage; gives back the image's width and height in screen units. */
    public static short[] drawSprite(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        Bitmap2 b = getBitmap(id);
        if (b == null) {
            // Without an image nothing is drawn and the size is 0 by 0.
            return new short[] { 0, 0 };
        }
        // Drawn at its full pixel size; the returned size is in screen units.
        g.drawRotatedRegion(b, 0, 0, b.getWidth(), b.getHeight(), transform, x, y, b.getWidth(), b.getHeight(), anchor);
        return new short[] { (short) getWidth(b), (short) getHeight(b) };
    }

    /**
     * Image id turned by transform and stretched to w x h screen units, standing with the middle of
     * its bottom edge on (x, y) as the actors do.
     */
    public static short[] drawSprite(CanvasPainter g, int id, int transform, int x, int y, int w, int h) {
        Bitmap2 b = getBitmap(id);
        if (b != null) {
            // Anchor 33 is centre (1) plus bottom (32), the middle of the bottom edge. The size is
            // turned from screen units into pixels.
            g.drawRotatedRegion(b, 0, 0, b.getWidth(), b.getHeight(), transform, x, y, w * scale(), h * scale(), 33);
        }
        // Gives back the requested size even when nothing was drawn.
        return new short[] { (short) w, (short) h };
    }

    /** As drawSprite, see-through: opacity is base + alpha percent. */
    public static short[] drawSpriteAlpha(CanvasPainter g, int id, int transform, int x, int y, int base, int alpha, int anchor) {
        // Opacity is the sum: base 50 and alpha 25 give 75.
        g.setAlpha(base + alpha);
        try {
            return drawSprite(g, id, transform, x, y, anchor);
        } finally {
            // The alpha is restored even if drawing throws.
            g.resetAlpha();
        }
    }

    public static void drawIcon(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawFrame(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawSpriteFrame(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawCached(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawCachedImage(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawCachedImage(CanvasPainter g, int cornerId, int fillId, int x, int y, int w, int h) {
        drawBox(g, cornerId, fillId, x, y, w, h);
    }

    public static void drawCachedBar(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawGauge(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawCell(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawIndicator(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawCursor(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawDot(CanvasPainter g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    /** Draws image id at percent of its size. */
    public static void drawAnchored(CanvasPainter g, int id, int transform, int x, int y, int percent, int anchor) {
        Bitmap2 b = getBitmap(id);
        if (b == null) {
            return;
        }
        // percent applies to the pixel size: at 50, a 64-pixel image is drawn 32 pixels wide.
        g.drawRotatedRegion(b, 0, 0, b.getWidth(), b.getHeight(), transform, x, y, b.getWidth() * percent / 100,
                b.getHeight() * percent / 100, anchor);
    }

    private static boolean isColor(int id) {
        return id < 0 || id == 3 || id == 4 || id == 24 || id == 80;
    }

    /**
     * Draws a part of image id (srcX, srcY, srcW, srcH in screen units; all 0 for the whole image)
     * stretched to width x height pixels; a colour number fills that area with its colour.
     */
    public static void drawScaledRegion(CanvasPainter g, int id, int transform, int x, int y, int width, int height, int srcX,
            int srcY, int srcW, int srcH, int anchor) {
        if (isColor(id)) {
            // Colour numbers are filled directly and never looked up as images.
            g.drawColorCode(g, id, transform, x, y, width, height);
            return;
        }
        Bitmap2 b = getBitmap(id);
        if (b == null) {
            return;
        }
        // A source width or height of 0 takes the whole image.
        if (srcW == 0 || srcH == 0) {
            g.drawRotatedRegion(b, 0, 0, b.getWidth(), b.getHeight(), transform, x, y, width, height, anchor);
        } else {
            // Source coordinates are screen units turned into pixels: srcX 10 at factor 3 starts
            // at pixel 30.
            g.drawRotatedRegion(b, srcX * scale(), srcY * scale(), srcW * scale(), srcH * scale(), transform, x, y, width, height, anchor);
        }
    }

    public static void drawRegion(CanvasPainter g, int id, int transform, int x, int y, int width, int height, int srcX, int srcY,
            int srcW, int srcH, int anchor) {
        drawScaledRegion(g, id, transform, x, y, width, height, srcX, srcY, srcW, srcH, anchor);
    }

    public static void drawProgressBar(CanvasPainter g, int id, int transform, int x, int y, int width, int height, int srcX,
            int srcY, int srcW, int srcH, int anchor) {
        drawScaledRegion(g, id, transform, x, y, width, height, srcX, srcY, srcW, srcH, anchor);
    }

    /**
     * A box w x h at (x, y): image fillId stretched over it and image cornerId in each corner,
     * mirrored to fit (as UiFactory draws its panels).
     */
    public static void drawBox(CanvasPainter g, int cornerId, int fillId, int x, int y, int w, int h) {
        // The fill is stretched first, over w by h screen units turned into pixels, so the corners
        // are drawn on top of it.
        drawScaledRegion(g, fillId, 0, x, y, w * scale(), h * scale(), 0, 0, 0, 0, 20);
        // Corners: top left as is. Top right is mirrored and right-aligned (24). Bottom left is
        // mirrored, turned 180 and bottom-aligned (36). Bottom right is turned 180 and aligned
        // right and bottom (40).
        drawImage(g, cornerId, 0, x, y, 20);
        drawImage(g, cornerId, -360, x + w, y, 24);
        drawImage(g, cornerId, -180, x, y + h, 36);
        drawImage(g, cornerId, 180, x + w, y + h, 40);
    }

    public static void drawImageFrame(CanvasPainter g, int cornerId, int fillId, int x, int y, int w, int h) {
        drawBox(g, cornerId, fillId, x, y, w, h);
    }

    public static void drawIconSized(CanvasPainter g, int cornerId, int fillId, int x, int y, int w, int h) {
        drawBox(g, cornerId, fillId, x, y, w, h);
    }

    public static void drawCachedSized(CanvasPainter g, int cornerId, int fillId, int x, int y, int w, int h) {
        drawBox(g, cornerId, fillId, x, y, w, h);
    }
}
