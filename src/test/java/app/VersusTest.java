package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas2;
import app.image.PuzzleGrid;

/** Versus computer (menu 21): a computer cursor clears pairs on the player's board. */
public class VersusTest {
	private MenuCanvas2 mc;
	
	/** Starts a versus round from the main menu, leaving the round before unfinished. */
	private void start () throws Exception {
		Emu.toMainMenu();
		Emu.startMode(2);
		mc = MahjongGame.instance.canvas;
		Emu.cx = Emu.cy = 0;
		assertTrue(Emu.waitGameState(50, 3000));
		assertEquals(21, MahjongGame.currentMenu);
		// each round counts from 0, also after a round left unfinished
		assertEquals(0, mc.pairCount + aiScore());
	}
	
	private int tiles () {
		int n = 0;
		for (int x = 1; x <= 12; x++)
			for (int y = 1; y <= 6; y++)
				if (mc.board.grid[x][y] > 0) n++;
		return n;
	}
	
	private int aiScore () throws Exception {
		return ((Integer) Emu.field(mc, "aiScore")).intValue();
	}
	
	@Test
	public void computerClearsPairsAndLeavesThePlayersPickAlone () throws Exception {
		start();
		// the computer steps every aiDelay ticks, 12 in the first room; 2 here to save time
		assertEquals(12, mc.aiDelay);
		mc.aiDelay = 2;
		for (int i = 0; i < 200 && aiScore() == 0; i++) Emu.frames(1);
		mc.aiDelay = 1000000;
		Emu.frames(20);
		assertEquals(2, aiScore());
		assertEquals(0, mc.pairCount);
		assertEquals(70, tiles());
		
		// the player picks a pair's first tile, and the computer is sent to it
		assertTrue(mc.board.findMove() != -1);
		int x1 = PuzzleGrid.hintRow, y1 = PuzzleGrid.hintCol, x2 = PuzzleGrid.hintRow2, y2 = PuzzleGrid.hintCol2;
		int kind = mc.board.grid[x1][y1];
		Emu.pick(x1, y1);
		assertEquals(x1, ((Integer) Emu.field(mc, "firstPickX")).intValue());
		assertEquals(y1, ((Integer) Emu.field(mc, "firstPickY")).intValue());
		mc.aiX = mc.firstTargetX = x1 - 1;
		mc.aiY = mc.firstTargetY = y1 - 1;
		mc.secondTargetX = x2 - 1;
		mc.secondTargetY = y2 - 1;
		// a step there: the computer does not take the player's pick as its own
		mc.aiTicks = 0;
		mc.aiDelay = 1;
		while (mc.aiTicks == 0) Thread.sleep(2);
		mc.aiDelay = 1000000;
		Emu.frames(2);
		assertFalse(mc.firstAiX == x1 && mc.firstAiY == y1);
		assertEquals(kind, mc.board.grid[x1][y1]);
		assertEquals(x1, ((Integer) Emu.field(mc, "firstPickX")).intValue());
		assertEquals(y1, ((Integer) Emu.field(mc, "firstPickY")).intValue());
		// the player's own link counts for the player
		Emu.pick(x2, y2);
		Emu.frames(30);
		assertEquals(2, mc.pairCount);
		assertEquals(2, aiScore());
		assertEquals(50, mc.gameState);
	}
	
	/** Leaves one pair on the board, (1,1) and (2,1), and the counts given; the computer waits. */
	private void lastPair (int own, int computer) throws Exception {
		mc.aiDelay = 1000000;
		Emu.frames(3);
		for (int x = 1; x <= 12; x++)
			for (int y = 1; y <= 6; y++)
				mc.board.grid[x][y] = x <= 2 && y == 1 ? 5 : 0;
		mc.copyBoardGrid();
		mc.pairCount = own;
		Emu.setField(mc, "aiScore", Integer.valueOf(computer));
	}
	
	@Test
	public void theSideWithMorePairsWinsWhenTheBoardIsEmpty () throws Exception {
		start();
		int total = MahjongGame.scoreTotal;
		lastPair(4, 0);
		mc.aiDelay = 1;
		assertTrue(Emu.waitGameState(4, 5000));
		assertEquals(2, aiScore());
		assertEquals(total + 1, MahjongGame.scoreTotal);
		assertEquals(1, MahjongGame.versusProgress[0]);
		
		start();
		lastPair(2, 2);
		mc.aiDelay = 1;
		assertTrue(Emu.waitGameState(5, 5000));
		assertEquals(4, aiScore());
		assertEquals(total, MahjongGame.scoreTotal);
	}
	
	@Test
	public void computerOnThePlayersTileWithNoOtherPairAimsAtThePairsOtherTile () throws Exception {
		start();
		lastPair(0, 0);
		Emu.pick(1, 1);
		// it stands on the player's tile with no second pair known: it aims again, takes the
		// other tile first and links the pair
		mc.board.altHintRow = mc.board.altHintCol = -1;
		mc.aiX = mc.firstTargetX = mc.aiY = mc.firstTargetY = mc.secondTargetY = 0;
		mc.secondTargetX = 1;
		mc.aiDelay = 1;
		assertTrue(Emu.waitGameState(5, 5000));
		assertEquals(2, aiScore());
	}
}
