package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas2;
import app.core.GameCanvas;

/** What the game saves is read back from its record store; an empty store gives the first-run values. */
public class PersistenceTest {
	@Test
	public void firstRunDefaultsThenWonRoundScoreAndTutorialFlagReadBack () throws Exception {
		Emu.toMainMenu();
		MahjongGame game = MahjongGame.instance;
		MenuCanvas2 mc = game.canvas;
		// first run: room 0 open at level 0, the tutorial pages not seen yet
		assertEquals(0, MahjongGame.classicTopRoom);
		assertArrayEquals(new int[] {0, -1, -1, -1, -1, -1, -1, -1}, game.savedClassicProgress);
		assertEquals(1, game.menuIndex);
		assertEquals(1, MahjongGame.soundLevel);
		assertTrue(mc.showTutorial);
		
		// a classic round: the tutorial pages, then the last pair won with *
		Emu.startMode(0);
		Emu.frames(10);
		for (int i = 0; i < 4 && mc.gameState == 10; i++) Emu.press(48);
		assertTrue(Emu.waitGameState(50, 3000));
		int[][] g = mc.board.grid;
		for (int x = 0; x < g.length; x++)
			for (int y = 0; y < g[0].length; y++) g[x][y] = 0;
		g[2][2] = g[2][3] = 5;
		Emu.press(42);
		assertTrue(Emu.waitGameState(4, 5000));
		// a score in the table of room 3, saved with the others
		game.levelScores[3][1] = 4321;
		mc.saveScores();
		
		// a fresh read of the store gives back what was saved
		Emu.setField(GameCanvas.class, "saveData", null);
		game.savedClassicProgress[0] = 0;
		game.levelScores[3][1] = 0;
		mc.showTutorial = true;
		mc.loadLevels();
		mc.loadSettings();
		mc.loadScores();
		assertEquals(1, game.savedClassicProgress[0]);
		assertEquals(0, game.savedClassicTopRoom);
		assertEquals(4321, game.levelScores[3][1]);
		assertFalse(mc.showTutorial);
	}
}
