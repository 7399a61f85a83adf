package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas2;
import app.image.PuzzleGrid;

/** A classic round (menu 9) played with keys: a refused pick, a cleared pair, the timeout. */
public class ClassicModeTest {
	private int cx, cy;
	
	/** Moves the cursor from (cx, cy) to the cell (x, y) of board.grid (1-based) and picks it. */
	private void pick (int x, int y) throws Exception {
		for (; cx < x - 1; cx++) Emu.press(-2);
		for (; cx > x - 1; cx--) Emu.press(-1);
		for (; cy < y - 1; cy++) Emu.press(-3);
		for (; cy > y - 1; cy--) Emu.press(-4);
		Emu.press(-5);
	}
	
	@Test
	public void roundRefusesAWrongPickClearsARightOneAndTimesOut () throws Exception {
		Emu.toMainMenu();
		Emu.startMode(0);
		MenuCanvas2 mc = MahjongGame.instance.canvas;
		assertEquals(9, MahjongGame.currentMenu);
		// the tutorial pages show once, 0 turns them until they close
		assertTrue(Emu.waitGameState(10, 3000));
		for (int i = 0; i < 4 && mc.gameState == 10; i++) Emu.press(48);
		assertTrue(Emu.waitGameState(50, 3000));
		int[][] grid = mc.board.grid;
		assertEquals(14, grid.length);
		assertEquals(8, grid[0].length);
		
		// two tiles of different kinds are refused
		int ax = 1, ay = 1, bx = -1, by = -1;
		for (int y = 1; y <= 6 && bx < 0; y++)
			for (int x = 1; x <= 12 && bx < 0; x++)
				if (grid[x][y] > 0 && grid[x][y] != grid[ax][ay]) { bx = x; by = y; }
		int a = grid[ax][ay], b = grid[bx][by];
		pick(ax, ay);
		pick(bx, by);
		Emu.frames(10);
		assertEquals(a, grid[ax][ay]);
		assertEquals(b, grid[bx][by]);
		assertEquals(0, ((Integer) Emu.field(mc, "score")).intValue());
		
		// a pair that findMove can join is cleared and scores
		Emu.press(-7);
		int[][] g = mc.board.grid;
		assertTrue(mc.board.findMove() != -1);
		int x1 = PuzzleGrid.hintRow, y1 = PuzzleGrid.hintCol, x2 = PuzzleGrid.hintRow2, y2 = PuzzleGrid.hintCol2;
		Emu.setField(mc, "cursorRow", Integer.valueOf(-1));
		Emu.setField(mc, "cursorCol", Integer.valueOf(-1));
		pick(x1, y1);
		pick(x2, y2);
		Emu.frames(30);
		// a cleared cell is empty or shows the item hidden under it
		assertTrue(mc.board.grid[x1][y1] <= 0);
		assertTrue(mc.board.grid[x2][y2] <= 0);
		assertTrue(((Integer) Emu.field(mc, "score")).intValue() > 0);
		
		// the first link shows the tip page, 0 closes it; then the time bar runs out
		for (int i = 0; i < 4 && mc.gameState != 50; i++) Emu.press(48);
		assertTrue(Emu.waitGameState(50, 3000));
		Emu.setField(mc, "idleTicks", Integer.valueOf(-119));
		assertTrue(Emu.waitGameState(5, 5000));
	}
}
