package app.bluetooth2;

import app.core.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class STA extends MIDlet {
	
	/** Menu is the startup screen */
	MenuCanvas menu = new MenuCanvas(this);
	public static STA app;
	
	/** Game playground */
	public static GameCanvas canvas;
	public static Display display = null;
	
	/**
	 * Entry point for the Application. Shows the Menu Canvas if menu mode
	 * is currently active. Otherwise, invokes startGame.
	 */
	public void startApp() {
		// menuMode decides between the menu and the game on every start, including a resume after
		// pause.
		if (MenuCanvas.menuMode) {
			Display.getDisplay(this).setCurrent(menu);
		} else {
			startGame();
		}
	}
	
	/**
	 * Pauses the canvas which the user is currently using
	 */
	public void pauseApp() {
		if (MenuCanvas.menuMode) {
			if (menu != null)
				menu.hideNotify();
		} else {
			if (canvas != null)
				canvas.hideNotify();
		}
	}
	
	public void destroyApp(boolean midletDestroy) {
	
	}
	
	/**
	 * Shows the game canvas, creating it and its thread on first use.
	 */
	public void startGame() {
		// On resume the existing canvas is only re-shown, so only one game thread is ever started
		// here.
		if (canvas != null) {
			canvas.showNotify();
			return;
		}
		// The menu is dropped once the game starts; pauseApp null-checks it.
		menu = null;
		app = this;
		canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		// Start the game-thread
		new Thread(canvas).start();
	}
	
}
