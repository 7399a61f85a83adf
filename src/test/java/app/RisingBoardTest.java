package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas2;
import app.image.PuzzleGrid;

/** Rising board (menu 10): a row is added every risePeriod frames, and nine rows end the round. */
public class RisingBoardTest {
	private MenuCanvas2 mc;
	private int cx, cy;
	
	/** Moves the cursor to the cell (x, y) of board.grid (1-based) and picks it; keys are not rotated here. */
	private void pick (int x, int y) throws Exception {
		for (; cx < x - 1; cx++) Emu.press(-4);
		for (; cy < y - 1; cy++) Emu.press(-2);
		for (; cx > x - 1; cx--) Emu.press(-3);
		for (; cy > y - 1; cy--) Emu.press(-1);
		Emu.press(-5);
	}
	
	/** Lets the next row come on the next frame. */
	private void grow () throws Exception {
		Emu.setField(mc, "riseTicks", Integer.valueOf(100));
		Emu.frames(3);
	}
	
	/** Starts a rising round of room 1 and checks its first row of 7. */
	private void start () throws Exception {
		Emu.startMode(1);
		mc = MahjongGame.instance.canvas;
		cx = 0;
		cy = 0;
		assertTrue(Emu.waitGameState(50, 3000));
		assertEquals(10, MahjongGame.currentMenu);
		assertEquals(7, MenuCanvas2.rows);
		assertEquals(1, MenuCanvas2.columns);
		for (int x = 1; x <= 7; x++) assertTrue(mc.board.grid[x][1] != 0);
	}
	
	/** Grows the board to nine rows with the given score, which ends the round. */
	private void end (int score) throws Exception {
		Emu.setField(mc, "score", Integer.valueOf(score));
		for (int i = 0; i < 10 && MenuCanvas2.columns < 9; i++) grow();
		assertEquals(9, MenuCanvas2.columns);
		assertTrue(Emu.waitGameState(4, 3000));
		// a key on the result scene leads to the level choice; the next round starts from the main menu
		Emu.frames(10);
		Emu.press(-5);
		assertTrue(Emu.waitState(MahjongGame.STATE_LEVEL, 3000));
		Emu.toMainMenu();
	}
	
	@Test
	public void roundGrowsClearsAndEndsAtNineRowsInTheLevelsTable () throws Exception {
		Emu.toMainMenu();
		int[] table = MahjongGame.instance.levelScores[0];
		System.arraycopy(new int[] {2400, 1800, 1200, 300, 0}, 0, table, 0, 5);
		
		// every risePeriod frames a row comes in under the old ones
		start();
		int[] top = new int[8];
		for (int x = 1; x <= 7; x++) top[x] = mc.board.grid[x][1];
		grow();
		assertEquals(2, MenuCanvas2.columns);
		for (int x = 1; x <= 7; x++) {
			assertEquals(top[x], mc.board.grid[x][1]);
			assertTrue(mc.board.grid[x][2] != 0);
		}
		// the score takes its place in the level's table, and the entries below move down
		end(1500);
		assertArrayEquals(new int[] {2400, 1800, 1500, 1200, 300}, table);
		
		// a second round: a linked pair clears, scores and play goes on (no item hidden under it)
		start();
		for (int[] c : mc.itemLayer) java.util.Arrays.fill(c, 0);
		Emu.setField(mc, "riseTicks", Integer.valueOf(2));
		assertTrue(mc.board.findMove() != -1);
		int x1 = PuzzleGrid.hintRow, y1 = PuzzleGrid.hintCol, x2 = PuzzleGrid.hintRow2, y2 = PuzzleGrid.hintCol2;
		pick(x1, y1);
		pick(x2, y2);
		Emu.frames(30);
		assertTrue(mc.board.grid[x1][y1] <= 0);
		assertTrue(mc.board.grid[x2][y2] <= 0);
		assertTrue(((Integer) Emu.field(mc, "score")).intValue() > 0);
		for (int i = 0; i < 4 && mc.gameState != 50; i++) Emu.press(48);
		assertEquals(50, mc.gameState);
		end(2000);
		int[] expect = {2400, 2000, 1800, 1500, 1200};
		assertArrayEquals(expect, table);
		
		// the level records read the same table back from the save slots
		java.util.Arrays.fill(table, 0);
		for (int i = 0; i < 5; i++) Emu.press(-2);
		Emu.press(-5);
		assertTrue(Emu.waitState(MahjongGame.STATE_RECORDS, 3000));
		assertArrayEquals(expect, MahjongGame.instance.levelScores[0]);
	}
	
	@Test
	public void aRisingRoundAfterAVersusRoundLeftThroughThePauseMenuShowsNoPickOfIt () throws Exception {
		Emu.toMainMenu();
		Emu.startMode(2);
		mc = MahjongGame.instance.canvas;
		assertTrue(Emu.waitGameState(50, 3000));
		// the computer steps a frame at a time and is held once it has picked a tile
		for (int i = 0; i < 300 && !(mc.showAiPick && mc.firstAiX != -1); i++) {
			mc.aiDelay = 1;
			Emu.frames(1);
			mc.aiDelay = 1000000;
			Emu.frames(1);
		}
		assertTrue(mc.showAiPick && mc.firstAiX != -1);
		// pause menu, item 4, yes: the level choice; the right soft key: the main menu
		Emu.press(-6);
		for (int k = 0; k < 6 && ((Integer) Emu.field(mc, "menuState")).intValue() != 4; k++) Emu.press(-3);
		Emu.press(-5);
		assertTrue(Emu.waitGameState(10, 2000));
		Emu.press(-5);
		assertTrue(Emu.waitState(MahjongGame.STATE_LEVEL, 3000));
		Emu.press(-7);
		assertTrue(Emu.waitState(0, 3000));
		
		start();
		assertFalse(mc.showAiPick && mc.firstAiX != -1);
	}
}
