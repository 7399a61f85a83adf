/*
 * Builds a translucent copy of an image by scaling each pixel's alpha by a percentage clamped to
 * 0..100, returning null for a null image or when the RGB copy fails.
 */
package app.image;

import javax.microedition.lcdui.Image;

import app.core.Logger;

/**
 * a util to fade image.
 * 
 */
public class ImageFader {
    
    /**
     * fade image
     * @param img the image to fade
     * @param percentage 0~100,the opaqueness 
     * @return The RGB image.
     */
    public static Image fade(Image img,int percentage) {
        if(img ==null)return null;
        
        if(percentage < 0)percentage = 0;
        if(percentage > 100)percentage = 100;
                
        int width = img.getWidth();
        int height = img.getHeight();
                
        try {
            int[] data = new int[width * height];
            // Pixels are read row by row as ARGB ints, with a scanline of width.
            img.getRGB(data, 0, width, 0, 0, width, height);
            
            int alpha = 0;
            for(int i=0;i<data.length;i++) {
                if( (data[i] >> 24 & 0xff) == 0xff000000 ) continue;
                
                alpha = (data[i] >> 24 & 0xff);
                
                //去掉原来的alpha
                data[i] = data[i] & 0x00ffffff;
                                
                // Alpha 255 at 40 percent gives 255*40/100 = 102, placed back in the top byte.
                data[i]  |= ((alpha * percentage / 100) << 24);
            }
            // true keeps the rewritten alpha in the new image.
            return Image.createRGBImage(data, width, height, true);
        }catch (Exception e) {
            Logger.log("create rgb img error : " + e.getMessage());
            return null;
        }
    }

}
