/*
 * Wraps a DataInputStream, built from a given stream or a byte array, and reads back the
 * big-endian values that MessageWriter writes, so each read must match the order and kind of the
 * matching write. Byte arrays and strings carry their own length prefix. Strings of one to 255
 * characters arrive as indices into Slot.charset. Message builds one of these from a received
 * payload and forwards its read calls here.
 */
package app.net;

import app.text.TextHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

// Reads values from a data stream
public class MessageReader {

    private DataInputStream stream = null;

    public MessageReader(final DataInputStream str) {
        this.stream = str;
    }

    public MessageReader(final InputStream str) {
        this.stream = new DataInputStream(str);
    }

    public MessageReader(final byte[] data) {
        this.stream = new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Close the stream
     */
    public void close() {
        // Errors on close are swallowed, so a second close or a close after a failed read does not
        // throw.
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Read the data into buffer beginning at offset into the buffer
     */
    public byte[] readInto(final byte[] b, final int offset, final int length)
            throws IOException {
        // readFully waits for exactly length bytes and throws EOFException if the stream ends
        // first; the same array b is returned.
        this.stream.readFully(b, offset, length);
        return b;
    }

    /**
     * Read all available data
     */
    public byte[] readAvailable() {
        final byte[] readData;
        try {
            // For the byte-array constructor available() is the count of unread bytes, so this
            // takes everything left; a drained stream gives an empty array.
            readData = new byte[this.stream.available()];
            this.stream.read(readData);
            return readData;
        } catch (final Throwable $ex) {
            // rethrow lets a checked IOException leave this method, which declares none.
            throw rethrow($ex);
        }
    }

    public byte[] readAll() {
        return readAvailable();
    }

    /**
     * Read a boolean
     */
    public boolean readBoolean() throws IOException {
        return this.stream.readBoolean();
    }

    /**
     * Reads a byte
     */
    public byte readByte() throws IOException {
        return this.stream.readByte();
    }

    /**
     * Read a byte array
     */
    public byte[] readByteArray() throws IOException {
        final int length = this.stream.readInt();
        if (length < 0) {
            throw new IOException("Invalid byte array length: " + length);
        }
        // The length comes from a four-byte prefix, and the buffer only grows as data arrives; for
        // example 20000 bytes take reads of up to 8192, 8192 and 3616.
        final byte[] chunk = new byte[Math.min(length, 8192)];
        final ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            final int count = this.stream.read(chunk, 0, Math.min(chunk.length, remaining));
            // read returns -1 at end of stream, so a payload shorter than its prefix ends in
            // EOFException rather than an endless loop.
            if (count < 0) {
                throw new EOFException();
            }
            collected.write(chunk, 0, count);
            remaining -= count;
        }
        return collected.toByteArray();
    }

    /**
     * Reads an integer
     */
    public int readInt() throws IOException {
        return this.stream.readInt();
    }

    /**
     * Reads a long
     */
    public long readLong() throws IOException {
        return this.stream.readLong();
    }

    /**
     * Reads a short
     */
    public short readShort() throws IOException {
        return this.stream.readShort();
    }

    /**
     * Read a string
     */
    public String readString() throws IOException {
        // A first byte of 0 means a modified-UTF-8 string follows, which is how MessageWriter
        // sends empty strings and strings over 255 characters; any other value n means n
        // single-byte indices into Slot.charset, so a prefix of 3 reads three more bytes and maps
        // each through charAt.
        final short strLength = (short) this.stream.readUnsignedByte();
        String cookedString = "";

        if (0 == strLength) {
            cookedString = this.stream.readUTF();
        } else {
            for (int i = 0; i < strLength; ++i) {
                cookedString = TextHelper.newStringBuilder(cookedString).append(
                        Slot.charset.charAt(this.stream.readUnsignedByte()))
                        .toString();
            }
        }
        return cookedString;
    }

    /**
     * Read an unsigned byte
     */
    public short readUnsignedByte() throws IOException {
        return (short) this.stream.readUnsignedByte();
    }

    /**
     * Read an unsigned short
     */
    public int readUnsignedShort() throws IOException {
        return this.stream.readUnsignedShort();
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown unchanged; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
