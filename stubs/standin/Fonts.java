package standin;

import app.input.ImageUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for the game's bitmap fonts (files font_0..font_9, read by app.net.BitmapFont2): each is
 * rendered from the bundled font (src/main/assets/cafeta.ttf, a copy of a font the machine has) for
 * one zone folder, whose images are for scaleFactor = zone. A file is: glyphs per column (u8), column
 * pitch (u8), glyph height (u8), spacing (u8), width of a missing glyph (u8), glyph count (u16), for
 * each glyph its index in the game's character table (CharsetHolder.charset, u8) and width (u8), then a PNG of white glyphs,
 * glyph i at column i / perColumn and row i % perColumn.
 */
final class Fonts {
    /**
     * Letter height of each style at scaleFactor 1, and whether it is bold; style 8 labels the HUD
     * main menu's icons, 25 pixels apart.
     */
    private static final int[] SIZES = {10, 11, 11, 9, 10, 10, 10, 10, 5, 8};
    private static final boolean[] BOLD = {false, false, true, false, false, false, false, false, false, false};
    private static final int PER_COLUMN = 16;

    private Fonts() {
    }

    static Map<String, byte[]> all(File ttf, int zone) throws IOException {
        Font base;
        try {
            base = Font.createFont(Font.TRUETYPE_FONT, ttf);
        } catch (FontFormatException e) {
            throw new IOException(e);
        }
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int style = 0; style < SIZES.length; style++) {
            Font font = base.deriveFont(BOLD[style] ? Font.BOLD : Font.PLAIN, (float) (SIZES[style] * zone));
            files.put("font_" + style + ".bin", write(font, zone));
        }
        return files;
    }

    private static byte[] write(Font font, int zone) throws IOException {
        String chars = ImageUtils.characterTable();
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        FontMetrics fm = pg.getFontMetrics(font);
        pg.dispose();
        int height = fm.getAscent() + fm.getDescent();
        int[] widths = new int[chars.length()];
        int pitch = 1;
        for (int i = 0; i < widths.length; i++) {
            widths[i] = Math.max(1, fm.charWidth(chars.charAt(i)));
            pitch = Math.max(pitch, widths[i]);
        }
        int columns = (chars.length() + PER_COLUMN - 1) / PER_COLUMN;
        BufferedImage atlas = new BufferedImage(columns * pitch, PER_COLUMN * height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(Color.WHITE);
        for (int i = 0; i < widths.length; i++) {
            g.drawString(String.valueOf(chars.charAt(i)), (i / PER_COLUMN) * pitch, (i % PER_COLUMN) * height + fm.getAscent());
        }
        g.dispose();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(PER_COLUMN);
        out.writeByte(pitch);
        out.writeByte(height);
        out.writeByte(zone);
        out.writeByte(widths[0]);
        out.writeShort(widths.length);
        for (int i = 0; i < widths.length; i++) {
            out.writeByte(i);
            out.writeByte(widths[i]);
        }
        ImageIO.write(atlas, "png", out);
        out.flush();
        return bytes.toByteArray();
    }
}
