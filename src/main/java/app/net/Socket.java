/*
 * Wraps java.net.Socket. The constructor splits the address at its last colon and connects at once
 * with Nagle's algorithm turned off. Each stream getter builds its data stream on first use and
 * returns the same one afterwards.
 */
package app.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A TCP connection opened from an address of the form "host:port", with data streams for the
 * session's reader and writer.
 */
public class Socket {
    private final java.net.Socket socket;
    private DataInputStream input;
    private DataOutputStream output;

    public Socket(String address) throws IOException {
        // The last colon is used, so "host:4000" gives host "host" and port 4000. With no colon,
        // colon is -1 and substring throws StringIndexOutOfBoundsException.
        int colon = address.lastIndexOf(':');
        socket = new java.net.Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        socket.setTcpNoDelay(true);
    }

    public DataInputStream openInput() throws IOException {
        if (input == null) {
            input = new DataInputStream(socket.getInputStream());
        }
        return input;
    }

    public DataOutputStream openOutput() throws IOException {
        if (output == null) {
            output = new DataOutputStream(socket.getOutputStream());
        }
        return output;
    }

    /**
     * Bytes that can be read without blocking.
     */
    public int available() throws IOException {
        return openInput().available();
    }

    public void close() {
        try {
            // An IOException from close is swallowed, so close never throws.
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
