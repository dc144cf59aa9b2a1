/*
 * Static-only wrapper: both methods pass their arguments straight to ImageUtils and return its
 * path unchanged.
 */
package app.storage;

import app.input.ImageUtils;

/**
 * Paths of the files the game keeps under AssetCache.rootDir; the paths are built by ImageUtils.
 */
public final class StoragePaths {
    /**
     * Private constructor, so the class is never instantiated.
     */
    private StoragePaths() {
    }

    /** The stored copy of a named file: rootDir + name + ".bin". */
    public static String binPath(String name) {
        return ImageUtils.binPath(name);
    }

    /** A named file with its own ending: rootDir + name + "." + ending. */
    public static String buildPath(String name, String ending) {
        return ImageUtils.buildPath(name, ending);
    }
}
