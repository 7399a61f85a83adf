package app;

import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas2;
import app.bluetooth2.STA;
import app.core.GameCanvas;

/** The pause menu's items and dialog answers, the tutorial pages, and the MIDlet's pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
	private MenuCanvas2 mc;
	
	/** Opens the pause menu, moves to item i with the menu's keys and chooses it. */
	private void choose (int item, int next) throws Exception {
		mc = MahjongGame.instance.canvas;
		Emu.press(-6);
		assertEquals(6, mc.gameState);
		int step = MahjongGame.currentMenu == 10 ? -2 : -3;
		for (int k = 0; k < 6 && ((Integer) Emu.field(mc, "menuState")).intValue() != item; k++) Emu.press(step);
		Emu.press(-5);
		assertTrue(Emu.waitGameState(next, 2000));
	}
	
	/** From the level choice a new round of the same mode. */
	private void round () throws Exception {
		assertTrue(Emu.waitState(MahjongGame.STATE_LEVEL, 3000));
		Emu.press(-5);
		assertTrue(Emu.waitState(MahjongGame.STATE_GAME, 3000));
		assertTrue(Emu.waitGameState(50, 3000));
	}
	
	@Test
	public void a_eachItemAndAnswerLeadsWhereTheCodeSends () throws Exception {
		Emu.toMainMenu();
		Emu.startMode(0);
		mc = MahjongGame.instance.canvas;
		MahjongGame game = MahjongGame.instance;
		// the tutorial pages: lines scroll with left/right (4/6), 0 turns the page, the third closes
		assertTrue(Emu.waitGameState(10, 3000));
		Emu.frames(2);
		assertEquals(3, mc.subState);
		assertTrue(game.helpLineCount > 6);
		Emu.press(-3);
		Emu.press(52);
		assertEquals(2, game.helpScrollOffset);
		Emu.press(-4);
		assertEquals(1, game.helpScrollOffset);
		for (int i = 1; i <= 2; i++) {
			Emu.press(48);
			assertEquals(i, game.dialogSubIndex);
			assertEquals(0, game.helpScrollOffset);
			assertEquals(10, mc.gameState);
		}
		Emu.press(48);
		assertTrue(Emu.waitGameState(50, 2000));
		assertEquals(0, game.dialogSubIndex);
		
		// right soft and item 0 resume
		Emu.press(-6);
		Emu.press(-7);
		assertEquals(50, mc.gameState);
		choose(0, 50);
		// item 1: screen 8, then a key asks "back one level?"; no goes back to the menu
		choose(1, 8);
		Emu.press(-5);
		assertEquals(10, mc.gameState);
		assertEquals(2, mc.subState);
		Emu.press(-7);
		assertEquals(6, mc.gameState);
		Emu.press(-7);
		// items 3 and 4 ask, no returns to the menu
		choose(3, 10);
		assertEquals(2, mc.subState);
		assertEquals(3, game.transitionTimer);
		Emu.press(-7);
		Emu.press(-3);
		Emu.press(-5);
		assertEquals(1, mc.subState);
		Emu.press(-7);
		assertEquals(6, mc.gameState);
		Emu.press(-7);
		// yes to "main menu?" and "back one level?" leave for the level choice (top-level 20)
		choose(4, 10);
		Emu.press(-5);
		round();
		choose(3, 10);
		Emu.press(-5);
		round();
		// item 2: screen 3, then a key goes to top-level 10
		choose(2, 3);
		Emu.press(-5);
		assertTrue(Emu.waitState(MahjongGame.STATE_LEVEL, 2000));
		assertEquals(10, MahjongGame.prevState);
		
		// in the rising mode (menu 10) item 3 releases otherImages: "no" gets them back for the
		// menu and the round; yes to "main menu?" leads to top-level 2, the main menu
		Emu.press(-7);
		assertTrue(Emu.waitState(0, 2000));
		Emu.startMode(1);
		assertTrue(Emu.waitGameState(50, 3000));
		choose(3, 10);
		assertNull(MahjongGame.otherImages.getData());
		Emu.press(-7);
		assertNotNull(MahjongGame.otherImages.getData());
		Emu.press(-7);
		assertEquals(50, mc.gameState);
		choose(4, 10);
		Emu.press(-5);
		Emu.frames(3);
		assertEquals(2, game.state);
	}
	
	@Test
	public void b_midletPauseShowsThePausedScreenUntilLeftSoft () throws Exception {
		Emu.startMode(0);
		mc = MahjongGame.instance.canvas;
		assertTrue(Emu.waitGameState(50, 3000));
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		MIDletBridge.getMIDletAccess(m).pauseApp();
		Emu.sync();
		Thread.sleep(300);
		int ticks = GameCanvas.tickCounter;
		Thread.sleep(300);
		assertEquals(ticks, GameCanvas.tickCounter);
		// drawPaused: a black screen, "继续游戏" at the bottom left
		int[] px = new int[240 * 320];
		GameCanvas.screen.getRGB(px, 0, 240, 0, 0, 240, 320);
		int soft = 0;
		for (int i = 300 * 240; i < px.length; i++) if ((px[i] & 0xffffff) != 0) soft++;
		assertTrue(soft > 20);
		assertEquals(0, px[20 * 240 + 230] & 0xffffff);
		MIDletBridge.getMIDletAccess(m).startApp();
		Emu.sync();
		assertSame(STA.canvas, Emu.da.getCurrent());
		Emu.da.keyPressed(-5);
		Emu.da.keyReleased(-5);
		Thread.sleep(300);
		assertEquals(ticks, GameCanvas.tickCounter);
		Emu.press(-6);
		assertTrue(GameCanvas.tickCounter > ticks);
		assertEquals(50, mc.gameState);
	}
}
