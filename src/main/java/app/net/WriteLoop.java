/*
 * Sends queued byte arrays in order, writing and flushing each and adding its length to bytesSent.
 * It then waits on writeLock until notified or 3600000 ms pass.
 */
package app.net;

import app.battle.Util;

class WriteLoop implements Runnable {
    final DownloadStats owner;
    WriteLoop(DownloadStats owner) { this.owner=owner; }
    public void run() {
        while(owner.running) {
            try{
                owner.flushing=false;
                while(owner.writeQueue.size()>0)
                {
                    byte[] data=(byte[])owner.writeQueue.firstElement();
                    owner.writeQueue.removeElement(data); owner.writer.writeBytes(data); owner.writer.flush(); owner.bytesSent+=data.length;
                }
                synchronized(owner.writeLock) {
                    // The queue is checked again under the lock, so the wait is skipped if data
                    // arrived after the drain.
                    if(owner.writeQueue.size()==0)
                    try{ owner.writeLock.wait(3600000); } catch(Exception ex) { Util.onError(); }
                }
            } catch(Exception ex) { owner.disconnect(); Thread.currentThread().interrupt(); }
        }
    }
}
