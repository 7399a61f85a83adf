package app.bluetooth2;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.GameCanvas;
import app.core.SceneLoader;
import app.groups.GroupCache;
import app.groups.SpriteGroup;
import app.welvatix.BinFile;
import app.welvatix.FrameInfo;

/**
 * The game: top-level states, the menus, the loaded image sets and sounds, and the drawing
 * helpers the screens share. Created once by the GameCanvas thread; each frame runs through
 * frame().
 */
public class MahjongGame implements UiListener {
	/** Top-level states of this class' own screens. */
	public static final int STATE_GAME = 30, STATE_BLUETOOTH = 31, STATE_RECORDS = 32,
			STATE_OPTIONS = 33, STATE_HELP = 34, STATE_LEVEL = 35;
	
	public static MahjongGame instance;
	public static GameCanvas gameCanvas;
	public static BluetoothSession session;
	public static int currentMenu, prevState = -1, transitionStep, lastSoundValue;
	public static int classicTopRoom, versusTopRoom, unlockedLevel, scoreTotal;
	public static int[] classicProgress = new int[9], versusProgress = new int[9], slotProgress = new int[9];
	public static int[][] classicBestScores = new int[8][5];
	public static boolean screenFlag;
	public static BinFile otherImages, anotherImages, uiImages, menuImages, labelImages, gameImages;
	public static FrameInfo[] frameTable;
	public static SceneLoader menuScene;
	public static String[] menuLabels = {"继续游戏", "查看背景", "选择关卡", "返回上一级", "返回主菜单"};
	public static String[] shortMenuLabels = {"继续游戏", "返回上一级", "返回主菜单"};
	/** Sound ids, played by playEffect. */
	public static int sfxLink = 0, sfxClick = 1, sfxCannotLink = 2, sfxItem = 3, sfxCover = 4;
	public static int soundLevel = 1;
	private static int nextState = -1;
	
	public int state = -1;
	public int soundSetting, gameMode, lastDialog, lastLevel, menuIndex, savedClassicTopRoom, savedVersusTopRoom;
	public int selectedCell, selectedLevel, selectedSlot, selectedSpeed, selectedTheme, difficulty;
	public int bgIndex, cursorC, dialogSubIndex, helpLineCount, helpScrollOffset, hoverTicks;
	public int keyState, transitionTimer;
	public boolean dialogActive, dialogBlink, paused, pendingAction, sending, showTip;
	public boolean[] isChannelActive = new boolean[4];
	public int[] savedClassicProgress = new int[8], savedVersusProgress = new int[8];
	public int[][] levelScores = new int[8][5];
	public String statusText, tipText;
	public BinFile coverImages, wenziImages;
	public TextPage helpText = new TextPage();
	public GroupCache roleData;
	public LoadingScreen view;
	public MenuCanvas2 canvas;
	private BinFile textFile;
	/** Data received from the other phone, handed to the game on the game thread. */
	private Vector received = new Vector();
	/** The last data from the other phone was its leaving ("cl."). */
	private boolean peerLeft;
	/** Cursor of this class' menus, and the help page shown. */
	private int menuCursor, helpPage = 8;
	
	private static final String[] MAIN_ITEMS = {"经典模式", "上升模式", "人机对战", "蓝牙对战：建立主机",
		"蓝牙对战：加入游戏", "关卡记录", "设置", "帮助", "退出"};
	
	/** A loaded text page, read line by line. */
	public static class TextPage {
		private String[] lines = new String[0];
		
		public String getLine (int i) {
			return i < lines.length ? lines[i] : "";
		}
	}
	
	public MahjongGame (GameCanvas gameCanvas) {
		instance = this;
		MahjongGame.gameCanvas = gameCanvas;
		view = new LoadingScreen(this);
		canvas = new MenuCanvas2(this);
		canvas.loadLevels();
		canvas.loadSettings();
		canvas.loadScores();
		classicTopRoom = savedClassicTopRoom;
		versusTopRoom = savedVersusTopRoom;
		for (int i = 0; i < 8; i++) {
			classicProgress[i] = savedClassicProgress[i];
			versusProgress[i] = savedVersusProgress[i];
		}
		requestState(4);
	}
	
	/** Queues the top-level state that the next frame enters. */
	public static void requestState (int s) {
		nextState = s;
	}
	
	/** One frame: enter the queued state, then draw and handle keys of the current one. */
	public void frame () {
		if (nextState >= 0) {
			prevState = state;
			state = nextState;
			nextState = -1;
			view.releaseState();
			view.prepareState();
			menuCursor = 0;
			if (state == 0 || state == STATE_LEVEL) {
				GameCanvas.playMusic(menuScene);
			}
		}
		Graphics g = GameCanvas.graphics;
		g.setClip(0, 0, 240, 320);
		g.setFont(GameCanvas.font);
		switch (state) {
			case 1:
			case 4:
			case 5:
				view.paintState();
				break;
			case 11:
				if (LoadingScreen.loadState == -100) {
					requestState(1);
				} else {
					LoadingScreen.finishLoad();
				}
				break;
			case STATE_GAME:
				paintGame();
				break;
			case STATE_BLUETOOTH:
				session.applyPendingState();
				GameCanvas.clearScreen(0);
				session.paint(g);
				if (session.getState() == 1) {
					startRound(12, session.mode == -1);
				}
				break;
			case STATE_RECORDS:
				paintRecords(g);
				break;
			case STATE_OPTIONS:
				paintOptions(g);
				break;
			case STATE_HELP:
				paintHelp(g);
				break;
			case 10:
			case 20:
				if (currentMenu == 12) {
					requestState(0);
				} else {
					requestState(STATE_LEVEL);
				}
				break;
			case STATE_LEVEL:
				paintLevelChoice(g);
				break;
			default:
				paintMainMenu(g);
				break;
		}
	}
	
	private void paintGame () {
		while (received.size() > 0) {
			String s = (String) received.elementAt(0);
			received.removeElementAt(0);
			canvas.handleMessage(s);
		}
		canvas.updateState();
		canvas.handleInput();
		boolean portrait = currentMenu == 10 || canvas.gameState == 6 || canvas.gameState == 9;
		Graphics g = portrait ? GameCanvas.graphics : MenuCanvas2.bufferGraphics;
		GameCanvas.graphics = g;
		GameCanvas.screenGraphics = g;
		g.setClip(0, 0, portrait ? 240 : 320, portrait ? 320 : 240);
		canvas.paintState(g);
		if (!portrait) {
			GameCanvas.showRotated(MenuCanvas2.buffer);
		}
	}
	
	/** The key code of a pointer press at (x, y), or -1 where nothing is. */
	public int pointerCode (int x, int y) {
		return state == STATE_GAME ? canvas.pointerCode(x, y) : -1;
	}
	
	// ---------------------------------------------------------------- menus
	
	private int moveCursor (int count) {
		switch (mapKeyCode(GameCanvas.keyCode)) {
			case -1:
				menuCursor = GameCanvas.wrapDecrement(menuCursor, count, true);
				playEffect(sfxClick, false);
				break;
			case -2:
				menuCursor = GameCanvas.wrapIncrement(menuCursor, count, true);
				playEffect(sfxClick, false);
				break;
		}
		return menuCursor;
	}
	
	private static boolean isConfirm (int key) {
		return key == -5 || key == -6 || key == 53;
	}
	
	private void drawList (Graphics g, String title, String[] items) {
		GameCanvas.clearScreen(0);
		drawTitle(g, 120, 20, title, 0, 6);
		for (int i = 0; i < items.length; i++) {
			drawMenuItem(g, i, 120, 60 + 26 * i, i == menuCursor, (byte) i, items);
		}
		drawSoftKeys(0, 320);
	}
	
	private void paintMainMenu (Graphics g) {
		moveCursor(MAIN_ITEMS.length);
		drawList(g, "主菜单", MAIN_ITEMS);
		if (!isConfirm(GameCanvas.keyCode)) {
			return;
		}
		playEffect(sfxLink, false);
		switch (menuCursor) {
			case 0:
			case 1:
			case 2:
				currentMenu = menuCursor == 0 ? 9 : menuCursor == 1 ? 10 : 21;
				requestState(STATE_LEVEL);
				break;
			case 3:
			case 4:
				currentMenu = 12;
				session = new BluetoothSession(menuCursor == 3 ? -1 : -2, this, 0, this);
				requestState(STATE_BLUETOOTH);
				break;
			case 5:
				canvas.loadScores();
				requestState(STATE_RECORDS);
				break;
			case 6:
				requestState(STATE_OPTIONS);
				break;
			case 7:
				helpPage = 8;
				loadTextPage(helpPage);
				requestState(STATE_HELP);
				break;
			case 8:
				GameCanvas.quit();
				break;
		}
	}
	
	/** Room and level of the chosen mode, then the round starts. */
	private void paintLevelChoice (Graphics g) {
		int rooms = currentMenu == 9 ? classicTopRoom + 1 : currentMenu == 21 ? versusTopRoom + 1 : 8;
		int levels = currentMenu == 10 ? 1 : 5;
		moveCursor(2);
		int key = mapKeyCode(GameCanvas.keyCode);
		if (key == -3 || key == 52 || key == -4 || key == 54) {
			boolean up = key == -4 || key == 54;
			if (menuCursor == 0) {
				selectedSlot = up ? GameCanvas.wrapIncrement(selectedSlot, rooms, true)
						: GameCanvas.wrapDecrement(selectedSlot, rooms, true);
			} else {
				selectedCell = up ? GameCanvas.wrapIncrement(selectedCell, levels, true)
						: GameCanvas.wrapDecrement(selectedCell, levels, true);
			}
		}
		if (selectedSlot >= rooms) selectedSlot = rooms - 1;
		if (selectedCell >= levels) selectedCell = 0;
		String mode = currentMenu == 9 ? "经典模式" : currentMenu == 10 ? "上升模式" : "人机对战";
		drawList(g, mode, new String[] {"房间 < " + (selectedSlot + 1) + " >",
			"关卡 < " + (selectedCell + 1) + " >"});
		if (key == -7) {
			requestState(0);
		} else if (isConfirm(key)) {
			startRound(currentMenu, false);
		}
	}
	
	/** Starts a round of the given mode (9, 10, 12 or 21) with the chosen room and level. */
	public void startRound (int mode, boolean host) {
		currentMenu = mode;
		lastDialog = mode == 9 ? 0 : mode == 10 ? 1 : mode == 12 ? 2 : 3;
		selectedLevel = mode == 12 ? 0 : selectedSlot;
		loadImageSets();
		canvas.isHost = host;
		canvas.reset(false);
		requestState(STATE_GAME);
	}
	
	private void paintRecords (Graphics g) {
		GameCanvas.clearScreen(0);
		switch (mapKeyCode(GameCanvas.keyCode)) {
			case -1:
				canvas.selectedLevel = GameCanvas.wrapDecrement(canvas.selectedLevel, 5, true);
				break;
			case -2:
				canvas.selectedLevel = GameCanvas.wrapIncrement(canvas.selectedLevel, 5, true);
				break;
			case -3:
			case 52:
				MenuCanvas2.worldIndex = GameCanvas.wrapDecrement(MenuCanvas2.worldIndex, 8, true);
				break;
			case -4:
			case 54:
				MenuCanvas2.worldIndex = GameCanvas.wrapIncrement(MenuCanvas2.worldIndex, 8, true);
				break;
			case -7:
				requestState(0);
				return;
		}
		currentMenu = 10;
		canvas.drawLevelSelect(g);
		g.setColor(0xffffff);
		g.drawString("房间 " + (MenuCanvas2.worldIndex + 1), 120, 60, Graphics.TOP | Graphics.HCENTER);
	}
	
	private void paintOptions (Graphics g) {
		moveCursor(4);
		int key = mapKeyCode(GameCanvas.keyCode);
		if (key == -3 || key == 52 || key == -4 || key == 54 || key == -5 || key == 53) {
			switch (menuCursor) {
				case 0:
					soundLevel = soundLevel > 0 ? 0 : 1;
					if (soundLevel == 0) {
						GameCanvas.stopMusic();
					} else {
						GameCanvas.playMusic(menuScene);
					}
					canvas.saveFlags();
					break;
				case 1:
					difficulty = 1 - difficulty;
					break;
				case 2:
					selectedSpeed = GameCanvas.wrapIncrement(selectedSpeed, 5, true);
					break;
				case 3:
					selectedTheme = GameCanvas.wrapIncrement(selectedTheme, 5, true);
					break;
			}
		}
		drawList(g, "设置", new String[] {"声音：" + (soundLevel > 0 ? "开" : "关"),
			"难度：" + (difficulty == 0 ? "简单" : "困难"), "速度：" + (selectedSpeed + 1),
			"主题：" + (selectedTheme + 1)});
		if (key == -7 || key == -6) {
			requestState(0);
		}
	}
	
	private void paintHelp (Graphics g) {
		int key = mapKeyCode(GameCanvas.keyCode);
		switch (key) {
			case -1:
				if (helpScrollOffset > 0) helpScrollOffset--;
				break;
			case -2:
				if (helpScrollOffset + 6 < helpLineCount) helpScrollOffset++;
				break;
			case -3:
			case 52:
				helpPage = helpPage > 8 ? helpPage - 1 : 11;
				loadTextPage(helpPage);
				break;
			case -4:
			case 54:
				helpPage = helpPage < 11 ? helpPage + 1 : 8;
				loadTextPage(helpPage);
				break;
			case -7:
				requestState(0);
				return;
		}
		GameCanvas.clearScreen(0);
		drawTitle(g, 120, 20, "帮助 " + (helpPage - 7) + "/4", 0, 6);
		g.setColor(0xffffff);
		for (int i = helpScrollOffset; i < helpLineCount && i < helpScrollOffset + 6; i++) {
			g.drawString(helpText.getLine(i), 16, 70 + (i - helpScrollOffset) * 24, Graphics.LEFT | Graphics.TOP);
		}
		drawScrollBar(g, 226, 142, helpScrollOffset, helpLineCount, 70, 6, true);
		drawRightText("返回", 0xffffff);
	}
	
	// ---------------------------------------------------------------- loading
	
	/** Loads, step by step as the loading bar fills, what the game draws and plays later. */
	public void loadScreenAssets (int step) throws Exception {
		switch (step) {
			case 4:
				loadImageSets();
				break;
			case 14:
				uiImages = new BinFile("ui", 46, 12);
				uiImages.closeStream();
				labelImages = new BinFile("label", 6, 4);
				labelImages.closeStream();
				break;
			case 24:
				SpriteGroup.initShared();
				break;
			case 34:
				roleData = new GroupCache("role", 4);
				break;
			case 44:
				frameTable = new FrameInfo[18];
				for (int i = 0; i < frameTable.length; i++) {
					frameTable[i] = new FrameInfo(new int[] {0}, new int[] {0x808080 + i * 0x0a0a0a});
				}
				break;
			case 54:
				menuScene = new SceneLoader("menu");
				textFile = new BinFile("text", 0, 0);
				textFile.closeStream();
				break;
		}
	}
	
	/** Opens the image sets a round draws; the result screens release some of them. */
	private void loadImageSets () {
		try {
			openOtherImages();
			anotherImages = new BinFile("another", 40, 30);
			anotherImages.closeStream();
			menuImages = new BinFile("menu", 14, 6);
			menuImages.closeStream();
			gameImages = new BinFile("game", 1, 1);
			gameImages.closeStream();
			coverImages = new BinFile("cover", 1, 1);
			coverImages.closeStream();
			wenziImages = new BinFile("wenzi", 1, 1);
			wenziImages.closeStream();
		} catch (Exception e) {
			app.core.Logger.log(e);
		}
	}
	
	/** Opens otherImages, which the round, the pause menu and the result screens draw from. */
	public static void openOtherImages () throws java.io.IOException {
		otherImages = new BinFile("other", 43, 30);
		otherImages.closeStream();
	}
	
	/** Reads text page n into helpText, one line per entry of helpText. */
	public void loadTextPage (int n) {
		try {
			int len = textFile.getOffset(n + 1) - textFile.getOffset(n);
			byte[] b = new byte[len];
			DataInputStream in = textFile.openStream(n);
			in.readFully(b);
			textFile.closeStream();
			String s = new String(b, "UTF-8");
			Vector v = new Vector();
			int start = 0;
			for (int i = 0; i <= s.length(); i++) {
				if (i == s.length() || s.charAt(i) == '\n') {
					if (i > start || i < s.length()) v.addElement(s.substring(start, i));
					start = i + 1;
				}
			}
			helpText.lines = new String[v.size()];
			v.copyInto(helpText.lines);
		} catch (Exception e) {
			helpText.lines = new String[0];
		}
		helpLineCount = helpText.lines.length;
		helpScrollOffset = 0;
	}
	
	/** First-run values: room 0 open, the other rooms not yet reached. */
	public void resetStats () {
		savedClassicTopRoom = 0;
		savedVersusTopRoom = 0;
		for (int i = 0; i < 8; i++) {
			savedClassicProgress[i] = i == 0 ? 0 : -1;
			savedVersusProgress[i] = i == 0 ? 0 : -1;
		}
	}
	
	public void resetPromo () {
	}
	
	public int currentTimeSlot () {
		return 0;
	}
	
	// ---------------------------------------------------------------- Bluetooth
	
	/** Soft-key labels of the Bluetooth screens, by the number the session passes (-1: none). */
	private static String softLabel (int id) {
		return id == 3 ? "取消" : id == 4 ? "返回" : id == 5 ? "连接" : "";
	}
	
	/**
	 * A Bluetooth screen with one message and at most one label, left or right: it goes over the
	 * right soft key, the one key these screens answer.
	 */
	public void onMessage (String message, int leftLabel, int rightLabel) {
		Graphics g = GameCanvas.graphics;
		g.setColor(0xffffff);
		g.drawString(message, 120, 150, Graphics.TOP | Graphics.HCENTER);
		drawRightText(softLabel(rightLabel < 0 ? leftLabel : rightLabel), 0xffffff);
	}
	
	/** The device list: title, the devices with the selected one marked, and the soft keys. */
	public void onItems (String title, String[] items, int selected, int leftLabel, int rightLabel) {
		Graphics g = GameCanvas.graphics;
		drawTitle(g, 120, 20, title, 0, 6);
		for (int i = 0; items != null && i < items.length; i++) {
			drawMenuItem(g, i, 120, 60 + 26 * i, i == selected, (byte) i, items);
		}
		drawLeftText(softLabel(leftLabel), 0xffffff);
		drawRightText(softLabel(rightLabel), 0xffffff);
	}
	
	/** Data from the other phone: handed to the game on the next frame. */
	public void onReceived (String data, int port) {
		received.addElement(data);
		peerLeft = data.startsWith("cl.");
	}
	
	/** A notice over the device list. */
	public void onText (String text) {
		GameCanvas.graphics.setColor(0xffff00);
		GameCanvas.graphics.drawString(text, 120, 260, Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * 1: connected, 0: the link was lost. Called on the link's thread, while the Bluetooth screen
	 * shows; that screen starts the round once connected and shows a lost link, except after the
	 * other phone said it leaves ("cl.": the round shows that).
	 */
	public void onConnection (int status) {
		if (status == 0 && !peerLeft) {
			requestState(STATE_BLUETOOTH);
		}
	}
	
	/** Normalises the number keys 2 and 8 to up and down. */
	public static int mapKeyCode (int key) {
		switch (key) {
			case 50:
				return -1;
			case 56:
				return -2;
		}
		return key;
	}
	
	// ---------------------------------------------------------------- sounds and drawing
	
	/** Plays sound effect id once (or looped). */
	public static void playEffect (int id, boolean loop) {
		new SceneLoader("sfx" + id).play(loop ? -1 : 1);
	}
	
	private static int[] alphaRow = new int[320];
	
	/** A translucent fill on the current drawing target; alpha 0..255. */
	public static void fillRect (int x, int y, int w, int h, int color, int alpha) {
		Graphics g = GameCanvas.graphics;
		int x2 = Math.min(x + w, g.getClipX() + g.getClipWidth());
		int y2 = Math.min(y + h, g.getClipY() + g.getClipHeight());
		x = Math.max(x, g.getClipX());
		y = Math.max(y, g.getClipY());
		w = x2 - x;
		h = y2 - y;
		if (w <= 0 || h <= 0) return;
		int argb = (Math.min(alpha, 255) << 24) | (color & 0xffffff);
		for (int i = 0; i < w && i < alphaRow.length; i++) {
			alphaRow[i] = argb;
		}
		// drawn as an image, which blends (MicroEmulator's drawRGB replaces the pixels)
		Image row = Image.createRGBImage(alphaRow, Math.min(w, alphaRow.length), 1, true);
		for (int j = 0; j < h; j++) {
			g.drawImage(row, x, y + j, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/** Draws the part (sx, sy, w, h) of an image at (x, y). */
	public static void drawRegion (Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
		if (img == null) return;
		if (sx + w > img.getWidth()) w = img.getWidth() - sx;
		if (sy + h > img.getHeight()) h = img.getHeight() - sy;
		if (w <= 0 || h <= 0) return;
		g.drawRegion(img, sx, sy, w, h, 0, x, y, anchor);
	}
	
	public static void drawLeftText (String s, int color) {
		GameCanvas.graphics.setColor(color);
		GameCanvas.graphics.drawString(s, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
	}
	
	public static void drawRightText (String s, int color) {
		GameCanvas.graphics.setColor(color);
		GameCanvas.graphics.drawString(s, 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	public void drawTitle (Graphics g, int x, int y, String text, int color, int style) {
		g.setColor(0xffd040);
		g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
	}
	
	public void drawMenuItem (Graphics g, int i, int x, int y, boolean selected, byte id, String[] labels) {
		g.setColor(selected ? 0xffff00 : 0xffffff);
		g.drawString(labels[i], x, y, Graphics.TOP | Graphics.HCENTER);
	}
	
	public void drawMenuCursor (Graphics g, int selected, int width, int top) {
		g.setColor(0xffff00);
		int y = top + 40 * selected + 6;
		g.fillTriangle(12, y - 5, 12, y + 5, 20, y);
	}
	
	public void drawSoftKeys (int x, int y) {
		drawLeftText("确定", 0xffffff);
		drawRightText("返回", 0xffffff);
	}
	
	public void drawLogo (Graphics g, int x, int y) {
		g.setColor(0xffffff);
		g.drawString("暂停", x, y, Graphics.TOP | Graphics.HCENTER);
	}
	
	public void drawNotice (String s, Graphics g) {
		g.setColor(0);
		g.fillRect(60, 100, 200, 40);
		g.setColor(0xffffff);
		g.drawString(s, 160, 110, Graphics.TOP | Graphics.HCENTER);
	}
	
	public void drawNumber (int value, int x, int y, int color) {
		GameCanvas.graphics.setColor(color == -1 ? 0xffffff : color);
		GameCanvas.graphics.drawString(String.valueOf(value), x, y, Graphics.TOP | Graphics.HCENTER);
	}
	
	public void drawDialogBox (Graphics g, int x, int y, String text, boolean pages, boolean flip, int style) {
		g.setColor(0x302010);
		g.fillRect(x - 110, y + 10, 220, 160);
		g.setColor(0xAF7E15);
		g.drawRect(x - 110, y + 10, 219, 159);
	}
	
	/** A scroll bar at x from top to as far below the middle y: lines pos.. of total, lines shown. */
	public void drawScrollBar (Graphics g, int x, int y, int pos, int total, int top, int lines, boolean flip) {
		int h = 2 * (y - top);
		g.setColor(0x606060);
		g.fillRect(x, top, 6, h);
		if (total > 0) {
			g.setColor(0xffffff);
			g.fillRect(x, top + h * pos / total, 6, Math.max(4, h * Math.min(lines, total) / total));
		}
	}
	
	/** The pause menu's items 1 and 2 lead to their screen through this. */
	public void drawTransition (Graphics g, int next) {
		if (pendingAction) {
			pendingAction = false;
			canvas.requestState(next);
		}
	}
	
	// The soft-key labels, the images and the text here are drawn at the coordinates their calls
	// pass, so the positions, viewport and camera the screens set are not kept.
	
	public void setLeftKeyPos (int x, int y) {
	}
	
	public void setRightKeyPos (int x, int y) {
	}
	
	public void setViewport (int x, int y) {
	}
	
	public void setCamera (int x, int y) {
	}
}
