package unnamed;

import java.util.Vector;

public final class SpriteData {

	public SpriteData(boolean z) {
		entries = new Vector();
		looping = z;
	}

	public Vector entries;
	public boolean looping;
	public short frameIds[];
	public short frameDelays[];
	public short frameXs[];
	public short frameYs[];
	public short frameFlags[];
	public int frameWidths[];
	public int frameHeights[];
	public int frameOffsetsX[];
	public int frameOffsetsY[];
	public short frameIndices[];
}
