// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Small PNG pictures without java.awt (no fonts needed): solid placeholders and text in a 5x7
 * pixel font (digits and A-Z; other characters are blank), e.g. a picture captcha.
 */
public final class Png {
	private Png() {
	}

	/** A w x h picture of one colour (0xRRGGBB). */
	public static byte[] solid(int w, int h, int rgb) {
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, rgb);
		return encode(w, h, px);
	}

	/** A placeholder whose colour follows from the name (the same name, the same colour). */
	public static byte[] placeholder(String name, int w, int h) {
		int hash = name.hashCode();
		int rgb = (0x40 + ((hash >> 16) & 0x7f)) << 16 | (0x40 + ((hash >> 8) & 0x7f)) << 8 | (0x40 + (hash & 0x7f));
		return solid(w, h, rgb);
	}

	/** text drawn dark on light, each font pixel scale x scale, with a one-glyph margin. */
	public static byte[] text(String text, int scale) {
		int cols = text.length() * 6 + 1;
		int w = (cols + 4) * scale;
		int h = (7 + 4) * scale;
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, 0xF2F2F2);
		for (int c = 0; c < text.length(); c++) {
			String g = glyph(text.charAt(c));
			for (int row = 0; row < 7; row++) {
				for (int col = 0; col < 5; col++) {
					if (g.charAt(row * 6 + col) != '1') {
						continue;
					}
					int x0 = (2 + 1 + c * 6 + col) * scale;
					int y0 = (2 + row) * scale;
					for (int y = y0; y < y0 + scale; y++) {
						for (int x = x0; x < x0 + scale; x++) {
							px[y * w + x] = 0x203060;
						}
					}
				}
			}
		}
		return encode(w, h, px);
	}

	/** Encodes RGB pixels (row-major, 0xRRGGBB) as a PNG. */
	public static byte[] encode(int w, int h, int[] px) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0); // filter: none
				for (int x = 0; x < w; x++) {
					int p = px[y * w + x];
					z.write((p >> 16) & 0xff);
					z.write((p >> 8) & 0xff);
					z.write(p & 0xff);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	private static String glyph(char c) {
		c = Character.toUpperCase(c);
		if (c >= '0' && c <= '9') {
			return FONT[c - '0'];
		}
		if (c >= 'A' && c <= 'Z') {
			return FONT[10 + c - 'A'];
		}
		return "00000 00000 00000 00000 00000 00000 00000";
	}

	/** 5x7 glyphs, rows separated by a space: 0-9 then A-Z. */
	private static final String[] FONT = {
			"01110 10001 10011 10101 11001 10001 01110", // 0
			"00100 01100 00100 00100 00100 00100 01110", // 1
			"01110 10001 00001 00010 00100 01000 11111", // 2
			"11111 00010 00100 00010 00001 10001 01110", // 3
			"00010 00110 01010 10010 11111 00010 00010", // 4
			"11111 10000 11110 00001 00001 10001 01110", // 5
			"00110 01000 10000 11110 10001 10001 01110", // 6
			"11111 00001 00010 00100 01000 01000 01000", // 7
			"01110 10001 10001 01110 10001 10001 01110", // 8
			"01110 10001 10001 01111 00001 00010 01100", // 9
			"01110 10001 10001 11111 10001 10001 10001", // A
			"11110 10001 10001 11110 10001 10001 11110", // B
			"01110 10001 10000 10000 10000 10001 01110", // C
			"11100 10010 10001 10001 10001 10010 11100", // D
			"11111 10000 10000 11110 10000 10000 11111", // E
			"11111 10000 10000 11110 10000 10000 10000", // F
			"01110 10001 10000 10111 10001 10001 01111", // G
			"10001 10001 10001 11111 10001 10001 10001", // H
			"01110 00100 00100 00100 00100 00100 01110", // I
			"00111 00010 00010 00010 00010 10010 01100", // J
			"10001 10010 10100 11000 10100 10010 10001", // K
			"10000 10000 10000 10000 10000 10000 11111", // L
			"10001 11011 10101 10101 10001 10001 10001", // M
			"10001 10001 11001 10101 10011 10001 10001", // N
			"01110 10001 10001 10001 10001 10001 01110", // O
			"11110 10001 10001 11110 10000 10000 10000", // P
			"01110 10001 10001 10001 10101 10010 01101", // Q
			"11110 10001 10001 11110 10100 10010 10001", // R
			"01111 10000 10000 01110 00001 00001 11110", // S
			"11111 00100 00100 00100 00100 00100 00100", // T
			"10001 10001 10001 10001 10001 10001 01110", // U
			"10001 10001 10001 10001 10001 01010 00100", // V
			"10001 10001 10001 10101 10101 10101 01010", // W
			"10001 10001 01010 00100 01010 10001 10001", // X
			"10001 10001 10001 01010 00100 00100 00100", // Y
			"11111 00001 00010 00100 01000 10000 11111", // Z
	};
}
