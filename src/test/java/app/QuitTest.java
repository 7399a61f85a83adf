package app;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.bluetooth2.STA;

/** The main menu's quit ends the MIDlet (MicroEmulator then shows its own launcher). */
public class QuitTest {
	@Test
	public void quitEndsTheMidlet () throws Exception {
		Emu.toMainMenu();
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof STA);
		for (int i = 0; i < 8; i++) Emu.press(-2);
		Emu.da.keyPressed(-5);
		Emu.da.keyReleased(-5);
		long end = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getCurrentMIDlet() instanceof STA && System.currentTimeMillis() < end) Thread.sleep(20);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof STA);
	}
}
