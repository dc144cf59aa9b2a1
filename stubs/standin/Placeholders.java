package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in art for the game's numbered images (app.net.Cache reads image N from the file client_N,
 * drawn for scaleFactor 4): one plain rectangle per image the description lists as [id, width,
 * height] (pixels at scale 4), each in its own colour so that images tell apart. Images it does not
 * list show as Cache's grey square.
 */
final class Placeholders {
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
        g.setColor(Color.getHSBColor((id * 0.618034f) % 1f, 0.55f, 0.55f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
