package app.bluetooth2;

import app.welvatix.BinFile;
import app.core.GameCanvas;
import app.core.LoadTask;
import app.core.Logger;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading, sound prompt, pause and transition screens.
 */
public class LoadingScreen {
	/**
	 * Static and set by the constructor, so the static load methods need a LoadingScreen built
	 * first.
	 */
	private static MahjongGame game;
	
	/** Resource file opened for the loading screen. */
	private static BinFile loadingImages = null;
	/** Sound toggle question screen image. */
	private Image soundImage;
	/** Counter used to pace the intro delay on the loading screen. */
	private int delayCounter = 0;
	
	/** Animation step used for drawing the loading/transition effect. */
	private int animStep = 0;
	
	/** Loading state code. */
	public static int loadState = 0;
	/** Unused color palette. */
	private int[] colorsA = {0x5a0031, 0x230065, 0x1c0020, 0x410050};
	/** Unused color palette. */
	private int[] colorsB = {0x520034, 0x25005f, 0x230024, 0x410049};
	/** Unused color palette. */
	private int[] colorsC = {0x058001, 0x058003, 0x05b013, 0x053033, 0x053037, 0x05303f, 0x0930ff, 0x0fffff};
	/** Unused color palette. */
	private int[] colorsD = {0x3a0039, 0x3c003c, 0x4e003d, 0x2a0049, 0x260048};
	/** Unused base color. */
	private int baseColor = 0x3210;
	/** Status message. */
	public static String message = "";
	/** Index passed to the game's loader by the load thread. */
	private static int loadIndex = 0;
	/** True while no background load has been started. */
	private static boolean loadDone = true;
	/** Task object used to load a resource off the main thread. */
	private static LoadTask loadTask;
	public static boolean soundReady = false;
	public static boolean pauseActive = false;
	/** Current loading progress percentage (0..100). */
	private static int progress = 0;
	
	public LoadingScreen (MahjongGame owner) {
		game = owner;
	}
	
	
	/**
	 * Prepares resources for the current game state.
	 */
	public void prepareState () {
		// State 5 opens "la" with 8 entries kept and 5 image slots. A transitionStep of -2 is
		// even, so updateLoad counts progress from the first frame.
		switch (game.state) {
			case 5:
				delayCounter = 0;
				animStep = 0;
				try {
					loadingImages = new BinFile("la", 8, 5);
					loadingImages.closeStream();
				} catch (Exception e) {
				}
				MahjongGame.transitionStep = -2;
				progress = -1;
				break;
		}
	}
	
	/**
	 * Draws the loading progress bar and advances loading.
	 * @param g screen graphics handler
	 */
	private void drawLoading (Graphics g) {
		int loadY = 82;
		// A negative delayCounter counts up frames of black screen before the bar appears.
		if (delayCounter < 0) {
			GameCanvas.clearScreen(0);
			delayCounter++;
			return;
		}
		// The first frame after setup only clears the screen.
		if (animStep == 0) {
			GameCanvas.clearScreen(0);
			animStep = 1;
			return;
		}
		int limit = 100;
		// The bar sits at y = 82 + 134 = 216 and spans x = 70..170, since (240 - 100) >> 1 = 70.
		loadY += 134;
		GameCanvas.graphics.setColor(0x092329);
		GameCanvas.graphics.fillRect((240 - limit) >> 1, loadY, limit, 4);
		GameCanvas.graphics.setColor(0x044b74);
		GameCanvas.graphics.drawRect(((240 - limit) >> 1) - 1, loadY - 1, limit + 2, 6);
		GameCanvas.graphics.setColor(0x2ec9c2);
		// Draw progress bar, clamped to 1..100 percent
		int br = progress;
		// The bar is always at least 1 pixel wide. Progress -1 draws 1 pixel, and 120 draws 100.
		if (br <= 0) br = 1;
		if (br > 100) br = 100;
		GameCanvas.graphics.fillRect((240 - limit) >> 1, loadY, limit * br / 100, 5);
		GameCanvas.graphics.setColor(0x13808d);
		GameCanvas.graphics.fillRect((240 - limit) >> 1, loadY + 3, limit * br / 100, 2);
		// Highlight line in a different color
		updateLoad();
	}
	
	/**
	 * Paints the screen for the current game state.
	 */
	public void paintState () {
		switch (game.state) {
			case 5:
				drawLoading(GameCanvas.graphics);
				break;
			case 4:
				drawSoundPrompt(GameCanvas.graphics);
				// Draw sound prompt screen
				break;
			case 1:
				drawTransition();
				// Draw transition effect
				break;
		}
	}
	
	/**
	 * Draws the Yes / No sound prompt and handles its keys.
	 * @param g the rendering graphics
	 */
	private void drawSoundPrompt (Graphics g) {
		GameCanvas.clearScreen(0);
		// Keys -6, -5 and 53 answer yes, and -7 answers no. Any other key leaves the prompt up.
		switch (GameCanvas.keyCode) {
			case -6: // left soft key - Yes
			case -5:
			case 53:
				
				MahjongGame.gameCanvas.isFreeMode();
				game.soundSetting = game.soundLevel * 30;
				MahjongGame.lastSoundValue = 30;
				GameCanvas.fadeTimer = 15;
				MahjongGame.requestState(11);
				break;
			case -7: // right soft key - No
				
				MahjongGame.gameCanvas.isFreeMode();
				game.soundLevel = 0;
				GameCanvas.fadeTimer = 0;
				MahjongGame.requestState(11);
				break;
		}
		// Decoded once, without cache slots, so entry 7 is created directly and the file is
		// dropped. This needs offsets[8], which the 8-entry load provides.
		if (soundImage == null) {
			try {
				BinFile sndBin = new BinFile("la", 8, 0);
				sndBin.closeStream();
				soundImage = sndBin.getImageById(7);
				sndBin.clearCache();
				sndBin = null;
				System.gc();
			} catch (Exception e) {
				Logger.log("err @ create sound pic : " + e.getMessage());
			}
		}
		g.drawImage(soundImage, 240 >> 1, 320 >> 1, Graphics.BOTTOM | Graphics.HCENTER);
		// Draw Sound Image
		g.setColor(0xffffff);
		g.drawString("开启声音？", 240 >> 1, (320 >> 1) + 5, Graphics.TOP | Graphics.HCENTER);
		// Draw question
		MahjongGame.drawLeftText("是", 0xffffff);
		MahjongGame.drawRightText("否", 0xffffff);
	}
	
	
	/**
	 * Used to release the resources of the previous game state.
	 */
	public void releaseState () {
		// Frees what the previous state allocated: the prompt image for state 4, the resource file
		// for state 5.
		switch (MahjongGame.prevState) {
			case 4:
				soundImage = null;
				break;
			case 5:
				loadingImages.clearCache();
				loadingImages = null;
				System.gc();
				break;
			default:
				break;
		}
	}
	
	public static void drawPaused () {
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, 240, 320);
		GameCanvas.graphics.setColor(0xffffff);
		GameCanvas.graphics.drawString("游戏暂停中...", 240 >> 1, 151, Graphics.TOP | Graphics.HCENTER);
		MahjongGame.drawLeftText("继续游戏", 0x0fffff);
	}
	
	/**
	 * Draws the shrinking-tile transition, then switches to state 0.
	 */
	private void drawTransition () {
		GameCanvas.clearScreen(0xffffff);
		GameCanvas.graphics.setColor(0);
		boolean completed = true;
		for (int i = 0; i < 9; i++) {
			for (int k = 0; k < 11; k++) {
				// Tile size is 33 + i + k - animStep, clamped to 30 by 32, so tiles shrink from
				// the top-left. The last tile (i=8, k=10) is skipped once animStep reaches 52,
				// which ends the effect.
				int w = 30 + i + k - animStep + 3;
				int hgt = 32 + i + k - animStep + 3;
				if (w < 0 || hgt < 0) continue;
				if (w > 30) w = 30;
				if (hgt > 32) hgt = 32;
				GameCanvas.graphics.fillRect(i * 30 + ((30 - w) >> 1), k * 32 + ((32 - hgt) >> 1), w, hgt);
				completed = false;
			}
		}
		animStep++;
		if (completed) {
			MahjongGame.requestState(0);
		}
	}
	
	
	/**
	 * Each call starts a new thread, and loadDone stays false until stopLoad.
	 */
	public static void startLoad (int indx) {
		loadIndex = indx;
		loadDone = false;
		loadTask = new LoadTask();
		new Thread(loadTask).start();
	}
	
	public static void stopLoad () {
		loadDone = true;
		loadIndex = -1;
		loadTask = null;
	}
	
	/**
	 * Synchronized on the class, so overlapping load threads run one at a time. A loadState below
	 * -1 skips loading.
	 */
	public static final synchronized void loadByThread () {
		if (loadState >= -1) {
			try {
				game.loadScreenAssets(loadIndex);
			} catch (Exception e) {
				Logger.log("loading err in loadByThread!!!" + e.getMessage());
			}
		}
	}
	
	/**
	 * While transitionStep stays even, progress from -1 goes 4, 9, 14, and so on. Java's -1 % 2 is
	 * -1, so loads start at 4, 14, ..., 114, and the odd values between them only return early
	 * while a load is still pending.
	 */
	private static void updateLoad () {
		// On even transition steps, start a load for even progress values
		if (MahjongGame.transitionStep % 2 == 0) {
			try {
				if (progress % 2 == 0) {
					startLoad(progress);
				}
				else {
					if (!loadDone) return;
				}
			} catch (Exception e) {
				Logger.log("loading err:", e.getMessage());
			}
		}
		if (progress >= 120) {
			MahjongGame.requestState(11);
			// Setting -100 makes loadByThread skip any load started later.
			loadState = -100;
		}
		if (MahjongGame.transitionStep % 2 == 0) progress += 5;
	}
	
	
	/**
	 * Sets loadState to -1 so loadByThread accepts loads again.
	 */
	public static void finishLoad () {
		try {
			GameCanvas.clearScreen(0);
			MahjongGame.requestState(5);
			loadState = -1;
		} catch (Exception e) {
			Logger.log("Loading Err @ " + loadState);
			Logger.log(e);
		}
	}
	
	
}
