package unnamed;

import java.util.Vector;

public final class SpriteData {

	public SpriteData(boolean saveMemory) {
		entries = new Vector();
		this.saveMemory = saveMemory;
	}

	public Vector entries;
	public boolean saveMemory;
	public short frameIds[];
	public short frameDelays[];
	public short frameXs[];
	public short frameYs[];
	public short imageFirstRects[];
	public int frameWidths[];
	public int frameHeights[];
	public int frameOffsetsX[];
	public int frameOffsetsY[];
	public short frameIndices[];
}
