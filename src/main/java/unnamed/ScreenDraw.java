/*
 * Drawing helpers over a Graphics for a fixed 176 by 208 screen: colored lines and rectangles,
 * clipped image and region drawing, ARGB buffers with a chosen alpha, and a lazily loaded tiled
 * overlay. Several helpers change the clip and leave it changed, and resetClip restores the full
 * screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenDraw {
	
	public static Image alphaImage = null;
	
	public static Image loadImage(String fileName) throws IOException {
		return Image.createImage(fileName);
	}
	
	public static void drawColorLine(Graphics g, int color, int x1, int y1, int x2, int y2) {
		resetClip(g);
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}
	
	public static void fillColorRect(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		// The clip stays at this rectangle after return.
		g.setClip(x, y, w, h);
		g.fillRect(x, y, w, h);
	}
	
	public static void drawColorRect(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.setClip(x, y, w+5, h+5);
		// Passing w-1 and h-1 makes the outline cover exactly w by h pixels.
		g.drawRect(x, y, w-1, h-1);
	}
		
	public static void fillScreen(Graphics g, int color) {
		fillColorRect(g, color, 0, 0, 176, 208);
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, 176, 208);
	}

	/**
	 * Draws the sw by sh area at (sx, sy) of the image by clipping to its destination and drawing
	 * the whole image shifted by (-sx, -sy). With clip 0,0,176,208, dx 170 and sw 20, nclipW =
	 * min(190, 176) - 170 = 6. Returns false when no area is visible; the caller's clip is
	 * restored either way.
	 */
	public static boolean drawImageClipped(Graphics g, int sx, int sy, int sw, int sh, Image image, int dx, int dy, int anchor) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		
		// Get the anchor point.
		if ((anchor & Graphics.VCENTER) != 0) 
			dy -= sh/2;
		if ((anchor & Graphics.BOTTOM) != 0) 
			dy -= sh;
		if ((anchor & Graphics.HCENTER) != 0) 
			dx -= sw/2;
		if ((anchor & Graphics.RIGHT) != 0) 
			dx -= sw;
		
		// Calculate intersection of source and destination rectangles.
		int nclipX = Math.max(dx, clipX);
		int nclipY = Math.max(dy, clipY);
		int nclipW = Math.min(dx + sw, clipX + clipW) - nclipX;
		int nclipH = Math.min(dy + sh, clipY + clipH) - nclipY;
		
		if (nclipW > 0 && nclipH > 0) {
			// Clip the portion of the source image that will not be drawn.
			g.setClip(nclipX, nclipY, nclipW, nclipH);
			
			// Draw the image.
			g.drawImage(image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
			
			// Restore original clip.
			g.setClip(clipX, clipY, clipW, clipH);
			
			return true;
		} else {
			// Restore original clip.
			g.setClip(clipX, clipY, clipW, clipH);
			return false;
		}
	}

	public static int[] createColorBuffer(int color, int alpha, int width, int height) {
		int[] rgbData = new int[width * height];
		
		// Alpha is clamped to 0..255; color 0x12345678 with alpha 300 gives pixels 0xFF345678.
		if (alpha >= 255)
		    alpha = 255;
		else if (alpha <= 0)
			alpha = 0;
			
		// Set the alpha value of the color buffer
		int rgb = color & 0x00ffffff;
		int a = (alpha & 0x000000ff) << 24;
		
		for (int i=0; i<rgbData.length; i++) {
			rgbData[i] = a;
			rgbData[i] = rgbData[i] | rgb;
		}
		
		return rgbData;
	}
	
	public static void setBufferAlpha(int[] rgbData, int alpha, int width, int height) {
		if (alpha >= 255)
		    alpha = 255;
		else if (alpha <= 0)
			alpha = 0;
			
		// Set the alpha value of the color buffer
		int a = (alpha & 0x000000ff) << 24;
		
		for (int i=0; i<width * height; i++) {
			// Clears each pixel's alpha byte before ORing in the new one, for the first
			// width*height entries.
			rgbData[i] &= 0x00ffffff;
			rgbData[i] = rgbData[i] | a;
		}
	}

	public static void drawRgbBuffer(Graphics g, int[] rgbData, int x, int y, int width,
			int height) {
		resetClip(g);
		
		g.drawRGB(rgbData, 0, width, x, y, width, height, true);
	}

	private static void tileImage(Graphics g, Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		// One extra tile per axis covers the remainder, e.g. width 50 gives 4 columns spanning 200
		// pixels.
		int nx = 176 / width + 1;
		int ny = 208 / height + 1;
		
		for (int i=0; i<nx; i++) {
			for (int j=0; j<ny; j++) {
				g.drawImage(image, i * width, j * height, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public static void drawAlphaBlock(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
		// Loaded on first use; if loading fails it stays null, nothing is drawn, and the next call
		// tries again.
		if (alphaImage == null) {
			try {
				alphaImage = ScreenDraw.loadImage("/alpha_block.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (alphaImage != null) {
			tileImage(g, alphaImage);
		}
		resetClip(g);
	}

	public static void drawRegionClipped(Graphics g, Image image, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		// The clip is a square at the destination point whose side is the larger of width and
		// height, and it stays set after the draw.
		int dim = width > height? width: height;
		g.setClip(x_dest, y_dest, dim, dim);
		g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

}
