/*
 * Exercises GridCodec's text formats by writing values with one method and reading them back with
 * its partner: grid cells, semicolon-split records with code tags, a three-number record and a
 * bomb list.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GridCodecTest {

	@Test
	public void gridToStringAndParseGridRoundTrip() {
		GridCodec out = new GridCodec(2, 3);
		int[][] g = new int[4][5];
		g[1] = new int[] { 0, 7, 0, 12, 0 };
		g[2] = new int[] { 0, -3, 5, 1, 0 };
		// Only rows 1..2 and columns 1..3 are written, each value followed by a comma: g[1] gives
		// "7,0,12," and g[2] gives "-3,5,1,", and the zero padding ring is left out.
		String s = out.gridToString(g);
		assertEquals("7,0,12,-3,5,1,", s);

		GridCodec in = new GridCodec(2, 3);
		in.parseGrid(s);
		// Comparing all four rows, padding included, requires parseGrid to leave the ring at 0.
		for (int i = 0; i < g.length; i++)
			assertArrayEquals("row " + i, g[i], in.grid[i]);
	}

	@Test
	public void appendPrefixedBuildsRecordsThatSplitSemicolonsSplitsBack() {
		GridCodec c = new GridCodec(2, 2);
		String[] tags = { "f.", "d.", "p.", "b.", "v.", "m.", "", "", "vl.", "t.", "s.", "pc.", "rp.", "rpc.",
				"cs.", "re.", "cl.", "w.", "pass." };
		String msg = "";
		for (int code = 0; code < tags.length; code++)
			msg = c.appendPrefixed(msg, "v" + code, code);
		// Code 99 has no tag, and codes 6 and 7 map to an empty one, so those records come back as
		// the bare text.
		msg = c.appendPrefixed(msg, "x", 99);

		String[] records = c.splitSemicolons(msg);
		// Since splitSemicolons drops text after the last ';', the trailing "x" record is present
		// only if appendPrefixed ends each record with ';'.
		assertEquals(tags.length + 1, records.length);
		for (int code = 0; code < tags.length; code++)
			assertEquals(tags[code] + "v" + code, records[code]);
		assertEquals("x", records[tags.length]);

		// empty pieces are kept, text after the last ';' is dropped
		assertArrayEquals(new String[] { "a", "", "b" }, c.splitSemicolons("a;;b;tail"));
	}

	@Test
	public void encodeTripleIsReadBackByParseTriple() {
		GridCodec c = new GridCodec(2, 2);
		String s = c.encodeTriple("14", -2, 305, true);
		assertEquals("14,-2,305,", s);
		c.parseTriple(s);
		assertEquals(14, c.itemType);
		assertEquals(-2, c.itemRow);
		assertEquals(305, c.itemCol);
	}

	@Test
	public void bombsToStringIsReadBackByParseBombs() {
		GridCodec c = new GridCodec(2, 2);
		String s = c.bombsToString(3, new int[] { 3, 10, 1, 99 }, new int[] { 4, 2, 11, 99 });
		// The count, a '-', then row/col pairs; only the first 3 of the four entries are written,
		// so the 99s are dropped.
		assertEquals("3-3/4,10/2,1/11,", s);
		c.parseBombs(s);
		assertEquals(3, c.bombCount);
		assertArrayEquals(new int[] { 3, 10, 1 }, c.bombRow);
		assertArrayEquals(new int[] { 4, 2, 11 }, c.bombCol);

		// a count larger than the entries present is clamped to them
		c.parseBombs("5-1/2,3/4,");
		assertEquals(2, c.bombCount);
		assertArrayEquals(new int[] { 1, 3 }, c.bombRow);
		assertArrayEquals(new int[] { 2, 4 }, c.bombCol);
	}
}
