/*
 * Static helpers for images used across the game: they load bitmaps from asset files, rescaling
 * them from the base scale factor of 4 to the current one, and build recoloured copies by
 * rewriting pixels one at a time. The recolouring covers tint, outline, HSL shifts and RGB
 * brightening. Every pixel write and pixmap copy goes through drawPixel2 or a drawPixmap helper,
 * and these hold the shared lock unless useLock is true. adjustBrightness, adjustHue,
 * adjustSaturation, brightenRgb and scaleTo release the bitmap they are given, while tint and
 * createOutlined leave it to the caller. The class also starts text entry for a field and builds
 * the game's character table.
 */
package app.input;

import app.battle.Util;
import app.battle.Settings2;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.hud.Activity2;
import app.net.AssetCache;
import app.net.Cache;
import app.net.GameCore;
import app.net.MessageReader;
import app.ui.component.Stage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;

import java.util.Hashtable;
import java.util.Vector;

public class ImageUtils {

  /**
   * Last keyboard shown by initWithLink or initialize; each call replaces it.
   */
  public static TelexKeyboard loader;
  /**
   * The game's input processor (set when it is made), where a key binding waits for a key.
   */
  public static ScreenInputProcessor input;
  // when false, pixmap writes are serialized on lock
  public static boolean useLock=false;

  /**
   * Adds adjustAmount/100 to HSL lightness, since 2.55/255 is 0.01; for example, 20 adds 0.2.
   * Fully transparent pixels are skipped, so they keep the new bitmap's initial contents. src is
   * released even on failure, so the caller must not use it afterwards.
   */
  public static Bitmap2 adjustBrightness(Bitmap2 src,int adjustAmount) {
    Pixmap srcData = null;
    Bitmap2 result = null;
    try {
      srcData = src.getPixmap();
      result = AssetCache.createBitmap(src.getWidth(), src.getHeight());
      Color rgba = new Color();
      float hsl[] = new float[3];
      for (int y = 0; y < result.getHeight(); ++y) {
        for (int x = 0; x < result.getWidth(); ++x) {
          Color.rgba8888ToColor(rgba, srcData.getPixel(x, y));
          if (rgba.a <= 0) {
            continue;
          }
          int col = srcData.getPixel(x, y);
          // Pixels are RGBA8888, so red sits in the top byte and alpha in the low byte, which is
          // dropped here and taken from rgba.a instead.
          int r =(col & 0xff000000) >>> 24;
          int g = (col & 0x00ff0000) >>> 16;
          int b =(col & 0x0000ff00) >>> 8;
          hsl = Util.rgbToHsl(r, g, b, hsl);
          float h = hsl[0];
          float s = hsl[1];
          float l = hsl[2];
          l += (adjustAmount * 2.5500000000000000/255.0);
          col = Util.hslToRgb(h, s, l);
          // The value from Util.hslToRgb is read as 0xRRGGBB, unlike the RGBA layout read above.
          r =(col & 0x00ff0000) >>> 16;
          g = (col & 0x0000ff00) >>> 8;
          b =(col & 0x000000ff);
          rgba = new Color(r/ 255f, g / 255f, b / 255f, rgba.a);
          drawPixel2(result, x, y, Color.rgba8888(rgba));
        }
      }
    } catch (Exception ex) {
      // keep whatever was drawn so far
    } finally {
      src.release();
    }

    // On an exception this returns the part drawn so far, or null if the bitmap was never created.
    return result;
  }

  /**
   * With outlineColor 0 the result is the same size as src and only tinted. Otherwise it is 2
   * pixels wider and taller, so the outline has room on every side.
   */
  public static Bitmap2 createOutlined(Bitmap2 src, int fillColor, int outlineColor) {
    if (outlineColor == 0) {
      Bitmap2 result = AssetCache.createBitmap(src.getWidth(), src.getHeight());
      Bitmap2 filled = tint(src, fillColor);
      drawPixmapFull(result.getPixmap(), filled.getPixmap(), 0, 0, Blending.SourceOver);
      filled.release();
      return result;
    }
    Bitmap2 result = AssetCache.createBitmap(src.getWidth() + 2, src.getHeight() + 2);
    Bitmap2 outline = tint(src, outlineColor);
    Bitmap2 filled = tint(src, fillColor);
    Pixmap pixmap = result.getPixmap();
    // outline copies shifted one pixel in each direction, fill on top in the middle
    drawPixmapFull(pixmap, outline.getPixmap(), 1, 0, Blending.SourceOver);
    drawPixmapFull(pixmap, outline.getPixmap(), 0, 1, Blending.SourceOver);
    drawPixmapFull(pixmap, outline.getPixmap(), 1, 2, Blending.SourceOver);
    drawPixmapFull(pixmap, outline.getPixmap(), 2, 1, Blending.SourceOver);
    // The fill is drawn last so it stays on top of the four outline copies.
    drawPixmapFull(pixmap, filled.getPixmap(), 1, 1, Blending.SourceOver);
    outline.release();
    filled.release();
    return result;
  }

  /**
   * The size is scaled by scaleFactor/4; for example, a 100×60 image at scaleFactor 2 becomes
   * 50×30. Any failure reports through Util.reportMissing and returns null.
   */
  public static Bitmap2 loadImage(String path){
    MessageReader im = null;
    try {
      im = openResource("/"+path);
      byte[] array = im.readAvailable();
      // The array goes through Util.decodeBytes before it is decoded as an image; loadImageRaw
      // skips this step.
      Util.decodeBytes(array);
      Bitmap2 img = AssetCache.decodeBitmap(array);
      if(GameCore.getInstance().scaleFactor!=4){
        // scaleTo releases the decoded image and returns a new one, so img must be reassigned.
        img = ImageUtils.scaleTo(img, img.getWidth()*GameCore.getInstance().scaleFactor/4, img.getHeight()*GameCore.getInstance().scaleFactor/4);
      }
      // Images loaded under the paths "a", "d" and "e" are also kept in Stage.openedPanels.
      if(path.equals("a")||path.equals("d")||path.equals("e")){
        Stage.openedPanels.add(img);
      }
      return img;
    } catch (Exception ex) {
      String message = "not found: "+path;
      Util.reportMissing();
      return null;
    } finally {
      try{
        if (im != null) {
          im.close();
        }
      }catch(Exception e){
        Util.reportCloseFailure();
      }
    }
  }

  // Other names callers use: the splash image comes as stored (one file per scale), an outlined
  // copy, and a cached image drawn by Cache.
  public static Bitmap2 loadImageSimple(String path) {
    return loadImageRaw(path);
  }

  public static Bitmap2 drawOutlined(Bitmap2 src, int fillColor, int outlineColor) {
    return createOutlined(src, fillColor, outlineColor);
  }

  public static void drawImage(CanvasPainter g, int imageId, int frame, int x, int y, int anchor) {
    Cache.drawImage(g, imageId, frame, x, y, anchor);
  }

  /**
   * Same as loadImage but with no Util.decodeBytes step and no rescaling, so the file is used as
   * stored.
   */
  public static Bitmap2 loadImageRaw(String path){
    MessageReader im = null;
    try {
      im = openResource("/"+path);
      Bitmap2 img = AssetCache.decodeBitmap(im.readAvailable());
      if(path.equals("a")||path.equals("d")||path.equals("e")){
        Stage.openedPanels.add(img);
      }
      return img;
    } catch (Exception ex) {
      String message = "not found: "+path;
      Util.reportMissing();
      return null;
    } finally {
      try{
        if (im != null) {
          im.close();
        }
      }catch(Exception e){
        Util.reportCloseFailure();
      }
    }
  }

  public static MessageReader openResource(String path){
    // Drops the "/" that the load methods prepend. An empty path would make substring throw.
    path = path.substring(1);
    return new MessageReader(Util.openAsset(path).read());
  }
  /**
   * Stretches the whole of src to desWidth×desHeight. Blending.None copies the alpha exactly
   * instead of blending it over the new bitmap. src is released in every case, and null is
   * returned on failure.
   */
  public static Bitmap2 scaleTo(Bitmap2 src,int desWidth, int desHeight) {
    Bitmap2 scaledBmp = null;
    try {
      scaledBmp = AssetCache.createBitmap(desWidth,desHeight) ;
      drawPixmapRegion(scaledBmp.getPixmap(), src.getPixmap(), 0, 0, src.getWidth(), src.getHeight(), 0, 0,desWidth, desHeight,
              Blending.None);
    } catch (Exception ex) {
      return null;
    } finally {
      src.release();
    }
    return scaledBmp;
  }

  /**
   * Blending.None makes the written colour, including its alpha, replace the pixel. The unlocked
   * branch leaves the pixmap's current blending as it is.
   */
  public static void drawPixel2(Bitmap2 result,int x,int y,int color){
    if(!useLock){
      synchronized(lock){
        result.getPixmap().setBlending(Blending.None);
        result.getPixmap().drawPixel(x,y,color);
      }
    }else{
      result.getPixmap().drawPixel(x,y,color);
    }
  }

  public static Bitmap2 adjustHue(Bitmap2 src,int adjustAmount) {
    Pixmap srcData = null;
    Bitmap2 result = null;
    try {
      srcData = src.getPixmap();
      result = AssetCache.createBitmap(src.getWidth(), src.getHeight());
      Color rgba = new Color();
      float hsl[] = new float[3];
      for (int y = 0; y < result.getHeight(); ++y) {
        for (int x = 0; x < result.getWidth(); ++x) {
          Color.rgba8888ToColor(rgba, srcData.getPixel(x, y));
          if (rgba.a <= 0) {
            continue;
          }
          int col = srcData.getPixel(x, y);
          int r =(col & 0xff000000) >>> 24;
          int g = (col & 0x00ff0000) >>> 16;
          int b =(col & 0x0000ff00) >>> 8;
          hsl = Util.rgbToHsl(r, g, b, hsl);
          float h = hsl[0];
          float s = hsl[1];
          float l = hsl[2];
          // Shifts the hue by adjustAmount/100 of the range Util.hslToRgb takes.
          h += (adjustAmount * 2.5500000000000000/255.0);
          col = Util.hslToRgb(h, s, l);
          r =(col & 0x00ff0000) >>> 16;
          g = (col & 0x0000ff00) >>> 8;
          b =(col & 0x000000ff);
          rgba = new Color(r/ 255f, g / 255f, b / 255f, rgba.a);
          drawPixel2(result, x, y, Color.rgba8888(rgba));
        }
      }
    } catch (Exception ex) {
      // keep whatever was drawn so far
    } finally {
      src.release();
    }

    return result;
  }

  public static Bitmap2 adjustSaturation(Bitmap2 src,int adjustAmount) {
    Pixmap srcData = null;
    Bitmap2 result = null;
    try {
      srcData = src.getPixmap();
      result = AssetCache.createBitmap(src.getWidth(), src.getHeight());
      Color rgba = new Color();
      float hsl[] = new float[3];
      for (int y = 0; y < result.getHeight(); ++y) {
        for (int x = 0; x < result.getWidth(); ++x) {
          Color.rgba8888ToColor(rgba, srcData.getPixel(x, y));
          if (rgba.a <= 0) {
            continue;
          }
          int col = srcData.getPixel(x, y);
          int r =(col & 0xff000000) >>> 24;
          int g = (col & 0x00ff0000) >>> 16;
          int b =(col & 0x0000ff00) >>> 8;
          hsl = Util.rgbToHsl(r, g, b, hsl);
          float h = hsl[0];
          float s = hsl[1];
          float l = hsl[2];
          // Shifts the saturation by adjustAmount/100, the same way adjustBrightness shifts
          // lightness.
          s += (adjustAmount * 2.5500000000000000/255.0);
          col = Util.hslToRgb(h, s, l);
          r =(col & 0x00ff0000) >>> 16;
          g = (col & 0x0000ff00) >>> 8;
          b =(col & 0x000000ff);
          rgba = new Color(r/ 255f, g / 255f, b / 255f, rgba.a);
          drawPixel2(result, x, y, Color.rgba8888(rgba));
        }
      }
    } catch (Exception ex) {
      // keep whatever was drawn so far
    } finally {
      src.release();
    }

    return result;
  }

  /**
   * Works on a copy and leaves src unreleased. An argb of -1 returns the plain copy.
   */
  public static Bitmap2 tint(Bitmap2 src, int argb) {
    Bitmap2 result = Bitmap2.copyRegion(src, 0, 0, src.getWidth(), src.getHeight());
    if (argb == -1) {
      return result;
    }
    Color tintColor = new Color();
    Color rgba = new Color();
    Color.argb8888ToColor(tintColor, argb);
    for (int y = 0; y < result.getHeight(); ++y) {
      for (int x = 0; x < result.getWidth(); ++x) {
        Color.rgba8888ToColor(rgba, result.getPixmap().getPixel(x, y));
        float alpha = rgba.a;
        if (alpha > 0) {
          // Each visible pixel takes the tint's RGB but keeps its own alpha, so the tint's alpha
          // is ignored. For example, with a red tint a half-transparent pixel becomes
          // half-transparent red.
          tintColor.a = alpha;
          drawPixel2(result, x, y, Color.rgba8888(tintColor));
        }
      }
    }
    return result;
  }

  /**
   * Setting 9 chooses the path: 1, or linkMode, asks for the text through LinkOpener; 0 shows a
   * new TelexKeyboard. Any other value does nothing.
   */
  static public void initWithLink(Activity2 activity,String sessid, String slink, boolean linkMode) {
    if(Settings2.getProperties().getInt(9)==1 || linkMode){
      LinkOpener.requestText(new ActivityListener(activity), slink, sessid, "");
    } else if(Settings2.getProperties().getInt(9)==0){
      loader = new TelexKeyboard(GameCore.getInstance().getSession(), activity, false, true);
      GameCore.getInstance().getSession().show(loader);
    }
  }

  /**
   * Opens text entry for the field with its own text and label, the way the settings ask for.
   */
  static public void openTextInput(Activity2 field) {
    initWithLink(field, field.getText(), field.getLabel(), false);
  }

  /**
   * Unlike initWithLink, this always shows the keyboard, and it passes false as the last flag.
   */
  static public void initialize(Activity2 ctrl) {
    loader = new TelexKeyboard(GameCore.getInstance().getSession(), ctrl, false, false);
    GameCore.getInstance().getSession().show(loader);
  }

  /**
   * The shared monitor behind every locked draw in this class. It is set during class
   * initialisation, before any method can run.
   */
  static private Object lock = new Object();

  /**
   * Stretches the source rectangle to width×height at (x,y). Setting the blending and drawing
   * happen under one lock, so another thread cannot change the blending in between.
   */
  public static void drawPixmapRegion(Pixmap pixmap,Pixmap srcPixmap,int srcX,int srcY,int srcWidth,int srcHeight,int x,int y,int width,int height, Blending blending){
    if(!useLock){
        synchronized (lock) {
          pixmap.setBlending(blending);
          pixmap.drawPixmap(srcPixmap, srcX, srcY, srcWidth, srcHeight,x,y,width,height);
        }
    }else{
      pixmap.drawPixmap(srcPixmap, srcX, srcY, srcWidth, srcHeight,x,y,width,height);
    }
  }

  /**
   * Copies the source rectangle unscaled, with its top-left at (x,y).
   */
  public static void drawPixmapPart(Pixmap pixmap, Pixmap srcPixmap,int x,int y,int srcX,int srcY,int srcWidth,int srcHeight, Blending blending){
    if(!useLock){
      synchronized (lock) {
        pixmap.setBlending(blending);
        pixmap.drawPixmap(srcPixmap, x, y, srcX, srcY, srcWidth, srcHeight);
      }
    }else{
      pixmap.drawPixmap(srcPixmap, x, y, srcX, srcY, srcWidth, srcHeight);
    }
  }

  /**
   * A tileWidth of 0 tiles downward over tileHeight along column x; otherwise it tiles rightward
   * over tileWidth and tileHeight is unused. The last copy is aligned to the end, so it overlaps
   * the one before it rather than running past. For example, with a 16-pixel source, y=0 and
   * tileHeight 40, copies go at 0, 16 and then 24. If both sizes are 0, nothing is drawn.
   */
  public static void tileRepeat(Pixmap pixmap, Pixmap srcPixmap,int x,int y,int tileWidth,int tileHeight, Blending blending){
    if(!useLock){
      synchronized (lock) {
        pixmap.setBlending(blending);
        if(tileWidth == 0){
          for ( int i = y; i < tileHeight + y; i += srcPixmap.getHeight() ) {
            if(i+ srcPixmap.getHeight() < tileHeight + y){
              pixmap.drawPixmap(srcPixmap, x, i );
            }else{
              // This simplifies to y + tileHeight - srcHeight, the start that makes this copy end
              // exactly at the span's end.
              pixmap.drawPixmap(srcPixmap, x, i + tileHeight + y - i - srcPixmap.getHeight() );
              break;
            }
          }
        }else{
          for ( int i = x; i < tileWidth + x; i += srcPixmap.getWidth() ) {
            if(i+ srcPixmap.getWidth() < tileWidth + x){
              pixmap.drawPixmap(srcPixmap, i, y );
            }else{
              pixmap.drawPixmap(srcPixmap, i + tileWidth + x - i - srcPixmap.getWidth(), y );
              break;
            }
          }
        }
      }
    }else{
      if(tileWidth == 0){
        for ( int i = y; i < tileHeight + y; i += srcPixmap.getHeight() ) {
          if(i+ srcPixmap.getHeight() < tileHeight + y){
            pixmap.drawPixmap(srcPixmap, x, i );
          }else{
            pixmap.drawPixmap(srcPixmap, x, i + tileHeight + y - i - srcPixmap.getHeight() );
            break;
          }
        }
      }else{
        for ( int i = x; i < tileWidth + x; i += srcPixmap.getWidth() ) {
          if(i+ srcPixmap.getWidth() < tileWidth + x){
            pixmap.drawPixmap(srcPixmap, i, y );
          }else{
            pixmap.drawPixmap(srcPixmap, i + tileWidth + x - i - srcPixmap.getWidth(), y );
            break;
          }
        }

      }
    }
  }

  public static void drawPixmapFull(Pixmap pixmap, Pixmap srcPixmap,int x,int y, Blending blending){
    if(!useLock){
        synchronized (lock) {
          pixmap.setBlending(blending);
          pixmap.drawPixmap(srcPixmap, x, y,0,0, srcPixmap.getWidth(), srcPixmap.getHeight() );
        }
    }else{
      pixmap.drawPixmap(srcPixmap, x, y,0,0, srcPixmap.getWidth(), srcPixmap.getHeight() );
    }
  }

  /**
   * Gives rootDir + base + "." + s; for example, "map" and "png" give rootDir + "map.png".
   */
  public static String buildPath(String base,String s){
    return AssetCache.rootDir+base+"."+s;
  }

  /**
   * Adds adjustRgb to each channel and passes the sum through Util.clampColor. For example, 30
   * turns a channel of 100 into 130 before clamping. src is released, and on failure the part
   * drawn so far is returned.
   */
  public static Bitmap2 brightenRgb(Bitmap2 src, int adjustRgb) {
    Bitmap2 dst=null;
    try{
      Pixmap srcData = src.getPixmap();
      dst = AssetCache.createBitmap(src.getWidth(), src.getHeight());
      Color rgba = new Color();
      for (int y = 0; y < dst.getHeight(); ++y) {
        for (int x = 0; x < dst.getWidth(); ++x) {
          Color.rgba8888ToColor(rgba, srcData.getPixel(x, y));
          if (rgba.a <= 0) {
            continue;
          }
          // toIntBits packs libGDX colours as ABGR, so the variable named r holds blue and b holds
          // red.
          int col = rgba.toIntBits();
          int r = (col&0xff0000) >> 16;
          int g = (col&0xff00) >> 8;
          int b = col&0xff;
          r = Util.clampColor(r+adjustRgb);
          g = Util.clampColor(g+adjustRgb);
          b = Util.clampColor(b+adjustRgb);
          // The swapped arguments put each channel back in its own place.
          rgba = new Color((b)/ 255f, (g) / 255f, (r) / 255f, rgba.a);
          drawPixel2(dst, x, y, Color.rgba8888(rgba));
        }
      }
    }catch(Exception ex){

    }finally{
      src.release();
    }
    return dst;
  }

  /**
   * Releases each non-null value and then empties the table. Errors on single entries, such as a
   * value that is not a Bitmap2, are ignored so the rest are still released.
   */
  public static void disposeAll(Hashtable skinTexCache) {
    try{
      for (Object key : skinTexCache.keySet()) {
        try{
          Bitmap2 img = (Bitmap2) skinTexCache.get(key);
          if (img != null) {
            img.release();
          }
        }catch(Exception ex){
        }
      }
      skinTexCache.clear();
    }catch(Exception ex){
    }
  }

  /**
   * Same as the Hashtable version but over the list's elements in order.
   */
  public static void disposeAll(Vector skinTexCache) {
    try{
      for (int i=0;i<skinTexCache.size();i++) {
        try{
          Bitmap2 img = (Bitmap2) skinTexCache.get(i);
          if (img != null) {
            img.release();
          }
        }catch(Exception ex){
        }
      }
      skinTexCache.clear();
    }catch(Exception ex){
    }
  }

  /**
   * Draws a cached image at an alpha (as CanvasPainter.setAlpha takes it) and restores full alpha.
   */
  public static void drawWithAlpha(CanvasPainter g, int imageId, int frame, int x, int y, int alpha, byte anchor) {
    g.setAlpha(alpha);
    Cache.drawImage(g, imageId, frame, x, y, anchor);
    g.resetAlpha();
  }

  /**
   * Uses anchor 20, the same value drawScaledUnit and drawScaledCell pass.
   */
  public static void drawScaled(CanvasPainter g, int texScale, int x, int y, int w, int h) {
    Cache.drawAnchored(g, texScale, x, y, w, h, 20);
  }

  public static void drawScaled(CanvasPainter g, int texScale, int x, int y, int w, int h, byte anchor) {
    Cache.drawAnchored(g, texScale, x, y, w, h, anchor);
  }

  public static void drawFrame(CanvasPainter g, Bitmap2 d, int x, int y, int w, int h, int px, int py, int pw, int ph, int shift, int anchor) {
    // Overrides of 0 keep fWidth and fHeight as the drawn size.
    drawFrameAligned(g, d, x, y, w, h, 0, 0, px, py, pw, ph, shift, anchor);
  }

  public static void drawFrameAligned(CanvasPainter g, Bitmap2 texture, int xPos, int yPos, int fWidth, int fHeight,  int overrideWidth, int overrideHeight, int textureOffsetX, int textureOffsetY, int textureWidth, int textureHeight, int shift, int anchor) {
    int drawHeight = fHeight;

    if (overrideHeight != 0) { drawHeight = overrideHeight; }

    int drawWidth = fWidth;
    if (overrideWidth != 0) { drawWidth = overrideWidth; }

    // The drawn size is in scale units and is multiplied by scaleFactor; for example, width 10 at
    // scaleFactor 3 draws 30 wide.
    g.drawRotatedRegion(texture, xPos, yPos, drawWidth * GameCore.getInstance().scaleFactor, drawHeight * GameCore.getInstance().scaleFactor, textureOffsetX, textureOffsetY, textureWidth, textureHeight, shift, anchor);
  }

  public static void drawScaledUnit(CanvasPainter g, int texOffsetX, int texOffsetY, int texWidth, int texHeight, int scaleUnitX, int scaleUnitY) {
    Cache.drawScaledRegion(g, texOffsetX, texOffsetY, texWidth, texHeight, scaleUnitX * GameCore.getInstance().scaleFactor, scaleUnitY * GameCore.getInstance().scaleFactor, 0, 0, 0, 0, 20);
  }

  /**
   * Makes the same call as drawScaledUnit.
   */
  public static void drawScaledCell(CanvasPainter g, int texOffsetX, int texOffsetY, int texWidth, int texHeight, int scaleUnitX, int scaleUnitY) {
    Cache.drawScaledRegion(g, texOffsetX, texOffsetY, texWidth, texHeight, scaleUnitX * GameCore.getInstance().scaleFactor, scaleUnitY * GameCore.getInstance().scaleFactor, 0, 0, 0, 0, 20);
  }

  public static void drawIfNonZero(CanvasPainter g, int offX, int offY, int cellWidth, int cellHeight, int scaleX, int scaleY) {
    // A zero scale on either axis would draw nothing, so the call is skipped.
    if (scaleX != 0 && scaleY != 0) { drawScaledUnit(g, offX, offY, cellWidth, cellHeight, scaleX, scaleY); }
  }

  /**
   * Copies the region (texX, texY, texW, texH) of other into tex, so tex is the destination.
   */
  public static void drawAligned(Bitmap2 tex, Bitmap2 other, int texX, int texY, int texW, int texH, int screenX, int screenY, int texClipX, int texClipY,  int align) {
    int alignedY = screenY;
    // Align bits: 2 centres vertically and takes precedence over 32, which aligns the bottom. 8
    // aligns the right edge and takes precedence over 1, which centres horizontally. For example,
    // screenX 100, texW 40 and align 1 give x 80.
    if ((align & 2) != 0) {
      alignedY = screenY - texH / 2;
    } else if ((align & 32) != 0) {
      alignedY = screenY - texH;
    }

    int alignedX = screenX;
    if ((align & 8) != 0) {
      alignedX = screenX - texW;
    } else if ((align & 1) != 0) {
      alignedX = screenX - texW / 2;
    }
    // The destination size is texClip plus texClip modulo scaleFactor; for example, texClipX 10 at
    // scaleFactor 4 gives 12.
    ImageUtils.drawPixmapRegion(tex.getPixmap(), other.getPixmap(), texX, texY, texW, texH, alignedX, alignedY, texClipX % GameCore.getInstance().scaleFactor + texClipX, texClipY % GameCore.getInstance().scaleFactor + texClipY,  Blending.SourceOver);
  }
  /**
   * The game's character table: printable ASCII, then each Vietnamese vowel (when not ASCII) with
   * its five tones and "đ", then the capitals of that block. Bitmap font glyphs and the strings of
   * the frame format are indexes into it.
   */
  public static String characterTable() {
    StringBuilder sb = new StringBuilder();
    // Character c (32 to 126) sits at index c - 32; for example, 'A' is at 33. These are 95
    // entries, so the lowercase block starts at 95.
    for (char c = 32; c < 127; c++) {
      sb.append(c);
    }
    StringBuilder lower = new StringBuilder();
    for (int v = 0; v < baseVowels.length; v++) {
      // Base vowels below 128 are already in the ASCII part, so only the six others are added
      // here.
      if (baseVowels[v] > 127) {
        lower.append(baseVowels[v]);
      }
      for (int t = 0; t < vowelTones[v].length; t++) {
        lower.append(vowelTones[v][t]);
      }
    }
    lower.append('\u0111');
    sb.append(lower);
    // The capitals follow the 67-character lowercase block, which is six base vowels, 60 toned
    // vowels and "đ".
    sb.append(lower.toString().toUpperCase());
    return sb.toString();
  }

  public static String binPath(String x){
    StringBuilder y = new StringBuilder();
    y.append(AssetCache.rootDir);
    y.append(x);
    y.append(".bin");
    return y.toString();
  }

  // combining diacritics: grave, acute, tilde, hook above, dot below
  static final int[] combiningTones = new int[]{0x0300, 0x0301, 0x0303,0x0309,0x0323};
  /**
   * The order matches the rows of vowelTones, and characterTable walks both together.
   */
  static final char[] baseVowels = new char[]{'a','ă','â','e','ê','i','y','o','ô','ơ','u','ư'};
  // one row per base vowel, one column per tone in combiningTones order
  static final char[][] vowelTones = new char[][]{
    {224,225,227,7843,7841},{7857,7855,7861,7859,7863},{7847,7845,7851,7849,7853},{232,233,7869,7867,7865},
    {7873,7871,7877,7875,7879},{236,237,297,7881,7883},{7923,253,7929,7927,7925},{242,243,245,7887,7885},
    {7891,7889,7895,7893,7897},{7901,7899,7905,7903,7907},{249,250,361,7911,7909},{7915,7913,7919,7917,7921}};

}
