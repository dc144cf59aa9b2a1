/*
 * Holds only the file prefix of reset records and a static way to delete them through AssetCache.
 */
package app.screen;

import app.net.AssetCache;

/**
 * The reset record (file arr_reset_*) that makes the login screen switch to another server and log
 * in again; once the server has taken the player in, the record is spent.
 */
public class ResetScreen {
    private static final String PREFIX = "arr_reset_";

    /** Drops every reset record left on disk. */
    public static void reset() {
        // Every file whose name starts with the prefix is removed, so several records go in one
        // call.
        AssetCache.deleteFilesWithPrefix(PREFIX);
    }
}
