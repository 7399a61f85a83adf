package app.groups;

import app.welvatix.BinFile;
import app.image.ImageRenderer;

import java.io.IOException;

/**
 * Represents a single multi-tile sprite composed of several frames drawn at
 * computed offsets.
 *
 * <p>Raw resource data layout:
 * <ul>
 *   <li>[+0]: frame count (1 byte)
 *   <li>[+1..4]: anchor position (2 bytes each)
 *   <li>[+5..8]: bounding box dimensions (2 bytes each)
 *   <li>[+9]: per-frame data block, {@code 7 * frameCount} bytes:
 *       <ul>
 *         <li>[+0..1]: tile index (low 12 bits) and transform code (bits 12..14)
 *         <li>[+2]: resource type flag (0 = shared resource)
 *         <li>[+3..4]: frame X offset (16-bit signed)
 *         <li>[+5..6]: frame Y offset (16-bit signed)
 *       </ul>
 * </ul>
 */
public class SpriteGroup {
	/** Number of frames in this sprite. */
	private int frameCount;
	/** X position of the sprite's anchor point. */
	protected int anchorX;
	/** Y position of the sprite's anchor point. */
	protected int anchorY;
	/** Width of the sprite's bounding box. */
	protected int boundsWidth;
	/** Height of the sprite's bounding box. */
	protected int boundsHeight;
	/** Identifier for this sprite group. */
	protected int groupId = 0;
	/** Per-frame tile index (low 12 bits) plus transform code (bits 12..14). */
	private int[] tileIds;
	/** Per-frame X offsets relative to the anchor. */
	private int[] offsetsX;
	/** Per-frame Y offsets relative to the anchor. */
	private int[] offsetsY;
	/** Per-frame resource type flag (0 = shared resource). */
	private int[] flags;
	/** Resource file currently used to draw frames. */
	private BinFile resource = null;
	
	/** Shared resource file serving as the fallback drawing source. */
	public static BinFile sharedResource;
	
	/**
	 * Only groupId is set here; every other field stays at its default until load runs.
	 */
	protected SpriteGroup (int id) {
		groupId = id;
	}
	
	/**
	 * Clears frame data so draw paints nothing, but keeps groupId, boundsWidth and boundsHeight. A
	 * caller still holding an evicted group therefore reads old bounds.
	 */
	protected void reset() {
		frameCount = 0;
		anchorX = 0;
		anchorY = 0;
		tileIds = null;
		offsetsX = null;
		offsetsY = null;
		resource = null;
		flags = null;
	}
	
	protected void draw (int x, int y, int transform) {
		// Draw all frames, starting from the highest frame index to the lowest.
		// Frame 0 is painted last, so it ends up on top of the others.
		for (int j = frameCount - 1; j >= 0; j--) {
			int frameIndex = (tileIds[j] & 0xfff);
			// Only flag 0 selects the shared file. Any other flag reuses the file chosen for the
			// previous frame, or the one left from the last draw call, or the shared file, the
			// fallback, when there is none yet.
			switch (flags[j]) {
				case 0: resource = sharedResource;
					break;
				default: if (resource == null) resource = sharedResource;
			}
			// The decoded image is left in resource.image, which the next statement reads.
			resource.getImageById(frameIndex);
			// Draw individual frame with position offset and transformation
			// tileIds[j] is a composite encoding: low 12 bits are the tile id and
			// bits 12..14 are a flag field; (tileIds[j] >> 12 & 7) extracts those 3 bits.
			ImageRenderer.drawTransformed(resource.image,
					offsetsX[j], offsetsY[j],  // Frame offset from anchor
					x, y,                       // Group origin position
					anchorX, anchorY,           // Anchor point
					((tileIds[j] >> 12) & 7), transform // Frame and group transforms
				);
		}
	}
	
	/**
	 * Layout takes 9 header bytes plus 7 per frame; for example, 3 frames use 9 + 21 = 30 bytes.
	 * Any exception is swallowed, such as reading past the array or a -1 offset. The fields parsed
	 * so far are kept.
	 */
	protected void load (byte[] data, int ptrOffset) {
		// Parse sprite data from byte array into sprite properties
		try {
			
			// Unsigned, so 0..255 frames.
			frameCount = readUnsignedByte(data, ptrOffset++);
			
			// Read position coordinates
			anchorX = readShortAsInt(data, ptrOffset);
			ptrOffset += 2;
			anchorY = readShortAsInt(data, ptrOffset);
			ptrOffset += 2;
			
			// Read dimension values
			boundsWidth = readShort(data, ptrOffset);
			ptrOffset += 2;
			boundsHeight = readShort(data, ptrOffset);
			ptrOffset += 2;
			
			// Allocate per-frame arrays
			tileIds = new int[frameCount];
			offsetsX = new int[frameCount];
			offsetsY = new int[frameCount];
			flags = new int[frameCount];
			// Read frame indices and offset corrections
			for (int j = 0; j < frameCount; j++) {
				tileIds[j] = readShortAsInt(data, ptrOffset);
				ptrOffset += 2;
				flags[j] = readUnsignedByte(data, ptrOffset++);
				offsetsX[j] = readShort(data, ptrOffset);
				ptrOffset += 2;
				offsetsY[j] = readShort(data, ptrOffset);
				ptrOffset += 2;
			}
		} catch (Exception e) {
	
		}
	}
	
	public static int readUnsignedByte(byte[] data, int ptrOffset) {
		return data[ptrOffset] & 0xff;
	}
	
	/**
	 * Big-endian and signed. For example, bytes 0xFF 0xFE give -2.
	 */
	public static short readShort(byte[] data, int ptrOffset) {
		return (short)(data[ptrOffset] << 8 | data[ptrOffset + 1] & 0xff);
	}
	
	public static int readShortAsInt(byte[] data, int ptrOffset) {
		int value = readShort(data, ptrOffset);
		// Masking with ~0 keeps every bit, so the value stays sign-extended. Draw masks with 0xfff
		// and 7, so tile ids still decode.
		value = value & ~0;
		return value;
	}
	
	/**
	 * Must run before any group with a flag-0 frame is drawn. It keeps the first 111 entries in
	 * memory with 111 image cache slots.
	 */
	public static void initShared() throws IOException {
		sharedResource = new BinFile("new", 111, 111);
		// Data is already loaded; the stream is no longer needed
		sharedResource.closeStream();
	}
	
}
