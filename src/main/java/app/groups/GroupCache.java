package app.groups;

import app.welvatix.BinFile;
import app.core.Logger;

/**
 * A cache of {@link SpriteGroup} instances loaded on demand from a sprite
 * resource file.
 *
 * <p>Holds up to {@code capacity} groups in memory. Groups are evicted in
 * round-robin order when the cache is full.
 */
public class GroupCache {
	/** Cached groups. */
	private SpriteGroup[] groups;
	private SpriteGroup current;
	private int capacity = 0;
	private int nextSlot = 0;
	private BinFile binFile;
	
	
	/**
	 * If the file fails to open, binFile stays null and the failure is only logged.
	 */
	public GroupCache(String filename, int capacity) {
	
		try {
			binFile = new BinFile(filename);
			// Data is already loaded; the stream is no longer needed
			binFile.closeStream();
		} catch (Exception e) {
			Logger.log("error when new SimpleGroups's binData!" + e.getMessage());
		}
		this.capacity = capacity;
		groups = new SpriteGroup[this.capacity];
		current = null;
	}
	
	
	public void draw (int x, int y, int transform) {
		if (current == null) return;
		current.draw(x, y, transform);
	}
	
	public int getWidth() {
		if (current != null)
			return current.boundsWidth;
		return 0;
	}
	
	public int getHeight() {
		if (current != null)
			return current.boundsHeight;
		return 0;
	}
	
	/** Selects the group with the given id, as getGroup does. */
	public void selectGroup(int id) {
		getGroup(id);
	}
	
	public int getAnchorX() {
		if (current != null)
			return current.anchorX;
		return 0;
	}
	
	public int getAnchorY() {
		if (current != null)
			return current.anchorY;
		return 0;
	}
	
	/**
	 * Returns the sprite group with the given id, loading it into the cache
	 * if necessary. The caller should not cache the returned reference
	 * indefinitely because the slot may be evicted.
	 */
	public SpriteGroup getGroup(int id) {
		// Linear scan of the fixed-size cache for a matching id.
		if (current != null && current.groupId == id) {
			return current;
		}
		for (int j = 0; j < capacity; j++) {
			if (groups[j] == null) continue;
			if (groups[j].groupId == id) {
				current = groups[j];
				return current;
			}
		}
		// Empty slots are filled before any eviction, so nextSlot starts rotating from slot 0 once
		// the cache is full.
		for (int j = 0; j < capacity; j++) {
			if (groups[j] == null) {
				groups[j] = new SpriteGroup(id);
				groups[j].load(binFile.getData(), binFile.getOffset(id));
				current = groups[j];
				return current;
			}
		}
		// Cache full: allocate the group and load its data.
		current = null;
		current = new SpriteGroup(id);
		current.load(binFile.getData(), binFile.getOffset(id));
		// Evict the current occupant of this slot to make room for the new group.
		groups[nextSlot].reset();
		groups[nextSlot] = null;
		groups[nextSlot] = current;
		nextSlot++;
		// Wraps around; with capacity 4, slots go 0, 1, 2, 3, 0.
		nextSlot %= capacity;
		return current;
	}
	
}
