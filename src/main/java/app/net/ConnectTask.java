/*
 * Opens the connection for a DownloadStats owner on a worker thread and installs the socket,
 * writer and reader on it. If the owner is still running it brings the session up; any failure
 * disconnects the owner.
 */
package app.net;

import app.battle.Util;

class ConnectTask implements Runnable {
    final DownloadStats owner;
    final String host;
    final int port;
    ConnectTask(DownloadStats owner,String host,int port) {
        this.owner=owner;
        this.host=host;
        this.port=port;
    }
    public void run() {
        try {
            owner.socket=new Socket(host+":"+port);
            owner.writer=new MessageWriter(owner.socket.openOutput());
            owner.reader=new MessageReader(owner.socket.openInput());
            // When running is already false, the new connection is torn down at once.
            if(owner.running) {
                Util.sleep(2000);
                owner.connecting=false;
                // Wakes DisconnectWatcher only after connecting is cleared, so its check sees
                // false.
                synchronized(owner.connectLock) { owner.connectLock.notify(); }
                owner.startLoops();
                owner.queueWrite(GameCore.getInstance().createLoginPacket());
                owner.keepAlive.start();
            } else owner.disconnect();
        } catch(Exception ex) {
            owner.disconnect();
            Thread.currentThread().interrupt();
        }
    }
}
