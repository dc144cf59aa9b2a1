/*
 * Loads a bitmap font from the "font_<style>" data stream, then measures, wraps and draws text
 * onto a CanvasPainter or a Pixmap. loadFont must succeed before anything draws: it fills charset,
 * glyphWidths and glyphCache, which holds a plain glyph under index i and an outlined copy under
 * i+1000. Plain strings are drawn glyph by glyph through renderCached. Strings with inline tags
 * from ItemType.table go through renderLine, which adds icons, colour changes and underline bars.
 * Both kinds of rendered line are kept in textCache, and cacheGlyph trims it. Widths add each
 * glyph's width, or missingWidth for an unknown character, plus spacing, while tags count as cells
 * scaled by GameCore's scaleFactor.
 */
package app.net;

import app.battle.ItemType;
import app.battle.Util;
import app.bitmap.Bitmap2;
import app.input.CharsetHolder;
import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.text.TextHelper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

import java.util.Hashtable;
import java.util.Vector;

public class BitmapFont2
{
    /**
     * Characters the font can draw, in glyph order: a character's position here is its index into
     * glyphWidths and glyphCache. Every draw method returns early while this is empty.
     */
    private String charset = "";
    /**
     * Extra pixels added after each glyph or tag when advancing.
     */
    private byte spacing;
    /**
     * Advance used for a character that charIndex cannot find in charset.
     */
    private byte missingWidth;
    private byte cellHeight;
    private byte cellWidth;
    /**
     * Glyphs per row of the sheet, used by loadFont to split a glyph index into row i/columns and
     * column i%columns.
     */
    private short columns;
    /**
     * Per-glyph advance stored as signed bytes; getGlyphWidth turns negatives back into 128..255.
     */
    private byte[] glyphWidths;
    /**
     * Keys of textCache in insertion order, so cacheGlyph can evict the oldest entries first.
     */
    public Vector cacheOrder = new Vector();
    /**
     * Integer glyph index maps to the plain glyph, and index+1000 maps to its white-on-black
     * outlined copy.
     */
    public Hashtable glyphCache = new Hashtable();
    /**
     * Rendered lines keyed by the text, then the hex colour, then the hex outline colour when it
     * is nonzero.
     */
    private Hashtable textCache = new Hashtable();
    /**
     * Picks which "font_<style>" stream loadFont reads and which blending mode renderCached uses.
     */
    private byte style = 0;

    static
    {
        int[] characterWidths = new int[]
        { 2, 1, 1, 2, 2, 2, 3, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 1, 2, 2, 3, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2 };
    }
    
    /**
     * Returns a bitmap of s built from cached glyphs, reusing the textCache entry for the same
     * text and colours. A nonzero colour pads the canvas by 2 in each direction and uses the
     * outlined glyphs stored under index+1000. For example, text "ab" with col 0xff and colour 0
     * uses the key "abff". Characters missing from charset leave a gap of missingWidth+spacing,
     * and any exception returns Cache.placeholder.
     */
    private Bitmap2 renderCached(int col, int colour, String s) {
    	String s2=new StringBuilder(s).append(Integer.toHexString(col)).toString();
    	if(colour != 0) {
    		s2=new StringBuilder(s2).append(Integer.toHexString(colour)).toString();
    	}
    	Bitmap2 c=(Bitmap2)textCache.get(s2);
    	try{
    		int width;
    		// A single character uses measureRawWidth, so its bitmap is exactly the glyph width
    		// without trailing spacing.
    		if(s.length()==1) width=measureRawWidth(s);
    		else width=measureWidth(s);
    		int height= cellWidth;
    		if(c==null) {
    			if(colour != 0) {
    				width+=2;
    				height+=2;
    			}
    			c=AssetCache.createBitmap(width,height);
    			Pixmap pix=c.getPixmap();
    			int x=0;
    			for(int j=0;j<s.length();j++) {
    				char ch=s.charAt(j);
    				int o=charIndex(ch);
    				if(o<0) {
    					x+=missingWidth+spacing;
    					continue;
    				}
    				Bitmap2 b;
	                	if(colour == 0) {
	                		b=(Bitmap2)glyphCache.get(Integer.valueOf(o));
	                	}else {
	                		b=(Bitmap2)glyphCache.get(Integer.valueOf(o+1000));
	                	}
	                	Pixmap.Blending i;
	                	// Styles 0, 1, 2, 3 and 13 copy glyph pixels over the canvas unchanged,
	                	// while every other style composites them with SourceOver.
	                	if (style == 0 || style == 1 || style == 2 || style == 3 || style == 13) 
	                    {
	                        i = Pixmap.Blending.None;
	                    } else
	                    {
	                        i = Pixmap.Blending.SourceOver;
	                    }
	                	ImageUtils.drawPixmapFull(pix,b.getPixmap(),x,0,i);
	                	x += getGlyphWidth(o) + spacing;
    				}
    			// Storing the new bitmap means the next call with the same text and colours skips
    			// rendering, though cacheGlyph may evict older entries.
    			cacheGlyph(s2,c);
    		}
    		return c;
    	}catch(Exception exception) {
    		if(c!=null)
	            c.release();
	        return Cache.placeholder;
    	}
    }
    
    /**
     * Draws s with markup at (k, l) in colour i with outline colour j. i1 anchors the text: 1 puts
     * its right edge at k, 2 centres it, and any other value puts its left edge there. For
     * example, a width of 40 with i1=2 gives dX=-20. The line is rendered once by renderLine and
     * cached under s plus the hex colours. Returns -1 when nothing can be drawn, otherwise the
     * colour measureText reports as in force after the last tag.
     */
    public int drawText(int i, int j, CanvasPainter painter, String s, int k, int l, int i1)
    {
        if(charset.length()==0||s.length()==0)
            return -1;
        int w=measureMarkupWidth(s);
        String s1=new StringBuilder(s).append(Integer.toHexString(i)).toString();
        if(j != 0) s1=new StringBuilder(s1).append(Integer.toHexString(j)).toString();
        Bitmap2 bitmap2=(Bitmap2)textCache.get(s1);
        if(bitmap2==null) {
        	bitmap2=renderLine(w, i, j, s);
        	AssetCache.releaseBitmap(bitmap2);
        	cacheGlyph(s1,bitmap2);
        }
        int dX=0;
        if(i1==1)dX=-w;
        else if(i1==2) dX=-w/2;
        int trX=painter.getTranslateX();
        int trY=painter.getTranslateY();
        painter.translate(k,l);
        painter.drawRegion(bitmap2,0,0,bitmap2.getWidth(),bitmap2.getHeight(),0,dX,0,6);
        // When the cache key contains this tag, an animated icon is drawn after the text before
        // the tag. The frame is pageCount%24/6, which cycles 0..3 every six pages: pageCount 13
        // gives 2, so image 754 is drawn.
        if(s1.contains("")) {
            Bitmap2 icon3=Cache.getBitmap(GameCore.getInstance().pageCount%24/6+752);
            painter.drawRegion(icon3,0,0,icon3.getWidth(),icon3.getHeight(),0,measureMarkupWidth(Util.split(s1,"")[0])+dX,0,6);
        }
        // Clearing the translation and re-applying the saved values leaves the painter's
        // translation exactly as the caller had it.
        painter.translate(-painter.getTranslateX(), -painter.getTranslateY());
        painter.translate(trX,trY);
        return measureText(i,s);
    }
   
    /**
     * Reads, in order, an unsigned column count, cellHeight, cellWidth, spacing, missingWidth, a
     * short glyph count, then per glyph a character index byte and a width byte, and finally the
     * sheet image from the rest of the stream. The old caches are disposed only once the stream
     * has opened. Returns true only when all of this was read, and the stream is closed in every
     * case.
     */
    public boolean loadFont() {
    	byte byte0=0;
    	MessageReader datainputstream=null;
    	try{
    		// Clearing charset first means that after a failed read the font reports no characters
    		// and the draw methods return early.
    		charset=new StringBuilder().toString();
        	datainputstream=AssetCache.openDataReader(new StringBuilder("font_").append(style).toString());
        	if(datainputstream!=null) {
        		ImageUtils.disposeAll(glyphCache);
        		ImageUtils.disposeAll(textCache);
        		cacheOrder.clear();
        		columns=datainputstream.readUnsignedByte();
        		cellHeight=datainputstream.readByte();
        		cellWidth=datainputstream.readByte();
        		spacing=datainputstream.readByte();
        		missingWidth=datainputstream.readByte();
        		glyphWidths=new byte[datainputstream.readShort()];
        		for(int _i=0;_i<glyphWidths.length;_i++) {
        			// Each glyph's byte selects its character from the shared CharsetHolder table,
        			// so charset position _i lines up with glyphWidths[_i].
        			short tem=datainputstream.readUnsignedByte();
        			charset=new StringBuilder(charset).append(CharsetHolder.charset.charAt(tem)).toString();
        			glyphWidths[_i]=datainputstream.readByte();
        		}
        		Bitmap2 bitmap2=AssetCache.decodeBitmap(datainputstream.readAvailable());
        		for(int i=0;i<glyphWidths.length;i++) {
        			// With columns=16, glyph 18 sits at row 1 and column 2, so x=1*cellHeight and
        			// y=2*cellWidth.
        			int x=i/columns*cellHeight;
        			int y=i%columns*cellWidth;
        			// The crop width is the unsigned glyph width, and its height is
        			// getCellWidth().
        			Bitmap2 b1=Bitmap2.crop(bitmap2,x,y,glyphWidths[i]<0?glyphWidths[i]+256:glyphWidths[i],getCellWidth());
        			// The outlined copy is stored beside the plain one so that renderCached can
        			// switch between them by adding 1000 to the key.
        			Bitmap2 b2=ImageUtils.drawOutlined(b1,0xffffffff,0xff000000);
        			glyphCache.put(Integer.valueOf(i),b1);
        			glyphCache.put(Integer.valueOf(i+1000),b2);
        		}
        		// Each glyph has been cropped into its own bitmap, so the whole sheet is released.
        		bitmap2.release();
        		byte0=1;
        	}
    	} catch(Exception exception) {
    		Util.logError();
    		byte0=0;
    	} finally {
    		if(datainputstream!=null) {
    			try {
    				datainputstream.close();
    			}catch(Exception _ex) {
    				Util.logError();
    			}
    		}
    	}
        return byte0==1;
    }

    /**
     * Only records the style; the font has no characters until loadFont is called.
     */
    public BitmapFont2(int i)
    {
        super();
        style = (byte)i;
        charset = new StringBuilder().toString();
    }
    
    /**
     * Reads the byte as unsigned: a stored -56 gives 200.
     */
    private int getGlyphWidth(int index) {
    	return glyphWidths[index]<0? glyphWidths[index]+256:glyphWidths[index];
    }
    
    /**
     * Walks s the same way renderLine does, but returns only a colour: col, replaced by the colour
     * of each tag that has no cells, so the last such tag wins.
     */
    private int measureText(int col, String s) {
    	int width = 0;
        int length = s.length();

        for (int i = 0; i < length; i++)
        {
            String s1 = s.substring(i);
            ItemType segmentType = markupAtStart(s1);

            if (segmentType != null)
            {
                if (segmentType.tag.equals("") || segmentType.tag.equals("")
                    || segmentType.tag.equals(""))
                {
                    int cell = width / GameCore.getInstance().scaleFactor;
                }
                if (segmentType.cells > 0)
                {
                    width += (segmentType.cells * GameCore.getInstance().scaleFactor + spacing);
                }
                else
                {
                    col = segmentType.color;
                }

                // Skips the rest of the tag, and the loop's i++ moves past its last character: a
                // 3-character tag at i=5 sets i=7, and the next pass reads 8.
                i += segmentType.tag.length() - 1;
            }
            else
            {
                char c = s.charAt(i);
                int j = charIndex(c);
                width += (j < 0 ? missingWidth : getGlyphWidth(j)) + spacing;
            }
        }
        return col;
    }
    
    /**
     * Draws s with markup into a new bitmap that the caller must release. The first pass raises
     * the height from cellWidth (+2 with an outline) to the tallest tag icon. The second pass
     * draws tag icons, applies colour tags and draws each plain character through
     * drawGlyphsToPixmap. Three particular tags open an underline, and any other tag closes it
     * with a bar scaleFactor pixels high along the bottom in the current colour.
     */
    private Bitmap2 renderLine(int canvasWidth, int col, int outline, String s) {
    	int maxHeight = cellWidth;
        int length = s.length();
        
        if(outline != 0) {
        	canvasWidth+=2;
        	maxHeight+=2;
        }
        
        for (int i = 0; i < length; i++)
        {
            String s1 = s.substring(i);
            ItemType segmentType = markupAtStart(s1);

            if (segmentType != null)
            {
                int imageId = segmentType.imageId;

                if (imageId > 0)
                {
                    Bitmap2 baby = Cache.getBitmap(imageId);

                    if (baby.getHeight() > maxHeight)
                    {
                        maxHeight = baby.getHeight();
                    }
                }
            }
        }

        int curX2 = 0;
        int malColor = -1;
        Color UseCol = new Color();
        Bitmap2 root = AssetCache.createBitmap(canvasWidth, maxHeight);
        
        for (int i = 0; i < length; i++)
        {
            String s1 = s.substring(i);
            ItemType segmentType = markupAtStart(s1);

            if (segmentType != null)
            {
                // Tags other than the three listed here close any open underline, drawing it from
                // its start up to the current x.
                if (!segmentType.tag.equals("") && !segmentType.tag.equals("")
                    && !segmentType.tag.equals(""))
                {
                    if (malColor >= 0)
                    {
                        Color.argb8888ToColor(UseCol, col);
                        root.getPixmap().setColor(UseCol);
                        root.getPixmap().fillRectangle(malColor * GameCore.getInstance().scaleFactor, 
                            root.getHeight() - GameCore.getInstance().scaleFactor * 1, 
                            curX2 - (malColor * GameCore.getInstance().scaleFactor), 
                            GameCore.getInstance().scaleFactor * 1);
                    }

                    malColor = -1;
                }
                else
                {
                    // The underline start is stored in scale cells and multiplied back when drawn,
                    // so it rounds down: scaleFactor 2 and curX2 7 give cell 3, and the bar starts
                    // at x 6.
                    malColor = curX2 / GameCore.getInstance().scaleFactor;
                }

                if (segmentType.cells > 0)
                {
                    Bitmap2 baby = Cache.getBitmap(segmentType.imageId);

                    // An icon at an x that is not a multiple of scaleFactor is nudged right by 1:
                    // scaleFactor 2 and curX2 7 draw it at x 8.
                    ImageUtils.drawPixmapPart(root.getPixmap(), baby.getPixmap(), 
                        curX2 + (curX2 % GameCore.getInstance().scaleFactor != 0 ? 1 : 0), 
                        2, 0, 0, baby.getWidth(), baby.getHeight(), Pixmap.Blending.SourceOver); 
                   
                    curX2 += (segmentType.cells * GameCore.getInstance().scaleFactor + spacing);
                }
                else
                {
                    col = segmentType.color;
                }

                i += segmentType.tag.length() - 1;
            }
            else
            {
                char c = s.charAt(i);
                int j = charIndex(c);

                // Anchor 20 is neither 1 nor 2, so each character is drawn left-aligned at curX2.
                // Passing the mid-height as y centres it, because drawGlyphsToPixmap subtracts
                // half the glyph's height.
                drawGlyphsToPixmap(col, outline, root.getPixmap(), c + "", curX2, root.getHeight() / 2 + 0, 20, false);
                curX2 += (j < 0 ? missingWidth : getGlyphWidth(j)) + spacing;
            }
        }
        if (malColor >= 0)
        {
        	Color.argb8888ToColor(UseCol, col);
            root.getPixmap().setColor(UseCol);
            root.getPixmap().fillRectangle(malColor * GameCore.getInstance().scaleFactor, 
                root.getHeight() - GameCore.getInstance().scaleFactor * 1, 
                curX2 - (malColor * GameCore.getInstance().scaleFactor), 
                GameCore.getInstance().scaleFactor * 1);
        }

        return root;
    }
    
    /**
     * Lowercases s and returns the table entry whose non-empty tag occurs earliest in it, or null
     * if none occurs. On a tie the earlier table entry is kept, because the comparison is strict.
     */
    public static ItemType findMarkupAtAny(String s)
    {
        s = s.toLowerCase();

        ItemType segmentTypeTem = null;

        for (int i = 0; i < ItemType.table.length; i++)
        {
            int j = s.indexOf(ItemType.table[i].tag);

            if (j >= 0 && ItemType.table[i].tag.length() > 0)
            {
                if ((segmentTypeTem == null) || (j < s.indexOf(segmentTypeTem.tag)))
                {
                	segmentTypeTem = ItemType.table[i];
                }
            }
        }

        return segmentTypeTem;
    }

    /**
     * Pads s2 with start copies of a filler string, then appends s from start onward. Returns
     * {position in s2, tag length} for the first table entry, in table order rather than by
     * position, whose non-empty tag occurs in s2, or null.
     */
    public static int[] findMarkupAfter(String s, int start)
    {
        s = s.toLowerCase();

        String s2 = "";

        for (int j = 0; j < start; j++)
        {
            s2 = TextHelper.concatStrings(s2, "");
        }

        s2 = new StringBuilder(s2)
            .append(s.substring(start, s.length())).toString();

        for (int i = 0; i < ItemType.table.length; i++)
        {
            if (ItemType.table[i].tag.length() > 0 && s2.indexOf(ItemType.table[i].tag) != -1)
            {
                return (new int[]
                    { s2.indexOf(ItemType.table[i].tag), ItemType.table[i].tag.length() });
            }
        }

        return null;
    }

    /**
     * Returns the first entry in table order whose non-empty tag begins the lowercased s, so an
     * earlier tag that is a prefix of a later one always wins.
     */
    public static ItemType markupAtStart(String s)
    {
        s = s.toLowerCase();

        for (int i = 0; i < ItemType.table.length; i++)
        {
            ItemType segmentType = ItemType.table[i];

            if (segmentType.tag.length() > 0 && s.startsWith(segmentType.tag))
            {
                return segmentType;
            }
        }

        return null;
    }

    /**
     * Returns {table index, position} for the first table entry, in table order, whose non-empty
     * tag occurs anywhere in the lowercased s, or null.
     */
    public static int[] findMarkupIndex(String s)
    {
        s = s.toLowerCase();

        for (int i = 0; i < ItemType.table.length; i++)
        {
            int j = s.indexOf(ItemType.table[i].tag);

            if (j >= 0 && ItemType.table[i].tag.length() > 0)
            {
                return (new int[]
                    { i, j });
            }
        }

        return null;
    }

    public byte getCellWidth()
    {
        return cellWidth;
    }

    /**
     * Tries an exact match, then the lowercased charset, then the uppercased one, and returns -1
     * when all three fail. For example, if charset holds 'A' but not 'a', then 'a' still finds
     * 'A''s position.
     */
    public int charIndex(char c) {
    	int index=charset.indexOf(c);
    	if(index==-1) index=charset.toLowerCase().indexOf(c);
    	return index==-1? charset.toUpperCase().indexOf(c): index;
    }

    /**
     * Renders s with markup afresh on each call, without caching, and composites it onto pixmap. x
     * and y are in scale units and multiplied by scaleFactor, y marks the vertical centre, and the
     * anchor offset stays in pixels. Returns -1 or the colour measureText reports.
     */
    public int drawToPixmap(int col, int outline, Pixmap pixmap, String s, int x, int y, int i1)
    {
        if ((charset.length() == 0) || (s.length() == 0))
        {
            return -1;
        }

        int temHeight = measureMarkupWidth(s);

        Bitmap2 rootLine = renderLine(temHeight, col, outline, s);

        int xOffset = 0;

        if (i1 == 1)
        {
            xOffset = -temHeight;
        }
        else if (i1 == 2)
        {
            xOffset = -temHeight / 2;
        }

        ImageUtils.drawPixmapFull(pixmap, rootLine.getPixmap(), 
            x * GameCore.getInstance().scaleFactor + xOffset, 
            y * GameCore.getInstance().scaleFactor + 0 - rootLine.getHeight() / 2, 
            Pixmap.Blending.SourceOver);

        rootLine.release();

        return measureText(col, s);
    }
    
    /**
     * Draws the cached plain line from renderCached at (x, y), tinted with col, and uses colour to
     * pick the outlined variant. The anchor offset uses measureWidth, which leaves out the 2-pixel
     * outline padding. Exceptions are logged and swallowed.
     */
    public void drawStringSimple(int col, int colour, CanvasPainter painter, String s, int x, int y, int i1) {
    	try {
    		if (charset.length() == 0 || s.length() == 0) {
                return;
            }
            Bitmap2 bitmap2;
            int width = measureWidth(s);
   			bitmap2 = renderCached(col, colour, s);
   			if(bitmap2==null) {
   				return;
   			}
   			int dX=0;
   			if(i1==1) {
   				dX=-width;
   			}else if(i1==2) {
   				dX=-width/2;
   			}
	        int trX=painter.getTranslateX();
	        int trY=painter.getTranslateY();
	        painter.translate(x, y);
	        painter.setOverlayColor(col);
	        painter.drawRegion(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), 0, dX,0,6);
	        painter.resetColor();
	        painter.translate(-painter.getTranslateX(), -painter.getTranslateY());
	        painter.translate(trX,trY);
    	}catch(Exception e) {
    		Util.logError();
    	}
    }
    
    /**
     * Draws s, then redraws the character at firstIndex on top as an unoutlined glyph, tinted with
     * size when size is nonzero. firstIndex must be a valid index into s. Its x is found by adding
     * the advance of each earlier character: widths 5 and 6 with spacing 1 move it 13 pixels
     * right.
     */
    public void drawHighlighted(int col, int firstIndex, CanvasPainter painter, String s, int x, int y, int i1, int size, int secondIndex) { 
    	if (charset.length() == 0 || s.length() == 0) {
            return;
        }
    	drawStringSimple(col, secondIndex, painter, s, x, y, i1);
    	String s2 = new StringBuilder().append(s.charAt(firstIndex)).toString();
        if (charIndex(s.charAt(firstIndex)) < 0) {
            return;
        }
        Bitmap2 bitmap2 = renderCached(col, 0, s2);
        int dX=0;
        int width = measureWidth(s);
        if(i1==1) {
        	dX=-width;
        }else if(i1==2) {
        	dX=-width/2;
        }
        for (int k = 0; k < s.length(); ++k) {
            char ch = s.charAt(k);
            int index = charIndex(ch);
            if (k == firstIndex) {
                break;
            }
            dX += (index < 0 ? missingWidth : getGlyphWidth(index)) + spacing;
        }
        int trX = painter.getTranslateX();
        int trY = painter.getTranslateY();
        painter.translate(x, y);
        if (size != 0) {
            painter.setOverlayColor(size);
        }
        painter.drawRegion(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), 0, dX, 0, 6);

        if (size != 0)
        {
            painter.resetColor();
        }

        painter.translate(-painter.getTranslateX(), -painter.getTranslateY());
        painter.translate(trX,trY);
    }

    /**
     * Draws s, then draws image iconId at the left edge of character numberOfLettersToSpan, 5
     * scale units left of it and 3 up. If that index is at least the length of s, the icon lands
     * after the last character's advance.
     */
    public void drawSpanAt(int iconId, int iconOverlayColor, int col, int outline, int numberOfLettersToSpan, 
        CanvasPainter painter, String s, int x, int y, int i1)
    {
        if ((charset.length() == 0) || (s.length() == 0))
        {
            return;
        }
        
        drawStringSimple(col, outline, painter, s, x, y, i1);
        int j = measureWidth(s);
        int dX = 0;

        if (i1 == 1)
        {
        	dX = -j;
        }
        else if (i1 == 2)
        {
        	dX = -j / 2;
        }

        for (int k = 0; k < s.length(); k++)
        {
            char c = s.charAt(k);
            int l = charIndex(c);

            if (k == numberOfLettersToSpan)
            {
                break;
            }

           dX += (l < 0 ? missingWidth : getGlyphWidth(l)) + spacing;
        }
        int trX = painter.getTranslateX();
        int trY = painter.getTranslateY();
        painter.translate(x, y);
        
        if (iconOverlayColor != 0)
        {
            painter.setOverlayColor(iconOverlayColor);
        }
        Bitmap2 iconTem = Cache.getBitmap(iconId);
        
        painter.drawRegion(iconTem, 0, 0, iconTem.getWidth(), iconTem.getHeight(), 0, dX - 5 * GameCore.getInstance().scaleFactor, -3 * GameCore.getInstance().scaleFactor, 6);
        	
        if (iconOverlayColor != 0)
        {
            painter.resetColor();
        }

        painter.translate(-painter.getTranslateX(), -painter.getTranslateY());
        painter.translate(trX,trY);
    }

    /**
     * Draws s with outline colour col2, then redraws the character at index with the same outline,
     * always tinted with iconOverlayColor. Nothing is redrawn if that character is missing from
     * charset.
     */
    public void drawCharInString(int col, int iconOverlayColor, int col2, int index, 
        CanvasPainter painter, String s, int x, int y, int i1)
    {
        if ((charset.length() == 0) || (s.length() == 0))
        {
            return;
        }
        
        drawStringSimple(col, col2, painter, s, x, y, i1);
        String s2 = new StringBuilder().append(s.charAt(index)).toString();
        int l = charIndex(s.charAt(index));

        if (l < 0)
        {
            return;
        }

        Bitmap2 rootLine = renderCached(iconOverlayColor, col2, s2);

        int j=measureWidth(s);
        int dX=0;
        if(i1==1) {
        	dX=-j;
        }else if(i1==2) {
        	dX=-j/2;
        }
        
        for (int i = 0; i < s.length(); ++i)
        {
            char ch = s.charAt(i);
            int _l = charIndex(ch);
            if (i == index)
            {
                break;
            }

            dX += (_l < 0 ? missingWidth : getGlyphWidth(_l)) + spacing;
        }

        int i2 = painter.getTranslateX();
        int j2 = painter.getTranslateY();
        painter.translate(x, y);
        
        painter.setOverlayColor(iconOverlayColor);
        painter.drawRegion(rootLine, 0, 0, rootLine.getWidth(), rootLine.getHeight(), 0, dX, 0, 6);
        painter.resetColor();

        painter.translate(-painter.getTranslateX(), -painter.getTranslateY());
        painter.translate(i2,j2);
    }

    /**
     * Draws s without markup onto pixmap one glyph at a time, recolouring each glyph with col and
     * outline through ImageUtils.drawOutlined into a temporary bitmap that is released once drawn.
     * With darkModeTrigger set, x and y are multiplied by scaleFactor; otherwise they are used as
     * pixels. In both cases y is the glyph's vertical centre.
     */
    public void drawGlyphsToPixmap(int col, int outline, Pixmap pixmap, String s, int x, int y, int i1, boolean darkModeTrigger)
    {
        if ((charset.length() == 0) || (s.length() == 0))
        {
            return;
        }

        int j = measureWidth(s);
        int l = s.length();

        int trX = 0;

        if (i1 == 1)
        {
            trX = -j;
        }
        else if (i1 == 2)
        {
            trX = -j / 2;
        }

        for (int i = 0; i < l; i++)
        {
            char c = s.charAt(i);
            int k = charIndex(c);

            if (k < 0)
            {
                trX += missingWidth + spacing;
            }
            else
            {
                // k is boxed to an Integer key, so this looks up the plain glyph rather than the
                // outlined one.
                Bitmap2 b = ImageUtils.drawOutlined((Bitmap2)glyphCache.get(k), col, outline);

                if (darkModeTrigger)
                {
                    Pixmap patternPixmap = b.getPixmap();

                    ImageUtils.drawPixmapFull(pixmap, patternPixmap, 
                        x * GameCore.getInstance().scaleFactor + trX, 
                        y * GameCore.getInstance().scaleFactor + 0 - b.getHeight() / 2, 
                        Pixmap.Blending.SourceOver);
                }
                else
                {
                    ImageUtils.drawPixmapFull(pixmap, b.getPixmap(), trX + x, 
                        y + 0 - b.getHeight() / 2, Pixmap.Blending.SourceOver);
                }

                trX += getGlyphWidth(k) + spacing;
                b.release();
            }
        }
    }

    /**
     * When the cache passes 250 entries, the oldest keys are removed from the front of cacheOrder
     * and their bitmaps released. The loop removes size-150 entries, so the 251st insert evicts
     * 101 and leaves 150.
     */
    public void cacheGlyph(String cacheKey, Bitmap2 bitmap2)
    {
        textCache.put(cacheKey, bitmap2);
        cacheOrder.addElement(cacheKey);

        if (textCache.size() > 250)
        {
            for (int i = cacheOrder.size() - 1; i >= 150; --i)
            {
                String s = (String)cacheOrder.remove(0);
                ((Bitmap2)textCache.remove(s)).release();
            }
        }
    }

    public Vector wrapText(String string, int xCells)
    {
        // the line-break marker is a hidden (empty) string: an empty pattern would match between
        // every two characters and break the text after each one
        string = "".isEmpty() ? string : string.replaceAll("", " \n ");
        String s = "";
        // A backslash followed by 'n' is replaced by the line-break string, and every other
        // character is copied unchanged.
        for(int i=0;i<string.length();i++) {
        	if(string.charAt(i)=='\\'&&(i+1)<string.length()&&string.charAt(i+1)=='n') {
        		i++;
        		s=TextHelper.concatStrings(s,"");
        	}else s=new StringBuilder(s).append(string.charAt(i)).toString();
        }
        // The limit arrives in scale units and is compared against pixel widths.
        xCells *= GameCore.getInstance().scaleFactor;

        Vector vector = new Vector();
        String[] s2 = Util.split(s, " ");
        
        int startLine=0;
        int endLine=0;
        int width=0;
        boolean flag=false;
        ItemType markupSegment = null;
        
        // Splits into words on spaces, while startLine and endLine track character offsets into s.
        // A line is emitted when the word is a "\n" token or when adding its width would pass the
        // limit.
        for(int word=0;word<s2.length;word++) {
        	if(s2[word].equals("\n")||measureMarkupWidth(s2[word])+width>xCells) {
        		if(flag) {
        			vector.addElement(s.substring(startLine,endLine).trim());
        			flag=false;
        		}else {
        			vector.addElement(Util.trimText(s.substring(startLine,endLine)));
        		}
        		// If the emitted line contained a colour tag, that tag is inserted at the start of
        		// the next line so the colour carries over. s2 is then re-split because s has
        		// changed.
        		if(markupSegment!=null) {
        			if(s2[word].equals("\n")) {
        				s=new StringBuilder(s.substring(0,endLine))
                                .append(s.substring(endLine, endLine + 1))
                                    .append(markupSegment.tag)
                                    .append(s.substring(endLine + 2, s.length()))
                                    .toString();
                            
        			} else {
        				s = new StringBuilder(s.substring(0, endLine)).append(markupSegment.tag)
        	                .append(s.substring(endLine, s.length())).toString();
        			}
        			s2 = Util.split(s, " ");
        			markupSegment=null;
        		}
        		// The flag makes the next emitted line use String.trim instead of Util.trimText.
        		if(s2[word].startsWith("\n")) {
        			flag=true;
        			width=0;
        			startLine=endLine;
        		}else {
        			width=0;
        			startLine=endLine;
        		}
        	}
    		// Advances endLine across the word and adds each tag's cells or each character's
    		// advance to the running width.
    		for(int i=0;i<s2[word].length();i++) {
    			ItemType markupSegment2=markupAtStart(s.substring(endLine));
    			if(markupSegment2!=null) {
                    width += (markupSegment2.cells * GameCore.getInstance().scaleFactor + spacing);
                    i += markupSegment2.tag.length() - 1;
                    endLine += markupSegment2.tag.length() - 1;

                    if (markupSegment2.cells <= 0)
                    {
                        markupSegment = markupSegment2;
                    }
                }
                else {
                	char c = s.charAt(endLine);
                    int j = charIndex(c);
                    width += (j < 0 ? missingWidth : getGlyphWidth(j)) + spacing;
                }
    			endLine++;
    		}
    	    // Counts the separating space as missingWidth+spacing, and endLine++ steps over it.
    	    width += missingWidth + spacing;
    	    endLine++;
    	    if(word==s2.length-1) {
    	    	vector.addElement(Util.trimText(s.substring(startLine,s.length())));
    	    }
        }
        return vector;
    }

    /**
     * Breaks s at each backslash-n pair, at real newlines, and where the measured width passes
     * xCell scale units. An overlong line is cut at its last space, and i is rewound so the
     * leftover characters are read again. For example, in "ab cd" the cut gives "ab" and rereads
     * from 'c'. Without a space, all but the last character are emitted and that character is
     * reread.
     */
    public Vector splitLines(String s, int xCell)
    {
    	xCell*=GameCore.getInstance().scaleFactor;
        Vector vector = new Vector();
        String s1 = "";
        for (int i = 0; i < s.length(); i++)
        {
            if ((s.charAt(i) == '\\') && (i + 1 < s.length()) && (s.charAt(i + 1) == 'n'))
            {
                vector.addElement(s1);
                s1 = "";
                i += 1;
            }
            else if (s.charAt(i) == '\n')
            {
                vector.addElement(s1);
                s1 = "";
            }
            else
            {
                s1 = new StringBuilder(s1).append(s.charAt(i)).toString();

                if (measureWidth(s1) > xCell)
                {
                    int j = s1.length();

                    for (j--; (j >= 0) && (s1.charAt(j) != ' '); j--);
                      
                    if (j < 0)
                    {
                        j = s1.length() - 1;
                        if (j > 0)
                        {
                            i--;
                        }
                    }
                    vector.addElement(s1.substring(0, j));

                    int k = s1.length() - j;

                    k--;
                    s1 = "";
                    i -= k;
                }
                // Emits the final piece only when the last character has been reached and the
                // piece is not blank.
                if ((i == s.length() - 1) && (!s1.trim().equals("")))
                {
                    vector.addElement(s1);
                }
            }
        }
        return vector; 
    }
    
    /**
     * After the replace calls, adds each character's width or missingWidth plus spacing, then
     * drops the trailing spacing when there is more than one character. For example, widths 4 and
     * 5 with spacing 1 give 10, a single width-4 character gives 5, and an empty string gives 0.
     */
    public int measureWidth(String s) {
    	s = s.replace("", "");
        s = s.replace("", "");
        s = s.replace("", "");
        s = s.replace("", "");
        s = s.replace("", "");

        int i = 0;
        for(int j=0;j<s.length();j++) {
        	int index=charIndex(s.charAt(j));
        	i+=(index<0?missingWidth:getGlyphWidth(index))+spacing;
        }
        return s.length()>1? i-spacing:i;
    }
    
    /**
     * Like measureWidth but without any spacing: widths 4 and 5 give 9.
     */
    public int measureRawWidth(String s){
    	s = s.replace("", "");
        s = s.replace("", "");
        s = s.replace("", "");
        s = s.replace("", "");
        s = s.replace("", "");

        int j = 0;
        for(int i=0;i<s.length();i++) {
        	char c=s.charAt(i);
        	int k= charIndex(c);
        	j+=k<0?missingWidth:getGlyphWidth(k);
        }
        return j;
    }
    
    /**
     * Counts each tag as cells*scaleFactor+spacing and each other character as its advance. The
     * trailing spacing is dropped based on the length of s, not on the number of items.
     */
    public int measureMarkupWidth(String s)
    {
        int i = 0;

        for (int j = 0; j < s.length(); j++)
        {
            ItemType markupSegment = markupAtStart(s.substring(j));

            if (markupSegment != null)
            {
                i += (markupSegment.cells * GameCore.getInstance().scaleFactor + spacing);
                j += markupSegment.tag.length() - 1;
            }
            else
            {
                char c = s.charAt(j);
                int k = charIndex(c);

                i += (k < 0 ? missingWidth : getGlyphWidth(k)) + spacing;
            }
        }

        i = s.length() > 1 ? i - spacing : i;

        return i;
    }
}
