/*
 * Paints a black full-screen title screen with two centred lines of text. Any key press clears
 * menuMode and then calls the midlet's startGame.
 */
package app.bluetooth2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The startup screen: a key leaves it for the game.
 */
public class MenuCanvas extends Canvas {
	public static boolean menuMode = true;
	private STA midlet;
	
	public MenuCanvas (STA midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}
	
	protected void paint (Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		// The lines sit at one third and two thirds of the canvas height, so they follow whatever
		// size full-screen mode gives.
		g.drawString("连线消除", getWidth() / 2, getHeight() / 3, Graphics.TOP | Graphics.HCENTER);
		g.drawString("按任意键开始", getWidth() / 2, getHeight() * 2 / 3, Graphics.TOP | Graphics.HCENTER);
	}
	
	protected void keyPressed (int keyCode) {
		menuMode = false;
		midlet.startGame();
	}
	
	protected void hideNotify () {
	}
}
