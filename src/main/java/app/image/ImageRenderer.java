/*
 * Draws one part of a transformed group. Given the part's offset inside a group of totalWidth by
 * totalHeight placed at x,y, it moves the part to where the group's transform carries it. It then
 * draws the part with its own transform combined with the group's. combineTransform is a lookup
 * table for composing two Sprite transforms, with TRANS_NONE as the identity.
 */
package app.image;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.util.LCDUI;

public class ImageRenderer {
	
	/**
	 * Image width and height are the untransformed ones; in the quarter-turn cases the drawn width
	 * is the image height, which is why those branches subtract height from destX and width from
	 * destY.
	 */
	public static void drawTransformed(Image img, int offsetX, int offsetY, int x, int y, int totalWidth, int totalHeight,int frameTransform, int groupTransform) {
		
		// Default destination: position plus offset
	    int destX = x + offsetX;
	    int destY = y + offsetY;
	    int width = img.getWidth();
	    int height = img.getHeight();
	    
	    // Compute destination offset depending on the group's transform
		int finalTransformation = combineTransform(frameTransform, groupTransform);
	    // A groupTransform outside these eight values matches no case and keeps the untransformed
	    // position.
	    switch (groupTransform) {
			case Sprite.TRANS_NONE:
				// No change required
		    	break;
		    // For example, x 10, totalWidth 60, offsetX 5 and width 20 give destX 10+60-5-20 = 45,
		    // so the part ends 5 pixels from the group's right edge, just as it started 5 pixels
		    // from its left edge.
		    case Sprite.TRANS_MIRROR:
		    	// Flip horizontally
		    	destX = x+totalWidth-offsetX-width;
				break;
			case Sprite.TRANS_ROT180:
				// Flip horizontally and vertically
				destX=x+totalWidth-offsetX-width;
				destY=y+totalHeight-offsetY-height;
				break;
			case Sprite.TRANS_MIRROR_ROT270:
				// Swap the offsets
				destX=x+offsetY;
				destY=y+offsetX;
				break;
			case Sprite.TRANS_MIRROR_ROT90:
				// Swap the axes and flip both
				destX=x+totalHeight-offsetY-height;
				destY=y+totalWidth-offsetX-width;
				break;
			case Sprite.TRANS_MIRROR_ROT180:
				// Flip vertically
				destY=y+totalHeight-offsetY-height;
				break;
			// For example, x 0, totalHeight 40, offsetY 10 and height 15 give destX 40-10-15 = 15;
			// the part's top gap of 10 becomes a right-side gap of 10 (40-15-15).
			case Sprite.TRANS_ROT90:
				// Rotate clockwise
				destX=x+totalHeight-offsetY-height;
				destY=y+offsetX;
				break;
			case Sprite.TRANS_ROT270:
				// Rotate counter-clockwise 
				destX=x+offsetY;
				destY=y+totalWidth-width-offsetX;
				break;			
		}

		// Draw the image with the final transformation
		LCDUI.drawImage(img, destX, destY, finalTransformation);
	}
	
	/**
	 * The result equals applying transformation1 first and transformation2 second, and the order
	 * matters: MIRROR then ROT90 gives MIRROR_ROT90, while ROT90 then MIRROR gives MIRROR_ROT270.
	 */
	public static int combineTransform(int transformation1, int transformation2) {
		if (transformation1 == Sprite.TRANS_NONE) return transformation2;
		if (transformation2 == Sprite.TRANS_NONE) return transformation1;
		
		// Each mirrored transform and ROT180 composed with itself gives TRANS_NONE, as do ROT90
		// and ROT270 together in either order.
		switch (transformation1) {
			case Sprite.TRANS_MIRROR:
				switch (transformation2) {
					case Sprite.TRANS_MIRROR:
						return Sprite.TRANS_NONE;
					case Sprite.TRANS_MIRROR_ROT180:
						return Sprite.TRANS_ROT180;
					case Sprite.TRANS_ROT180:
						return Sprite.TRANS_MIRROR_ROT180;
					// The two reflections cancel, leaving ROT90.
					case Sprite.TRANS_MIRROR_ROT90:
						return Sprite.TRANS_ROT90;
					case Sprite.TRANS_ROT270:
						return Sprite.TRANS_MIRROR_ROT270;
					case Sprite.TRANS_ROT90:
						return Sprite.TRANS_MIRROR_ROT90;
					case Sprite.TRANS_MIRROR_ROT270:
						return Sprite.TRANS_ROT270;
				}
				break;
			case Sprite.TRANS_MIRROR_ROT180:
				switch (transformation2) {
					case Sprite.TRANS_MIRROR:
						return Sprite.TRANS_ROT180;
					case Sprite.TRANS_MIRROR_ROT180:
						return Sprite.TRANS_NONE;
					case Sprite.TRANS_ROT180:
						return Sprite.TRANS_MIRROR;
					case Sprite.TRANS_MIRROR_ROT90:
						return Sprite.TRANS_ROT270;
					case Sprite.TRANS_ROT270:
						return Sprite.TRANS_MIRROR_ROT90;
					case Sprite.TRANS_ROT90:
						return Sprite.TRANS_MIRROR_ROT270;
					case Sprite.TRANS_MIRROR_ROT270:
						return Sprite.TRANS_ROT90;
				}
				break;
			case Sprite.TRANS_ROT180:
				switch (transformation2) {
					case Sprite.TRANS_MIRROR:
						return Sprite.TRANS_MIRROR_ROT180;
					case Sprite.TRANS_MIRROR_ROT180:
						return Sprite.TRANS_MIRROR;
					case Sprite.TRANS_ROT180:
						return Sprite.TRANS_NONE;
					case Sprite.TRANS_MIRROR_ROT90:
						return Sprite.TRANS_MIRROR_ROT270;
					case Sprite.TRANS_ROT270:
						return Sprite.TRANS_ROT90;
					case Sprite.TRANS_ROT90:
						return Sprite.TRANS_ROT270;
					case Sprite.TRANS_MIRROR_ROT270:
						return Sprite.TRANS_MIRROR_ROT90;
				}
				break;
			case Sprite.TRANS_MIRROR_ROT90:
				switch (transformation2) {
					case Sprite.TRANS_MIRROR:
						return Sprite.TRANS_ROT270;
					case Sprite.TRANS_MIRROR_ROT180:
						return Sprite.TRANS_ROT90;
					case Sprite.TRANS_ROT180:
						return Sprite.TRANS_MIRROR_ROT270;
					case Sprite.TRANS_MIRROR_ROT90:
						return Sprite.TRANS_NONE;
					case Sprite.TRANS_ROT270:
						return Sprite.TRANS_MIRROR;
					case Sprite.TRANS_ROT90:
						return Sprite.TRANS_MIRROR_ROT180;
					case Sprite.TRANS_MIRROR_ROT270:
						return Sprite.TRANS_ROT180;
				}
				break;
			case Sprite.TRANS_MIRROR_ROT270:
				switch (transformation2) {
					case Sprite.TRANS_MIRROR:
						return Sprite.TRANS_ROT90;
					case Sprite.TRANS_MIRROR_ROT180:
						return Sprite.TRANS_ROT270;
					case Sprite.TRANS_ROT180:
						return Sprite.TRANS_MIRROR_ROT90;
					case Sprite.TRANS_MIRROR_ROT90:
						return Sprite.TRANS_ROT180;
					case Sprite.TRANS_ROT270:
						return Sprite.TRANS_MIRROR_ROT180;
					case Sprite.TRANS_ROT90:
						return Sprite.TRANS_MIRROR;
					case Sprite.TRANS_MIRROR_ROT270:
						return Sprite.TRANS_NONE;
				}
				break;
			case Sprite.TRANS_ROT270:
				switch (transformation2) {
					case Sprite.TRANS_MIRROR:
						return Sprite.TRANS_MIRROR_ROT90;
					case Sprite.TRANS_MIRROR_ROT180:
						return Sprite.TRANS_MIRROR_ROT270;
					case Sprite.TRANS_ROT180:
						return Sprite.TRANS_ROT90;
					case Sprite.TRANS_MIRROR_ROT90:
						return Sprite.TRANS_MIRROR_ROT180;
					case Sprite.TRANS_ROT270:
						return Sprite.TRANS_ROT180;
					case Sprite.TRANS_ROT90:
						return Sprite.TRANS_NONE;
					case Sprite.TRANS_MIRROR_ROT270:
						return Sprite.TRANS_MIRROR;
				}
				break;
			case Sprite.TRANS_ROT90:
				switch (transformation2) {
					case Sprite.TRANS_MIRROR:
						return Sprite.TRANS_MIRROR_ROT270;
					case Sprite.TRANS_MIRROR_ROT180:
						return Sprite.TRANS_MIRROR_ROT90;
					case Sprite.TRANS_ROT180:
						return Sprite.TRANS_ROT270;
					case Sprite.TRANS_MIRROR_ROT90:
						return Sprite.TRANS_MIRROR;
					case Sprite.TRANS_ROT270:
						return Sprite.TRANS_NONE;
					case Sprite.TRANS_ROT90:
						return Sprite.TRANS_ROT180;
					case Sprite.TRANS_MIRROR_ROT270:
						return Sprite.TRANS_MIRROR_ROT180;
				}
				break;
		}
		// Should not happen - just add numerical values if an invalid input is passed
		return (transformation1+transformation2);
	}

}
