package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas2;
import app.image.PuzzleGrid;

/** Classic rounds (menu 9) played with keys, sound on: a refused pick, a cleared pair, the timeout, an item and the win. */
public class ClassicModeTest {
	
	/** Starts a classic round from the main menu, or again from a result screen or the level menu. */
	private MenuCanvas2 round () throws Exception {
		if (Emu.da == null) {
			Emu.toMainMenu();
			Emu.startMode(0);
		} else {
			if (MahjongGame.instance.state != MahjongGame.STATE_LEVEL) Emu.press(-5);
			assertTrue(Emu.waitState(MahjongGame.STATE_LEVEL, 3000));
			Emu.press(-5);
			assertTrue(Emu.waitState(MahjongGame.STATE_GAME, 3000));
		}
		MenuCanvas2 mc = MahjongGame.instance.canvas;
		assertEquals(9, MahjongGame.currentMenu);
		assertTrue(MahjongGame.soundLevel > 0);
		// the start jingle, then 6 s on the round's own music
		assertTrue(Emu.played.toString().endsWith("start\n"));
		mc.startTime -= 7000;
		Emu.frames(3);
		assertTrue(Emu.played.toString().matches("(?s).*start\nbg[1-4]\n"));
		Emu.played.setLength(0);
		// the tutorial pages show in the first round only, 0 turns them until they close
		Emu.frames(10);
		for (int i = 0; i < 4 && mc.gameState == 10; i++) Emu.press(48);
		assertTrue(Emu.waitGameState(50, 3000));
		Emu.cx = Emu.cy = 0;
		return mc;
	}
	
	@Test
	public void roundRefusesAWrongPickClearsARightOneAndTimesOut () throws Exception {
		MenuCanvas2 mc = round();
		int[][] grid = mc.board.grid;
		assertEquals(14, grid.length);
		assertEquals(8, grid[0].length);
		
		// two equal tiles walled in by others can't be joined: refused with the cannot-link sound
		int ax = 3, ay = 3, bx = 10, by = 4;
		int a = grid[bx][by] = grid[ax][ay];
		Emu.pick(ax, ay);
		Emu.pick(bx, by);
		Emu.frames(10);
		assertEquals(a, grid[ax][ay]);
		assertEquals(a, grid[bx][by]);
		assertEquals(0, ((Integer) Emu.field(mc, "score")).intValue());
		assertTrue(Emu.played.indexOf("sfx" + MahjongGame.sfxCannotLink) >= 0);
		
		// a pair that findMove can join is cleared and scores
		Emu.press(-7);
		int[][] g = mc.board.grid;
		assertTrue(mc.board.findMove() != -1);
		int x1 = PuzzleGrid.hintRow, y1 = PuzzleGrid.hintCol, x2 = PuzzleGrid.hintRow2, y2 = PuzzleGrid.hintCol2;
		Emu.setField(mc, "firstPickX", Integer.valueOf(-1));
		Emu.setField(mc, "firstPickY", Integer.valueOf(-1));
		int tiles = Emu.tiles(g);
		for (int[] c : mc.itemLayer) java.util.Arrays.fill(c, 0);
		Emu.pick(x1, y1);
		Emu.pick(x2, y2);
		Emu.frames(30);
		// two tiles fewer, and the tiles above each gap fall into it (fallDirection 1, the first speed)
		assertEquals(tiles - 2, Emu.tiles(mc.board.grid));
		assertEquals(1, MenuCanvas2.fallDirection);
		assertEquals(0, mc.board.grid[x1][1] + mc.board.grid[x2][1]);
		assertTrue(((Integer) Emu.field(mc, "score")).intValue() > 0);
		assertTrue(Emu.played.indexOf("sfx" + MahjongGame.sfxLink) >= 0);
		
		// the first link shows the tip page, 0 closes it; then the time bar runs out
		for (int i = 0; i < 4 && mc.gameState != 50; i++) Emu.press(48);
		assertTrue(Emu.waitGameState(50, 3000));
		Emu.setField(mc, "idleTicks", Integer.valueOf(-119));
		assertTrue(Emu.waitGameState(5, 5000));
		Emu.frames(3);
		assertTrue(Emu.played.toString().endsWith("timeout\n"));
	}
	
	@Test
	public void itemClearsItsRowAndStarClearsTheLastPairToWin () throws Exception {
		MenuCanvas2 mc = round();
		int[][] g = mc.board.grid;
		// item 2 under the cursor clears the cursor's whole line of the board
		g[1][1] = -2;
		Emu.pick(1, 1);
		Emu.frames(20);
		for (int y = 1; y <= 6; y++) assertTrue(g[1][y] <= 0);
		assertTrue(Emu.played.indexOf("sfx" + MahjongGame.sfxItem) >= 0);
		
		// one pair left (no item under it): * joins it for the player, the board is empty, the win
		// scene; won on the room's fifth level, it opens the next room and the count stays at 4
		Emu.waitGameState(50, 3000);
		for (int x = 0; x < g.length; x++)
			for (int y = 0; y < g[0].length; y++) g[x][y] = mc.itemLayer[x][y] = 0;
		g[5][3] = g[5][4] = 7;
		MahjongGame.classicProgress[0] = MahjongGame.instance.selectedCell = 4;
		Emu.press(42);
		assertTrue(Emu.waitGameState(4, 5000));
		assertEquals(0, g[5][3] + g[5][4]);
		assertEquals(1, MahjongGame.classicTopRoom);
		assertEquals(4, MahjongGame.classicProgress[0]);
		Emu.frames(20);
		assertTrue(Emu.played.indexOf("win\n") >= 0);
		Emu.press(-5);
		assertTrue(Emu.waitState(MahjongGame.STATE_LEVEL, 3000));
	}
}
