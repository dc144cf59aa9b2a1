package app.net;

import app.battle.Util;

import java.io.IOException;

// the message
public class Message implements Cloneable {

    private MessageReader reader = null;
    private MessageWriter writer = null;
    public byte type;

    public static Message createCode125(byte b) throws IOException {
        Message msg = new Message((byte) 0x83);
        msg.writeByte(b);
        return msg;
    }

    public static Message createCode124(byte b) throws IOException {
        Message msg = new Message((byte) 0x84);
        msg.writeByte(b);
        return msg;
    }

    public static Message createCode123(byte b) throws IOException {
        Message msg = new Message((byte) 0x85);
        msg.writeByte(b);
        return msg;
    }

    public static Message createCode122(byte b) throws IOException {
        Message msg = new Message((byte) 0x86);
        msg.writeByte(b);
        return msg;
    }

    public static Message createCode126(byte b) throws IOException {
        Message msg = new Message((byte) 0x82);
        msg.writeByte(b);
        return msg;
    }

    /**
     * create, createCommand and createWithCommand start a sub-command of type -123, as
     * createCode123 does (LoginScreen's createWithCommand(-76) is GameScreen's
     * createCode123(-76)).
     */
    public static Message create(byte b) throws IOException {
        return createCode123(b);
    }

    public static Message createCommand(byte b) throws IOException {
        return createCode123(b);
    }

    public static Message createWithCommand(byte b) throws IOException {
        return createCode123(b);
    }

    public static Message createCode111(byte b) throws IOException {
        Message msg = new Message((byte) 0x91);
        msg.writeByte(b);
        return msg;
    }

    public static Message createCode112(byte b) throws IOException {
        Message msg = new Message((byte) 0x90);
        msg.writeByte(b);
        return msg;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (Message) super.clone();
    }

    /**
     * Send the message when connected to the server
     */
    public void sendWhenConnected() {
        if (!DownloadStats.getInstance().isConnected()) {
            try {
                if (!DownloadStats.getInstance().isConnecting()) GameCore.getInstance().connect();
                int timer = 20;
                while (timer > 0 && !DownloadStats.getInstance().isConnected()) {
                    --timer;
                    Util.sleep(500L);
                }
            } catch (Exception ex) {
                Util.reportError();
            }
            DownloadStats.getInstance().send(this);
            close();
        } else {
            DownloadStats.getInstance().send(this);
            close();
        }
    }

    /**
     * Constructor for sending
     *
     * @param type message type
     */
    public Message(final byte type) {
        this.type = type;
        this.writer = new MessageWriter();
    }

    /**
     * Constructor for receiving
     *
     * @param type
     * @param payload
     */
    public Message(final byte type, final byte[] payload) {
        this.type = type;
        this.reader = new MessageReader(payload);
    }

    /**
     * Close the reader and the writer
     */
    public void close() {
        if (reader != null) this.reader.close();
        if (writer != null) this.writer.close();
    }

    /**
     * Write a single-byte to the message content
     * @param b
     * @throws IOException
     */
    public void writeByte(final int b) throws IOException {
        this.writer.writeByte(b);
    }

    /**
     * Write a 64-bit long to the message content
     * @param b
     * @throws IOException
     */
    public void writeLong(final long b) throws IOException {
        this.writer.writeLong(b);
    }

    /**
     * Write a boolean to the stream
     * @param b
     * @throws IOException
     */
    public void writeBoolean(final boolean b) throws IOException {
        this.writer.writeBoolean(b);
    }

    /**
     * Encode the message to byte array to send
     * @param sendKey The send key
     * @return encoded array
     */
    public byte[] encode(final String sendKey) {
        byte[] encoded = null;
        try {
            if (this.writer != null) {
                this.writer.flush();
                encoded = this.writer.toBytes();
                final byte[] data = encoded;
                final MessageWriter finalWriter = new MessageWriter();

                if (data.length > 65535) {
                    finalWriter.writeByte(0x80);
                    finalWriter.writeByte(this.type);
                    finalWriter.writeInt(data.length);
                } else {
                    finalWriter.writeByte(this.type);
                    finalWriter.writeShort(data.length);
                }

                for (int i = 0; i < data.length; ++i) {
                    finalWriter.writeByte(data[i] - (sendKey.length() - 1));
                }
                encoded = finalWriter.toBytes();
                finalWriter.close();
            }
        } catch (Exception ex) {
            Util.reportError();
        }
        close();
        return encoded;
    }

    /**
     * Writes a 32-bit integer to the message content
     */
    public void writeInt(final int i) throws IOException {
        this.writer.writeInt(i);
    }

    /**
     * Writes a string to the message content
     */
    public void writeString(final String s) throws IOException {
        this.writer.writeString(s);
    }

    /**
     * Return the rest of the buffer's data stream
     * @return the rest of the data stream
     */
    public byte[] readRemaining() {
        return this.reader.readAvailable();
    }

    /**
     * Write a short to the message content
     */
    public void writeShort(final int i) throws IOException {
        this.writer.writeShort(i);
    }

    /**
     * Read a boolean
     */
    public boolean readBoolean() throws IOException {
        return this.reader.readBoolean();
    }

    /**
     * Read a byte
     */
    public byte readByte() throws IOException {
        return this.reader.readByte();
    }

    /**
     * Read a byte array
     */
    public byte[] readByteArray() throws IOException {
        return this.reader.readByteArray();
    }

    /**
     * Reads a 32-bit integer
     */
    public int readInt() throws IOException {
        return this.reader.readInt();
    }

    /**
     * Read a 64-bit long
     */
    public long readLong() throws IOException {
        return this.reader.readLong();
    }

    /**
     * Read a short
     */
    public short readShort() throws IOException {
        return this.reader.readShort();
    }

    /**
     * Reads a string
     */
    public String readString() throws IOException {
        return this.reader.readString();
    }

    /**
     * Reads this value as an unsigned byte
     */
    public short readUnsignedByte() throws IOException {
        return this.reader.readUnsignedByte();
    }

    /**
     * Reads this value as an unsigned short
     */
    public int readUnsignedShort() throws IOException {
        return this.reader.readUnsignedShort();
    }

    /**
     * Hands the message to the session; it is dropped while no connection is open.
     */
    public void send() {
        DownloadStats.getInstance().send(this);
        close();
    }

    public void release() {
        close();
    }

    /**
     * Writes a list or slot index (one byte).
     */
    public void writeIndex(final int index) throws IOException {
        this.writer.writeByte(index);
    }

    /**
     * Reads an entity id (32-bit).
     */
    public int readId() throws IOException {
        return this.reader.readInt();
    }

    public void sendIfConnected() {
        if (!DownloadStats.getInstance().isConnected()) {
            return;
        }
        DownloadStats.getInstance().send(this);
        close();
    }
}
