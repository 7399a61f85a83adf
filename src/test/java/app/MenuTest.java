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
	public void risingBoardStartsWithTheChosenRoom () throws Exception {
		mainMenu();
		choose(1);
		assertTrue(Emu.waitState(MahjongGame.STATE_LEVEL, 3000));
		// rising board: every room is open, the third is chosen
		for (int i = 0; i < 2; i++) Emu.press(-4);
		Emu.press(-5);
		assertTrue(Emu.waitState(MahjongGame.STATE_GAME, 3000));
		assertEquals(10, MahjongGame.currentMenu);
		assertEquals(2, MenuCanvas2.stageIndex);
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
		assertEquals(3, MenuCanvas2.fallDirection);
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
