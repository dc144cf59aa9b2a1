package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the game's data and asset host (GameCore.baseUrl / checkUrl; start the game with
 * -Dgame.cdn=http://localhost:PORT/). It serves
 * <ul>
 * <li>/arr_data_game.bin: the data file GameData writes from stubs/standin/game-data.json;</li>
 * <li>/checken.txt: the asset archives, one per line "type label" and the archive's size in each
 * zone folder (app.game.LoadingScreen);</li>
 * <li>/&lt;zone&gt;/&lt;label&gt;: the archives AssetDownloadTask fetches: the data file, the
 * placeholder images (Placeholders) and the bitmap fonts for that zone's scale (Fonts).</li>
 * </ul>
 */
public final class AssetServer {
    /** The zone folders GameCore.getZoneIndex picks from: 1..4, for scaleFactor 1..4. */
    private static final int ZONES = 4;
    private final HttpServer server;
    private final byte[] data;
    /** label -> the archive in each zone folder */
    private final Map<String, byte[][]> archives = new LinkedHashMap<>();
    private final String list;

    /**
     * @param description the game data description (stubs/standin/game-data.json)
     * @param ttf the font the bitmap fonts are rendered from (src/main/assets/cafeta.ttf)
     */
    public AssetServer(int port, Path description, Path ttf) throws IOException {
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(description, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        data = GameData.write(json);
        byte[] dataZip = zip(Map.of("arr_data_game.bin", data));
        byte[] imageZip = zip(Placeholders.clientImages(json.has("images") ? json.getAsJsonArray("images") : new JsonArray()));
        byte[][] fontZips = new byte[ZONES][];
        for (int zone = 1; zone <= ZONES; zone++) {
            fontZips[zone - 1] = zip(Fonts.all(ttf.toFile(), zone));
        }
        archives.put("data.zip", new byte[][] {dataZip, dataZip, dataZip, dataZip});
        archives.put("bitmapClient.zip", new byte[][] {imageZip, imageZip, imageZip, imageZip});
        archives.put("font.zip", fontZips);
        StringBuilder sb = new StringBuilder();
        int type = 0;
        for (Map.Entry<String, byte[][]> e : archives.entrySet()) {
            sb.append(type++).append(' ').append(e.getKey());
            for (byte[] archive : e.getValue()) {
                sb.append(' ').append(archive.length);
            }
            sb.append('\n');
        }
        list = sb.toString();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The URL to hand to the game as -Dgame.cdn.
     */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/arr_data_game.bin")) {
            body = data;
        } else if (path.equals("/checken.txt")) {
            body = list.getBytes(StandardCharsets.UTF_8);
        } else {
            // /<zone folder>/<label>
            String[] parts = path.split("/");
            if (parts.length == 3 && parts[1].matches("[1-9]") && archives.containsKey(parts[2])) {
                int zone = Math.min(Integer.parseInt(parts[1]), ZONES);
                body = archives.get(parts[2])[zone - 1];
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Arguments: [port] [description file] [font]; defaults 8686, stubs/standin/game-data.json and
     * src/main/assets/cafeta.ttf (paths from the project folder).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
        Path description = Paths.get(args.length > 1 ? args[1] : "stubs/standin/game-data.json");
        Path ttf = Paths.get(args.length > 2 ? args[2] : "src/main/assets/cafeta.ttf");
        AssetServer server = new AssetServer(port, description, ttf);
        server.start();
        System.out.println("asset stand-in at " + server.baseUrl());
    }
}
