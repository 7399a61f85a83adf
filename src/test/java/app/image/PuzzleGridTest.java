package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class PuzzleGridTest {

	/** Board from rows of digits ('.' = 0, 'x' = -1); the padding ring stays 0. */
	private static PuzzleGrid board(String... rows) {
		PuzzleGrid g = new PuzzleGrid(rows.length, rows[0].length(), false);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length(); c++) {
				char ch = rows[r].charAt(c);
				g.setCell(r + 1, c + 1, ch == '.' ? 0 : ch == 'x' ? -1 : ch - '0');
			}
		return g;
	}

	private static int[][] copy(int[][] a) {
		int[][] b = new int[a.length][];
		for (int i = 0; i < a.length; i++)
			b[i] = a[i].clone();
		return b;
	}

	private static int swap(PuzzleGrid g, int r1, int c1, int r2, int c2) {
		int[][] before = copy(g.grid);
		int res = g.findPath(r1, c1, r2, c2);
		for (int i = 0; i < before.length; i++)
			assertArrayEquals("findPath must restore the grid (row " + i + ")", before[i], g.grid[i]);
		return res;
	}

	@Test
	public void findPathJoinsPathsWithUpToTwoCornersIncludingTheBorderRing() {
		// straight line over empty cells
		assertEquals(0, swap(board("1.1.", "2222", "3333"), 1, 1, 1, 3));
		// one corner at (row1, col2)
		PuzzleGrid g = board("1...", "2...", "2..1");
		assertEquals(1 | (1 << 2) | (4 << 12), swap(g, 1, 1, 3, 4));
		// (row1, col2) blocked, so the corner at (row2, col1) is used
		g = board("1.22", "...2", "...1");
		assertEquals(1 | (3 << 2) | (1 << 12), swap(g, 1, 1, 3, 4));
		// two corners through an interior row
		g = board("2222", "1221", "....", "2222");
		assertEquals(2 | (3 << 2), swap(g, 2, 1, 2, 4));
		// two corners along the top padding row
		g = board("1221", "2222", "2222");
		assertEquals(2 | (0 << 2), swap(g, 1, 1, 1, 4));
		// two corners along the left padding column
		g = board("12..", "22..", "22..", "12..");
		assertEquals(3 | (0 << 2), swap(g, 1, 1, 4, 1));
	}

	@Test
	public void findPathRefusesThreeCornerPathsBlockedAndUnequalPairs() {
		// only a three-corner route around the outside would join the two 1s
		PuzzleGrid g = board("12..", "2...", "...2", "..21");
		assertEquals(-1, swap(g, 1, 1, 4, 4));
		// straight line blocked, and both 1s are walled in above and below
		g = board("2222", "1231", "2222");
		assertEquals(-1, swap(g, 2, 1, 2, 4));
		// different values, and two empty cells, never link
		g = board("12..", "....");
		assertEquals(-1, swap(g, 1, 1, 1, 2));
		assertEquals(-1, swap(g, 2, 1, 2, 3));
	}

	@Test
	public void findMoveReportsTheOnlyPairOrMinusOne() {
		PuzzleGrid g = board("121", "345", "678");
		assertEquals(1 + (1 << 7) + (1 << 14) + (3 << 21), g.findMove());
		assertEquals(1, PuzzleGrid.hintRow);
		assertEquals(1, PuzzleGrid.hintCol);
		assertEquals(1, PuzzleGrid.hintRow2);
		assertEquals(3, PuzzleGrid.hintCol2);

		// the two 1s sit in opposite corners, walled in by distinct tiles
		g = board("123", "456", "781");
		assertEquals(-1, g.findMove());
		assertEquals(-1, PuzzleGrid.hintRow);
		assertEquals(-1, PuzzleGrid.hintCol2);
	}

	private static int[] interior(PuzzleGrid g, boolean positiveOnly) {
		int[] v = new int[g.rows * g.cols];
		int n = 0;
		for (int i = 1; i <= g.rows; i++)
			for (int j = 1; j <= g.cols; j++)
				if (positiveOnly ? g.grid[i][j] > 0 : g.grid[i][j] != 0)
					v[n++] = g.grid[i][j];
		v = Arrays.copyOf(v, n);
		Arrays.sort(v);
		return v;
	}

	@Test
	public void shufflesKeepTheMultisetOfTileValues() {
		String[] rows = { "1123", "x.44", "5.x9", "3217" };
		for (int round = 0; round < 30; round++) {
			// shuffleFilledCells moves only positive tiles: empty and negative cells stay put
			PuzzleGrid g = board(rows);
			int[] positives = interior(g, true);
			g.shuffleFilledCells();
			assertArrayEquals(positives, interior(g, true));
			assertEquals(-1, g.grid[2][1]);
			assertEquals(0, g.grid[2][2]);
			assertEquals(-1, g.grid[3][3]);
			assertEquals(0, g.grid[3][2]);

			// shuffleNonEmpty moves every non-zero cell, negative ones included; empty cells stay put
			g = board(rows);
			int[] nonZero = interior(g, false);
			g.shuffleNonEmpty();
			assertArrayEquals(nonZero, interior(g, false));
			assertEquals(0, g.grid[2][2]);
			assertEquals(0, g.grid[3][2]);
			for (int i = 0; i < g.rows + 2; i++)
				assertEquals(0, g.grid[i][0] | g.grid[i][g.cols + 1]);
		}
	}
}
