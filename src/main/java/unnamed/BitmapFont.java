package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font loaded from a resource file
 */
public final class BitmapFont {
	
	// Size of wide/narrow characters in pixels
	public static int narrowWidth;
	public static int wideWidth;
	public static int ascent;
		
	// Size of wide/narrow character rasters
	public static int wideGlyphBytes;
	public static int narrowGlyphBytes;
	
	// The dictionary containing characters and corresponding byte arrays. 
	// Value is of type byte[], key is of type Character
	public Hashtable glyphs;

	public BitmapFont(String filename) {
	    glyphs = new Hashtable();

	    loadFont(filename);
	}

	private static short readUnsignedShort(DataInputStream stream) throws Exception {
        int b1 = stream.readByte();
        if (b1 < 0) b1+=256;
        int b2 = stream.readByte();
        if (b2 < 0) b2+=256;
        return (short)(b1 + (b2 << 8));
	}
	
	private static int readInt32(DataInputStream stream) throws Exception {
	    int b1 = stream.readByte();
	    int b2 = stream.readByte();
	    int b3 = stream.readByte();
	    int b4 = stream.readByte();
        
	    return b1 + (b2 << 8) + (b3 << 16) + (b4 << 24);
	}
	
	/**
	 * Load the font file, the header of which is as follows:
	 * Bytes 0 and 1: total number of defined characters (low byte first)
	 * Byte 2: width of wide characters in pixels
	 * Byte 3: ascent
	 * Bytes 4 and 5: bytes of raster data per wide character (low byte first)
	 * Byte 6: width of narrow characters in pixels
	 * Byte 7: unused
	 * Bytes 8 and 9: bytes of raster data per narrow character (low byte first)
	 * Bytes 10 to 13: unused
	 * Each character then follows as its two-byte code (low byte first)
	 * and its raster data, most significant bit first, row by row.
	 * Characters below 128 use the narrow raster size.
	 */
	private void loadFont(String filename) {
		try {
			// Read font data from a file
	     	DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(filename));
	        
        	// Read the 14-byte header
	        // 1. Number of glyphs defined
        	short glyphCount = readUnsignedShort(stream);
	        // 2. Width of wide characters
        	wideWidth = stream.readByte();
	        // 3. Ascent of wide characters
        	ascent    = stream.readByte();
	        // 4. Number of bytes per raster of wide characters
        	wideGlyphBytes = readUnsignedShort(stream);
	        // 5. Width of narrow characters
        	narrowWidth = stream.readByte();
	        // 6. Not used
        	stream.readByte();
	        // 7. Number of bytes per raster of narrow characters
        	narrowGlyphBytes = readUnsignedShort(stream);
	        // 8. Not used
        	readInt32(stream);

            for (int i=0; i<glyphCount; i++) {
            	// 读取两个字节的 Unicode 编码
            	byte[] unicodeBytes = new byte[2];
            	unicodeBytes[0] = stream.readByte();
            	unicodeBytes[1] = stream.readByte();
                
                char c = decodeChars(unicodeBytes).charAt(0);
                // 读取该字符的字模数据
                byte[] buf = new byte[(c<128)?narrowGlyphBytes: wideGlyphBytes];
                stream.readFully(buf);
                
                // Store glyphs into glyph hashtable
              	glyphs.put(new Character(c), buf);
            } 
            stream.close();
        } catch (Exception e) {
        	wideWidth = TextRenderer.font.stringWidth("中");
        	narrowWidth = TextRenderer.font.stringWidth("w");
        	e.printStackTrace();
        }
	}
	
	private static int glyphWidth(char c) {
        int width = wideWidth;
        if (c < 128) width = narrowWidth;
                
        return width;
	}
	
	private static int measureText(String text) {
		int length=0;
		for (int i=0; i<text.length(); i++) {
			length += charAdvance(text.charAt(i));
			length++;
		}
		return length;
	}
	
	private static int charAdvance(char c) {
		int width = wideWidth;
        if (c < 128) width = narrowWidth-1;
                
        return width;
	}
	
	private void drawGlyph(Graphics g, char c, int x, int y) {
		// Try to retrieve the glyph from glyph hashtable
		byte[] glyph = (byte[])glyphs.get(new Character(c));
        byte bits = 0;
        int byteIndex = 0;
        boolean pixelOn = false;
        
        
        if (glyph == null) {
        	g.setFont(TextRenderer.font);
        	g.drawChar(c, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
        	int w = glyphWidth(c);
        	
        	int dx=0;
        	int dy=0;
        	
        	int bit  = 0;
        	
        	bits = glyph[0];
        	// Draw the glyph to (x, y), most significant bit first, w pixels per row
        	while (true) {
                pixelOn = (bits & (1 << 7-bit%8)) != 0;
                if (pixelOn) 
                	g.drawLine(x+dx, y+dy, x+dx, y+dy);
                
                // Prepare for drawing the next glyph raster
                dx += 1;
                bit ++;
                if (dx == w) {
                    dx = 0;
                    dy++;
                }
                if (bit == 8) {
                    bit = 0;
                    byteIndex ++;
                }
                if (byteIndex >= glyph.length) 
                	break;
                bits = glyph[byteIndex];
            }
        }
	}

	private void drawTextRun(Graphics g, String strTextRun, int x, int y) {
		if (strTextRun == null) return;
		 
		for (int i=0; i<strTextRun.length(); i++) {
			char c = strTextRun.charAt(i);
            
            drawGlyph(g, c, x, y);
			
			x += (charAdvance(c) + 1);
		 }
	}

	private static String decodeChars(byte[] chars) {
		int i = 0, code;
		StringBuffer s = new StringBuffer("");
        
		while(i < chars.length) {
            code=chars[i++];
            if (code<0) code+=256;
            code+=chars[i++]<<8;

            s.append((char)code);
        }
        
        return s.toString();
    } 
	
	public final void drawText(Graphics g, String strTextRun, int x, int y, int align) {		
		if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
			x -= measureText(strTextRun);
		}
		if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y -= ascent;
		}
		if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
			x -= measureText(strTextRun) / 2;
		}

		drawTextRun(g, strTextRun, x, y);
	}
}
