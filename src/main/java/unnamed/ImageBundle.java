/*
 * Parses a binary description of animations, frames, module sets, slice rectangles, shapes and
 * related tables, then loads the images it refers to, either whole or cut into slices. The
 * constructor only parses; loadImages must be called afterwards to fetch imagePaths. In
 * sliceMode, loadImages cuts each image into its rectangles, appends them to slicedImages and
 * records each slice's position there. activeIndices limits loading to the selected slices and
 * their source images. When it is empty everything loads, and loadImages empties it when done.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageBundle
{
	public Image[] images;
	/**
	 * One row per slice: source image index, x, y, width, height, and the slice's position in
	 * slicedImages once cut.
	 */
	public int[][] imageSlices;
	private String[] imagePaths;
	public int[][] arcs;
	public int[][] lines;
	public int[][] rects;
	public int[][] roundRects;
	public int[][] offsets;
	public int[][] animationRanges;
	public int[][] frames;
	public int[][][] moduleSets;
	public boolean sliceMode;
	private Vector activeIndices;
	public Image[] slicedImages;
	public int sliceCount;
	public ImageBundle(final String s, final String[] imagePaths)
	{
		this.sliceMode = false;
		this.activeIndices = new Vector();
		// The capacity is fixed, so a sliceCount past 300 throws.
		this.slicedImages = new Image[300];
		// Any exception while parsing is only printed, which leaves the later tables null.
		try
		{
			this.imagePaths = imagePaths;
			this.images = new Image[imagePaths.length];
			this.loadData(s);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public final void loadImages()
	{
		for (int i = 0; i < this.imagePaths.length; ++i)
		{
			final boolean needed = this.isNeeded(i);
			try
			{
				Image loadImage = null;
				// Images that are not needed stay null. In sliceMode, a null image still advances
				// sliceCount for its slices, so slice positions do not depend on the selection.
				if (needed) loadImage = ScreenDraw.loadImage(this.imagePaths[i]);
				if (!this.sliceMode) this.images[i] = loadImage;
				else this.sliceImage(loadImage, i);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// A selection applies to one load only.
		this.activeIndices.removeAllElements();
	}
	/**
	 * The same tables AnimLoader.loadAnimation gives for this file (whole images, each with its
	 * mirrored copies), for AnimatedSprite(ImageBundle). Call after loadImages.
	 */
	public final SpriteData toSpriteData()
	{
		final SpriteData d = new SpriteData(false);
		d.frameIds = toShorts(flatten(this.animationRanges, 0, 2));
		d.frameDelays = toShorts(flatten(this.frames, 0, 4));
		final Vector modules = new Vector();
		d.frameIndices = new short[this.moduleSets.length << 1];
		for (int k = 0; k < this.moduleSets.length; ++k)
		{
			d.frameIndices[k << 1] = (short)(modules.size() << 2);
			for (int l = 0; l < this.moduleSets[k].length; ++l) modules.addElement(this.moduleSets[k][l]);
			d.frameIndices[(k << 1) + 1] = (short)((modules.size() << 2) - 1);
		}
		final int[][] moduleRows = new int[modules.size()][];
		modules.copyInto(moduleRows);
		d.frameXs = toShorts(flatten(moduleRows, 0, 4));
		d.frameYs = toShorts(flatten(this.imageSlices, 1, 4));
		d.frameWidths = flatten(this.arcs, 0, 5);
		d.frameHeights = flatten(this.lines, 0, 3);
		d.frameOffsetsX = flatten(this.rects, 0, 3);
		d.frameOffsetsY = flatten(this.roundRects, 0, 5);
		for (int i = 0; i < this.images.length; ++i)
		{
			final Image image = this.images[i];
			// Transforms 2 and 1 are Sprite.TRANS_MIRROR and TRANS_MIRROR_ROT180, as in AnimLoader.
			d.entries.addElement(new Image[] { image,
					Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 2),
					Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 1) });
		}
		return d;
	}
	private static int[] flatten(final int[][] rows, final int from, final int n)
	{
		final int[] flat = new int[rows.length * n];
		for (int i = 0; i < flat.length; ++i) flat[i] = rows[i / n][from + i % n];
		return flat;
	}
	private static short[] toShorts(final int[] values)
	{
		final short[] shorts = new short[values.length];
		for (int i = 0; i < values.length; ++i) shorts[i] = (short)values[i];
		return shorts;
	}
	private boolean isNeeded(final int n)
	{
		// An empty selection counts every index as needed.
		if (this.activeIndices.size() == 0) return true;
		for (int i = 0; i < this.activeIndices.size(); ++i)
		{
			if (this.imageSlices[((Integer)this.activeIndices.elementAt(i)).intValue()][0] == n) return true;
		}
		return false;
	}
	private boolean isSelected(final int n)
	{
		if (this.activeIndices.size() == 0) return true;
		for (int i = 0; i < this.activeIndices.size(); ++i)
		{
			if (((Integer)this.activeIndices.elementAt(i)).intValue() == n) return true;
		}
		return false;
	}
	private void sliceImage(Image image, final int n)
	{
		for (int i = 0; i < this.imageSlices.length; ++i)
		{
			if (this.imageSlices[i][0] == n)
			{
				final int n2 = this.imageSlices[i][1];
				final int n3 = this.imageSlices[i][2];
				final int n4 = this.imageSlices[i][3];
				final int n5 = this.imageSlices[i][4];
				// Positions come from a running sliceCount that continues across images and across
				// calls. An unselected slice still gets a position, but its image stays null.
				if (image != null && this.isSelected(i)) this.slicedImages[this.sliceCount] = Image.createImage(image, n2, n3, n4, n5, 0);
				this.imageSlices[i][5] = this.sliceCount;
				++this.sliceCount;
			}
		}
	}
	private void loadData(final String name) throws Exception
	{
		// The name is resolved by Class.getResourceAsStream on this class (String's class finds
		// nothing outside its own module on a Java SE host).
		final DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(name));
		// The leading short and string are read only to skip past them.
		stream.readShort();
		stream.readUTF();
		final byte b = stream.readByte();
		this.animationRanges = new int[b][];
		for (int i = 0; i < b; ++i)
		{
			(this.animationRanges[i] = new int[2])[0] = stream.readShort();
			this.animationRanges[i][1] = stream.readShort();
		}
		final short short1 = stream.readShort();
		this.frames = new int[short1][];
		for (int j = 0; j < short1; ++j)
		{
			(this.frames[j] = new int[4])[0] = stream.readShort();
			this.frames[j][1] = stream.readByte();
			this.frames[j][2] = stream.readShort();
			this.frames[j][3] = stream.readShort();
		}
		// A short is skipped before the next table; the same happens before the slice table.
		stream.readShort();
		final short short2 = stream.readShort();
		this.moduleSets = new int[short2][][];
		for (int k = 0; k < short2; ++k)
		{
			final short short3 = stream.readShort();
			this.moduleSets[k] = new int[short3][];
			for (int l = 0; l < short3; ++l)
			{
				(this.moduleSets[k][l] = new int[4])[0] = stream.readShort();
				this.moduleSets[k][l][1] = stream.readShort();
				this.moduleSets[k][l][2] = stream.readShort();
				this.moduleSets[k][l][3] = stream.readByte();
			}
		}
		stream.readShort();
		final byte b2 = stream.readByte();
		// Slices are grouped by image: each image has a count followed by x, y, width and height
		// shorts. The image index is the loop counter, not a stored value.
		final Vector vector = new Vector<int[]>();
		for (byte b3 = 0; b3 < b2; ++b3)
		{
			final short short4 = stream.readShort();
			for (short n = 0; n < short4; ++n)
			{
				// image index, x, y, width, height, slice index
				final int[] array = { b3, 0, 0, 0, 0, 0 };
				array[1] = stream.readShort();
				array[2] = stream.readShort();
				array[3] = stream.readShort();
				array[4] = stream.readShort();
				vector.addElement(array);
			}
		}
		this.imageSlices = new int[vector.size()][];
		for (int n2 = 0; n2 < this.imageSlices.length; ++n2) this.imageSlices[n2] = (int[])vector.elementAt(n2);
		// Each remaining table starts with a short count. Its entries are shorts, with a trailing
		// int where one is read.
		final short short5 = stream.readShort();
		this.arcs = new int[short5][];
		for (int n3 = 0; n3 < short5; ++n3)
		{
			(this.arcs[n3] = new int[5])[0] = stream.readShort();
			this.arcs[n3][1] = stream.readShort();
			this.arcs[n3][2] = stream.readShort();
			this.arcs[n3][3] = stream.readShort();
			this.arcs[n3][4] = stream.readInt();
		}
		final short short6 = stream.readShort();
		this.lines = new int[short6][];
		for (int n4 = 0; n4 < short6; ++n4)
		{
			(this.lines[n4] = new int[3])[0] = stream.readShort();
			this.lines[n4][1] = stream.readShort();
			this.lines[n4][2] = stream.readInt();
		}
		final short short7 = stream.readShort();
		this.rects = new int[short7][];
		for (int n5 = 0; n5 < short7; ++n5)
		{
			(this.rects[n5] = new int[3])[0] = stream.readShort();
			this.rects[n5][1] = stream.readShort();
			this.rects[n5][2] = stream.readInt();
		}
		final short short8 = stream.readShort();
		this.roundRects = new int[short8][];
		for (int n6 = 0; n6 < short8; ++n6)
		{
			(this.roundRects[n6] = new int[5])[0] = stream.readShort();
			this.roundRects[n6][1] = stream.readShort();
			this.roundRects[n6][2] = stream.readShort();
			this.roundRects[n6][3] = stream.readShort();
			this.roundRects[n6][4] = stream.readInt();
		}
		final short short9 = stream.readShort();
		this.offsets = new int[short9][];
		for (int n7 = 0; n7 < short9; ++n7)
		{
			(this.offsets[n7] = new int[2])[0] = stream.readShort();
			this.offsets[n7][1] = stream.readShort();
		}
	}
}
