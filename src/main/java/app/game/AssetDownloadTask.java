/*
 * Downloads one asset archive for a loading-screen entry, unpacks it and reloads the matching
 * bitmap cache. It then stores the archive size under a key built from the entry type and reports
 * back to its LoadingScreen owner.
 */
package app.game;

import app.battle.ItemTemplate2;
import app.battle.Util;
import app.net.AssetCache;
import app.net.Cache;
import app.net.GameCore;

class AssetDownloadTask implements Runnable {
    final LoadingScreen owner;
    final ItemTemplate2 entry;

    AssetDownloadTask(LoadingScreen owner, ItemTemplate2 entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void run() {
        try {
            // The URL joins the base URL, the asset prefix, the entry's one-based zone number and
            // its label. For example, zone index 0 and label L give prefix + "1/" + L.
            byte[] fileData = AssetCache.downloadBytes(GameCore.getInstance()
                    .baseUrl + GameCore.getInstance().assetPrefix
                    + (GameCore.getInstance().getZoneIndex(entry.label) + 1)
                    + "/" + entry.label);
            AssetCache.unzipAssets(fileData);
            if (entry.label.contains("bitmapClient")) {
                Cache.reloadClientBitmaps();
            } else if (entry.label.contains("bitmapChar")) {
                Cache.reloadCharBitmaps();
            }
            AssetCache.writeInt("arr_check_" + (int) entry.type,
                    fileData.length);
            entry.locked = true;
            owner.onEntryLoaded();
        } catch (Exception e) {
            // Any failure clears the owner's pending queue and raises the shared failed flag, so
            // the remaining entries are abandoned.
            Util.printError();
            owner.onEntryFailed();
            owner.pending.clear();
            LoadingScreen.failed = true;
        }
    }
}
