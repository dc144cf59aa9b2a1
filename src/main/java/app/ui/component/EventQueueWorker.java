package app.ui.component;

import app.battle.ItemTemplate2;
import app.battle.Util;

/** Waits on UiFactory.lock, then processes all pending items. */
final class EventQueueWorker implements Runnable {

    @Override
    public void run() {
        // Loops forever. It wakes on notify or after at most one hour, then empties the queue
        // before it waits again.
        do {
            try {
                synchronized (UiFactory.lock) {
                    try {
                        if (UiFactory.pendingItems.size() == 0) {
                            UiFactory.lock.wait(3600000L);
                        }
                    } catch (Exception _ex) {
                        Util.reportError();
                    }
                }
                // Items added after the queue is emptied are found by the check made under the
                // lock before the next wait.
                while (UiFactory.pendingItems.size() > 0) {
                    UiFactory.loadImageInto((ItemTemplate2) UiFactory.pendingItems.remove(0));
                }
            } catch (Exception _ex) {
                Util.reportError();
            }
        } while (true);
    }
}
