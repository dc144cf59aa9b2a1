/*
 * Keeps drawing state on top of a libGDX SpriteBatch and ShapeRenderer: translation origin, alpha,
 * overlay color, fill tint and a clip box. Callers draw with integer coordinates, which are offset
 * by the translation and multiplied by GameCore's scaleFactor before they reach the batch. Solid
 * fills, frames and lines stretch one-pixel cells from a small color atlas instead of using the
 * shape renderer. A frame is wrapped in begin2 and end2. beginClip sets the clip size that the
 * draw methods check, and it pushes a ScissorStack rectangle that fillRect and end2 later pop.
 * Most methods catch exceptions and either log them or ignore them, so drawing goes on.
 */
package app.bitmap;

import app.battle.Util;
import app.input.GameScreen;
import app.net.AssetCache;
import app.net.GameCore;
import app.net.Slot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import java.util.Vector;

public class CanvasPainter {
	/**
	 * Opacity put into the batch color before each image or text draw. setAlpha fills it from a
	 * 0–100 percentage.
	 */
	private float alpha = 1.0F;
	/**
	 * Fill color for fillRect, drawFrame and drawLine, looked up as a row of the color atlas.
	 */
	private int tint;

	/**
	 * Static, so every painter shares one generated font, and setFontColor affects all of them.
	 */
	private static BitmapFont font;

    /**
     * Origin offset in logical units, added to x and y before scaling. translate accumulates into
     * it and resetTranslate zeroes it.
     */
    private int translateX =0;
    private  int translateY=0;
	/**
	 * While false, drawRotatedRegion does not set the Linear filter. The atlas-based fills clear
	 * it around their draw.
	 */
	private boolean smoothFilter =true;
    /**
     * Color.CLEAR means no overlay. Any other value replaces the whole batch color, alpha
     * included, so it overrides alpha.
     */
    private Color overlayColor = Color.CLEAR;
	private Bitmap2 lookupAtlas = AssetCache.createBitmap(1, 50);
	/**
	 * Packed color ints in atlas row order, so element i is the color painted in row i.
	 */
	private Vector colorCache = new Vector();
	/**
	 * Filled by ScissorStack.calculateScissors in applyScissor and then pushed as the active
	 * scissor.
	 */
	public Rectangle clipRect = new Rectangle();

	/**
	 * When true, toLogicalSize returns sizes as given instead of dividing them by the zoom.
	 */
	private boolean unscaled;
	public ShapeRenderer shapeRenderer;

    /**
     * Clip origin with the translation included, set by beginClip and read by getAbsoluteX/Y.
     */
    private int screenX;
    private int screenY;
    /**
     * beginClip sets these to the clip's own x and y. translate sets them to the negated step.
     */
    private int localX;
    private int localY;
    /**
     * True once beginClip has pushed a scissor. end2 clears it.
     */
    private boolean clipActive;
    /**
     * Clip size in logical units from beginClip. Both start at zero, so isClipEmpty is true and
     * every draw is skipped until beginClip sets a nonzero size.
     */
    private int width;
    private int height;

	public SpriteBatch batch;

	/**
	 * Generates the shared font from cafeta.ttf, limited to Slot.charset, flipped vertically,
	 * white with a one-pixel black border. Its size is 10 times scaleFactor, so 20 at scale 2. The
	 * previous font is disposed before it is replaced.
	 */
	public void loadFont() {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Util.getFile("cafeta.ttf"), 0);
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.characters = Slot.charset;
		parameter.flip = true;
		parameter.borderColor = Color.BLACK;
		parameter.borderWidth = 1;
		parameter.color = Color.WHITE;
		parameter.size = 10 * GameCore.getInstance().scaleFactor;
		if(font!=null)
			font.dispose();
		font = generator.generateFont(parameter);

	}

	/**
	 * Supplies the camera used for projection and scissor calculation.
	 */
	private GameScreen screen;
	/**
	 * Scaled clip rectangle built by beginClip and read by applyScissor.
	 */
	Rectangle scissorArea;

	/**
	 * If creation throws, the error is logged and batch or shapeRenderer may stay null.
	 */
	public CanvasPainter(GameScreen screen) {
		try {
			this.screen = screen;
			batch = getBatch();
			shapeRenderer = new ShapeRenderer();
		} catch (Exception e) {
			Util.logError();
		}
	}

	// Returns the atlas row holding the given color, painting a new 1x1 pixel row if it is not cached yet.
	private int indexOfColor(int colorInt) {
    	try{
		// The atlas is a single pixel wide, with one cached color per row. The cache is emptied
		// only once it holds as many entries as the atlas has rows, and rows are then painted again
		// from row 0.
		if (colorCache.size() >= lookupAtlas.getHeight()) {
			colorCache.clear();
		}
		for (int i = 0; i < colorCache.size(); i++) {
			if (((Integer) colorCache.elementAt(i)).intValue() == colorInt) {
				return i;
			}
		}
		Pixmap pixmap = lookupAtlas.getPixmap();
		pixmap.setColor(Util.toColor((long) (colorInt)));
		pixmap.fillRectangle(0, colorCache.size(), 1, 1);
		lookupAtlas.getTexture().draw(pixmap, 0, 0);
		colorCache.addElement(colorInt);
		return colorCache.size() - 1;
		}
		catch (Exception e){
			return 0;
		}
	}


	/**
	 * Maps a color code to a packed color and fills the box with that atlas cell. The painter and
	 * option arguments are not read. Width and height go in as the destination size unscaled,
	 * unlike fillRect, while x and y are still scaled inside drawRotatedRegion.
	 */
	public void drawColorCode(CanvasPainter painter, int colorCode, int option, int x, int y, int width, int height) {
		// Stays -1 for code -12 and for any code not listed.
		int color = -1;
		switch(colorCode) {
			case -23:
				color = -1427649639;
				break;
			case -22:
				color = -1278446549;
				break;
			case -21:
				color = -851931;
				break;
			case -20:
				color = -11456235;
				break;
			case -19:
				color = -6200792;
				break;
			case -18:
				color = -429507045;
				break;
			case -17:
				color = -3640790;
				break;
			case -16:
				color = -10076645;
				break;
			case -15:
				color = -7978471;
				break;
			case -14:
				color = -4824797;
				break;
			case -13:
				color = 1525140377;
				break;
			case -12:
			default:
				break;
			case -11:
				color = -7978471;
				break;
			case -10:
				color = -518501300;
				break;
			case -9:
				color = -16762824;
				break;
			case -8:
				color = -15323092;
				break;
			case -7:
			case -5:
				color = 1677721600;
				break;
			case -6:
				color = -1290201339;
				break;
			case -4:
				color = -868916617;
				break;
			case -3:
				color = -934343646;
				break;
			case -2:
				color = -1290123955;
				break;
			case -1:
				color = 0;
				break;
			case 3:
				color = -1586279;
				break;
			case 4:
				color = -7978471;
				break;
			case 24:
				color = -868019200;
				break;
			case 80:
				color = -7978471;
		}

		// drawRotatedRegion skips setting the Linear filter while this is false, and it is set
		// back to true after the draw.
		this.smoothFilter = false;
		drawRotatedRegion(lookupAtlas, 0, indexOfColor(color), 1, 1, 0, x, y, width, height, 0);

		this.smoothFilter = true;

	}

	/**
	 * Divides a size by GameCore's zoom unless unscaled is set. For example, zoom 2 and size 64
	 * give 32. drawRotatedRegion uses it to compare a destination size with the bitmap's own size.
	 */
	private int toLogicalSize(int size) {
		if (unscaled)
			return size;

		return (int) ((1 / GameCore.getInstance().zoom) * size);
	}


	/**
	 * Draws the whole bitmap at its own size with no rotation and anchor 0, so its top-left corner
	 * sits at x, y.
	 */
	public void drawTexture(Bitmap2 bitmap, int x, int y) {
		if(bitmap==null) return;
		drawRegionSized(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 0, x, y, 0);
	}

	/**
	 * Same as drawTexture but passes the anchor flags through.
	 */
	public void drawTextureScaled(Bitmap2 bitmap, int x, int y, int anchor) {
		if(bitmap==null) return;
		drawRegionSized(bitmap,
				0, 0, bitmap.getWidth(), bitmap.getHeight(),
				0, x, y, anchor);
	}

	/**
	 * Destination size equals source size, so the region is not stretched.
	 */
	public void drawRegionSized(Bitmap2 bitmap, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		drawRotatedRegion(bitmap, srcX, srcY, width, height, transform, x, y, width, height, anchor);
	}

	/**
	 * Unlike drawRotatedRegion, this always sets the Linear filter, rotates around the middle of
	 * the source size and adds no per-angle offset.
	 */
	public void drawRotatedRegionSized(Bitmap2 bitmap, int srcX, int srcY, int width, int height, int rotate, int x, int y, int destWidth, int destHeight, int anchor) {
		if (bitmap == null) return;
		try{
		if (isClipEmpty()) {
			return;
		}
		// Truncates toward zero to a multiple of 5, so 47 becomes 45 and -47 becomes -45.
		rotate = rotate / 5 * 5;
		x += translateX;
		y += translateY;
		x *= GameCore.getInstance().scaleFactor;
		y *= GameCore.getInstance().scaleFactor;
		// Source coordinates are scaled only when both sides exceed one pixel, so a one-pixel
		// atlas cell keeps its row index as given.
		if (width > 1 && height > 1) {
			srcX *= GameCore.getInstance().scaleFactor;
			srcY *= GameCore.getInstance().scaleFactor;
		}
		// Anchor 2 centers vertically, 32 puts the bottom edge at y, 8 puts the right edge at x
		// and 1 centers horizontally. On a quarter turn the two sizes swap roles unless unrotated
		// is set.
		if ((anchor & 2) != 0) {
			y -= !this.unrotated && (rotate == 90 || rotate == 270 || rotate == -270 || rotate == -90) ? destWidth / 2 : destHeight / 2;
		} else if ((anchor & 32) != 0) {
			y -= !this.unrotated && (rotate == 90 || rotate == 270 || rotate == -270 || rotate == -90) ? destWidth : destHeight;
		}
		if ((anchor & 8) != 0) {
			x -= !this.unrotated && (rotate == 90 || rotate == 270 || rotate == -270 || rotate == -90) ? destHeight : destWidth;
		} else if ((anchor & 1) != 0) {
			x -= !this.unrotated && (rotate == 90 || rotate == 270 || rotate == -270 || rotate == -90) ? destHeight / 2 : destWidth / 2;
		}
		// The zero-size default is applied after the anchor offsets, so a zero destination size
		// gives no anchor offset.
		if (destWidth == 0) {
			destWidth = width;
		}
		if (destHeight == 0) {
			destHeight = height;
		}
		Texture texture = bitmap.getTexture();
		if (texture == null) {
			return;
		}
		boolean flip=false;

		// Angles below -90 are turned by 180 and drawn mirrored. For example, -180 becomes 0 with
		// flipX. The vertical flip is then set only while the angle is above -90, so -90 itself is
		// drawn without it.
		if (rotate < -90) {
			rotate += 180;
			flip=true;
		}

		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		getBatch().draw(texture, x, y, width/2,height/2, destWidth, destHeight, 1, 1, rotate, srcX, srcY, width, height, flip, rotate > -90);

		} catch (Exception e) {
			Util.logError();
		}
	}




	/**
	 * Only the translation is scaled here. Source coordinates, width and height are used as given,
	 * and transform is a rotation around the top-left corner, with negative values mirrored
	 * horizontally. For example, translateX 10, scale 2 and x 5 give drawX 25.
	 */
	public void drawRegion(Bitmap2 bitmap, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		try {
			if (bitmap != null && !isClipEmpty()) {
				// only the translation is scaled, the position is taken as screen pixels
				int drawX = translateX * GameCore.getInstance().scaleFactor + x;
				int drawY = translateY * GameCore.getInstance().scaleFactor + y;
				if ((anchor & 2) != 0) {
					drawY -= height / 2;
				} else if ((anchor & 32) != 0) {
					drawY -= height;
				}
				if ((anchor & 8) != 0) {
					drawX -= width;
				} else if ((anchor & 1) != 0) {
					drawX -= width / 2;
				}
				// Keeps the batch RGB but replaces its alpha. A non-clear overlay then replaces
				// the whole color.
				Color color = getBatch().getColor();
				getBatch().setColor(color.r, color.g, color.b, this.alpha);
				if(!this.overlayColor.equals(Color.CLEAR))
					getBatch().setColor(this.overlayColor.r, this.overlayColor.g, this.overlayColor.b, this.overlayColor.a);
				Texture texture = bitmap.getTexture();
				if (texture != null) {
					texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					getBatch().draw(texture, drawX, drawY, 0, 0, width, height, 1, 1, transform, srcX, srcY, width, height, transform < 0, true);
				}
			}
		} catch (Exception e) {
			Util.logError();
		}

	}

    /**
     * Size handed to the TintBatch constructor.
     */
    private static int cacheSize =100;

	/**
	 * Creates the batch lazily on first use. On touch devices the TintBatch is replaced by a plain
	 * SpriteBatch, which is why setBatchTint and resetBatch cast to TintBatch only when touch is
	 * off.
	 */
	public SpriteBatch getBatch() {
		try{
			if(batch==null){
			batch=new TintBatch(cacheSize);
				if(GameCore.getInstance().isTouchEnabled())
					batch=new SpriteBatch();
			}
		}catch (Exception e){
			Util.logError();
		}
		return batch;
	}

	private boolean isClipEmpty() {
		return width == 0 || height == 0;
	}

    /**
     * When true, drawRotatedRegion adds no per-angle offset and rotates around the middle of the
     * box. Anchors also stop swapping width and height.
     */
    private boolean unrotated;

    /**
     * Method drawRotatedRegion.
     *
     * @param bitmap    Bitmap2
     * @param srcX      int
     * @param srcY      int
     * @param srcWidth  int
     * @param srcHeight int
     * @param rotate    int
     * @param x         int
     * @param y         int
     * @param width     int
     * @param height    int
     * @param anchor    int
     */
    public void drawRotatedRegion(Bitmap2 bitmap, int srcX, int srcY, int srcWidth, int srcHeight, int rotate, int x, int y, int width, int height, int anchor) {
		if (bitmap == null) return;
		try{
		if (isClipEmpty()) {
			return;
		}
		// Rounds toward a multiple of 5 so that nearby angles match the cases below. For example,
		// 93 becomes 90, but -268 becomes -265 and matches no case.
		rotate = rotate / 5 * 5;
		x += translateX;
		y += translateY;
		x *= GameCore.getInstance().scaleFactor;
		y *= GameCore.getInstance().scaleFactor;
		if (srcWidth > 1 && srcHeight > 1) {
			srcX *= GameCore.getInstance().scaleFactor;
			srcY *= GameCore.getInstance().scaleFactor;
		}
        if ((anchor & 2) != 0) {
            y -= !this.unrotated && (rotate == 90 || rotate == 270 || rotate == -270 || rotate == -90) ? width / 2 : height / 2;
        } else if ((anchor & 32) != 0) {
            y -= !this.unrotated && (rotate == 90 || rotate == 270 || rotate == -270 || rotate == -90) ? width : height;
        }
        if ((anchor & 8) != 0) {
            x -= !this.unrotated && (rotate == 90 || rotate == 270 || rotate == -270 || rotate == -90) ? height : width;
        } else if ((anchor & 1) != 0) {
            x -= !this.unrotated && (rotate == 90 || rotate == 270 || rotate == -270 || rotate == -90) ? height / 2 : width / 2;
        }
		// A zero destination size falls back to the source size, after the anchor step above.
		if (width == 0) {
			width = srcWidth;
		}
		if (height == 0) {
			height = srcHeight;
		}
		Texture texture = bitmap.getTexture();
		if (texture == null) {
			return;
		}

		// The batch rotates around the top-left origin (0, 0). Each quarter or half turn therefore
		// shifts x or y by the drawn size to bring the turned image back over its box.
		if (!unrotated) {
			switch (rotate) {
				case 90:
					// When the destination size, after toLogicalSize, equals the bitmap's own
					// size, only x shifts, by the height. Otherwise x shifts by the width and the
					// two sizes are swapped. For example, at zoom 1 a 32x16 bitmap drawn at 32x16
					// shifts x by 16 without a swap.
					if(bitmap.getWidth()==toLogicalSize(width) && bitmap.getHeight()==toLogicalSize(height)) {
						x += height;
					}else {
						x += width;

                    int tmp = height;
                    height = width;
                    width = tmp;}
					break;
				// A 270 turn shifts y by the width and never swaps the sizes.
				case 270:
					y+=width;
					break;
				case -270:
					if(bitmap.getWidth()==toLogicalSize(width) && bitmap.getHeight()==toLogicalSize(height))
						x += height;
					else{
						x += width;
						int tmp = height;
						height = width;
						width = tmp;
					}
					break;
				// A half turn shifts the box by its full width and height.
				case 180:
				case -180:
					x += width;
					y += height;
					break;
				// Mirrors the 90 case on the y axis: matching sizes shift y by the width,
				// otherwise y shifts by the height and the sizes swap.
				case -90:
					if(bitmap.getWidth()==toLogicalSize(width) && bitmap.getHeight()==toLogicalSize(height)) {
						y += width;
					}
					else {
						y+=height;
						int tmp = height;
						height = width;
						width = tmp;
					}
					break;
				default:
					break;
			}
			Color color = getBatch().getColor();
			getBatch().setColor(color.r, color.g, color.b, this.alpha);
			if(!this.overlayColor.equals(Color.CLEAR))
			getBatch().setColor(this.overlayColor.r, this.overlayColor.g, this.overlayColor.b, this.overlayColor.a);

			if(smoothFilter)
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


			// The horizontal flip is set for negative angles. The vertical flip is passed as true
			// for every angle.
			getBatch().draw(texture, x, y,  0, 0, width, height, 1, 1, rotate, srcX, srcY, srcWidth, srcHeight, rotate<0, true);

		} else {
			// In this branch rotation happens around the middle of the box, with no per-angle
			// offset.
			Color color = getBatch().getColor();
			getBatch().setColor(color.r, color.g, color.b, this.alpha);

			if(!this.overlayColor.equals(Color.CLEAR))
				getBatch().setColor(this.overlayColor.r, this.overlayColor.g, this.overlayColor.b, this.overlayColor.a);
			if(smoothFilter)
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			getBatch().draw(texture, x, y,  width / 2, height / 2, width, height, 1, 1, rotate, srcX, srcY, srcWidth, srcHeight, rotate < 0, true);
		}
		} catch (Exception e) {
			Util.logError();
		}
	}

    /**
     * Method drawText.
     *
     * @param text  String
     * @param angle int
     * @param x     int
     * @param y     int
     * @param align 字串繪製位置(1靠右, 2置中)
     */
    public void drawText(String text, int angle, int x, int y, int align) {
		if (isClipEmpty()) {
			return;
		}
		try {
			// Measures the text with the shared font for alignment. loadFont must have run first,
			// or the failure is caught and logged.
			GlyphLayout glyhpLayout = new GlyphLayout();
			glyhpLayout.setText(font, text);
			int fontWidth = (int) glyhpLayout.width;
			int fontHeight = (int) glyhpLayout.height;

			x += translateX;
			y += translateY;
			x *= GameCore.getInstance().scaleFactor;
			y *= GameCore.getInstance().scaleFactor;

			// Align 1 puts the right edge at x, 2 centers on x, and any other value leaves x as
			// the left edge.
			switch (align) {
				case 1:
					x -= fontWidth;
					break;
				case 2:
					x -= fontWidth / 2;
					break;
				default:
					break;
			}

            // Text is always centered vertically on y, using half its measured height.
            y -= fontHeight / 2;
			Color color = getBatch().getColor();
			getBatch().setColor(color.r, color.g, color.b, this.alpha);
			if(!this.overlayColor.equals(Color.CLEAR))
				getBatch().setColor(this.overlayColor.r, this.overlayColor.g, this.overlayColor.b, this.overlayColor.a);
			font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			font.draw(getBatch(), glyhpLayout, x, y);
		} catch (Exception e) {
			Util.logError();
		}
	}



	public void setUnscaled(boolean unscaled) {
		this.unscaled = unscaled;
	}


	/**
	 * Opens the batch and a line-mode shape renderer together. end2 closes both, so the two calls
	 * must be paired.
	 */
	public void begin2() {
		try{
		getBatch().begin();
        getBatch().enableBlending();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
	}
	catch(Exception e){
		Util.logError();
	}
	}

	public void setTint(int colorInt) {
		// Sets the top eight bits, so 0x00FF0000 becomes 0xFFFF0000.
		this.tint = colorInt | 255 << 24;
	}

    /**
     * Method drawFrame.
     *
     * @param x int
     * @param y int
     * @param w int
     * @param h int
     */
    public void drawFrame(int x, int y, int w, int h) {
		if (isClipEmpty()) {
			return;
		}

		if (w == 0 || h == 0) {
			return;
		}

		// Draws four strips one scaled pixel thick: top, left, bottom at y + h and right at x + w.
		// The bottom and right strips are one pixel longer to cover the far corner. At scale 2
		// with w 10, the top strip is 20 wide and the bottom one 22.
		this.smoothFilter = false;
		int scaledW = w * GameCore.getInstance().scaleFactor;
		int scaledH = h * GameCore.getInstance().scaleFactor;
		drawRotatedRegion(lookupAtlas, 0, indexOfColor(tint), 1, 1, 0, x, y, scaledW, GameCore.getInstance().scaleFactor, 0);
		drawRotatedRegion(lookupAtlas, 0, indexOfColor(tint), 1, 1, 0, x, y, GameCore.getInstance().scaleFactor, scaledH, 0);
		drawRotatedRegion(lookupAtlas, 0, indexOfColor(tint), 1, 1, 0, x, y + h, scaledW + GameCore.getInstance().scaleFactor, GameCore.getInstance().scaleFactor, 0);
		drawRotatedRegion(lookupAtlas, 0, indexOfColor(tint), 1, 1, 0, x + w, y, GameCore.getInstance().scaleFactor, scaledH + GameCore.getInstance().scaleFactor, 0);
		this.smoothFilter = true;
	}

	/**
	 * Width and height are scaled here, while x and y are scaled inside drawRotatedRegion.
	 * Reaching the draw needs a nonzero clip size, which only beginClip sets, so scissorArea is
	 * already built when applyScissor runs.
	 */
	public void fillRect(int x, int y, int width, int height) {
		if (isClipEmpty()) {
			return;
		}

		if (width == 0 || height == 0) {
			return;
		}
		try{
		this.smoothFilter = false;
		width *= GameCore.getInstance().scaleFactor;
		height *= GameCore.getInstance().scaleFactor;
		drawRotatedRegion(lookupAtlas, 0, indexOfColor(tint), 1, 1, 0, x, y, width, height, 0);
		this.smoothFilter = true;
		// The flush draws queued sprites under the old scissor before it is popped. applyScissor
		// then pushes it again.
		if (clipActive) {
			getBatch().flush();
			ScissorStack.popScissors();
		}
		applyScissor();
		} catch (Exception e) {
			Util.logError();
		}
	}

	/**
	 * Clears clipActive and ends both renderers, then pops the scissor only when the clip size is
	 * nonzero. Exceptions are ignored.
	 */
	public void end2() {
		try {
			clipActive = false;
			getBatch().end();
			shapeRenderer.end();
			if (isClipEmpty()) {
				return;
			}
			getBatch().flush();
			ScissorStack.popScissors();
		} catch (Exception e) {
		}
	}

	/**
	 * Errors, such as the font not being loaded yet, are ignored.
	 */
	public void setFontColor(int rgb) {
		try {
			font.setColor(Util.toColor((long) rgb));
		} catch (Exception e) {
		}
	}

	public void setOverlayColor(int colorInt) {
		this.overlayColor=Util.toColor((long)colorInt);
	}




	/**
	 * Converts scissorArea through the camera and the batch transform into screen pixels in
	 * clipRect, then pushes it.
	 */
	private void applyScissor() {
		try{
		ScissorStack.calculateScissors(screen.camera, getBatch().getTransformMatrix(), scissorArea, clipRect);
		ScissorStack.pushScissors(clipRect);
		} catch(Exception e){
			Util.logError();
		}
	}


    /**
     * Method beginClip.
     *
     * @param x      int
     * @param y      int
     * @param width  int
     * @param height int
     */
    public void beginClip(int x, int y, int width, int height) {
        try {
            // Stores the clip origin with and without the translation for getAbsoluteX/Y, and
            // keeps the unscaled size that isClipEmpty checks.
            this.screenX = this.translateX + x;
            this.screenY = this.translateY + y;
            this.localX = x;
            this.localY = y;
            x += this.translateX;
            y += this.translateY;
            this.width = width;
            this.height = height;
            x = x * GameCore.getInstance().scaleFactor;
            y = y * GameCore.getInstance().scaleFactor;
            width *= GameCore.getInstance().scaleFactor;
            height *= GameCore.getInstance().scaleFactor;
            scissorArea = new Rectangle(x, y, width, height);
            // A previous scissor is popped so that clips replace each other rather than nesting.
            // Width and height already hold the new size here, so a new zero-sized clip skips the
            // pop.
            if (clipActive) {
                try {
                    if (!isClipEmpty()) {
                        getBatch().flush();
                        ScissorStack.popScissors();
                    }
                } catch (Exception e) {
                    Util.logError();
                }
            }
			applyScissor();
            this.clipActive = true;
        } catch (Exception e) {
        }
    }

    /**
     * Method resetAlpha.
     */
    public void resetAlpha() {
		this.alpha = 1.0F;
	}

    /**
     * Method resetColor.
     */
    public void resetColor() {
        // Clears the overlay and sets the batch color back to white.
        try {
			this.overlayColor=Color.CLEAR;
			getBatch().setColor(Color.WHITE);
        } catch (Exception e) {
		Util.logError();
		}

    }

    /**
     * Both renderers take the camera's combined matrix. Call this after the camera changes.
     */
    public void updateProjection() {
        try{
            getBatch().setProjectionMatrix(screen.camera.combined);
            shapeRenderer.setProjectionMatrix(screen.camera.combined);
        } catch (Exception e) {
            Util.logError();
        }
    }

	/**
	 * On desktop the TintBatch takes the color. On touch devices the argument is not used and a
	 * fixed overlay color is set instead.
	 */
	public void setBatchTint(int color) {
		try {
			if (!GameCore.getInstance().isTouchEnabled())
				((TintBatch) getBatch()).setTintColor(color);
			else
				setOverlayColor(0xFF9A9A9A);
		} catch (Exception e) {
		}

	}

    /**
     * Method resetBatch.
     */
    public void resetBatch() {
        try {
            // Reverses setBatchTint along the same touch or desktop split.
            if (!GameCore.getInstance().isTouchEnabled())
				((TintBatch) getBatch()).resetTintColor();
                else
                    resetColor();


		} catch (Exception e) {
		}

	}

	/**
	 * The translation accumulates, but localX and localY take only the negated step. Two calls of
	 * translate(5, 0) give translateX 10 and localX -5.
	 */
	public void translate(int x, int y) {
		translateX += x;
		translateY += y;
		this.localX=-x;
		this.localY=-y;
	}
    /**
     * Draws only axis-aligned lines. Equal x values give a vertical strip (y2 - y1) scaled pixels
     * long. Any other pair gives a horizontal strip from x1 at y1, and y2 is not read.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        try {

            this.smoothFilter = false;

            if (isClipEmpty()) {
                return;
            }

           if(x1==x2)
            drawRotatedRegion(this.lookupAtlas, 0, this.indexOfColor(this.tint), 1, 1, 0, x1, y1, GameCore.getInstance().scaleFactor, (y2 - y1)*GameCore.getInstance().scaleFactor, 0);
            else
            drawRotatedRegion(this.lookupAtlas, 0, this.indexOfColor(this.tint), 1, 1, 0, x1, y1, (x2 - x1)*GameCore.getInstance().scaleFactor, GameCore.getInstance().scaleFactor, 0);
            this.smoothFilter = true;

        } catch (Exception e) {
        }
    }

	public void setAlpha(int alpha){
		// Values above 100 give full opacity, and 50 gives 0.5.
		this.alpha=alpha>100?1F:(float)alpha/100F;

	}

	/**
	 * localX and localY are left as they are.
	 */
	public void resetTranslate() {
		this.translateX=0;
		this.translateY=0;
	}

	/**
	 * Disposes the batch and shape renderer and creates new ones through getBatch, giving both the
	 * camera's projection.
	 */
	public void rebuild() {
		try {
			if (batch != null) {
				batch.dispose();
				batch=null;
			}
			getBatch().setProjectionMatrix(screen.camera.combined);
			shapeRenderer.dispose();
			shapeRenderer = new ShapeRenderer();
			shapeRenderer.setProjectionMatrix(screen.camera.combined);

		} catch (Exception e) {
			Util.logError();
		}
	}


	/**
	 * Clip height in logical units, as set by beginClip.
	 */
	public int getHeight(){
		return height;
	}

	public int getWidth(){
		return this.width;
	}

    /**
     * After beginClip(4, …) with translateX 10, this returns 4 + 14 = 18 until translate changes
     * localX.
     */
    public int getAbsoluteX() {
		return localX + this.screenX;
	}

    public int getAbsoluteY() {
        return this.localY + this.screenY;
	}

    /**
     * Read by drawRotatedRegion and drawRotatedRegionSized for anchor sizes, and by
     * drawRotatedRegion for its rotation path.
     */
    public void setUnrotated(boolean unrotated) {
        this.unrotated = unrotated;
	}

	// Other names callers use: the painter's origin, and the fill colour.
	public int translateX() {
		return getTranslateX();
	}

	public int translateY() {
		return getTranslateY();
	}

	public void setColor(int colorInt) {
		setTint(colorInt);
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

    public boolean isUnrotated() {
        return unrotated;
    }
}
