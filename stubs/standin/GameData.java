package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the game's data file: writes arr_data_game.bin from a small JSON description
 * (stubs/standin/game-data.json), table by table in the order GameCore.loadGameData reads them.
 * Strings are written in the frame format's long form (a zero length byte, then UTF), which the
 * client reads whatever its character table holds. Tables the description leaves out are
 * written empty.
 */
public final class GameData {
    private final JsonObject description;
    private final DataOutputStream out;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private GameData(JsonObject description) {
        this.description = description;
        this.out = new DataOutputStream(bytes);
    }

    public static byte[] write(Path descriptionFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(descriptionFile, StandardCharsets.UTF_8)) {
            return write(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static byte[] write(JsonObject description) throws IOException {
        GameData data = new GameData(description);
        data.writeTables();
        data.out.flush();
        return data.bytes.toByteArray();
    }

    private JsonArray table(String name) {
        JsonElement e = description.get(name);
        JsonArray records = e == null ? new JsonArray() : e.getAsJsonArray();
        // a record "at" a number stands at that place; the places before it are blank records
        JsonArray placed = new JsonArray();
        for (JsonElement r : records) {
            while (r.isJsonObject() && placed.size() < i(r.getAsJsonObject(), "at")) {
                placed.add(new JsonObject());
            }
            placed.add(r);
        }
        return placed;
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? 0 : e.getAsInt();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? "" : e.getAsString();
    }

    private static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.getAsBoolean();
    }

    private void str(String value) throws IOException {
        out.writeByte(0);
        out.writeUTF(value);
    }

    private void writeTables() throws IOException {
        JsonArray t = table("mapRecords");
        out.writeByte(t.size());
        for (JsonElement e : t) {
            out.writeShort(i(e.getAsJsonObject(), "value"));
            out.writeShort(i(e.getAsJsonObject(), "iconId"));
        }

        t = table("npcRecords");
        out.writeByte(t.size());
        for (JsonElement e : t) {
            str(s(e.getAsJsonObject(), "name"));
        }

        t = table("questRecords");
        out.writeByte(t.size());
        for (JsonElement e : t) {
            str(s(e.getAsJsonObject(), "name"));
            out.writeByte(0);
            out.writeShort(0);
        }

        t = table("textRecords");
        out.writeByte(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            out.writeByte(0);
            str(s(o, "name"));
            for (String key : new String[] {"level", "type", "slot", "hp", "mp"}) {
                out.writeInt(i(o, key));
            }
            str(s(o, "serialized"));
        }

        t = table("monsterRecords");
        out.writeShort(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            str(s(o, "name"));
            for (String key : new String[] {"monsterId", "requiredLevel", "posY", "width", "height"}) {
                out.writeShort(i(o, key));
            }
            str(s(o, "hint"));
            str(s(o, "iconName"));
            str(s(o, "label"));
            for (String key : new String[] {"bonusA", "bonusB", "bonusC", "bonusD"}) {
                out.writeInt(i(o, key));
            }
            str(s(o, "encoded"));
            JsonArray steps = o.has("items") ? o.getAsJsonArray("items") : new JsonArray();
            out.writeByte(steps.size());
            for (JsonElement se : steps) {
                JsonObject step = se.getAsJsonObject();
                out.writeByte(i(step, "type"));
                str(s(step, "label"));
                for (String key : new String[] {"value", "itemIndex", "requiredLevel", "requiredCount", "x", "y", "count"}) {
                    out.writeShort(i(step, key));
                }
                str(s(step, "text"));
                str("");
            }
        }

        t = table("shopRecords");
        out.writeByte(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            out.writeByte(0);
            str(s(o, "name"));
            out.writeShort(i(o, "count"));
        }

        t = table("itemRecords");
        out.writeShort(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            str(s(o, "name"));
            out.writeByte(i(o, "type"));
            out.writeByte(i(o, "level"));
        }

        t = table("effectRecords");
        out.writeShort(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            str(s(o, "name"));
            out.writeByte(i(o, "group"));
            out.writeByte(i(o, "rank"));
            str(s(o, "valueList"));
        }

        t = table("spawnRecords");
        out.writeByte(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            str(s(o, "name"));
            str(s(o, "description"));
            out.writeByte(i(o, "level"));
            out.writeShort(i(o, "mapId"));
            out.writeShort(i(o, "count"));
        }

        t = table("statRecords");
        out.writeShort(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            str(s(o, "name"));
            str(s(o, "description"));
            out.writeBoolean(b(o, "stackable"));
            out.writeByte(i(o, "tier"));
            out.writeByte(i(o, "category"));
            out.writeByte(i(o, "slot"));
            out.writeShort(i(o, "iconId"));
            out.writeByte(i(o, "defense"));
            out.writeShort(i(o, "price"));
            out.writeShort(i(o, "attack"));
            out.writeShort(i(o, "speed"));
        }

        t = table("skillRecords");
        out.writeShort(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            out.writeShort(0);
            str(s(o, "label"));
            str(s(o, "subLabel"));
            out.writeByte(i(o, "flags"));
            out.writeByte(i(o, "category"));
            out.writeByte(i(o, "wanderRange"));
            out.writeByte(i(o, "speed"));
            out.writeShort(i(o, "spawnX"));
            out.writeShort(i(o, "spawnY"));
            str(s(o, "spriteIds"));
            str(s(o, "effectIds"));
        }

        t = table("serverRows");
        out.writeShort(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            str(s(o, "name"));
            str(s(o, "description"));
            out.writeShort(i(o, "offsetY"));
            out.writeInt(i(o, "hp"));
            out.writeInt(i(o, "mp"));
            out.writeShort(0);
        }

        t = table("buffRecords");
        out.writeShort(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            str(s(o, "name"));
            str(s(o, "description"));
            out.writeShort(i(o, "damage"));
            out.writeByte(i(o, "priority"));
            out.writeByte(i(o, "maxLevel"));
            out.writeByte(i(o, "recordId"));
            out.writeShort(i(o, "duration"));
        }

        t = table("scriptRecords");
        out.writeShort(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            out.writeShort(i(o, "id"));
            out.writeShort(i(o, "typeIndex"));
            out.writeByte(i(o, "faction"));
            out.writeByte(i(o, "rank"));
            out.writeShort(i(o, "range"));
            out.writeInt(i(o, "cooldownMs"));
            out.writeShort(i(o, "attackBonus"));
            out.writeShort(i(o, "defenseBonus"));
            out.writeByte(i(o, "state"));
            str(s(o, "displayName"));
        }

        t = table("regionRecords");
        out.writeByte(t.size());
        for (JsonElement e : t) {
            JsonObject o = e.getAsJsonObject();
            str(s(o, "name"));
            str(s(o, "effect"));
            out.writeByte(i(o, "minLevel"));
            str(s(o, "iconName"));
            out.writeShort(i(o, "itemId"));
            out.writeInt(i(o, "price"));
        }

        t = table("flagRecords");
        out.writeByte(t.size());
        for (JsonElement e : t) {
            out.writeByte(i(e.getAsJsonObject(), "itemCategory"));
        }

        // index tables A and B, their two record tables, data items, byte table: empty
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(0);
        out.writeByte(0);
        // tile data: image count, tile sets, zones, zone options
        out.writeByte(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        // tree nodes (empty), action sets, effects (unit entries), skill animations (records by id), short table (empty)
        out.writeShort(0);
        writeActionSets(table("actionSets"));
        writeUnitEntries(table("unitEntries"));
        writeRecordsById(table("recordsById"));
        out.writeShort(0);
        writeAnimations(table("animations"));
        writeServerGroups(table("serverGroups"));

        writeShorts(table("treeIds"));
        for (String key : new String[] {"offsetTable", "countTable", "rangeTable", "sizeTable"}) {
            writeInts(table(key));
        }
        for (String key : new String[] {"timeTableA", "timeTableB", "timeTableC", "timeTableD"}) {
            writeLongs(table(key));
        }
        writeInts(table("flagTable"));
        JsonArray pairs = table("labelPairs");
        for (int k = 0; k < 2; k++) {
            JsonArray labels = k < pairs.size() ? pairs.get(k).getAsJsonArray() : new JsonArray();
            out.writeInt(labels.size());
            for (JsonElement e : labels) {
                str(e.getAsString());
            }
        }
        writeLongs(table("expTable"));
        JsonArray rows = table("intTable");
        out.writeByte(rows.size());
        for (JsonElement row : rows) {
            writeInts(row.getAsJsonArray());
        }
        out.writeByte(description.has("bonusCount") ? description.get("bonusCount").getAsInt() : 0);
    }

    /**
     * Each part is an image (x), a transform (flags) and an offset (y, width); the offsets that
     * are not zero are flagged in the tens digit of the transform byte.
     */
    private void writeAnimations(JsonArray animations) throws IOException {
        out.writeShort(animations.size());
        for (JsonElement e : animations) {
            JsonObject o = e.getAsJsonObject();
            out.writeShort(i(o, "width"));
            out.writeShort(i(o, "height"));
            JsonArray sequences = o.getAsJsonArray("sequences");
            out.writeByte(sequences.size());
            for (JsonElement se : sequences) {
                JsonArray seq = se.getAsJsonArray();
                out.writeByte(seq.size());
                for (JsonElement v : seq) {
                    out.writeByte(v.getAsInt());
                }
            }
            JsonArray frames = o.getAsJsonArray("frames");
            out.writeByte(frames.size());
            for (JsonElement fe : frames) {
                JsonArray parts = fe.getAsJsonArray();
                out.writeByte(parts.size());
                for (JsonElement pe : parts) {
                    JsonObject part = pe.getAsJsonObject();
                    int dx = i(part, "y");
                    int dy = i(part, "width");
                    int mode = i(part, "flags") + (dx != 0 ? 10 : 0) + (dy != 0 ? 20 : 0);
                    out.writeShort(i(part, "x"));
                    out.writeByte(mode);
                    if (dx != 0) {
                        out.writeShort(dx);
                    }
                    if (dy != 0) {
                        out.writeShort(dy);
                    }
                }
            }
        }
    }

    /**
     * The action sets (GameCore.actionSets: the looks' layers and the effects) by their number
     * ("id"); numbers the description leaves out get an empty set. Each part is an image
     * ("sprite"), a transform ("flags") and an offset ("x", "y"), flagged in the tens digit of the
     * transform byte as in the animations.
     */
    private void writeActionSets(JsonArray sets) throws IOException {
        JsonObject[] byId = new JsonObject[0];
        for (JsonElement e : sets) {
            int id = i(e.getAsJsonObject(), "id");
            if (id >= byId.length) {
                byId = java.util.Arrays.copyOf(byId, id + 1);
            }
            byId[id] = e.getAsJsonObject();
        }
        out.writeShort(byId.length);
        for (JsonObject set : byId) {
            out.writeByte(set == null ? 0 : i(set, "type"));
            JsonArray parts = set == null || !set.has("parts") ? new JsonArray() : set.getAsJsonArray("parts");
            out.writeByte(parts.size());
            for (JsonElement pe : parts) {
                JsonObject part = pe.getAsJsonObject();
                int dx = i(part, "x");
                int dy = i(part, "y");
                out.writeShort(i(part, "sprite"));
                out.writeByte(i(part, "flags") + (dx != 0 ? 10 : 0) + (dy != 0 ? 20 : 0));
                if (dx != 0) {
                    out.writeShort(dx);
                }
                if (dy != 0) {
                    out.writeShort(dy);
                }
            }
        }
    }

    /**
     * The effects (GameCore.unitEntries, played by Tower) by their number ("id"); numbers the
     * description leaves out get an empty effect. Each step shows an action set ("set") from a
     * frame of the effect on, at an offset ("x", "y"), flagged in the tens digit of the mode byte.
     */
    private void writeUnitEntries(JsonArray entries) throws IOException {
        JsonObject[] byId = byId(entries);
        out.writeShort(byId.length);
        for (JsonObject entry : byId) {
            out.writeByte(entry == null ? 0 : i(entry, "speed"));
            JsonArray steps = entry == null ? new JsonArray() : entry.getAsJsonArray("steps");
            out.writeByte(steps.size());
            for (JsonElement se : steps) {
                JsonObject step = se.getAsJsonObject();
                int dx = i(step, "x");
                int dy = i(step, "y");
                out.writeShort(i(step, "set"));
                out.writeByte(i(step, "frame"));
                out.writeByte((dx != 0 ? 10 : 0) + (dy != 0 ? 20 : 0));
                if (dx != 0) {
                    out.writeByte(dx);
                }
                if (dy != 0) {
                    out.writeByte(dy);
                }
            }
        }
    }

    /**
     * The skills' animations (GameCore.recordsById, played by SkillExecutor) by skill type ("id"):
     * the effect shown on the target at the end ("impact"; "centre" 1 puts it on the target's
     * middle) and two tracks (without and with something to interact with) of the actor's frames.
     */
    private void writeRecordsById(JsonArray records) throws IOException {
        out.writeShort(records.size());
        for (JsonElement e : records) {
            JsonObject record = e.getAsJsonObject();
            out.writeShort(i(record, "id"));
            out.writeShort(i(record, "impact"));
            out.writeByte(i(record, "centre"));
            JsonArray tracks = record.getAsJsonArray("tracks");
            out.writeByte(tracks.size());
            for (JsonElement te : tracks) {
                JsonArray frames = te.getAsJsonArray();
                out.writeByte(frames.size());
                for (JsonElement fe : frames) {
                    out.writeByte(fe.getAsInt());
                    out.writeByte(0);
                }
            }
        }
    }

    private static JsonObject[] byId(JsonArray list) {
        JsonObject[] byId = new JsonObject[0];
        for (JsonElement e : list) {
            int id = i(e.getAsJsonObject(), "id");
            if (id >= byId.length) {
                byId = java.util.Arrays.copyOf(byId, id + 1);
            }
            byId[id] = e.getAsJsonObject();
        }
        return byId;
    }

    private void writeServerGroups(JsonArray groups) throws IOException {
        out.writeByte(groups.size());
        for (JsonElement e : groups) {
            JsonObject group = e.getAsJsonObject();
            str(s(group, "label"));
            JsonArray servers = group.getAsJsonArray("lines");
            out.writeByte(servers.size());
            for (JsonElement se : servers) {
                JsonObject server = se.getAsJsonObject();
                out.writeShort(i(server, "kind"));
                str(s(server, "text"));
                str(s(server, "hint"));
                out.writeShort(i(server, "offsetX"));
                out.writeShort(i(server, "offsetY"));
            }
        }
    }

    private void writeShorts(JsonArray values) throws IOException {
        out.writeInt(values.size());
        for (JsonElement v : values) {
            out.writeShort(v.getAsInt());
        }
    }

    private void writeInts(JsonArray values) throws IOException {
        out.writeInt(values.size());
        for (JsonElement v : values) {
            out.writeInt(v.getAsInt());
        }
    }

    private void writeLongs(JsonArray values) throws IOException {
        out.writeInt(values.size());
        for (JsonElement v : values) {
            out.writeLong(v.getAsLong());
        }
    }
}
