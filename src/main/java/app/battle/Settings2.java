/*
 * Keeps the settings in one lazily made instance. The constructor sets the defaults and load then
 * overwrites them from the file. Every setter that changes a value calls save, which rewrites the
 * whole file. readSettings is the other way in: it replaces the values from a server message. load
 * and save must keep the same field order (count, values, player id, name, level, auto flag), or
 * every field after a mismatch comes back misaligned.
 */
package app.battle;

import app.input.CharsetHolder;
import app.net.AssetCache;
import app.net.Message;
import app.net.MessageReader;
import app.net.MessageWriter;

import java.io.IOException;

/**
 * The player's settings, kept in the file arr_config of the game's storage (AssetCache) and saved
 * on every change.
 * <p>
 * Settings are 21 numbered values; a flag is a value that is 0 or 1. The numbers the game uses:
 * 0 music, 1 sound effects, 2 graphics level, 3 large icons and text, 4 one step smaller scale,
 * 5 hide other characters, 6 plain hint text, 7 last forge slider position, 8 graphics dialog
 * seen, 9 text input (0 the game's keyboard, 1 the host's text dialog), 10 and 18 panel options,
 * 11 hide effects, 12 hints, 13 quest panel shows the side quest, 15 full screen, 17 first load
 * done, 19 window resolution, 20 OpenGL option.
 * <p>
 * Besides the values the file keeps the last player's id, name and level (the login fallback) and
 * the auto-play switch. Names are stored in the game's string format (MessageWriter), whose letters
 * are indexes into the character table, so that table is made first.
 */
public class Settings2 {

    public static final int MUSIC = 0;
    public static final int SOUND = 1;
    public static final int LARGE = 3;
    public static final int REDUCED_SCALE = 4;
    public static final int HIDE_OTHERS = 5;
    public static final int PLAIN_HINTS = 6;
    public static final int HIDE_EFFECTS = 11;
    public static final int FULLSCREEN = 15;

    private static final String FILE = "arr_config";
    private static Settings2 instance;

    private final int[] values = new int[21];
    private int playerId;

    /** Name of the last player in this game (kept up to date by the world scene). */
    public String playerName = "";
    /** Level of the last player. */
    public int lastLevel;
    /** Auto-play on (S:-58). */
    public boolean autoMode;
    /** Session mode the server sent last (S:-67); not stored. */
    public byte sessionMode;

    private Settings2() {
        // Music and sound default to on and every other value to 0; any value the file does not
        // hold keeps its default.
        values[MUSIC] = 1;
        values[SOUND] = 1;
        CharsetHolder.init();
        // Runs after the defaults, so whatever the file holds wins.
        load();
    }

    /**
     * synchronized, so two threads that arrive first cannot both build an instance and load the
     * file twice.
     */
    public static synchronized Settings2 getInstance() {
        if (instance == null) {
            instance = new Settings2();
        }
        return instance;
    }

    /** The settings as a table of numbered values (getInt). */
    public static Settings2 getProperties() {
        return getInstance();
    }

    // ---- values ----

    public int getValue(int index) {
        // No range check: an index outside 0..20 throws ArrayIndexOutOfBoundsException, and the
        // same holds for every getter and setter that goes through values.
        return values[index];
    }

    public int getInt(int index) {
        return getValue(index);
    }

    public int get(int index) {
        return getValue(index);
    }

    public int getOption(int index) {
        return getValue(index);
    }

    public int getSetting(int index) {
        return getValue(index);
    }

    public byte readOption(int index) {
        // Narrowed to a byte, so values above 127 wrap: a stored 200 comes back as -56.
        return (byte) getValue(index);
    }

    public void setValue(int index, int value) {
        // Writing the value already held does nothing, so calling this repeatedly with the same
        // value does not rewrite the file.
        if (values[index] != value) {
            values[index] = value;
            save();
        }
    }

    public void setSetting(int index, int value) {
        setValue(index, value);
    }

    // ---- flags ----

    public boolean getFlag(int index) {
        // Any value other than 0 counts as on, so a stored 2 reads as true.
        return values[index] != 0;
    }

    public boolean hasFlag(int index) {
        return getFlag(index);
    }

    public boolean isOptionSet(int index) {
        return getFlag(index);
    }

    public boolean isOptionEnabled(int index) {
        return getFlag(index);
    }

    public void setFlag(int index, boolean on) {
        // Stored as 1 or 0 through setValue, so the file is written only when the flag actually
        // changes.
        setValue(index, on ? 1 : 0);
    }

    public void set(int index, boolean on) {
        setFlag(index, on);
    }

    public boolean isFullscreen() {
        return getFlag(FULLSCREEN);
    }

    public boolean isLarge() {
        return getFlag(LARGE);
    }

    public boolean useLargeFont() {
        return isLarge();
    }

    public boolean isReducedScale() {
        return getFlag(REDUCED_SCALE);
    }

    /** Hint lines are drawn as plain text instead of outlined. */
    public boolean isEnabled() {
        return getFlag(PLAIN_HINTS);
    }

    public int getPlayerId() {
        return playerId;
    }

    /**
     * S:-127, the settings the server keeps for this player: {u8 n, n x i32} for settings 0..n-1.
     * They are stored for the player now in the world.
     */
    public void readSettings(Message msg) throws IOException {
        int n = msg.readUnsignedByte();
        for (int i = 0; i < n; i++) {
            int v = msg.readInt();
            // Values past the 21st are still read and then dropped, which keeps the message
            // position right for whatever is read next; if the count is below 21, the higher
            // values keep what they held before.
            if (i < values.length) {
                values[i] = v;
            }
        }
        // Takes the id that LocalPlayer holds when the message is read and stores it together with
        // the values.
        playerId = LocalPlayer.getInstance().id;
        // Saves even when no value changed, unlike setValue.
        save();
    }

    // ---- storage ----

    private void load() {
        MessageReader in = AssetCache.openDataReader(FILE);
        // With no file yet, as on a first run, the defaults stay and nothing is written until the
        // first change.
        if (in == null) {
            return;
        }
        try {
            int n = in.readUnsignedByte();
            for (int i = 0; i < n; i++) {
                int v = in.readInt();
                // Same drop rule as readSettings: a file written with more than 21 values still
                // loads the first 21 and stays aligned for the player id that follows.
                if (i < values.length) {
                    values[i] = v;
                }
            }
            playerId = in.readInt();
            playerName = in.readString();
            lastLevel = in.readInt();
            autoMode = in.readBoolean();
        } catch (Exception e) {
            // A short or broken file keeps whatever was read before the failure and the defaults
            // for everything after it, so the player fields may be only partly filled.
            Util.logError();
        } finally {
            in.close();
        }
    }

    private void save() {
        try {
            MessageWriter out = new MessageWriter();
            // The count is written as a byte (21 here), and load reads it back unsigned.
            out.writeByte(values.length);
            for (int v : values) {
                out.writeInt(v);
            }
            out.writeInt(playerId);
            // A null name is written as an empty string, so the write does not fail on it.
            out.writeString(playerName == null ? "" : playerName);
            out.writeInt(lastLevel);
            out.writeBoolean(autoMode);
            AssetCache.writeFile(FILE, out.toBytes());
        } catch (Exception e) {
            // A failed write is only logged, so the values in memory stay changed while the file
            // keeps the old ones.
            Util.logError();
        }
    }
}
