package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas;
import app.core.GameCanvas;

/**
 * From the startup screen through the sound prompt (answered no), the loading bar and the wipe to
 * the main menu; the answer holds in a round. The yes answer is the one Emu.toMainMenu gives the
 * other tests.
 */
public class StartupTest {
	@Test
	public void noToSoundLoadsToTheMainMenuAndNothingPlays () throws Exception {
		Emu.start();
		assertTrue(Emu.da.getCurrent() instanceof MenuCanvas);
		Emu.press(53);
		assertTrue(Emu.waitState(4, 5000));
		assertTrue(Emu.da.getCurrent() instanceof GameCanvas);
		Emu.press(-7);
		assertEquals(0, MahjongGame.soundLevel);
		assertTrue(Emu.waitState(5, 3000));
		assertTrue(Emu.waitState(1, 20000));
		assertTrue(Emu.waitState(0, 10000));
		
		// a round's jingle, music and link sound stay silent
		Emu.startMode(0);
		Emu.frames(10);
		for (int i = 0; i < 4 && MahjongGame.instance.canvas.gameState == 10; i++) Emu.press(48);
		MahjongGame.instance.canvas.startTime -= 7000;
		Emu.press(42);
		Emu.frames(20);
		assertEquals(0, MahjongGame.soundLevel);
		assertEquals("", Emu.played.toString());
	}
}
