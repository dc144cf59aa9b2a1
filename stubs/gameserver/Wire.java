/*
 * Stand-in for the game's server (not a rebuilt server): the frame codec of the client's protocol.
 * Client to server: [u8 type][u16 size] (or [0x80][u8 type][i32 size]) and a payload whose bytes are
 * lowered by (key length - 1). Server to client: the same, payload bytes raised by that amount on
 * the client's side, with four type bytes the client reads specially: 123 and 0xAC (a position
 * frame without size), 0xAA (back to login) and 0x80 (long form).
 * Fields are big-endian; a string is a length byte of letter indexes into the fonts' letter table,
 * or 0 and modified UTF-8.
 */
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Normalizer;

final class Wire {
	/** The protocol's key; only its length matters to the byte shift. */
	static final String KEY = System.getProperty("gameserver.key", "seed");
	static final int SHIFT = KEY.length() - 1;

	/**
	 * The fonts' letter table: printable ASCII, then the Vietnamese vowels with their five tones
	 * (grave, acute, tilde, hook, dot) and d-stroke, lower case then upper case.
	 */
	static final String LETTERS;

	static {
		StringBuilder sb = new StringBuilder();
		for (char c = 32; c < 127; c++) {
			sb.append(c);
		}
		StringBuilder lower = new StringBuilder();
		for (char v : "a\u0103\u00e2e\u00eaiyo\u00f4\u01a1u\u01b0".toCharArray()) {
			if (v > 127) {
				lower.append(v);
			}
			for (char tone : new char[] {'\u0300', '\u0301', '\u0303', '\u0309', '\u0323'}) {
				lower.append(Normalizer.normalize("" + v + tone, Normalizer.Form.NFC));
			}
		}
		lower.append('\u0111');
		LETTERS = sb.append(lower).append(lower.toString().toUpperCase()).toString();
	}

	private Wire() {
	}

	/** One frame read from a client: its type and its payload, already shifted back. */
	static final class In {
		final byte type;
		final byte[] data;
		private final DataInputStream in;

		In(byte type, byte[] data) {
			this.type = type;
			this.data = data;
			this.in = new DataInputStream(new java.io.ByteArrayInputStream(data));
		}

		int left() throws IOException {
			return in.available();
		}

		int b() throws IOException {
			return in.readByte();
		}

		int ub() throws IOException {
			return in.readUnsignedByte();
		}

		boolean bool() throws IOException {
			return in.readBoolean();
		}

		int s() throws IOException {
			return in.readShort();
		}

		int i() throws IOException {
			return in.readInt();
		}

		long l() throws IOException {
			return in.readLong();
		}

		String str() throws IOException {
			int n = in.readUnsignedByte();
			if (n == 0) {
				return in.readUTF();
			}
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < n; k++) {
				int index = in.readUnsignedByte();
				sb.append(index < LETTERS.length() ? LETTERS.charAt(index) : ' ');
			}
			return sb.toString();
		}
	}

	/** A message to a client; family messages (-122..-125) carry their sub-command first. */
	static final class Out {
		final int type;
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(bytes);

		Out(int type) {
			this.type = type;
		}

		Out(int type, int sub) {
			this(type);
			b(sub);
		}

		Out b(int v) {
			try {
				out.writeByte(v);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		Out bool(boolean v) {
			return b(v ? 1 : 0);
		}

		Out s(int v) {
			return b(v >> 8).b(v);
		}

		Out i(int v) {
			return s(v >> 16).s(v);
		}

		Out l(long v) {
			return i((int) (v >> 32)).i((int) v);
		}

		/** Strings always go in the long form, which the client reads whatever its letter table. */
		Out str(String v) {
			try {
				out.writeByte(0);
				out.writeUTF(v == null ? "" : v);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		/** A byte array as the client's readByteArray takes it: i32 length, then the bytes. */
		Out bytes(byte[] v) {
			i(v.length);
			bytes.write(v, 0, v.length);
			return this;
		}

		byte[] payload() {
			return bytes.toByteArray();
		}

		/** The whole frame. Types the client reads specially, and long payloads, take the long form. */
		byte[] frame() {
			byte[] p = payload();
			ByteArrayOutputStream f = new ByteArrayOutputStream(p.length + 6);
			byte t = (byte) type;
			if (p.length > 65535 || t == 123 || t == (byte) 0xAC || t == (byte) 0xAA || t == (byte) 0x80) {
				f.write(0x80);
				f.write(t);
				f.write(p.length >>> 24);
				f.write(p.length >>> 16);
				f.write(p.length >>> 8);
				f.write(p.length);
			} else {
				f.write(t);
				f.write(p.length >>> 8);
				f.write(p.length);
			}
			for (byte x : p) {
				f.write(x - SHIFT);
			}
			return f.toByteArray();
		}
	}

	/** Reads one client frame; null at the end of the stream. */
	static In read(DataInputStream in) throws IOException {
		int first = in.read();
		if (first < 0) {
			return null;
		}
		byte type = (byte) first;
		int size;
		if (type == (byte) 0x80) {
			type = in.readByte();
			size = in.readInt();
		} else {
			size = in.readUnsignedShort();
		}
		if (size < 0 || size > (1 << 22)) {
			throw new IOException("bad frame size " + size);
		}
		byte[] data = new byte[size];
		in.readFully(data);
		for (int k = 0; k < size; k++) {
			data[k] += SHIFT;
		}
		return new In(type, data);
	}

	/** A raw position frame (123 walk, 0xAC jump): no size, no shift, as the client reads it. */
	static byte[] position(boolean jump, int id, int x, int y) {
		return new byte[] {(byte) (jump ? 0xAC : 123), (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8),
			(byte) id, (byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y};
	}
}
