/*
 * Acts as a 20-second connect timeout: it waits on connectLock for ConnectTask's notify, then
 * disconnects the owner if connecting is still true.
 */
package app.net;

import app.battle.Util;

class DisconnectWatcher implements Runnable {
    final DownloadStats owner;
    DisconnectWatcher(DownloadStats owner) { this.owner=owner; }
    public void run() {
        try {
            synchronized(owner.connectLock) { try { owner.connectLock.wait(20000); } catch(Exception ex) { Util.onError(); } }
            if(owner.connecting) owner.disconnect();
        } catch(Exception ex) { Thread.currentThread().interrupt(); }
    }
}
