package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.MenuCanvas;
import app.core.GameCanvas;

/** From the startup screen through the sound prompt, the loading bar and the wipe to the main menu. */
public class StartupTest {
	@Test
	public void keyLeavesStartupScreenAndTheLoadEndsOnTheMainMenu () throws Exception {
		Emu.start();
		assertTrue(Emu.da.getCurrent() instanceof MenuCanvas);
		Emu.press(53);
		assertTrue(Emu.waitState(4, 5000));
		assertTrue(Emu.da.getCurrent() instanceof GameCanvas);
		Emu.frames(3);
		Emu.shot("target/prompt.png");
		Emu.press(-6);
		assertTrue(Emu.waitState(5, 3000));
		assertTrue(Emu.waitState(1, 20000));
		assertTrue(Emu.waitState(0, 10000));
		assertTrue(MahjongGame.soundLevel > 0);
		Emu.shot("target/menu.png");
	}
}
