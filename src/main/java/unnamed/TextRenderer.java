/*
 * Splits a string into lines at '*' markers and at a pixel width, then shows one page of
 * visibleLines lines at a time. drawText draws lines left-, right- or centre-aligned and can
 * auto-scroll one line per call. drawTextColored draws fixed-pitch characters whose colour flips
 * at each '#', revealing one more character per call while pagePending is set. nextPage either
 * finishes a reveal or turns the page, carrying the colour state over. setText must run before
 * either draw method. The font metrics are static and shared.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
	private int x;
	private int y;
	private int width;
	/**
	 * The index in lines of the current page's top line.
	 */
	private int firstLine;
	private int lineTotal;
	/**
	 * The number of lines per page: the smaller of setText's maxLines and the line count.
	 */
	private int visibleLines;
	private boolean scrolling;
	private boolean scrollingUp;
	public boolean pagePending;
	/**
	 * The colour parity at the start of the current page, taken from the '#' count of earlier
	 * pages.
	 */
	private boolean inColorTag;
	/**
	 * The number of characters of the current page revealed so far, '#' markers included.
	 */
	private int revealedChars;
	private String[] lines;
	private static int charWidth;
	private static int lineHeight;
	private static int charSpacing;
	private static int extraSpacing;
	private int cursorY;
	private int blinkTick;
	public static Font font;
	/**
	 * Scratch list that splitText reuses and empties after each call.
	 */
	private Vector pieces;
	private TextRenderer(final Font font)
	{
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.firstLine = 0;
		this.lineTotal = 0;
		this.visibleLines = 0;
		this.scrolling = false;
		this.scrollingUp = false;
		this.pagePending = false;
		this.inColorTag = false;
		this.revealedChars = 0;
		this.lines = null;
		this.cursorY = 0;
		this.blinkTick = 0;
		this.pieces = new Vector();
		// These metrics are static, so the newest instance's font applies to every instance and to
		// the static helpers. charWidth is measured from one fixed character and sets the
		// character pitch in drawTextColored.
		TextRenderer.font = ((font == null) ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL) : font);
		TextRenderer.lineHeight = TextRenderer.font.getHeight();
		TextRenderer.charWidth = TextRenderer.font.charWidth('\u811a');
		TextRenderer.charSpacing = 2;
		TextRenderer.extraSpacing = 0;
	}
	public TextRenderer()
	{
		this(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	}
	public static void applyFont(final Graphics graphics)
	{
		graphics.setFont(TextRenderer.font);
	}
	public static int getCharWidth()
	{
		return TextRenderer.charWidth;
	}
	public static int getLineHeight()
	{
		return TextRenderer.lineHeight;
	}
	public static int getStringWidth(final String s)
	{
		return TextRenderer.font.stringWidth(s);
	}
	public static int getLineAdvance()
	{
		return TextRenderer.extraSpacing + TextRenderer.lineHeight;
	}
	/** The horizontal gap between characters, used as a margin by the soft keys and dialogs. */
	public static int getPadding()
	{
		return TextRenderer.charSpacing;
	}
	/** The extra line spacing, used as the centre offset of the "press any key" prompt. */
	public static int getExtraSpacing()
	{
		return TextRenderer.extraSpacing;
	}
	public static int linesFitting(final int height)
	{
		// The number of whole lines of height lineHeight + extraSpacing that fit in height pixels,
		// rounded down.
		return height / (TextRenderer.lineHeight + TextRenderer.extraSpacing);
	}
	// splits at '*' and wherever a line would reach maxWidth
	public final String[] splitText(final String text, final int maxWidth)
	{
		// start is where the current piece starts. A piece ends at a '*' (which is dropped), at
		// the last character, or just before the character that brings its width to maxWidth; that
		// character then starts the next piece. "ab*cd" with a wide limit gives "ab" and "cd", and
		// an empty string gives an empty array. The last character is tested first, so it always
		// stays on the final piece.
		int start = 0;
		int end = 0;
		int splitMode = 0;
		final int length = text.length();
		for (int i = 0; i < length; ++i)
		{
			splitMode = 0;
			if (i == length - 1 && text.charAt(i) != '*')
			{
				end = i + 1;
				splitMode = 1;
			}
			else if (text.charAt(i) == '*')
			{
				end = i;
				splitMode = 1;
			}
			else if (TextRenderer.font.substringWidth(text, start, i - start + 1) >= maxWidth)
			{
				end = i;
				splitMode = 1;
			}
			if (splitMode != 0)
			{
				this.pieces.addElement(text.substring(start, end));
				// The '*' is stepped over, so it never appears in a line.
				if (end < length && text.charAt(end) == '*') start = end + 1;
				else start = end;
			}
		}
		final String[] result = new String[this.pieces.size()];
		this.pieces.copyInto(result);
		this.pieces.removeAllElements();
		System.gc();
		return result;
	}
	public final void setText(final String text, final int x, final int y, final int width, int maxLines)
	{
		this.reset();
		this.x = x;
		this.y = y;
		this.width = width;
		// Line breaks use the font's real glyph widths, even though drawTextColored places
		// characters at a fixed pitch.
		this.lines = this.splitText(text, this.width);
		this.pagePending = true;
		this.revealedChars = 0;
		this.inColorTag = false;
		this.firstLine = 0;
		this.lineTotal = this.lines.length;
		this.visibleLines = ((maxLines >= this.lines.length) ? this.lines.length : maxLines);
		System.gc();
	}
	public final void drawText(final Graphics graphics, final int align)
	{
		if (null == this.lines)
		{
			System.out.println("text splite error");
			return;
		}
		ScreenDraw.resetClip(graphics);
		for (int i = 0; i < this.visibleLines; ++i)
		{
			// On a short last page, the slots past the end of the text are left empty.
			if (this.firstLine + i < this.lineTotal) switch (align)
			{
				case 0:
				{
					graphics.drawString(this.lines[this.firstLine + i], this.x, this.y + (TextRenderer.extraSpacing + TextRenderer.lineHeight) * i, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 1:
				{
					// This right-aligns the line within width. Case 2 centres it by halving the
					// leftover space.
					graphics.drawString(this.lines[this.firstLine + i], this.x + (this.width - getStringWidth(this.lines[this.firstLine + i])), this.y + (TextRenderer.extraSpacing + TextRenderer.lineHeight) * i, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 2:
				{
					graphics.drawString(this.lines[this.firstLine + i], this.x + (this.width - getStringWidth(this.lines[this.firstLine + i]) >> 1), this.y + (TextRenderer.extraSpacing + TextRenderer.lineHeight) * i, Graphics.TOP | Graphics.LEFT);
					break;
				}
				default:
				{
					GameCanvas.log("drawText anchor error!");
					break;
				}
			}
		}
		// While scrolling is set, every draw moves one line in the last direction used. The bounds
		// checks in scrollUp and scrollDown stop at either end but do not clear the flag; only
		// cancelScroll does.
		if (this.scrolling)
		{
			if (this.scrollingUp)
			{
				this.scrollUp(true);
				return;
			}
			this.scrollDown(true);
		}
	}
	// '#' toggles between the two colours; while pagePending the page is revealed one character per call
	public final void drawTextColored(final Graphics graphics, final int color, final int color2)
	{
		if (null == this.lines)
		{
			System.out.println("text splite error");
			return;
		}
		// parity is the colour parity and useColor2 tells whether color2 is active. Both start
		// from inColorTag so that colours continue correctly across pages.
		int parity = 0;
		boolean useColor2 = false;
		if (this.inColorTag)
		{
			parity = 1;
			useColor2 = true;
		}
		// Once a page is fully revealed, every line is drawn, revealedChars is set to the page's
		// total length and a blinking bar is shown.
		if (!this.pagePending)
		{
			this.revealedChars = 0;
			for (int i = 0; i < this.visibleLines; ++i)
			{
				if (this.firstLine + i < this.lineTotal)
				{
					this.revealedChars += this.lines[this.firstLine + i].length();
					int hashCount = 0;
					for (int j = 0; j < this.lines[this.firstLine + i].length(); ++j)
					{
						// A '#' flips the colour and is not drawn. Through hashCount it also pulls
						// later characters one cell left, so character j sits at x + (j - hashCount)
						// * (charWidth + charSpacing).
						if (this.lines[this.firstLine + i].charAt(j) == '#')
						{
							if (parity == 0)
							{
								useColor2 = true;
								graphics.setColor(color2);
							}
							else
							{
								useColor2 = false;
								graphics.setColor(color);
							}
							++hashCount;
							parity = ((parity == 0) ? 1 : 0);
						}
						else
						{
							if (!useColor2) graphics.setColor(color);
							else graphics.setColor(color2);
							ScreenDraw.resetClip(graphics);
							graphics.drawChar(this.lines[this.firstLine + i].charAt(j), this.x + (j - hashCount) * (TextRenderer.charWidth + TextRenderer.charSpacing), this.y + (TextRenderer.extraSpacing + TextRenderer.lineHeight) * i, Graphics.TOP | Graphics.LEFT);
						}
					}
					if (i == this.visibleLines - 1)
					{
						this.lines[this.visibleLines - 1].length();
						this.cursorY = this.y + (TextRenderer.extraSpacing + TextRenderer.lineHeight) * (this.visibleLines - 1);
						// blinkTick cycles 0 to 9 and the bar shows for 0 to 5, which is six
						// frames out of ten. The bar sits at x 166 beside the last line.
						this.blinkTick = (this.blinkTick + 1) % 10;
						if (this.blinkTick <= 5) ScreenDraw.fillColorRect(graphics, -1, 166, this.cursorY + (TextRenderer.lineHeight >> 2), 2, TextRenderer.lineHeight >> 1);
					}
				}
				else if (this.firstLine + i == this.lineTotal)
				{
					// When the page has fewer lines than visibleLines, the first empty slot puts
					// the bar beside the last text line.
					for (int j = 0; j < this.lines[this.firstLine + i - 1].length(); ++j) this.lines[this.firstLine + i - 1].charAt(j);
					this.lines[this.firstLine + i - 1].length();
					this.cursorY = this.y + (TextRenderer.extraSpacing + TextRenderer.lineHeight) * (i - 1);
					this.blinkTick = (this.blinkTick + 1) % 10;
					if (this.blinkTick <= 5) ScreenDraw.fillColorRect(graphics, -1, 166, this.cursorY + (TextRenderer.lineHeight >> 2), 2, TextRenderer.lineHeight >> 1);
				}
			}
			return;
		}
		int fullLines = 0;
		int partialChars = 0;
		int pageLines = 0;
		int remaining = this.revealedChars;
		for (int l = 0; l < this.visibleLines; ++l)
		{
			if (this.firstLine + l < this.lineTotal)
			{
				++pageLines;
				if (remaining < this.lines[this.firstLine + l].length())
				{
					partialChars = remaining;
					break;
				}
				++fullLines;
				remaining -= this.lines[this.firstLine + l].length();
			}
		}
		// Once every line counts as revealed, the next call takes the fully revealed path.
		if (fullLines >= pageLines) this.pagePending = false;
		for (int i = 0; i < this.visibleLines; ++i)
		{
			if (this.firstLine + i < this.lineTotal)
			{
				int hashCount = 0;
				if (i < fullLines)
				{
					for (int j = 0; j < this.lines[this.firstLine + i].length(); ++j)
					{
						if (this.lines[this.firstLine + i].charAt(j) == '#')
						{
							if (parity == 0)
							{
								useColor2 = true;
								graphics.setColor(color2);
							}
							else
							{
								useColor2 = false;
								graphics.setColor(color);
							}
							++hashCount;
							parity = ((parity == 0) ? 1 : 0);
						}
						else
						{
							if (!useColor2) graphics.setColor(color);
							else graphics.setColor(color2);
							graphics.drawChar(this.lines[this.firstLine + i].charAt(j), this.x + (j - hashCount) * (TextRenderer.charWidth + TextRenderer.charSpacing), this.y + (TextRenderer.extraSpacing + TextRenderer.lineHeight) * i, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
				else if (i == fullLines)
				{
					for (int j = 0; j < partialChars; ++j)
					{
						if (this.lines[this.firstLine + i].charAt(j) == '#')
						{
							if (parity == 0)
							{
								useColor2 = true;
								graphics.setColor(color2);
							}
							else
							{
								useColor2 = false;
								graphics.setColor(color);
							}
							++hashCount;
							parity = ((parity == 0) ? 1 : 0);
						}
						else
						{
							if (!useColor2) graphics.setColor(color);
							else graphics.setColor(color2);
							graphics.drawChar(this.lines[this.firstLine + i].charAt(j), this.x + (j - hashCount) * (TextRenderer.charWidth + TextRenderer.charSpacing), this.y + (TextRenderer.extraSpacing + TextRenderer.lineHeight) * i, Graphics.TOP | Graphics.LEFT);
						}
					}
					// The character at partialChars is not drawn in this call. revealedChars then
					// goes up by one, so one more character appears per call, a '#' included.
					if (this.lines[this.firstLine + i].charAt(partialChars) == '#')
					{
						if (parity == 0)
						{
							useColor2 = true;
							graphics.setColor(color2);
						}
						else
						{
							useColor2 = false;
							graphics.setColor(color);
						}
						parity = ((parity == 0) ? 1 : 0);
					}
					else
					{
						if (!useColor2) graphics.setColor(color);
						else graphics.setColor(color2);
					}
					++this.revealedChars;
				}
			}
		}
	}
	public static void drawAnchored(final Graphics graphics, final String s, int x, int y, final int anchor)
	{
		// The anchor bits follow Graphics: RIGHT (8) shifts left by the full width and HCENTER (1)
		// by half. BOTTOM (32) shifts up one line height and VCENTER (2) by half, and the string
		// is then drawn at TOP|LEFT (20).
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) x -= getStringWidth(s);
		else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) x -= getStringWidth(s) >> 1;
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) y -= TextRenderer.lineHeight;
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) y -= TextRenderer.lineHeight >> 1;
		// The clip is a band two line heights tall, starting at the adjusted y and running from x
		// 0 to 176. It is still set after the method returns.
		graphics.setClip(0, y, 176, TextRenderer.lineHeight << 1);
		graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}
	public static void drawBoxedString(final Graphics graphics, final String s, final int color, int x, int y, final int anchor)
	{
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) x -= getStringWidth(s);
		else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) x -= getStringWidth(s) >> 1;
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) y -= TextRenderer.lineHeight;
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) y -= TextRenderer.lineHeight >> 1;
		graphics.setColor(color);
		graphics.setClip(0, y, 176, TextRenderer.lineHeight << 1);
		graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}
	public static void drawOutlinedString(final Graphics graphics, final String s, final int color, final int outlineColor, int x, int y, final int anchor)
	{
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) x -= getStringWidth(s);
		else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) x -= getStringWidth(s) >> 1;
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) y -= TextRenderer.lineHeight;
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) y -= TextRenderer.lineHeight >> 1;
		// The string is drawn in outlineColor at the four one-pixel neighbours and then in color on
		// top. The clip starts 2 pixels higher so the upward copy is kept.
		graphics.setClip(0, y - 2, 176, TextRenderer.lineHeight << 1);
		graphics.setColor(outlineColor);
		graphics.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(color);
		graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}
	public final void scrollUp(final boolean scrolling)
	{
		if (this.firstLine > 0) --this.firstLine;
		this.scrolling = scrolling;
		this.scrollingUp = true;
	}
	public final void scrollDown(final boolean scrolling)
	{
		if (this.firstLine + this.visibleLines < this.lineTotal) ++this.firstLine;
		this.scrolling = scrolling;
		this.scrollingUp = false;
	}
	public final void nextPage()
	{
		// A call during a reveal only finishes it; a later call turns the page. On the last page
		// nothing changes.
		if (this.pagePending)
		{
			this.pagePending = false;
		}
		else if (this.firstLine + this.visibleLines < this.lineTotal)
		{
			// '#' is counted over the page being left, and an odd count flips the parity, so the
			// next page starts in the right colour.
			boolean inColorTag = false;
			if (this.inColorTag) inColorTag = true;
			for (int i = 0; i < this.visibleLines; ++i)
			{
				for (int j = 0; j < this.lines[this.firstLine + i].length(); ++j)
				{
					if (this.lines[this.firstLine + i].charAt(j) == '#') inColorTag = !inColorTag;
				}
			}
			this.inColorTag = inColorTag;
			this.revealedChars = 0;
			this.firstLine += this.visibleLines;
			this.pagePending = true;
		}
	}
	public final void cancelScroll()
	{
		this.scrolling = false;
	}
	public final boolean isLastPage()
	{
		return this.firstLine + this.visibleLines >= this.lineTotal;
	}
	public final void resetPosition()
	{
		this.firstLine = 0;
	}
	/**
	 * The scroll flags and the blink timer are left untouched.
	 */
	public final void reset()
	{
		this.x = 0;
		this.y = 0;
		this.width = 0;
		this.firstLine = 0;
		this.lineTotal = 0;
		this.visibleLines = 0;
		this.revealedChars = 0;
		this.inColorTag = false;
		this.pagePending = false;
		this.lines = null;
	}
	/**
	 * image is a strip of cellCount equal cells for the digits 0 to cellCount - 1. With singleCell
	 * set, only cell value is drawn at (x, y). Otherwise the decimal digits of value are
	 * right-aligned, so the last digit's cell starts at x: for 42 with 8-pixel cells, '4' is
	 * clipped at x - 8 and '2' at x.
	 */
	public static void drawNumber(final Graphics graphics, final Image image, final int cellCount, final boolean singleCell, final int value, final int x, int y)
	{
		final int cellWidth = image.getWidth() / cellCount;
		if (singleCell)
		{
			graphics.setClip(x, y, cellWidth, image.getHeight());
			graphics.drawImage(image, x - value * cellWidth, y, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			final String digits = String.valueOf(value);
			for (int i = 0; i < digits.length(); ++i)
			{
				// Each digit is drawn by clipping to one cell and shifting the whole strip so that
				// cell d falls inside the clip.
				final int digit = digits.charAt(i) - '0';
				graphics.setClip(x - (digits.length() - i - 1) * cellWidth, y, cellWidth, image.getHeight());
				graphics.drawImage(image, x - digit * cellWidth - (digits.length() - i - 1) * cellWidth, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	/**
	 * The digits run left to right with the first cell at x. For 42 with 8-pixel cells, '4' fills
	 * x to x + 7 and '2' fills x + 8 to x + 15.
	 */
	public static void drawLeftAlignedNumber(final Graphics graphics, final Image image, final int cellCount, final int value, final int x, final int y)
	{
		final int cellWidth = image.getWidth() / cellCount;
		final String digits = String.valueOf(value);
		for (int i = 0; i < digits.length(); ++i)
		{
			final int digit = digits.charAt(i) - '0';
			graphics.setClip(x + i * cellWidth, y, cellWidth, image.getHeight());
			graphics.drawImage(image, x + (i - digit) * cellWidth, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
