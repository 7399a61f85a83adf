package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas2;

/** The main menu's items, each chosen with keys: the modes, options, level records and help. */
public class MenuTest {
	/** The main menu, from wherever the test before left the game. */
	private static MahjongGame mainMenu () throws Exception {
		Emu.toMainMenu();
		return MahjongGame.instance;
	}
	
	private static void choose (int item) throws Exception {
		for (int i = 0; i < item; i++) Emu.press(-2);
		Emu.press(-5);
	}
	
	@Test
	public void eachModeStartsItsBoardWithTheChosenRoom () throws Exception {
		int[] menus = {9, 10, 21}, dialogs = {0, 1, 3};
		for (int item = 0; item < 3; item++) {
			MahjongGame game = mainMenu();
			choose(item);
			assertTrue(Emu.waitState(MahjongGame.STATE_LEVEL, 3000));
			// rising board: every room is open, the third is chosen
			if (item == 1) for (int i = 0; i < 2; i++) Emu.press(-4);
			Emu.press(-5);
			assertTrue(Emu.waitState(MahjongGame.STATE_GAME, 3000));
			assertEquals(menus[item], MahjongGame.currentMenu);
			assertEquals(dialogs[item], game.lastDialog);
			assertEquals(item == 1 ? 2 : 0, MenuCanvas2.stageIndex);
			assertNotNull(game.canvas.board);
			Emu.frames(5);
			assertTrue(game.canvas.gameState == 50 || game.canvas.gameState == 10);
		}
		// right soft on the level choice goes back to the main menu
		mainMenu();
		choose(0);
		assertTrue(Emu.waitState(MahjongGame.STATE_LEVEL, 3000));
		Emu.press(-7);
		assertTrue(Emu.waitState(0, 3000));
	}
	
	@Test
	public void optionsChangeWhatTheRoundReads () throws Exception {
		MahjongGame game = mainMenu();
		choose(6);
		assertTrue(Emu.waitState(MahjongGame.STATE_OPTIONS, 3000));
		Emu.press(-5);
		assertEquals(0, MahjongGame.soundLevel);
		Emu.press(-2);
		Emu.press(-4);
		Emu.press(-2);
		Emu.press(-4);
		Emu.press(-4);
		Emu.press(-2);
		Emu.press(-4);
		Emu.press(-7);
		assertTrue(Emu.waitState(0, 3000));
		Emu.startMode(0);
		MenuCanvas2 mc = game.canvas;
		assertEquals(3, mc.specialChance);
		assertEquals(3, MenuCanvas2.mode2);
		assertEquals(1, mc.theme);
		assertEquals(0, MahjongGame.soundLevel);
	}
	
	@Test
	public void recordsAndHelpShowAndGoBack () throws Exception {
		MahjongGame game = mainMenu();
		game.levelScores[1][0] = 777;
		choose(5);
		assertTrue(Emu.waitState(MahjongGame.STATE_RECORDS, 3000));
		assertEquals(0, game.levelScores[1][0]);
		Emu.press(-4);
		assertEquals(1, MenuCanvas2.worldIndex);
		// OK leads to the rising board's level choice (state 10)
		Emu.press(-5);
		assertTrue(Emu.waitState(MahjongGame.STATE_LEVEL, 3000));
		assertEquals(10, MahjongGame.currentMenu);
		
		mainMenu();
		choose(7);
		assertTrue(Emu.waitState(MahjongGame.STATE_HELP, 3000));
		assertTrue(game.helpLineCount > 0);
		Emu.press(-4);
		assertEquals(9, Emu.field(game, "helpPage"));
		Emu.press(-7);
		assertTrue(Emu.waitState(0, 3000));
	}
}
