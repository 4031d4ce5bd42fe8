/*
 * Loads a two-layer tile map from a binary resource and draws it, either straight to the target
 * Graphics or through an off-screen buffer that scrolls horizontally with wraparound. The
 * constructor reads the grid, fetches both tilesets through a static cache shared by all
 * instances, and can create the buffer. With a buffer, draw paints only newly exposed columns and
 * copies the buffer out in two pieces; without one, it culls and draws every cell. Layer 0 is
 * always drawn before layer 1, so layer 1 appears on top.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ObjectPool
{
	public int tileWidth;
	private int tileHeight;
	public int mapColumns;
	private int mapRows;
	private int[] tileSetIndexes;
	/**
	 * Indexed [layer][row * mapColumns + column]. A value of -1 marks an empty cell, which draw
	 * skips.
	 */
	private short[][] tileIndices;
	private byte[][] tileFlags;
	public Image buffer;
	public Graphics bufferGraphics;
	public int bufferWidth;
	public int bufferHeight;
	/**
	 * The negated horizontal offset at the last buffer update. Together with bufferOffset it stays
	 * -1 until the first draw fills the buffer.
	 */
	public int lastScrollX;
	/**
	 * The buffer x that holds the leftmost visible pixel column. The buffer is used as a ring, so
	 * this value wraps modulo bufferWidth.
	 */
	public int bufferOffset;
	private Image[] tileSets;
	/**
	 * The cache is static, indexed by tileset number alone, shared by all instances and emptied
	 * only by clearTileSetCache. It has 11 slots, so a tileset number outside 0..10 throws.
	 */
	private static Image[] cachedTileSets = null;
	public ObjectPool(GameCanvas gc, int levelNumber, boolean useBuffer)
	{
		this(gc, "/map/level", "/map", levelNumber, useBuffer);
	}
	public ObjectPool(GameCanvas gc, String levelPathPrefix, String mapDir, int levelNumber, boolean useBuffer)
	{
		this.buffer = null;
		this.bufferGraphics = null;
		this.bufferWidth = 0;
		this.bufferHeight = 0;
		this.lastScrollX = -1;
		this.bufferOffset = -1;
		this.tileSets = null;
		if (ObjectPool.cachedTileSets == null) ObjectPool.cachedTileSets = new Image[11];
		try
		{
			// Resource layout: short columns, short rows, byte tile width, byte tile height and
			// two byte tileset numbers. Then each layer's cells follow in row-major order, one
			// short each.
			final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(GameCanvas.textLoader.readResourceBytes(levelPathPrefix + levelNumber));
			final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			this.mapColumns = dataInputStream.readShort();
			this.mapRows = dataInputStream.readShort();
			this.tileWidth = dataInputStream.readByte();
			this.tileHeight = dataInputStream.readByte();
			this.tileSetIndexes = new int[2];
			for (int n = 0; n < 2; ++n) this.tileSetIndexes[n] = dataInputStream.readByte();
			final int n2 = this.mapColumns * this.mapRows;
			this.tileIndices = new short[2][n2];
			this.tileFlags = new byte[2][n2];
			for (byte b = 0; b < 2; ++b)
			{
				for (int n3 = 0; n3 < n2; ++n3)
				{
					// low 12 bits: tile index + 1, high 4 bits: transform flags
					final short short1 = dataInputStream.readShort();
					// Stored values are shifted up by one, so a stored 0 becomes -1, the empty
					// marker.
					this.tileIndices[b][n3] = (short)((short1 & 0xFFF) - 1);
					this.tileFlags[b][n3] = (byte)(short1 >> 12 & 0xF);
				}
			}
			dataInputStream.close();
			System.gc();
			this.loadTileSets(mapDir);
			// Any exception above is only printed, which leaves the remaining fields at their
			// defaults.
			if (useBuffer)
			{
				// The buffer is one tile wider than the largest multiple of tileWidth that fits in
				// 176. With 16-pixel tiles this gives (176 / 16 + 1) * 16 = 192.
				this.bufferWidth = (176 / this.tileWidth + 1) * this.tileWidth;
				this.bufferHeight = 320;
				this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
				this.bufferGraphics = this.buffer.getGraphics();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	private void loadTileSets(final String mapDir)
	{
		this.tileSets = new Image[2];
		try
		{
			for (int i = 0; i < 2; ++i)
			{
				this.tileSets[i] = this.loadTileSet(mapDir, this.tileSetIndexes[i]);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
	private Image loadTileSet(final String mapDir, final int n) throws IOException
	{
		if (ObjectPool.cachedTileSets[n] == null) ObjectPool.cachedTileSets[n] = ScreenDraw.loadImage(mapDir + "/tileSet0" + n + "_" + this.tileWidth + "X" + this.tileHeight + ".png");
		return ObjectPool.cachedTileSets[n];
	}
	public static void clearTileSetCache()
	{
		if (ObjectPool.cachedTileSets != null) for (int i = 0; i < ObjectPool.cachedTileSets.length; ++i) ObjectPool.cachedTileSets[i] = null;
	}

	public final void draw(final Graphics g, final int n, final int n2)
	{
		if (this.buffer != null)
		{
			// The offsets are negated here, so n3 grows as the view moves right.
			final int n3 = n * -1;
			final int n4 = n2 * -1;
			if (this.bufferOffset == -1) this.redrawBuffer(n3, n4);
			else
			{
				// draw the newly exposed tile columns into the wrapping buffer
				final int n5 = this.lastScrollX / this.tileWidth;
				int n6 = n3 / this.tileWidth;
				// A smaller new column is treated as having wrapped past the map's last column.
				// Adding mapColumns keeps the loop below counting forward.
				if (n6 < n5) n6 += this.mapColumns;
				if (n5 != n6)
				{
					// New columns start at the tile-aligned slot that holds bufferOffset. Each
					// further column goes one tile to the right, wrapping at bufferWidth.
					int n7 = this.bufferOffset / this.tileWidth * this.tileWidth;
					for (int n8 = n5 + 1; n8 <= n6; ++n8)
					{
						final int n9 = (n8 + this.bufferWidth / this.tileWidth - 1) % this.mapColumns;
						for (int k = 0; k < this.mapRows; ++k)
						{
							for (int l = 0; l < 2; ++l)
							{
								final short n10;
								if ((n10 = this.tileIndices[l][k * this.mapColumns + n9]) >= 0)
								{
									// This is the number of tiles per tileset row. Tile t is read
									// from column t % that and row t / that, so in a
									// 128-pixel-wide set of 16-pixel tiles, tile 19 comes from
									// (48, 32).
									final int n11 = this.tileSets[l].getWidth() / this.tileWidth;
									ScreenDraw.drawRegionClipped(this.bufferGraphics, this.tileSets[l], n10 % n11 * this.tileWidth, n10 / n11 * this.tileHeight, this.tileWidth, this.tileHeight, this.tileFlags[l][k * this.mapColumns + n9], n7, k * this.tileHeight - n4, 0);
								}
							}
						}
						n7 = (n7 + this.tileWidth) % this.bufferWidth;
					}
				}
				// The offset advances by the scroll distance, adding one full map width when the
				// value wrapped. Example: tileWidth 16, 20 columns, last 300, new 4 gives 4 + 320
				// - 300 = 24.
				this.bufferOffset += (n3 >= this.lastScrollX) ? n3 : (n3 + this.tileWidth * this.mapColumns);
				this.bufferOffset -= this.lastScrollX;
				this.bufferOffset %= this.bufferWidth;
				this.lastScrollX = n3;
			}
			// blit the wrapping buffer in two parts
			ScreenDraw.drawRegionClipped(g, this.buffer, this.bufferOffset, 0, this.bufferWidth - this.bufferOffset, this.bufferHeight, 0, 0, 0, 20);
			ScreenDraw.drawRegionClipped(g, this.buffer, 0, 0, this.bufferOffset, this.bufferHeight, 0, this.bufferWidth - this.bufferOffset, 0, 20);
		}
		else
		{
			for (int n12 = 0; n12 < this.mapColumns; ++n12)
			{
				for (int n13 = 0; n13 < this.mapRows; ++n13)
				{
					final int n14 = n12 * this.tileWidth + n;
					final int n15 = n13 * this.tileHeight + n2;
					// A cell is drawn only if its rectangle touches the fixed 176 by 208 area.
					if (n14 + this.tileWidth >= 0 && n14 <= 176 && n15 + this.tileHeight >= 0 && n15 <= 208)
					{
						for (int n16 = 0; n16 < 2; ++n16)
						{
							final short n17;
							if ((n17 = this.tileIndices[n16][n13 * this.mapColumns + n12]) >= 0)
							{
								final int n18 = this.tileSets[n16].getWidth() / this.tileWidth;
								ScreenDraw.drawRegionClipped(g, this.tileSets[n16], n17 % n18 * this.tileWidth, n17 / n18 * this.tileHeight, this.tileWidth, this.tileHeight, this.tileFlags[n16][n13 * this.mapColumns + n12], n14, n15, 0);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Repaints the buffer completely, putting the view's left edge at buffer x i % tileWidth, so
	 * that each column fills a tile-aligned slot. Only cells that overlap the buffer are drawn,
	 * over whatever pixels it already holds.
	 */
	private void redrawBuffer(final int i, final int n)
	{
		this.bufferOffset = i % this.tileWidth;
		this.lastScrollX = i;
		for (int n2 = 0; n2 < this.mapColumns; ++n2)
		{
			for (int n3 = 0; n3 < this.mapRows; ++n3)
			{
				final int n4 = n2 * this.tileWidth - i + this.bufferOffset;
				final int n5 = n3 * this.tileHeight - n;
				if (n4 + this.tileWidth >= 0 && n4 <= this.bufferWidth && n5 + this.tileHeight >= 0 && n5 <= this.bufferHeight)
				{
					for (int layer = 0; layer < 2; ++layer)
					{
						final short n6;
						if ((n6 = this.tileIndices[layer][n3 * this.mapColumns + n2]) >= 0)
						{
							final int n7 = this.tileSets[layer].getWidth() / this.tileWidth;
							// The tile flags are passed as drawRegion's transform argument.
							this.bufferGraphics.drawRegion(this.tileSets[layer], n6 % n7 * this.tileWidth, n6 / n7 * this.tileHeight, this.tileWidth, this.tileHeight, this.tileFlags[layer][n3 * this.mapColumns + n2], n4, n5, 0);
						}
					}
				}
			}
		}
	}
}
