package app.core;

import app.bluetooth2.MahjongGame;
import app.bluetooth2.STA;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas: runs the frame loop on its own thread, holds the key state of the
 * current frame, the save slots and the music player.
 */
public class GameCanvas extends Canvas implements Runnable {
	/** Key pressed this frame (0 when none). */
	public static int keyCode;
	/** Key held down, for keys that repeat. */
	public static int repeatCode;
	/** Pointer code of this frame: 20480 + cell for a board cell. */
	public static int pointerKey;
	/** Frames drawn so far. */
	public static int tickCounter;
	public static int fadeTimer;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** Where the current frame is drawn. */
	public static Graphics graphics;
	public static Graphics screenGraphics;
	/** The 240x320 screen image that paint shows, and its Graphics. */
	public static Image screen;
	private static Graphics screenG;
	/** The music that plays now. */
	public static SceneLoader music;
	/** Save data, kept in one record. */
	private static byte[] saveData;
	private static final String STORE_NAME = "linksave";
	/** Time of one frame in milliseconds. */
	private static final int FRAME_MS = 50;
	/** A tapped key stays held for this many frames, so polling code sees it. */
	private static final int MIN_HOLD = 3;
	
	private int[] keyQueue = new int[8];
	private int queueHead, queueSize;
	private int pressTick, releaseCode;
	private boolean paused;
	private MahjongGame game;
	
	public GameCanvas () {
		setFullScreenMode(true);
		screen = Image.createImage(240, 320);
		screenG = screen.getGraphics();
		screenGraphics = screenG;
		graphics = screenG;
		graphics.setFont(font);
	}
	
	public void run () {
		game = new MahjongGame(this);
		while (true) {
			long start = System.currentTimeMillis();
			if (!paused) {
				nextKey();
				tickCounter++;
				graphics = screenG;
				screenGraphics = screenG;
				try {
					game.frame();
				} catch (RuntimeException e) {
					Logger.log(e);
				}
				keyCode = 0;
				pointerKey = 0;
				if (releaseCode != 0 && releaseCode == repeatCode && tickCounter - pressTick >= MIN_HOLD - 1) {
					repeatCode = 0;
					releaseCode = 0;
				}
			} else {
				drawPausedScreen();
			}
			repaint();
			serviceRepaints();
			long wait = FRAME_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/** While paused, the paused screen shows until the left soft key. */
	private void drawPausedScreen () {
		graphics = screenG;
		app.bluetooth2.LoadingScreen.drawPaused();
		int k = nextKey();
		keyCode = 0;
		if (k == -6) paused = false;
	}
	
	private synchronized int nextKey () {
		keyCode = 0;
		if (queueSize > 0) {
			keyCode = keyQueue[queueHead];
			queueHead = (queueHead + 1) % keyQueue.length;
			queueSize--;
			if (keyCode < 4096) {
				repeatCode = keyCode;
				pressTick = tickCounter + 1;
			} else if (keyCode >= 20480) {
				pointerKey = keyCode;
			}
		}
		return keyCode;
	}
	
	private synchronized void queueKey (int code) {
		if (queueSize < keyQueue.length) {
			keyQueue[(queueHead + queueSize) % keyQueue.length] = code;
			queueSize++;
		}
	}
	
	protected void keyPressed (int code) {
		queueKey(code);
	}
	
	protected void keyReleased (int code) {
		releaseCode = code;
	}
	
	protected void pointerPressed (int x, int y) {
		int code = game == null ? -1 : game.pointerCode(x, y);
		if (code >= 0) queueKey(code);
	}
	
	protected void paint (Graphics g) {
		g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	/** The phone interrupts the game: it pauses until the left soft key. */
	public void hideNotify () {
		// MicroEmulator hides the canvas once while it is first shown, before any frame ran.
		paused = tickCounter > 0;
	}
	
	public void showNotify () {
		if (STA.display == null) {
			STA.display = javax.microedition.lcdui.Display.getDisplay(STA.app);
		}
		if (STA.display.getCurrent() != this) {
			STA.display.setCurrent(this);
		}
	}
	
	public boolean isFreeMode () {
		return false;
	}
	
	/** Ends the MIDlet: the answer to the quit question. */
	public static void quit () {
		STA.app.notifyDestroyed();
	}
	
	public static void clearScreen (int color) {
		graphics.setColor(color);
		graphics.setClip(0, 0, 240, 320);
		graphics.fillRect(0, 0, 240, 320);
	}
	
	public static void drawTransformed (Image img, int x, int y, int anchor, int transform) {
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
	
	/** Shows the 320x240 board buffer turned a quarter clockwise on the 240x320 screen. */
	public static void showRotated (Image buffer) {
		screenG.setClip(0, 0, 240, 320);
		screenG.drawRegion(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(),
				Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	public static int wrapIncrement (int value, int count, boolean wrap) {
		value++;
		if (value >= count) value = wrap ? 0 : count - 1;
		return value;
	}
	
	public static int wrapDecrement (int value, int count, boolean wrap) {
		value--;
		if (value < 0) value = wrap ? count - 1 : 0;
		return value;
	}
	
	/** Plays a scene's sound once, or looped as the music. */
	public static void playSound (SceneLoader scene, boolean loop) throws Exception {
		if (loop) {
			playMusic(scene);
		} else {
			scene.play(1);
		}
	}
	
	/** Plays the scene as the music, in place of the one before. */
	public static void playMusic (SceneLoader scene) {
		stopMusic();
		if (scene != null && scene.play(-1)) {
			music = scene;
		}
	}
	
	/** Stops the music. */
	public static void stopMusic () {
		if (music != null) {
			music.stop();
			music = null;
		}
	}
	
	private static byte[] save () {
		if (saveData == null) {
			saveData = new byte[12416];
			try {
				RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
				if (rs.getNumRecords() > 0) {
					byte[] b = rs.getRecord(1);
					System.arraycopy(b, 0, saveData, 0, Math.min(b.length, saveData.length));
				}
				rs.closeRecordStore();
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		return saveData;
	}
	
	public static int readByte (int slot) {
		return save()[slot];
	}
	
	public static int readInt (int slot, int index) {
		byte[] d = save();
		int p = slot + index * 4;
		return (d[p] << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
	}
	
	public static void writeByte (byte value, int slot) {
		save()[slot] = value;
	}
	
	public static void writeInt (int value, int slot, int index) {
		byte[] d = save();
		int p = slot + index * 4;
		d[p] = (byte) (value >> 24);
		d[p + 1] = (byte) (value >> 16);
		d[p + 2] = (byte) (value >> 8);
		d[p + 3] = (byte) value;
	}
	
	/** Writes the save data to the record store. */
	public static void flush () {
		byte[] d = save();
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, d, 0, d.length);
			} else {
				rs.addRecord(d, 0, d.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			Logger.log(e);
		}
	}
	
	static Player createPlayer (String name) throws Exception {
		return javax.microedition.media.Manager.createPlayer(
				GameCanvas.class.getResourceAsStream("/" + name + ".wav"), "audio/x-wav");
	}
}
