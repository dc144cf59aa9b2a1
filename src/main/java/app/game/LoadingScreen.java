/*
 * Runs on its own thread: it reads the archive list once, queues every archive that needs
 * fetching, and then downloads them one at a time on that thread through synchronous
 * AssetDownloadTask runs. The head of the queue is always the archive in progress. onEntryLoaded
 * pops it, saves its unpacked flag and advances the bar, and run sets fastFill when the loop ends,
 * whatever the outcome.
 */
package app.game;

import app.battle.ItemTemplate2;
import app.battle.Util;
import app.net.AssetCache;
import app.net.GameCore;
import app.screen.LoadingBar;

import java.util.Vector;

/**
 * Brings the asset archives up to date while the loading bar runs. The list at GameCore.checkUrl
 * names each archive, one per line: "type label size1 [size2 size3 size4]", the size of the
 * archive in each zone folder (GameCore.getZoneIndex; the last one stands for the rest). An
 * archive is fetched when it was never unpacked (arr_zip) or when the size stored after its last
 * download (arr_check_type) differs.
 * The archives are fetched one after the other; the bar's second half fills once all are done or
 * one has failed.
 */
public class LoadingScreen implements Runnable {
    /**
     * Set when a download failed; the remaining archives are then not fetched.
     */
    public static boolean failed;
    /**
     * Set once the game got past the title; later loading screens skip the check.
     */
    public static boolean loaded;
    /**
     * Archives still to fetch, in list order; only the head is worked on, and entries leave only
     * through onEntryLoaded.
     */
    public final Vector pending = new Vector();
    private final LoadingBar bar;

    public LoadingScreen(LoadingBar bar) {
        this.bar = bar;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Reset on each run so that a failure during an earlier screen does not stop this one.
        failed = false;
        try {
            if (!loaded) {
                readList(AssetCache.downloadText(GameCore.getInstance().checkUrl));
            }
            // Each task must either pop the head through onEntryLoaded or set failed; otherwise
            // the same archive is fetched again forever.
            while (pending.size() > 0 && !failed) {
                new AssetDownloadTask(this, (ItemTemplate2) pending.firstElement()).run();
            }
        } catch (Exception e) {
            Util.printError();
        }
        // Also reached after an exception, such as a malformed number in the list, so the bar
        // never stalls.
        bar.fastFill = true;
    }

    private void readList(String list) {
        if (list == null) {
            return;
        }
        String[] lines = list.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            // Trimming first means a blank line gives one empty field and is dropped by the length
            // check.
            String[] fields = lines[i].trim().split("\\s+");
            if (fields.length < 3) {
                continue;
            }
            ItemTemplate2 entry = new ItemTemplate2();
            entry.type = Short.parseShort(fields[0]);
            entry.label = fields[1];
            int zone = GameCore.getInstance().getZoneIndex(entry.label);
            // For the line "1 ui 500 700", zone 0 reads 500, while zone 3 gives min(5, 3) = 3 and
            // reads 700.
            entry.amount = Integer.parseInt(fields[Math.min(2 + zone, fields.length - 1)]);
            if (!isUnpacked(entry.type) || AssetCache.readInt("arr_check_" + entry.type) != entry.amount) {
                pending.addElement(entry);
            }
        }
    }

    private static boolean isUnpacked(int type) {
        GameCore core = GameCore.getInstance();
        switch (type) {
            case 0:
                return core.zipFlagA;
            case 1:
                return core.zipFlagB;
            case 2:
                return core.zipFlagC;
            case 3:
                return core.zipFlagD;
            case 4:
                return core.zipFlagE;
            default:
                // Unknown types never count as unpacked, so they are queued on every check.
                return false;
        }
    }

    private static void markUnpacked(int type) {
        GameCore core = GameCore.getInstance();
        switch (type) {
            case 0:
                core.zipFlagA = true;
                break;
            case 1:
                core.zipFlagB = true;
                break;
            case 2:
                core.zipFlagC = true;
                break;
            case 3:
                core.zipFlagD = true;
                break;
            case 4:
                core.zipFlagE = true;
                break;
            default:
                // Returns before saveFlags because no flag changed.
                return;
        }
        core.saveFlags();
    }

    /**
     * The first pending archive is unpacked (AssetDownloadTask has locked it).
     */
    void onEntryLoaded() {
        ItemTemplate2 entry = (ItemTemplate2) pending.firstElement();
        pending.removeElement(entry);
        markUnpacked(entry.type);
        bar.increment();
    }

    void onEntryFailed() {
        // This only speeds up the bar; the run loop stops only once failed is set.
        bar.fastFill = true;
    }
}
