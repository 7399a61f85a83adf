package app.welvatix;

public class FrameInfo
{
    public int sourceColor;
    public int targetColor;

    /**
     * The instance initializer sets mode to -1 first, and this constructor then overrides it with
     * 1.
     */
    public FrameInfo(int sourcePalette[], int targetPalette[])
    {
        // Conversion using the color arrays
        mode = 1;
        this.sourcePalette = sourcePalette;
        this.targetPalette = targetPalette;
    }

    public int sourcePalette[];
    public int targetPalette[];
    /** Color conversion mode used when decoding images. */
    public int mode;
    {
        // No conversion mode selected by default
        mode = -1;
    }
}
