package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas2;
import app.image.PuzzleGrid;

/** Pointer presses: board cells picked through the turned board, pause-menu items chosen, a miss ignored. */
public class PointerTest {
	private static void tap (int x, int y) throws Exception {
		Emu.da.pointerPressed(x, y);
		Emu.da.pointerReleased(x, y);
		Emu.sync();
		Emu.frames(4);
	}
	
	/** Taps the board cell (x, y) of board.grid where it shows: the 320x240 board turned clockwise. */
	private static void tapCell (MenuCanvas2 mc, int x, int y) throws Exception {
		int[][] cx = (int[][]) Emu.field(mc, "cellX"), cy = (int[][]) Emu.field(mc, "cellY");
		tap(239 - cy[x][y] - 8, cx[x][y] + 6);
	}
	
	private static int field (Object o, String name) throws Exception {
		return ((Integer) Emu.field(o, name)).intValue();
	}
	
	@Test
	public void pressesPickCellsAndMenuItemsAndMissesDoNothing () throws Exception {
		Emu.toMainMenu();
		Emu.startMode(0);
		MenuCanvas2 mc = MahjongGame.instance.canvas;
		assertTrue(Emu.waitGameState(10, 3000));
		for (int i = 0; i < 4 && mc.gameState == 10; i++) Emu.press(48);
		assertTrue(Emu.waitGameState(50, 3000));
		
		// a joinable pair: the first tap picks, a tap beside the board does nothing, the second clears
		assertTrue(mc.board.findMove() != -1);
		int x1 = PuzzleGrid.hintRow, y1 = PuzzleGrid.hintCol, x2 = PuzzleGrid.hintRow2, y2 = PuzzleGrid.hintCol2;
		tapCell(mc, x1, y1);
		assertEquals(x1, field(mc, "firstPickX"));
		assertEquals(y1, field(mc, "firstPickY"));
		tap(4, 4);
		tap(120, 318);
		assertEquals(x1, field(mc, "firstPickX"));
		assertEquals(-1, field(mc, "secondPickX"));
		int tiles = Emu.tiles(mc.board.grid);
		tapCell(mc, x2, y2);
		Emu.frames(30);
		assertEquals(tiles - 2, Emu.tiles(mc.board.grid));
		for (int i = 0; i < 4 && mc.gameState != 50; i++) Emu.press(48);
		
		// on the pause menu a tap on a row chooses that item, a tap below the rows does nothing
		Emu.press(-6);
		assertEquals(6, mc.gameState);
		tap(120, 80 + 2 * 40 + 6);
		assertEquals(2, field(mc, "menuState"));
		tap(120, 300);
		tap(120, 40);
		assertEquals(2, field(mc, "menuState"));
		assertEquals(6, mc.gameState);
		tap(120, 80 + 4 * 40);
		assertEquals(4, field(mc, "menuState"));
		Emu.press(-5);
		assertEquals(10, mc.gameState);
		assertEquals(1, mc.subState);
	}
}
