/*
 * Checks BinFile against a separate parser of the same bundle layout: a key byte, a 16-bit offset
 * count, that many 32-bit offsets and the packed entries. The count includes the end offset, so
 * entry i spans offsets i and i+1. The tests cover decoding images from entries, a keyed file
 * written into the classpath directory, input arriving in parts through a named pipe, a stream
 * opened at an entry, and the image cache's least-recently-used eviction.
 */
package app.welvatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BinFileTest {

	@BeforeClass
	public static void initDevice() throws Exception {
		app.Emu.initDevice();
	}

	/** The whole resource file, read independently of BinFile. */
	static byte[] resource(String name) throws Exception {
		InputStream in = BinFileTest.class.getResourceAsStream("/" + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** Entry i of an unkeyed bundle file, read independently of BinFile. */
	static byte[] entry(byte[] file, int i) {
		int count = ((file[1] & 0xff) << 8) | (file[2] & 0xff);
		int base = 3 + 4 * count;
		// The header is 3 + 4 * count bytes, and offsets are relative to the data after it; no key
		// is subtracted. Entry 7 of "la" uses offsets 7 and 8, the last of its nine.
		return Arrays.copyOfRange(file, base + readInt(file, 3 + 4 * i), base + readInt(file, 3 + 4 * (i + 1)));
	}

	static int readInt(byte[] b, int p) {
		return (b[p] & 0xff) << 24 | (b[p + 1] & 0xff) << 16 | (b[p + 2] & 0xff) << 8 | (b[p + 3] & 0xff);
	}

	static int pixel(Image img, int x, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xffffff;
	}

	static void assertImage(Image img, byte[] png, int rgb) {
		assertNotNull(img);
		// IHDR width and height of the PNG the image was decoded from
		assertEquals(readInt(png, 16), img.getWidth());
		assertEquals(readInt(png, 20), img.getHeight());
		assertEquals(rgb, pixel(img, img.getWidth() - 1, img.getHeight() - 1));
	}

	@Test
	public void getImageByIdDecodesEntriesWithEitherConstructor() throws Exception {
		byte[] la = resource("la");
		byte[] png7 = entry(la, 7);
		assertEquals(120, readInt(png7, 16));
		assertEquals(80, readInt(png7, 20));

		BinFile whole = new BinFile("la");
		assertImage(whole.getImageById(7), png7, 0x6f6cd8);

		// The three-argument form must decode the same image as the one-argument form.
		BinFile kept = new BinFile("la", 8, 0);
		assertImage(kept.getImageById(7), png7, 0x6f6cd8);
	}

	@Test
	public void keyByteShiftsCountOffsetsAndData() throws Exception {
		byte[] la = resource("la");
		byte[] png0 = entry(la, 0), png7 = entry(la, 7);
		int key = 3;
		// u8 key; u16 count + key; count x s32 offset_i + key * i; data bytes + key
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(key);
		// A count of 3 is stored as 6; after subtracting the key, BinFile sees three offsets,
		// which make two entries.
		out.writeShort(3 + key);
		int[] offsets = { 0, png7.length, png7.length + png0.length };
		for (int i = 0; i < 3; i++)
			out.writeInt(offsets[i] + key * i);
		byte[] data = new byte[offsets[2]];
		System.arraycopy(png7, 0, data, 0, png7.length);
		System.arraycopy(png0, 0, data, png7.length, png0.length);
		for (byte b : data)
			out.writeByte(b + key);
		out.close();
		// The file goes into the directory the test classes load from, so it is found as a
		// classpath resource.
		File dir = new File(BinFileTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		FileOutputStream fo = new FileOutputStream(new File(dir, "keyed3.bin"));
		fo.write(bytes.toByteArray());
		fo.close();

		BinFile bin = new BinFile("keyed3.bin", 2, 2);
		assertEquals(png7.length, bin.getOffset(1));
		// Index 3 lies past the three stored offsets.
		assertEquals(-1, bin.getOffset(3));
		assertArrayEquals(data, bin.getData());
		assertImage(bin.getImageById(1), png0, 0xa6d86c);
	}

	/** Serves file as resource name through a pipe: 100 bytes, then the rest 300 ms later. */
	static void pipe(String name, final byte[] file) throws Exception {
		File dir = new File(BinFileTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		final File fifo = new File(dir, name);
		// Any earlier file of this name is removed, because mkfifo fails on an existing path.
		fifo.delete();
		fifo.deleteOnExit();
		assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
		new Thread() {
			public void run() {
				try {
					// Opening a FIFO for writing blocks until a reader opens it; the 300 ms pause
					// then makes the first read return only part of the file.
					FileOutputStream out = new FileOutputStream(fifo);
					out.write(file, 0, 100);
					Thread.sleep(300);
					out.write(file, 100, file.length - 100);
					out.close();
				} catch (Exception e) {
				}
			}
		}.start();
	}

	@Test
	public void bothConstructorsReadAllDataWhenTheStreamReturnsItInParts() throws Exception {
		byte[] la = resource("la");
		// Nine offsets in "la" put the data at 3 + 36 bytes.
		byte[] data = Arrays.copyOfRange(la, 3 + 4 * 9, la.length);
		pipe("piped1", la);
		assertArrayEquals(data, new BinFile("piped1").getData());
		pipe("piped2", la);
		BinFile kept = new BinFile("piped2", 8, 0);
		// getData is checked after closeStream, so this constructor has to have read all data by
		// then.
		kept.closeStream();
		assertArrayEquals(data, kept.getData());
	}

	@Test
	public void openStreamStartsAtTheRequestedEntry() throws Exception {
		byte[] text = resource("text");
		BinFile bin = new BinFile("text");
		// a UTF-8 entry read through the stream decodes to the same text as the file bytes
		DataInputStream in = bin.openStream(10);
		// The entry's length is the gap between its offset and the next, and readFully blocks
		// until all of it has arrived.
		byte[] got = new byte[bin.getOffset(11) - bin.getOffset(10)];
		in.readFully(got);
		bin.closeStream();
		assertEquals(new String(entry(text, 10), "UTF-8"), new String(got, "UTF-8"));
	}

	@Test
	public void cacheReturnsTheSameImageAndEvictsTheLeastRecentlyUsed() throws Exception {
		BinFile bin = new BinFile("la", 8, 2);
		Image a = bin.getImageById(0);
		assertSame(a, bin.getImageById(0));
		Image b = bin.getImageById(1);
		assertNotSame(a, b);
		assertSame(a, bin.getImageById(0)); // 0 is now the most recently used, 1 the least
		Image c = bin.getImageById(2); // full: evicts 1
		assertSame(c, bin.getImageById(2));
		assertSame(a, bin.getImageById(0));
		Image b2 = bin.getImageById(1); // decoded again, evicting 2 (least recent now)
		assertNotSame(b, b2);
		assertEquals(0xd8926c, pixel(b2, 0, 0));
		assertSame(a, bin.getImageById(0));
		assertNotSame(c, bin.getImageById(2));

		// After clearCache, entry 0 is decoded afresh, so a new Image object comes back.
		bin.clearCache();
		assertNotSame(a, bin.getImageById(0));
	}
}
