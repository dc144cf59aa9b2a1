/*
 * Keeps one lazily made session object. connect starts a watcher thread and a connect task, and
 * creates the read loop thread without starting it. Once the socket opens, startLoops marks the
 * handler ready and starts the write loop. Outgoing messages are encoded with seed and queued in
 * writeQueue, and writeLock is notified so the writer wakes. processPacket stores received frames
 * in a separate vector that only dispatchPending drains, so the packet handler runs on the thread
 * that calls it. disconnect drops the socket, streams and queue, wakes both locks and reports the
 * close to the handler.
 */
package app.net;

import app.battle.PacketHandler;

import java.util.Vector;

/**
 * The network session with the game server: one TCP connection, a write loop that sends queued
 * frames and a read loop (keepAlive) that hands each received frame to the packet handler. It
 * also counts the bytes moved, downloads included.
 */
public class DownloadStats {
    private static DownloadStats instance;

    /**
     * The protocol's key: every payload byte is shifted by its length minus one (Message.encode
     * on the way out, ReadLoop on the way in).
     */
    public String seed = "seed";
    public Socket socket;
    public MessageReader reader;
    public MessageWriter writer;
    /**
     * Encoded frames waiting for the write loop; Vector's own synchronization covers each add and
     * clear made from different threads.
     */
    public final Vector writeQueue = new Vector();
    private final Vector received = new Vector();
    /**
     * Monitor the write loop waits on. queueWrite and disconnect both notify it, so a closing
     * session also wakes a waiting writer.
     */
    public final Object writeLock = new Object();
    /**
     * disconnect notifies this monitor so any thread waiting on it resumes and can see that
     * running has been cleared.
     */
    public final Object connectLock = new Object();
    /**
     * True from connect until disconnect; send and a second connect both check it.
     */
    public volatile boolean running;
    public volatile boolean connecting;
    public volatile boolean flushing;
    /**
     * Raised by processPacket and cleared by dispatchPending after the queue is drained.
     */
    public volatile boolean packetPending;
    public Thread keepAlive;
    public int bytesReceived;
    public int bytesSent;
    public int bytesTotal;

    public static DownloadStats getInstance() {
        if (instance == null) {
            instance = new DownloadStats();
        }
        return instance;
    }

    /**
     * Opens the connection on a worker thread; a connect that has not finished after 20 s is
     * dropped by the watcher. Does nothing while a connection is open or being opened.
     */
    public synchronized void connect(String host, int port) {
        // running is set before any thread starts, so a repeated connect while the first is still
        // opening also returns here.
        if (running) {
            return;
        }
        // Frames left from an earlier session are dropped so they are not sent on the new one.
        writeQueue.clear();
        running = true;
        connecting = true;
        keepAlive = new ReadLoop(this);
        new Thread(new DisconnectWatcher(this)).start();
        new Thread(new ConnectTask(this, host, port)).start();
    }

    /**
     * Called once the socket is open: the session counts as ready and frames start to go out.
     */
    void startLoops() {
        PacketHandler.getInstance().markReady();
        new Thread(new WriteLoop(this)).start();
    }

    /**
     * Closes the connection. A connect that never finished is reported to the packet handler as
     * a failure, an open connection as lost; later calls do nothing.
     */
    public void disconnect() {
        boolean wasConnecting;
        // The state changes happen under the same monitor as connect, so the two cannot
        // interleave; the handler calls come after it is released.
        synchronized (this) {
            if (!running) {
                return;
            }
            // Read before it is cleared, because it decides which handler call reports the close.
            wasConnecting = connecting;
            running = false;
            connecting = false;
            writeQueue.clear();
            if (socket != null) {
                socket.close();
            }
            socket = null;
            reader = null;
            writer = null;
        }
        // Both locks are woken after running is false, so threads waiting on them resume and can
        // observe the closed session.
        synchronized (writeLock) {
            writeLock.notifyAll();
        }
        synchronized (connectLock) {
            connectLock.notifyAll();
        }
        if (wasConnecting) {
            PacketHandler.getInstance().queueTask();
        } else {
            PacketHandler.getInstance().resumeQueue();
        }
        PacketHandler.getInstance().handleClose();
    }

    /**
     * Open, and the read loop has started (it starts after the handshake frame is queued).
     */
    public boolean isConnected() {
        return running && !connecting && keepAlive != null && keepAlive.isAlive();
    }

    public boolean isConnecting() {
        return running && connecting;
    }

    // Other names callers use: a download or a connect in progress is a connect still opening,
    // and every way of ending one closes the connection.
    public boolean isDownloading() {
        return isConnecting();
    }

    public boolean isBusy() {
        return isConnecting();
    }

    public boolean isComplete() {
        return isConnected();
    }

    public void cancel() {
        disconnect();
    }

    public void flush() {
        disconnect();
    }

    public void startDownload() {
        disconnect();
    }

    public void start() {
        disconnect();
    }

    /**
     * Encodes the message and queues it for the write loop; nothing is sent while the session is
     * closed.
     */
    public void send(Message msg) {
        if (!running) {
            return;
        }
        queueWrite(msg);
    }

    void queueWrite(Message msg) {
        byte[] frame = msg.encode(seed);
        // A message whose encode gives null is dropped without being queued.
        if (frame == null) {
            return;
        }
        writeQueue.addElement(frame);
        // The flag is raised before the notify, so a woken writer finds it already set.
        flushing = true;
        synchronized (writeLock) {
            writeLock.notifyAll();
        }
    }

    /**
     * One received frame, already unshifted, waits for the render thread (screens and textures are
     * made there): dispatchPending hands it on.
     */
    void processPacket(byte command, byte[] payload) {
        received.addElement(new Message(command, payload));
        packetPending = true;
    }

    /**
     * Hands the frames received since the last call to the packet handler, in order; the game loop
     * calls it once a frame.
     */
    public void dispatchPending() {
        // Removing from the front keeps arrival order, and frames added while the loop runs are
        // handled in the same call.
        while (!received.isEmpty()) {
            PacketHandler.getInstance().dispatchPacket((Message) received.remove(0));
        }
        packetPending = false;
    }
}
