/*
 * Wraps the libGDX FileHandle that Util.fileAt gives for a path. open is the only way to build
 * one, and size reports zero when the handle is null or the file is absent.
 */
package app.net;

import app.battle.Util;

import com.badlogic.gdx.files.FileHandle;

/**
 * One file of the game's storage, opened by path (see StoragePaths); AssetCache reads and writes
 * it through {@link #file} and drops the handle when done.
 */
public class CacheFile {
    public FileHandle file;

    private CacheFile(FileHandle file) {
        this.file = file;
    }

    public static CacheFile open(String path) {
        return new CacheFile(Util.fileAt(path));
    }

    /** Bytes in the file, 0 when it does not exist. */
    public long size() {
        return file != null && file.exists() ? file.length() : 0L;
    }
}
