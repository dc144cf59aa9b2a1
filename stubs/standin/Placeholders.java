package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * Stand-in art for the game's numbered images (app.net.Cache reads image N from the file client_N,
 * drawn for scaleFactor 4): one plain rectangle per image the description lists as [id, width,
 * height] (pixels at scale 4), each in its own colour so that images tell apart. Images it does not
 * list show as Cache's grey square. An image the game draws over text is a frame with a faint fill
 * instead, so that the text under it reads.
 */
final class Placeholders {
    /**
     * Drawn over text: 5 (MenuScreen2's row), 12 (the login scene's server button, beside the
     * server's name), 419 (HighlightCursor's pointer).
     */
    private static final Set<Integer> OVER_TEXT = Set.of(5, 12, 419);

    private Placeholders() {
    }

    static Map<String, byte[]> clientImages(JsonArray images) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (JsonElement e : images) {
            JsonArray image = e.getAsJsonArray();
            int id = image.get(0).getAsInt();
            files.put("client/" + id + ".png", png(id, image.get(1).getAsInt(), image.get(2).getAsInt()));
        }
        return files;
    }

    private static byte[] png(int id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // hues spread by the golden angle; dark enough for the white game text drawn on them
        Color colour = Color.getHSBColor((id * 0.618034f) % 1f, 0.55f, 0.55f);
        if (OVER_TEXT.contains(id)) {
            g.setColor(new Color(colour.getRed(), colour.getGreen(), colour.getBlue(), 48));
            g.fillRect(0, 0, width, height);
            g.setColor(colour);
            g.setStroke(new BasicStroke(8));
            g.drawRect(4, 4, width - 8, height - 8);
        } else {
            g.setColor(colour);
            g.fillRect(0, 0, width, height);
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
