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
import javax.microedition.lcdui.game.Sprite;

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
	public ImageBundle(final String name, final String[] imagePaths)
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
			this.loadData(name);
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
				Image image = null;
				// Images that are not needed stay null. In sliceMode, a null image still advances
				// sliceCount for its slices, so slice positions do not depend on the selection.
				if (needed) image = ScreenDraw.loadImage(this.imagePaths[i]);
				if (!this.sliceMode) this.images[i] = image;
				else this.sliceImage(image, i);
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
		d.animationRanges = toShorts(flatten(this.animationRanges, 0, 2));
		d.frames = toShorts(flatten(this.frames, 0, 4));
		final Vector modules = new Vector();
		d.moduleSets = new short[this.moduleSets.length << 1];
		for (int k = 0; k < this.moduleSets.length; ++k)
		{
			d.moduleSets[k << 1] = (short)(modules.size() << 2);
			for (int l = 0; l < this.moduleSets[k].length; ++l) modules.addElement(this.moduleSets[k][l]);
			d.moduleSets[(k << 1) + 1] = (short)((modules.size() << 2) - 1);
		}
		final int[][] moduleRows = new int[modules.size()][];
		modules.copyInto(moduleRows);
		d.modules = toShorts(flatten(moduleRows, 0, 4));
		d.imageRects = toShorts(flatten(this.imageSlices, 1, 4));
		d.arcs = flatten(this.arcs, 0, 5);
		d.lines = flatten(this.lines, 0, 3);
		d.rects = flatten(this.rects, 0, 3);
		d.roundRects = flatten(this.roundRects, 0, 5);
		for (int i = 0; i < this.images.length; ++i)
		{
			final Image image = this.images[i];
			// The mirrored copies are made as in AnimLoader.
			d.entries.addElement(new Image[] { image,
					Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR),
					Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR_ROT180) });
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
	private boolean isNeeded(final int imageIndex)
	{
		// An empty selection counts every index as needed.
		if (this.activeIndices.size() == 0) return true;
		for (int i = 0; i < this.activeIndices.size(); ++i)
		{
			if (this.imageSlices[((Integer)this.activeIndices.elementAt(i)).intValue()][0] == imageIndex) return true;
		}
		return false;
	}
	private boolean isSelected(final int sliceIndex)
	{
		if (this.activeIndices.size() == 0) return true;
		for (int i = 0; i < this.activeIndices.size(); ++i)
		{
			if (((Integer)this.activeIndices.elementAt(i)).intValue() == sliceIndex) return true;
		}
		return false;
	}
	private void sliceImage(Image image, final int imageIndex)
	{
		for (int i = 0; i < this.imageSlices.length; ++i)
		{
			if (this.imageSlices[i][0] == imageIndex)
			{
				final int x = this.imageSlices[i][1];
				final int y = this.imageSlices[i][2];
				final int width = this.imageSlices[i][3];
				final int height = this.imageSlices[i][4];
				// Positions come from a running sliceCount that continues across images and across
				// calls. An unselected slice still gets a position, but its image stays null.
				if (image != null && this.isSelected(i)) this.slicedImages[this.sliceCount] = Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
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
		final byte animationCount = stream.readByte();
		this.animationRanges = new int[animationCount][];
		for (int i = 0; i < animationCount; ++i)
		{
			(this.animationRanges[i] = new int[2])[0] = stream.readShort();
			this.animationRanges[i][1] = stream.readShort();
		}
		final short frameCount = stream.readShort();
		this.frames = new int[frameCount][];
		for (int j = 0; j < frameCount; ++j)
		{
			(this.frames[j] = new int[4])[0] = stream.readShort();
			this.frames[j][1] = stream.readByte();
			this.frames[j][2] = stream.readShort();
			this.frames[j][3] = stream.readShort();
		}
		// A short is skipped before the next table; the same happens before the slice table.
		stream.readShort();
		final short moduleSetCount = stream.readShort();
		this.moduleSets = new int[moduleSetCount][][];
		for (int k = 0; k < moduleSetCount; ++k)
		{
			final short moduleCount = stream.readShort();
			this.moduleSets[k] = new int[moduleCount][];
			for (int l = 0; l < moduleCount; ++l)
			{
				(this.moduleSets[k][l] = new int[4])[0] = stream.readShort();
				this.moduleSets[k][l][1] = stream.readShort();
				this.moduleSets[k][l][2] = stream.readShort();
				this.moduleSets[k][l][3] = stream.readByte();
			}
		}
		stream.readShort();
		final byte imageCount = stream.readByte();
		// Slices are grouped by image: each image has a count followed by x, y, width and height
		// shorts. The image index is the loop counter, not a stored value.
		final Vector slices = new Vector<int[]>();
		for (byte imageIndex = 0; imageIndex < imageCount; ++imageIndex)
		{
			final short sliceTotal = stream.readShort();
			for (short n = 0; n < sliceTotal; ++n)
			{
				// image index, x, y, width, height, slice index
				final int[] slice = { imageIndex, 0, 0, 0, 0, 0 };
				slice[1] = stream.readShort();
				slice[2] = stream.readShort();
				slice[3] = stream.readShort();
				slice[4] = stream.readShort();
				slices.addElement(slice);
			}
		}
		this.imageSlices = new int[slices.size()][];
		for (int i = 0; i < this.imageSlices.length; ++i) this.imageSlices[i] = (int[])slices.elementAt(i);
		// Each remaining table starts with a short count. Its entries are shorts, with a trailing
		// int where one is read.
		final short arcCount = stream.readShort();
		this.arcs = new int[arcCount][];
		for (int i = 0; i < arcCount; ++i)
		{
			(this.arcs[i] = new int[5])[0] = stream.readShort();
			this.arcs[i][1] = stream.readShort();
			this.arcs[i][2] = stream.readShort();
			this.arcs[i][3] = stream.readShort();
			this.arcs[i][4] = stream.readInt();
		}
		final short lineCount = stream.readShort();
		this.lines = new int[lineCount][];
		for (int i = 0; i < lineCount; ++i)
		{
			(this.lines[i] = new int[3])[0] = stream.readShort();
			this.lines[i][1] = stream.readShort();
			this.lines[i][2] = stream.readInt();
		}
		final short rectCount = stream.readShort();
		this.rects = new int[rectCount][];
		for (int i = 0; i < rectCount; ++i)
		{
			(this.rects[i] = new int[3])[0] = stream.readShort();
			this.rects[i][1] = stream.readShort();
			this.rects[i][2] = stream.readInt();
		}
		final short roundRectCount = stream.readShort();
		this.roundRects = new int[roundRectCount][];
		for (int i = 0; i < roundRectCount; ++i)
		{
			(this.roundRects[i] = new int[5])[0] = stream.readShort();
			this.roundRects[i][1] = stream.readShort();
			this.roundRects[i][2] = stream.readShort();
			this.roundRects[i][3] = stream.readShort();
			this.roundRects[i][4] = stream.readInt();
		}
		final short offsetCount = stream.readShort();
		this.offsets = new int[offsetCount][];
		for (int i = 0; i < offsetCount; ++i)
		{
			(this.offsets[i] = new int[2])[0] = stream.readShort();
			this.offsets[i][1] = stream.readShort();
		}
	}
}
