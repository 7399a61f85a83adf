package app.welvatix;

import app.bluetooth2.MahjongGame;
import app.core.Logger;
import app.image.PngConverter;
import app.image.ImageFader;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A resource bundle (e.g. {@code .bin}) providing on-demand image decoding,
 * palette manipulation, and an LRU cache of decoded images.
 *
 * <p>Also supports sequential access to individual streams inside the
 * bundle.
 */
public class BinFile {
  private String fileName;
  private int entryCount = 0;
  private int keptCount = 0;
  private byte[] data;
  private int[] offsets;
  public Image image;
  // Stream support for sequential frame access
  private DataInputStream stream;
  private int readCount;
  private int key = 0;
  private short cacheSize = 0;
  private Image[] cachedImages;
  private short[] imageIds;
  private short[] lruRank;
  private byte[] paletteIds;
  private int[] opacities;
  
  
  /**
   * Keeps the bytes of entries 0..count-1, with the key subtracted, plus an LRU cache of decoded
   * images. Count must be below the entry count, because offsets[count] marks the end.
   */
  public BinFile (String filename, int count, int slots) throws IOException {
  
    fileName = filename;
    keptCount = count;
    cacheSize = (short) slots;
    stream = new DataInputStream(BinFile.class.
        getResourceAsStream("/" + filename));
    readHeader();
    Logger.log("Open", "Bin Files " + filename + " OK");
  }
  
  /**
   * Reads everything up to the last offset, so the last table entry acts only as an end marker.
   * The key is not subtracted from these bytes.
   */
  public BinFile (String filename) throws IOException {
    fileName = filename;
    keptCount = 0;
    cacheSize = 0;
    stream = new DataInputStream(BinFile.class.
        getResourceAsStream("/" + filename));
    readHeader();
    data = new byte[offsets[entryCount - 1]];
    stream.readFully(data);
    readCount = 0;
    stream.close();
    Logger.log("Open", "Bin Files " + filename + " OK");
  }
  
  /**
   * Returns -1 for ids outside the table.
   */
  public int getOffset (int id) {
    if (0 <= id && id < entryCount) {
      return offsets[id];
    }
    return -1;
  }
  
  public byte[] getData () {
    return data;
  }
  
  /** Frees all in-memory resources held by this file. */
  public void release () {
    clearCache();
    data = null;
    offsets = null;
  }
  
  private void readHeader () throws IOException {
    // Header: key byte, entry count and offset table, all shifted by the key
    readCount = 0;
    // Stored values are shifted by the key: count is stored as count + key, and offset i as offset
    // + key * i. With key 3 and stored count 10, there are 7 entries.
    key = stream.readUnsignedByte();
    entryCount = stream.readUnsignedShort() - key;
    offsets = new int[entryCount];
    for (int i = 0; i < entryCount; i++) {
      offsets[i] = stream.readInt() - key * i;
    }
    if (keptCount <= 0) {
      return;
    }
    data = new byte[offsets[keptCount]];
    stream.readFully(data);
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (data[i] - key);
    }
    if (cacheSize > 0) {
      cachedImages = new Image[cacheSize];
      imageIds = new short[cacheSize];
      lruRank = new short[cacheSize];
      paletteIds = new byte[cacheSize];
      opacities = new int[cacheSize];
      clearCache();
    }
    readCount = keptCount;
  }
  
  public DataInputStream openStream (int id) throws
      IOException {
    closeStream();
    stream = new DataInputStream(BinFile.class.
        getResourceAsStream("/" + fileName));
    stream.skipBytes((entryCount << 2) + 3 + offsets[id]);
    readCount = id;
    // The header is (entryCount << 2) bytes of offset table plus 3 bytes of key and count.
    return stream;
  }
  
  public void closeStream () {
    try {
      stream.close();
    }
    catch (Exception e) {
    }
    stream = null;
    
  }
  
  public DataInputStream getStream () {
    Logger.log("getStream", readCount);
    readCount++;
    return stream;
  }
  
  /**
   * On a hit it returns the matching slot. On a miss it decodes into the slot ranked 0, which is
   * the least recently used.
   */
  private short findCacheSlot (int id, byte paletteId, int opacity) {
    short i;
    for (i = 0; i < cacheSize; i++) {
      if (imageIds[i] == id && paletteIds[i] == paletteId &&
          opacities[i] == opacity) {
        return i;
      }
    }
    // Find LRU slot to evict
    short lruSlot = 0;
    for (i = 0; i < cacheSize; i++) {
      if (lruRank[i] == 0) {
        lruSlot = i;
        break;
      }
    }
    cachedImages[lruSlot] = decodeImage(id, paletteId, opacity);
    imageIds[lruSlot] = (short) id;
    paletteIds[lruSlot] = paletteId;
    opacities[lruSlot] = opacity;
    return lruSlot;
  }
  
  /**
   * Ranks restart at 0..n-1, so slot 0 is evicted first. With cacheSize 0 the loop does not run,
   * so the unallocated arrays are never touched.
   */
  public void clearCache () {
    // Reset all cache entries
    image = null;
    if (cacheSize == keptCount) {
    }
    
    for (short i = 0; i < cacheSize; i++) {
      imageIds[i] = -1;
      lruRank[i] = i;
      paletteIds[i] = -1;
      opacities[i] = -1;
      cachedImages[i] = null;
    }
  }
  
  public Image getImage (int id, byte paletteId) {
    return getImage(id, paletteId, 100);
  }
  
  public Image getImage (int id, byte paletteId, int opacity) {
    return loadCached(id, paletteId, opacity);
  }
  
  /**
   * paletteId -1 and opacity 100 request the raw, unfaded image.
   */
  public Image getImageById (int id) {
    if (keptCount == cacheSize) {
    }
    return loadCached(id, (byte) -1, 100);
  }
  
  private Image loadCached (int id, byte paletteId, int opacity) {
    image = null;
    if (cacheSize > 0) {
      short slot = findCacheSlot(id, paletteId, opacity);
      // Update LRU order: move this slot to the newest rank
      short oldRank = lruRank[slot];
      lruRank[slot] = cacheSize;
      for (short i = 0; i < cacheSize; i++) {
        if (lruRank[i] > oldRank) {
          lruRank[i]--; // Entries above the old rank move down by one
        }
      }
      image = cachedImages[slot];
      return image;
    }
    // Decode on-demand for non-cached entries
    image = decodeImage(id, paletteId, opacity);
    return image;
  }
  
  private Image decodeImage (int id, byte paletteId, int opacity) {
    Image result = null;
    try {
      // Calculate offset and length of this entry within the data array
      int offset = offsets[id];
      // Needs offsets[id + 1]. Decoding the last table entry throws, is logged, and yields null.
      int length = offsets[id + 1] - offsets[id];
      if (length == 0) {
        return null;
      }
      if (paletteId < 0) {
        // No palette transformation — use image data directly
        result = Image.createImage(data, offset, length);
      } else {
        // Extract frame bytes, then apply palette replacement or color mapping
        byte[] buf = new byte[length];
        System.arraycopy(data, offset, buf, 0, length);
        // 100 means grayscale; any other value indexes MahjongGame.frameTable. A mode outside 0..2
        // leaves result null.
        if (paletteId == 100) {
          result = PngConverter.toGrayscale(buf);
        } else {
          switch (MahjongGame.frameTable[paletteId].mode) {
            case 0:
              result = PngConverter.replaceColor(buf,
                  MahjongGame.frameTable[paletteId].sourceColor,
                  MahjongGame.frameTable[paletteId].targetColor);
              break;
            case 1:
              result = PngConverter.replacePalette(buf,
                  MahjongGame.frameTable[paletteId].sourcePalette,
                  MahjongGame.frameTable[paletteId].targetPalette);
              break;
            case 2:
              result = PngConverter.recolor(buf,
                  MahjongGame.frameTable[paletteId].targetColor);
              break;
          }
        }
      }
      // Apply fade for any opacity other than 100
      if (opacity != 100) {
        result = ImageFader.fade(result, opacity);
      }
    }
    catch (Exception ex) {
      Logger.log("ERR " + fileName, "createRawTemp @ " + id);
    }
    return result;
  }
}
