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
import javax.microedition.lcdui.game.Sprite;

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
			final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(GameCanvas.textLoader.readResourceBytes(levelPathPrefix + levelNumber)));
			this.mapColumns = dataInputStream.readShort();
			this.mapRows = dataInputStream.readShort();
			this.tileWidth = dataInputStream.readByte();
			this.tileHeight = dataInputStream.readByte();
			this.tileSetIndexes = new int[2];
			for (int i = 0; i < 2; ++i) this.tileSetIndexes[i] = dataInputStream.readByte();
			final int cellCount = this.mapColumns * this.mapRows;
			this.tileIndices = new short[2][cellCount];
			this.tileFlags = new byte[2][cellCount];
			for (byte layer = 0; layer < 2; ++layer)
			{
				for (int cell = 0; cell < cellCount; ++cell)
				{
					// low 12 bits: tile index + 1, high 4 bits: transform flags
					final short cellValue = dataInputStream.readShort();
					// Stored values are shifted up by one, so a stored 0 becomes -1, the empty
					// marker.
					this.tileIndices[layer][cell] = (short)((cellValue & 0xFFF) - 1);
					this.tileFlags[layer][cell] = (byte)(cellValue >> 12 & 0xF);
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
	private Image loadTileSet(final String mapDir, final int tileSetNumber) throws IOException
	{
		if (ObjectPool.cachedTileSets[tileSetNumber] == null) ObjectPool.cachedTileSets[tileSetNumber] = ScreenDraw.loadImage(mapDir + "/tileSet0" + tileSetNumber + "_" + this.tileWidth + "X" + this.tileHeight + ".png");
		return ObjectPool.cachedTileSets[tileSetNumber];
	}
	public static void clearTileSetCache()
	{
		if (ObjectPool.cachedTileSets != null) for (int i = 0; i < ObjectPool.cachedTileSets.length; ++i) ObjectPool.cachedTileSets[i] = null;
	}

	public final void draw(final Graphics g, final int offsetX, final int offsetY)
	{
		if (this.buffer != null)
		{
			// The offsets are negated here, so scrollX grows as the view moves right.
			final int scrollX = offsetX * -1;
			final int scrollY = offsetY * -1;
			if (this.bufferOffset == -1) this.redrawBuffer(scrollX, scrollY);
			else
			{
				// draw the newly exposed tile columns into the wrapping buffer
				final int lastColumn = this.lastScrollX / this.tileWidth;
				int newColumn = scrollX / this.tileWidth;
				// A smaller new column is treated as having wrapped past the map's last column.
				// Adding mapColumns keeps the loop below counting forward.
				if (newColumn < lastColumn) newColumn += this.mapColumns;
				if (lastColumn != newColumn)
				{
					// New columns start at the tile-aligned slot that holds bufferOffset. Each
					// further column goes one tile to the right, wrapping at bufferWidth.
					int bufferX = this.bufferOffset / this.tileWidth * this.tileWidth;
					for (int column = lastColumn + 1; column <= newColumn; ++column)
					{
						final int mapColumn = (column + this.bufferWidth / this.tileWidth - 1) % this.mapColumns;
						for (int row = 0; row < this.mapRows; ++row)
						{
							for (int layer = 0; layer < 2; ++layer)
							{
								final short tile;
								if ((tile = this.tileIndices[layer][row * this.mapColumns + mapColumn]) >= 0)
								{
									// This is the number of tiles per tileset row. Tile t is read
									// from column t % that and row t / that, so in a
									// 128-pixel-wide set of 16-pixel tiles, tile 19 comes from
									// (48, 32).
									final int tilesPerRow = this.tileSets[layer].getWidth() / this.tileWidth;
									ScreenDraw.drawRegionClipped(this.bufferGraphics, this.tileSets[layer], tile % tilesPerRow * this.tileWidth, tile / tilesPerRow * this.tileHeight, this.tileWidth, this.tileHeight, this.tileFlags[layer][row * this.mapColumns + mapColumn], bufferX, row * this.tileHeight - scrollY, 0);
								}
							}
						}
						bufferX = (bufferX + this.tileWidth) % this.bufferWidth;
					}
				}
				// The offset advances by the scroll distance, adding one full map width when the
				// value wrapped. Example: tileWidth 16, 20 columns, last 300, new 4 gives 4 + 320
				// - 300 = 24.
				this.bufferOffset += (scrollX >= this.lastScrollX) ? scrollX : (scrollX + this.tileWidth * this.mapColumns);
				this.bufferOffset -= this.lastScrollX;
				this.bufferOffset %= this.bufferWidth;
				this.lastScrollX = scrollX;
			}
			// blit the wrapping buffer in two parts
			ScreenDraw.drawRegionClipped(g, this.buffer, this.bufferOffset, 0, this.bufferWidth - this.bufferOffset, this.bufferHeight, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
			ScreenDraw.drawRegionClipped(g, this.buffer, 0, 0, this.bufferOffset, this.bufferHeight, Sprite.TRANS_NONE, this.bufferWidth - this.bufferOffset, 0, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			for (int column = 0; column < this.mapColumns; ++column)
			{
				for (int row = 0; row < this.mapRows; ++row)
				{
					final int cellX = column * this.tileWidth + offsetX;
					final int cellY = row * this.tileHeight + offsetY;
					// A cell is drawn only if its rectangle touches the fixed 176 by 208 area.
					if (cellX + this.tileWidth >= 0 && cellX <= 176 && cellY + this.tileHeight >= 0 && cellY <= 208)
					{
						for (int layer = 0; layer < 2; ++layer)
						{
							final short tile;
							if ((tile = this.tileIndices[layer][row * this.mapColumns + column]) >= 0)
							{
								final int tilesPerRow = this.tileSets[layer].getWidth() / this.tileWidth;
								ScreenDraw.drawRegionClipped(g, this.tileSets[layer], tile % tilesPerRow * this.tileWidth, tile / tilesPerRow * this.tileHeight, this.tileWidth, this.tileHeight, this.tileFlags[layer][row * this.mapColumns + column], cellX, cellY, 0);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Repaints the buffer completely, putting the view's left edge at buffer x scrollX %
	 * tileWidth, so that each column fills a tile-aligned slot. Only cells that overlap the buffer
	 * are drawn, over whatever pixels it already holds.
	 */
	private void redrawBuffer(final int scrollX, final int scrollY)
	{
		this.bufferOffset = scrollX % this.tileWidth;
		this.lastScrollX = scrollX;
		for (int column = 0; column < this.mapColumns; ++column)
		{
			for (int row = 0; row < this.mapRows; ++row)
			{
				final int cellX = column * this.tileWidth - scrollX + this.bufferOffset;
				final int cellY = row * this.tileHeight - scrollY;
				if (cellX + this.tileWidth >= 0 && cellX <= this.bufferWidth && cellY + this.tileHeight >= 0 && cellY <= this.bufferHeight)
				{
					for (int layer = 0; layer < 2; ++layer)
					{
						final short tile;
						if ((tile = this.tileIndices[layer][row * this.mapColumns + column]) >= 0)
						{
							final int tilesPerRow = this.tileSets[layer].getWidth() / this.tileWidth;
							// The tile flags are passed as drawRegion's transform argument.
							this.bufferGraphics.drawRegion(this.tileSets[layer], tile % tilesPerRow * this.tileWidth, tile / tilesPerRow * this.tileHeight, this.tileWidth, this.tileHeight, this.tileFlags[layer][row * this.mapColumns + column], cellX, cellY, 0);
						}
					}
				}
			}
		}
	}
}
