/*
 * Builds tiny one-row paletted PNGs in memory, runs them through PngConverter's palette rewrites
 * and checks the decoded colour of each pixel. Pixel x uses palette entry x, so the returned row
 * is the palette as the converter left it. The row helper also recomputes the PLTE CRC from the
 * buffer after the call.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PngConverterTest {

	@BeforeClass
	public static void initDevice() throws Exception {
		app.Emu.initDevice();
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws Exception {
		byte[] t = type.getBytes("ISO-8859-1");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.writeInt(body.length);
		out.write(t);
		out.write(body);
		// Chunk layout: big-endian length, 4-byte type, body, then a CRC-32 over type and body but
		// not the length.
		out.writeInt((int) crc.getValue());
	}

	/** A 1-row, 8-bit paletted PNG whose pixel x uses palette entry x; tEXt precedes PLTE. */
	static byte[] paletted(int... palette) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(palette.length);
		h.writeInt(1);
		// Bit depth 8, colour type 3 (paletted), then compression, filter and interlace method 0;
		// the width is one pixel per palette entry and the height is 1.
		h.write(new byte[] { 8, 3, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		// With tEXt between IHDR and PLTE, a reader has to walk the chunks to find PLTE rather
		// than expect it right after IHDR.
		chunk(out, "tEXt", "Comment\0test".getBytes("ISO-8859-1"));
		byte[] plte = new byte[palette.length * 3];
		for (int i = 0; i < palette.length; i++) {
			plte[3 * i] = (byte) (palette[i] >> 16);
			plte[3 * i + 1] = (byte) (palette[i] >> 8);
			plte[3 * i + 2] = (byte) palette[i];
		}
		chunk(out, "PLTE", plte);
		byte[] row = new byte[palette.length + 1];
		for (int i = 0; i < palette.length; i++)
			row[i + 1] = (byte) i;
		Deflater d = new Deflater();
		d.setInput(row);
		d.finish();
		// Deflater's default output has the zlib wrapper that IDAT expects; the rows here are at
		// most five bytes, so one deflate call into 256 bytes takes all of it.
		byte[] z = new byte[256];
		int n = d.deflate(z);
		chunk(out, "IDAT", Arrays.copyOf(z, n));
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	static int pixel(Image img, int x, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		// getRGB gives ARGB, and the mask drops alpha so results compare as 0xRRGGBB.
		return px[0] & 0xffffff;
	}

	/** The colours in row 0 of the image, and checks the PLTE chunk's CRC in the changed buffer. */
	static int[] row(Image img, byte[] png) {
		assertNotNull("image decoded", img);
		int p = 8;
		while (!new String(png, p + 4, 4).equals("PLTE"))
			p += 12 + readInt(png, p);
		int len = readInt(png, p);
		CRC32 crc = new CRC32();
		// The CRC covers len + 4 bytes from the type field, and the stored value follows at p + 8
		// + len.
		crc.update(png, p + 4, len + 4);
		assertEquals("PLTE crc", (int) crc.getValue(), readInt(png, p + 8 + len));
		int[] rgb = new int[img.getWidth()];
		for (int x = 0; x < rgb.length; x++)
			rgb[x] = pixel(img, x, 0);
		return rgb;
	}

	static int readInt(byte[] b, int p) {
		return (b[p] & 0xff) << 24 | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | (b[p + 3] & 0xff);
	}

	@Test
	public void replaceColorAndReplacePaletteChangeOnlyMatchingEntries() throws Exception {
		byte[] png = paletted(0xff0000, 0x00ff00, 0x0000ff);
		Image img = PngConverter.replaceColor(png, 0x0000ff, 0xabcdef);
		assertEquals(Arrays.toString(new int[] { 0xff0000, 0x00ff00, 0xabcdef }), Arrays.toString(row(img, png)));

		png = paletted(0xff0000, 0x00ff00, 0x0000ff, 0x808080);
		img = PngConverter.replacePalette(png, new int[] { 0x808080, 0x00ff00, 0x777777 },
				new int[] { 0x102030, 0x405060, 0x999999 });
		assertEquals(Arrays.toString(new int[] { 0xff0000, 0x405060, 0x0000ff, 0x102030 }),
				Arrays.toString(row(img, png)));
	}

	@Test
	public void recolorAndToGrayscaleRewriteEveryEntry() throws Exception {
		byte[] png = paletted(0xff0000, 0x00ff00, 0x0000ff);
		Image img = PngConverter.recolor(png, 0x3c5a78);
		assertEquals(Arrays.toString(new int[] { 0x3c5a78, 0x3c5a78, 0x3c5a78 }), Arrays.toString(row(img, png)));

		// each entry becomes the integer average of its r, g and b
		png = paletted(0xa6d86c, 0x102030, 0xff8000);
		img = PngConverter.toGrayscale(png);
		// Worked: 0xa6d86c gives 166 + 216 + 108 = 490, and 490 / 3 = 163 = 0xa3; 0x102030 gives
		// 96 / 3 = 32 = 0x20; 0xff8000 gives 383 / 3 = 127 = 0x7f.
		assertEquals(Arrays.toString(new int[] { 0xa3a3a3, 0x202020, 0x7f7f7f }), Arrays.toString(row(img, png)));
	}
}
