/*
 * Recolors paletted PNG data in place: locatePalette records the PLTE chunk's data start, end and
 * entry count in a three-int array, and a palette helper rewrites the RGB entries. updateCrc then
 * recomputes that chunk's CRC so the data stays a valid PNG, and Image.createImage decodes the
 * result. The caller's array is changed, and each public method returns null if decoding fails.
 */
package app.image;

import javax.microedition.lcdui.Image;

/**
 * The Class PngConverter changes the palette colors of a paletted PNG image.
 */

public class PngConverter {
	
	public static Image toGrayscale(byte[] data) {
		Image img = null;
		int[] p = new int[]{0,0,0};
		
		locatePalette(data, p);
		grayscalePalette(data, p);
		updateCrc(data, p);
		
		try {
			img = Image.createImage(data, 0, data.length);
		} catch(Exception x) {
			System.out.println("getGrayImage  &&  "+x.toString());
		}
		return img;
	}
	
	public static Image recolor(byte[] data, int newColor) {
		Image img = null;
		int[] p = new int[]{0,0,0};
		
		locatePalette(data, p);
		fillPalette(data, p, newColor);
		updateCrc(data, p);
		
		try {
			img = Image.createImage(data, 0, data.length);
		} catch(Exception x) {
			System.out.println("getGrayImage  &&  "+x.toString());
		}
		return img;
	}
	
	public static Image replaceColor(byte[] data, int oldColor, int newColor) {
		Image img = null;
		int[] p = new int[]{0,0,0};
		
		locatePalette(data, p);
		replaceInPalette(data, p, oldColor, newColor);
		updateCrc(data, p);
		
		try {
			img = Image.createImage(data, 0, data.length);
		} catch(Exception x) {
			System.out.println("getPalettedImage  &&  "+x.toString());
		}
		return img;
	}
	
	
	public static Image replacePalette(byte[] data, int[] oldPalette, int[] newPalette) {
		Image img = null;
		int[] p = new int[]{0,0,0};
		
		locatePalette(data, p);
		
		// Pairs are applied in order, and newPalette must be at least as long as oldPalette; a
		// color written by one pair can be matched again by a later pair.
		for (int i=0; i < oldPalette.length; i++)
			replaceInPalette(data, p, oldPalette[i], newPalette[i]);
		updateCrc(data, p);
		
		try {
			img = Image.createImage(data, 0, data.length);
		} catch(Exception x) {
			System.out.println("getPalettedImage  &&  "+x.toString());
		}
		return img;
	}
	
	
	// helpers
	
	// find palete chunk
	// p[0]=startIndex, p[1]=endIndex, p[2]=paletteEntires
	private static void locatePalette(byte[] data, int[] p) {
		// Chunks begin after the 8-byte PNG signature.
		int i = 8;
		int length = 0;
		while (true) {
			// find palette chunk
			if (data[i+4] == 'P' &&
				data[i+5] == 'L' &&
				data[i+6] == 'T' &&
				data[i+7] == 'E' ) {
				
				length = readInt(data, i);
				// Each entry is three bytes: a 48-byte palette gives 16 entries, with p[0] at its
				// first data byte and p[1] at the CRC just after the data.
				p[2] = length/3;
				p[0] = i+8;
				p[1] = p[0]+length;
				return;
			}
			// Skips the length, type, data and CRC fields: an IHDR chunk of length 13 at offset 8
			// puts the next chunk at 8+8+13+4 = 33.
			i = i + 8 + readInt(data, i) + 4;
		}
	}
	
	// int from four bytes
	private static int readInt(byte[] arr, int index) {
		// Masking with 0xff stops sign extension of each byte.
		return  	(arr[index] & 0xff)<<24     |
				(arr[index+1] & 0xff)<<16 |
				(arr[index+2] & 0xff)<<8  |
				(arr[index+3] & 0xff); 
	}
	
	
	
	// palette manipulation
	
	private static void grayscalePalette(byte[] data, int[] p) {
		int avg=0;
		
		for (int i=0, j=p[0]; i < p[2]; i++, j+=3) {
			// Integer mean of the three channels: 200, 100 and 30 give 110.
			avg = ( (data[j] & 0xff) + (data[j+1] & 0xff) + (data[j+2] & 0xff) )/3;
			avg &= 0xff;
			data[j]   = (byte)avg;
			data[j+1] = (byte)avg;
			data[j+2] = (byte)avg;
		}
	}
	
	
	/**
	 * Sets every entry to the 0xRRGGBB color in the low 24 bits of newColor.
	 */
	private static void fillPalette(byte[] data, int[] p, int newColor) {
		
		for (int i=0, j=p[0]; i < p[2]; i++, j+=3) {
			data[j]   = (byte)((newColor>>16) & 0xff); 	// red
			data[j+1] = (byte)((newColor>>8)  & 0xff);	// green
			data[j+2] = (byte)((newColor>>0)  & 0xff);	// blue
		}
	}
	
	private static void replaceInPalette(byte[] data, int[] p, int oldColor, int newColor) {
		byte o0 = (byte)((oldColor>>16) & 0xff); 	// red
		byte o1 = (byte)((oldColor>>8)  & 0xff);	// green
		byte o2 = (byte)((oldColor>>0)  & 0xff);	// blue
		
		
		found:
		for (int i=0, j=p[0]; i < p[2]; i++, j+=3) {
			if (o0 == data[j] && 
				o1 == data[j+1] &&
				o2 == data[j+2]) {
				data[j]   = (byte)((newColor>>16) & 0xff); 	// red
				data[j+1] = (byte)((newColor>>8)  & 0xff);	// green
				data[j+2] = (byte)((newColor>>0)  & 0xff);	// blue
				// Only the first matching entry changes; later duplicates of oldColor stay as they
				// are.
				break found;
			}
		}
	}
	
	// crc hash computer
	
	  private static void updateCrc(byte[] data, int[] p) {
	  	
	  	// calculate crc
			int crc = crc32(data, p[0]-4, p[2]*3+4);
			
			// write crc
			data[p[1]] 	= (byte)((crc>>24)&0xff);
			data[p[1]+1] 	= (byte)((crc>>16)&0xff);
			data[p[1]+2] 	= (byte)((crc>>8)&0xff);
			data[p[1]+3] 	= (byte)(crc&0xff);
		}
	  
	   /**
	     * Performs a 32-bit CRC hash on a range of bytes.
	     *
	     * @param data the <code>byte</code> array to hash
	     * @param offset the offset into <code>data</code> at which to start
	     * @param length the number of bytes to hash
	     * @return a 32-bit hash value
	     */
	 private static int crc32(byte[] data, int offset, int length) {
	    // Standard CRC-32 as PNG uses it, with the reflected polynomial 0xEDB88320 and an all-ones
	    // start and final XOR; updateCrc passes in the four type bytes at p[0]-4 plus the palette
	    // data.
	    int crc = 0xFFFFFFFF;

	    int[] crcTable = new int[256];
	    for (int n=0; n < 256; n++) {
	      int c = n;
	      for (int k = 0; k < 8; k++) {
	        if ((c & 1) == 1) {
	          c = 0xEDB88320 ^ (c >>> 1);
	        } else {
	          c = c >>> 1;
	        }
	      }
	      crcTable[n] = c;
	    }

	    for (int n = offset; n < offset + length; n++) {
	      // data[n] is sign-extended, but only its low 8 bits survive the & 0xFF.
	      crc = crcTable[(crc ^ data[n]) & 0xFF] ^ (crc >>> 8);
	    }
	    return crc ^ 0xFFFFFFFF;
	  }

}
