package app.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.GameCanvas;

/**
 * Draws on the current frame (GameCanvas.graphics).
 */
public class LCDUI {
	
	/**
	 * Draws the whole image with a Sprite transform; (x, y) is the top-left corner of the
	 * transformed image.
	 */
	public static void drawImage(Image img, int x, int y, int transform) {
		if (img == null) return;
		GameCanvas.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform,
				x, y, Graphics.TOP | Graphics.LEFT);
	}
	
}
