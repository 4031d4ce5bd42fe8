/*
 * Holds a sprite's parsed data as arrays of shorts and ints and a Vector of entries, storing the
 * saveMemory flag.
 */
package unnamed;

import java.util.Vector;

public final class SpriteData {

	public SpriteData(boolean saveMemory) {
		entries = new Vector();
		this.saveMemory = saveMemory;
	}

	public Vector entries;
	public boolean saveMemory;
	public short animationRanges[];
	public short frames[];
	public short modules[];
	public short imageRects[];
	public short imageFirstRects[];
	public int arcs[];
	public int lines[];
	public int rects[];
	public int roundRects[];
	public short moduleSets[];
}
