package app;

import java.util.concurrent.CountDownLatch;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import app.bluetooth2.MahjongGame;
import app.core.GameCanvas;

/** Starts the game in MicroEmulator's Headless mode in this JVM and presses its keys. */
public class Emu {
	public static DisplayAccess da;
	/** The sounds the game played ("play: name" lines of its output), one per line. */
	public static final StringBuffer played = new StringBuffer();
	
	public static void start () throws Exception {
		if (da != null) return;
		System.setOut(new java.io.PrintStream(System.out, true) {
			public void println (String line) {
				if (line != null && line.startsWith("play: ")) played.append(line.substring(6)).append('\n');
				super.println(line);
			}
		});
		Thread t = new Thread(new Runnable() {
			public void run () {
				org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "240", "320", "app.bluetooth2.STA"});
			}
		});
		t.setDaemon(true);
		t.start();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			MIDletAccess ma = MIDletBridge.getMIDletAccess();
			if (ma != null && ma.getDisplayAccess() != null && ma.getDisplayAccess().getCurrent() != null) {
				da = ma.getDisplayAccess();
				return;
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("the MIDlet showed nothing");
	}
	
	public static void sync () throws Exception {
		final CountDownLatch l = new CountDownLatch(1);
		da.getDisplay().callSerially(new Runnable() {
			public void run () {
				l.countDown();
			}
		});
		l.await();
	}
	
	/** Presses and releases a key, then lets a few frames pass. */
	public static void press (int code) throws Exception {
		da.keyPressed(code);
		da.keyReleased(code);
		sync();
		frames(4);
	}
	
	public static void frames (int n) throws Exception {
		int until = GameCanvas.tickCounter + n;
		long end = System.currentTimeMillis() + 10000 + n * 100L;
		while (GameCanvas.tickCounter < until && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}
	
	/** Waits until the game's top-level state is s. */
	public static boolean waitState (int s, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (MahjongGame.instance != null && MahjongGame.instance.state == s) return true;
			Thread.sleep(20);
		}
		return false;
	}
	
	/** A field of the game's own classes that the tests only read or set. */
	public static Object field (Object target, String name) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target instanceof Class ? null : target);
	}
	
	public static void setField (Object target, String name, Object value) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target instanceof Class ? null : target, value);
	}
	
	/**
	 * From the startup screen through the prompt (yes) and the load to the main menu; once the
	 * game runs, straight back to the main menu from wherever it is.
	 */
	public static void toMainMenu () throws Exception {
		if (da != null) {
			MahjongGame.requestState(0);
			if (!waitState(0, 3000)) throw new IllegalStateException("no main menu");
			frames(2);
			return;
		}
		start();
		press(53);
		waitState(4, 5000);
		press(-6);
		if (!waitState(0, 30000)) throw new IllegalStateException("no main menu");
	}
	
	/** Chooses main-menu item i and starts its round with the first room and level. */
	public static void startMode (int item) throws Exception {
		for (int k = 0; k < item; k++) press(-2);
		press(-5);
		waitState(MahjongGame.STATE_LEVEL, 3000);
		press(-5);
		if (!waitState(MahjongGame.STATE_GAME, 3000)) throw new IllegalStateException("no round");
	}
	
	/** Where pick left the cursor of a board shown turned (menus 9, 21, 12), 0-based. */
	public static int cx, cy;
	
	/** Moves that cursor from (cx, cy) to the cell (x, y) of board.grid (1-based) and picks it. */
	public static void pick (int x, int y) throws Exception {
		for (; cx < x - 1; cx++) press(-2);
		for (; cx > x - 1; cx--) press(-1);
		for (; cy < y - 1; cy++) press(-3);
		for (; cy > y - 1; cy--) press(-4);
		press(-5);
	}
	
	/** The tiles left on a board (its cells above 0). */
	public static int tiles (int[][] g) {
		int n = 0;
		for (int[] column : g)
			for (int v : column) if (v > 0) n++;
		return n;
	}
	
	/** Waits until the round's gameState is s. */
	public static boolean waitGameState (int s, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (MahjongGame.instance.canvas.gameState == s) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Sets up MicroEmulator's default device without starting the game (what Headless does first). */
	public static void initDevice () throws Exception {
		java.lang.reflect.Field f = org.microemu.app.Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		org.microemu.app.Common emulator = (org.microemu.app.Common) f.get(new org.microemu.app.Headless());
		java.util.List<String> params = new java.util.ArrayList<String>(java.util.Arrays.asList("--rms", "memory"));
		emulator.initParams(params, new org.microemu.app.util.DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), org.microemu.device.j2se.J2SEDevice.class);
	}
}
