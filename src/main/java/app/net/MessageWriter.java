package app.net;

import app.battle.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes values into a data stream
 *
 */
public class MessageWriter {

    private ByteArrayOutputStream buffer = null;
    private DataOutputStream out = null;

    public MessageWriter() {
        this.buffer = new ByteArrayOutputStream();
        this.out = new DataOutputStream(this.buffer);
    }

    public MessageWriter(final DataOutputStream stream) {
        this.out = stream;
    }

    /**
     * Close the stream buffer
     */
    public void close() {
        try {
            if (this.out != null) {
                this.out.close();
            }
            if (this.buffer != null) {
                this.buffer.close();
            }
        } catch (Exception ex) {
            Util.reportError();
        }
    }

    /**
     * Writes a single byte
     *
     * @param b
     * @throws IOException
     */
    public void writeByte(final int b) throws IOException {
        this.out.writeByte(b);
    }

    /**
     * Writes a 64-bit long
     *
     * @param b
     * @throws IOException
     */
    public void writeLong(final long b) throws IOException {
        this.out.writeLong(b);
    }

    /**
     * Saves the buffered bytes under the given name, then closes the streams
     *
     * @param string
     */
    public void store(final String string) {
        try {
            AssetCache.writeFile(string, this.buffer.toByteArray());
            if (this.out != null) {
                this.out.close();
                this.out = null;
            }
            if (this.buffer != null) {
                this.buffer.close();
                this.buffer = null;
            }
        } catch (Exception ex) {
            Util.reportError();
        }
    }

    /**
     * Write a boolean value
     *
     * @param b
     * @throws IOException
     */
    public void writeBoolean(final boolean b) throws IOException {
        this.out.writeBoolean(b);
    }

    /**
     * Write all bytes into the stream buffer
     *
     * @param b
     * @throws IOException
     */
    public void writeBytes(final byte[] b) throws IOException {
        for (int i = 0; i < b.length; ++i) {
            this.out.writeByte(b[i]);
        }
    }

    /**
     * Flush the stream
     *
     * @throws IOException
     */
    public void flush() throws IOException {
        this.out.flush();
    }

    /**
     * Write 4 bytes
     *
     * @param i
     * @throws IOException
     */
    public void writeInt(final int i) throws IOException {
        this.out.writeInt(i);
    }

    /**
     * Write a string to the message buffer
     *
     * @param string
     * @throws IOException
     */
    public void writeString(final String string) throws IOException {
        if (string.length() > 0 && string.length() <= 255) {
            this.out.writeByte(string.length());

            int index = 0;
            for (int i = 0; i < string.length(); ++i) {
                index = Slot.charset.indexOf(string.charAt(i));
                if (index < 0) {
                    index = 0;
                }
                this.out.writeByte(index);
            }
        } else {
            this.out.writeByte(0);
            this.out.writeUTF(string);
        }
    }

    /**
     * Write a 16-bit short
     *
     * @param i
     * @throws IOException
     */
    public void writeShort(final int i) throws IOException {
        this.out.writeShort(i);
    }

    public byte[] toByteArray() {
        return toBytes();
    }

    public byte[] toBytes() {
        return buffer.toByteArray();
    }

}
