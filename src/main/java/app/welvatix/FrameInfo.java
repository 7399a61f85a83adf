package app.welvatix;

public class FrameInfo
{
    public int frameX;
    public int frameY;

    /**
     * The instance initializer sets mode to -1 first, and this constructor then overrides it with
     * 1.
     */
    public FrameInfo(int tilesX[], int tilesY[])
    {
        // Conversion using the color arrays
        mode = 1;
        this.tilesX = tilesX;
        this.tilesY = tilesY;
    }

    public int tilesX[];
    public int tilesY[];
    /** Color conversion mode used when decoding images. */
    public int mode;
    {
        // No conversion mode selected by default
        mode = -1;
    }
}
