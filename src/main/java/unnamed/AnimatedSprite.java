/*
 * Plays frame-based animations from the shared tables in SpriteData and paints each frame as a
 * list of tiles and vector shapes. setAnimation picks an animation and resets it to its first
 * frame, a per-tick advanceFrame counts down each frame's delay and applies its movement, and
 * paint draws the elements of the current frame at the draw position x, y, unflipped. playing is
 * set when an animation is chosen and cleared when a play-once animation ends; every draw helper
 * mirrors its coordinates around the sprite origin according to the flip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	private SpriteData spriteData;
	public int animIndex;
	private int frameIndex;
	private int frameCount;
	/**
	 * Frame to resume from once the last frame has run; a negative value makes the animation stop
	 * and call onAnimationEnd instead of looping.
	 */
	public int loopFrame;
	private int tickCount;
	/**
	 * Index into moduleSets for the current frame, copied from the first of the frame's four
	 * shorts in frames.
	 */
	private int moduleSet;

	public int x, y;
	/** Set by setAnimation, cleared when a play-once animation ends. */
	public boolean playing;

	public AnimatedSprite(SpriteData data) {
		spriteData = data;
	}

	public AnimatedSprite(SpriteData data, int x, int y) {
		this(data);
		this.x = x;
		this.y = y;
	}

	public AnimatedSprite(ImageBundle bundle) {
		this(bundle.toSpriteData());
	}

	public final void draw(Graphics g, int x, int y) {
		this.x = x;
		this.y = y;
		paint(g);
	}

	/** One tick; returns whether the animation is still playing. */
	public final boolean nextFrame() {
		if (playing)
			advanceFrame();
		return playing;
	}

	public final void stop() {
		playing = false;
	}

	/** plays 1 plays the animation once, -1 loops it. */
	public final void start(int anim, int plays) {
		setAnimation(anim);
		loopFrame = plays < 0 ? 0 : -1;
	}

	/**
	 * animationRanges holds a first and last frame id for each animation, so with animationRanges[4]=10 and
	 * animationRanges[5]=13 animation 2 has 13 - 10 + 1 = 4 frames.
	 */
	public final void setAnimation(int animation) {
		animIndex = animation;
		int slot = animIndex << 1;
		frameCount = spriteData.animationRanges[slot + 1] - spriteData.animationRanges[slot] + 1;
		setFrame(0);
		onAnimationChanged();
	}

	/**
	 * Each frame owns four shorts in frames: the moduleSets offset, the delay in ticks, and
	 * the x and y movement. Resetting tickCount here restarts the delay for the new frame.
	 */
	public final void setFrame(int frame) {
		frameIndex = frame;
		tickCount = 0;
		int frameId = spriteData.animationRanges[animIndex << 1] + frameIndex;
		moduleSet = spriteData.frames[frameId << 2];
	}

	public final int getAnimationCount() {
		return spriteData.animationRanges.length >>> 1;
	}

	/**
	 * A frame stays until tickCount passes its delay. The first frame after setFrame(0) starts at
	 * 0, but later frames start at 1 because of the increment at the end, so with delay 3 the
	 * first frame lasts four calls and later frames last three.
	 */
	public final void advanceFrame() {
		int frameId = spriteData.animationRanges[animIndex << 1] + frameIndex;
		if (tickCount < spriteData.frames[(frameId << 2) + 1]) {
			tickCount++;
			return;
		} else if (frameIndex >= frameCount - 1) {
			if (loopFrame < 0) {
				onAnimationEnd();
				return;
			} else {
				// Set one below loopFrame so the setFrame(frameIndex + 1) below lands exactly on
				// loopFrame.
				frameIndex = loopFrame - 1;
			}
		}
		setFrame(frameIndex + 1);
		int newFrameId = spriteData.animationRanges[animIndex << 1] + frameIndex;
		short moveX = spriteData.frames[(newFrameId << 2) + 2];
		short moveY = spriteData.frames[(newFrameId << 2) + 3];
		// The new frame's movement is applied once on entry and is negated on the mirrored axis,
		// so a flipped sprite moves the other way.
		moveBy(getFlip() == 1 ? -moveX : moveX, getFlip() == 2 ? -moveY : moveY);
		tickCount++;
	}

	public final void paint(Graphics g) {
		// moduleSets gives a half-open range [start, end) into modules, where each element uses
		// four shorts: index, x, y and type.
		int pos = spriteData.moduleSets[moduleSet << 1];
		short end = spriteData.moduleSets[(moduleSet << 1) + 1];
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		for (; pos < end;) {
			short index = spriteData.modules[pos++];
			paintElement(g, spriteData.modules[pos++],
					spriteData.modules[pos++], index,
					(byte) spriteData.modules[pos++]);
			// Tiles narrow the clip with clipRect, so the saved clip is restored after every
			// element to stop one element's clip cutting off the next.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	public final void paintElement(Graphics g, int drawX, int drawY, int index, byte type) {
		// An even type is a tile, whose upper five bits pick the entry and whose bits 1-2 give its
		// own flip. Odd types are shapes: 1/3 arc, 5 line, 7/9 rect and 11/13 round rect, where
		// the second value of each pair is filled. Any other odd type draws nothing.
		if ((type & 1) == 0) {
			byte imageIndex = (byte) ((type & 0xF8) >> 3);
			byte lowBits = (byte) (type & 0x07);
			drawTile(g, drawX, drawY, imageIndex, index, (byte) (lowBits >> 1));
			return;
		}
		int offset;
		switch (type) {
		default:
			return;
		case 1:
		case 3:
			offset = index * 5;
			drawArc(g, drawX, drawY, spriteData.arcs[offset],
					spriteData.arcs[offset + 1],
					spriteData.arcs[offset + 2],
					spriteData.arcs[offset + 3],
					spriteData.arcs[offset + 4], type == 3);
			return;
		case 5:
			offset = index * 3;
			drawLine(g, drawX, drawY, spriteData.lines[offset],
					spriteData.lines[offset + 1],
					spriteData.lines[offset + 2]);
			return;
		case 7:
		case 9:
			offset = index * 3;
			drawRect(g, drawX, drawY, spriteData.rects[offset],
					spriteData.rects[offset + 1],
					spriteData.rects[offset + 2], type == 9);
			return;
		case 11:
		case 13:
			offset = index * 5;
			drawRoundRect(g, drawX, drawY, spriteData.roundRects[offset],
					spriteData.roundRects[offset + 1],
					spriteData.roundRects[offset + 2],
					spriteData.roundRects[offset + 3],
					spriteData.roundRects[offset + 4], type == 13);
		}
	}

	public final void drawTile(Graphics g, int drawX, int drawY, byte imageIndex, int rectIndex, byte flipMode) {
		int pos = rectIndex * 4;
		int imageX = spriteData.imageRects[pos++];
		int imageY = spriteData.imageRects[pos++];
		short imageWidth = spriteData.imageRects[pos++];
		short imageHeight = spriteData.imageRects[pos];
		byte flip = getFlip();
		byte flipBits;
		// Equal flips cancel out. If exactly one is set, their sum is the nonzero one. Two
		// different nonzero flips cannot be combined, so the tile is skipped.
		if (flipMode == flip) {
			flipBits = 0;
		} else {
			if (flipMode != 0 && flip != 0) {
				System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
				return;
			}
			flipBits = (byte) (flipMode + flip);
		}
		if (flip == 1) {
			// Mirrors the tile around the origin: x=5 with width 10 spans 5..15 and becomes -15,
			// spanning -15..-5.
			drawX = -drawX - imageWidth;
		} else if (flip == 2) {
			drawY = -drawY - imageHeight;
		}
		// In this mode each entry holds pre-cut images per tile and per flip. The tile index is
		// rebased by the entry's imageFirstRects value.
		if (spriteData.saveMemory) {
			Image flippedImage = ((Image[][]) spriteData.entries.elementAt(imageIndex))
					[rectIndex - spriteData.imageFirstRects[imageIndex]][flipBits];
			g.drawImage(flippedImage, drawX + getOffsetX(), drawY + getOffsetY(), Graphics.TOP | Graphics.LEFT);
		} else {
			Image[] orientationImages = (Image[]) spriteData.entries.elementAt(imageIndex);
			drawX += getOffsetX();
			drawY += getOffsetY();
			// Here the entry holds whole sheets, one per orientation. The clip exposes only the
			// tile's rectangle of the sheet, which is drawn shifted by the tile's source position.
			g.clipRect(drawX, drawY, imageWidth, imageHeight);
			if (flipBits == 1) {
				// In a horizontally flipped sheet, the source x is mirrored within the sheet
				// width.
				imageX = orientationImages[0].getWidth() - imageWidth - imageX;
			} else if (flipBits == 2) {
				imageY = orientationImages[0].getHeight() - imageHeight - imageY;
			}
			g.drawImage(orientationImages[flipBits], drawX - imageX, drawY - imageY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void drawArc(Graphics g, int drawX, int drawY, int width, int height, int startAngle, int arcAngle, int color, boolean filled) {
		byte flip = getFlip();
		if (flip == 1) {
			drawX = -drawX - width;
			startAngle = 180 - startAngle - arcAngle;
		} else if (flip == 2) {
			drawY = -drawY - height;
			startAngle = -startAngle - arcAngle;
		}
		drawX += getOffsetX();
		drawY += getOffsetY();
		g.setColor(color);
		if (filled) {
			g.fillArc(drawX, drawY, width, height, startAngle, arcAngle);
		} else {
			g.drawArc(drawX, drawY, width, height, startAngle, arcAngle);
		}
	}

	/**
	 * A line has no width to compensate, so flipping only negates its endpoints.
	 */
	public final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
		byte flip = getFlip();
		if (flip == 1) {
			x1 = -x1;
			x2 = -x2;
		} else if (flip == 2) {
			y1 = -y1;
			y2 = -y2;
		}
		x1 += getOffsetX();
		x2 += getOffsetX();
		y1 += getOffsetY();
		y2 += getOffsetY();
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(Graphics g, int drawX, int drawY, int width, int height, int color, boolean filled) {
		g.setColor(color);
		byte flip = getFlip();
		if (flip == 1) {
			drawX = -drawX - width;
		} else if (flip == 2) {
			drawY = -drawY - height;
		}
		drawX += getOffsetX();
		drawY += getOffsetY();
		if (filled) {
			g.fillRect(drawX, drawY, width, height);
		} else {
			g.drawRect(drawX, drawY, width, height);
		}
	}

	public final void drawRoundRect(Graphics g, int drawX, int drawY, int width, int height, int arcWidth, int arcHeight, int color, boolean filled) {
		byte flip = getFlip();
		if (flip == 1) {
			drawX = -drawX - width;
		} else if (flip == 2) {
			drawY = -drawY - height;
		}
		drawX += getOffsetX();
		drawY += getOffsetY();
		g.setColor(color);
		if (filled) {
			g.fillRoundRect(drawX, drawY, width, height, arcWidth, arcHeight);
		} else {
			g.drawRoundRect(drawX, drawY, width, height, arcWidth, arcHeight);
		}
	}

	public int getOffsetX() {
		return x;
	}

	public int getOffsetY() {
		return y;
	}

	public void moveBy(int deltaX, int deltaY) {
		x += deltaX;
		y += deltaY;
	}

	/**
	 * 0 means no flip, 1 mirrors horizontally and 2 mirrors vertically, as tested by every draw
	 * helper.
	 */
	public byte getFlip() {
		return 0;
	}

	public void onAnimationEnd() {
		playing = false;
	}

	public void onAnimationChanged() {
		playing = true;
	}
}
