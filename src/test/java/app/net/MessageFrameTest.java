/*
 * Checks the wire framing in both directions. A Message filled with writeByte, writeShort and
 * writeString is encoded and compared byte for byte. MessageReader is driven by a stream that
 * yields one byte per read. A ReadLoop on a loopback socket hands two hand-built server frames to
 * an overridden processPacket. CharsetHolder.init runs before strings are written or read because
 * both use Slot.charset indexes.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.input.CharsetHolder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The frame format (no window): a frame is its type and a 16-bit length, or 0x80, the type and a
 * 32-bit length when longer than 65535 bytes, then the payload with each byte moved by the key's
 * length less one (key "seed": 3), down on the way out (Message.encode), up on the way in
 * (ReadLoop). Strings are a length byte and character table indexes.
 */
public class MessageFrameTest {

    @Test
    public void clientFramesAreEncodedShortAndLong() throws Exception {
        CharsetHolder.init();
        Message msg = new Message((byte) -113);
        msg.writeByte(5);
        msg.writeShort(300);
        msg.writeString("Ab");
        int a = Slot.charset.indexOf('A');
        int b = Slot.charset.indexOf('b');
        // The length is 6 because the payload is byte 5, short 300 as 1 and 44 (1*256+44), string
        // length 2 and two indexes; each payload byte then has 3 taken off.
        assertArrayEquals(new byte[] {-113, 0, 6, 5 - 3, 1 - 3, 44 - 3, 2 - 3, (byte) (a - 3), (byte) (b - 3)}, msg.encode("seed"));

        Message big = new Message((byte) 7);
        // 70000 bytes is over 65535, so the encoder must switch to the 0x80 form with a 4-byte
        // length.
        for (int i = 0; i < 70000; i++) {
            big.writeByte(i);
        }
        byte[] frame = big.encode("seed");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        assertEquals((byte) 0x80, in.readByte());
        assertEquals(7, in.readByte());
        assertEquals(70000, in.readInt());
        // The long header is 0x80, the type and a 4-byte int, which makes 6 bytes before the
        // payload.
        assertEquals(6 + 70000, frame.length);
        assertEquals((byte) (69999 - 3), frame[frame.length - 1]);
    }

    /** A stream that hands over fewer bytes than asked still fills the whole chunk. */
    @Test
    public void aChunkIsReadWholeFromAStreamThatGivesItInPieces() throws Exception {
        InputStream pieces = new FilterInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4})) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Each read is capped at one byte, so readInto has to loop until all 4 are in.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        assertArrayEquals(new byte[] {1, 2, 3, 4}, new MessageReader(pieces).readInto(new byte[4], 0, 4));
    }

    @Test
    public void serverFramesAreReadShortAndLong() throws Exception {
        CharsetHolder.init();
        List<Message> frames = new CopyOnWriteArrayList<>();
        DownloadStats session = new DownloadStats() {
            @Override
            void processPacket(byte command, byte[] payload) {
                frames.add(new Message(command, payload));
            }
        };
        // Port 0 lets the system pick a free port on loopback, so the test needs no fixed port.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            session.socket = new Socket("localhost:" + server.getLocalPort());
            java.net.Socket peer = server.accept();
            // The reader and the running flag are set before start so the loop thread sees them on
            // its first pass.
            session.reader = new MessageReader(session.socket.openInput());
            session.running = true;
            ReadLoop loop = new ReadLoop(session);
            loop.start();

            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            int z = Slot.charset.indexOf('z');
            // The short frame is type -122 with length 5: byte 9, short 42 as 0 and 42, string
            // length 1 and the index of 'z'.
            out.write(new byte[] {-122, 0, 5, 9 - 3, 0 - 3, 42 - 3, 1 - 3, (byte) (z - 3)});
            out.writeByte(0x80);
            out.writeByte(-100);
            out.writeInt(70000);
            for (int i = 0; i < 70000; i++) {
                // Each byte is sent 3 lower, so after the loop adds 3 back, payload[i] equals i %
                // 100.
                out.writeByte(i % 100 - 3);
            }
            out.flush();
            // The test polls for at most about 5 seconds (500 × 10 ms) until both frames have
            // arrived.
            for (int i = 0; i < 500 && frames.size() < 2; i++) {
                Thread.sleep(10);
            }
            // Clearing running and closing the peer ends the loop's blocked read, so join can
            // return.
            session.running = false;
            peer.close();
            loop.join(5000);
        }
        assertEquals(2, frames.size());
        Message first = frames.get(0);
        assertEquals(-122, first.type);
        assertEquals(9, first.readByte());
        assertEquals(42, first.readShort());
        assertEquals("z", first.readString());
        Message second = frames.get(1);
        assertEquals(-100, second.type);
        byte[] payload = second.readRemaining();
        assertEquals(70000, payload.length);
        assertTrue(payload[0] == 0 && payload[99] == 99 && payload[69999] == 69999 % 100);
    }
}
