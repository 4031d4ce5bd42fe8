/*
 * Decodes a packed binary sprite description into frames, compositions of positioned frames, timed
 * animations and hit-box groups, and draws them. Frames come from run-length encoded palette data
 * (kind 0) or from rectangles of one sprite sheet (kind 2), and drawFrame can also draw layer
 * images (kind 1). Kind 0 frames are either all built into images up front or built on demand into
 * one of two static image rings that every instance shares. Drawing goes from an animation and a
 * time through pickFrame to a composition, then through drawPieces or drawSet to drawFrame for
 * each piece. For on-demand frames, every instance must be constructed, which reserves its key
 * range, before resetCache sizes the shared slot table, and clearCache restarts the reservations.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation
{
    /**
     * Reads every stored palette from byte zero; when frames are not prerendered it reserves
     * setCount * frameCount keys in shared cache cache, which drawCached later uses to find them.
     */
    public FrameAnimation(byte[] data, int cache, boolean prerender)
    {
        this(data, 0, null, false, false, prerender);
        if (!prerender)
        {
            reserveCache(cache);
        }
    }

    /**
     * Parses in stream order: optional wide flag, frame sizes, palettes, RLE pixel data,
     * compositions, animations and hit-box groups. paletteIds selects which stored palettes become
     * colour sets (null means all, in stored order), and keepPalette keeps a copy of the raw
     * palette bytes. A read failure is printed and leaves the later fields unset.
     */
    private FrameAnimation(byte[] data, int offset, int paletteIds[], boolean keepPalette, boolean flag1, boolean prerender)
    {
        groups = new Vector();
        cacheIndex = -1;
        prerendered = false;
        rawPalette = null;
        currentSet = 0;
        prerendered = prerender;
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
            kind = 0;
            // A leading byte of 1 is followed by the wide flag; in wide mode every size, offset
            // and piece value takes two big-endian bytes instead of one.
            if (in.readByte() == 1)
            {
                wide = in.readByte() == 1;
            }
            short frames = in.readShort();
            frameCount = frames;
            if (wide)
            {
                // Two values per frame, width then height, of one or two bytes each;
                // readPixelBytes doubles the index itself in wide mode.
                sizes = new byte[frames << 2];
            }
            else
            {
                sizes = new byte[frames << 1];
            }
            for (int i = 0; i < frames; i++)
            {
                int pos = i << 1;
                readPixelBytes(in, sizes, pos);
                readPixelBytes(in, sizes, pos + 1);
            }

            byte paletteCount = in.readByte();
            paletteSize = 255 & in.readByte();
            runBits = 255 & in.readByte();
            // Run lengths use the top runBits bits of each RLE byte, so the longest run is
            // 2^runBits pixels; for runBits 3, 2 << 2 gives 8.
            maxRun = runBits != 0 ? 2 << runBits - 1 : 1;
            if (paletteIds == null)
            {
                paletteIds = new int[paletteCount];
                for (int i = 0; i < paletteCount; i++)
                {
                    paletteIds[i] = i;
                }

            }
            setCount = (byte)paletteIds.length;
            paletteColors = new int[setCount * paletteSize * maxRun];
            // Image slots are indexed frame + frames * set.
            prebuiltFrames = new Image[(frames + 1) * setCount];
            byte paletteBytes[] = new byte[paletteCount * paletteSize * 2];
            in.read(paletteBytes);
            if (paletteIds != null)
            {
                // Each palette colour is stored maxRun times in a row
                for (int set = 0; set < paletteIds.length; set++)
                {
                    // Each stored palette entry is two bytes, so palette p starts at p *
                    // paletteSize * 2.
                    int src = paletteIds[set] * paletteSize * 2;
                    int color = 0;
                    for (; color < paletteSize; src += 2)
                    {
                        int argb = unpackColor(paletteBytes, src);
                        for (int copy = 0; copy < maxRun; copy++)
                        {
                            paletteColors[(maxRun * paletteSize * set + maxRun * color) + copy] = argb;
                        }

                        color++;
                    }

                }

            }
            if (keepPalette)
            {
                rawPalette = new byte[paletteCount * (paletteSize << 1)];
                System.arraycopy(paletteBytes, 0, rawPalette, 0, paletteCount * (paletteSize << 1));
            }
            frameFlags = new int[frames * setCount << 1];
            clearFlags();
            int rleLength = in.readInt();
            frameStart = new int[frames + 1];
            for (int i = 0; i < frames; i++)
            {
                frameStart[i] = in.readInt();
            }

            // Sentinel end offset, so buildFrame can read frame i's bytes from frameStart[i] up to
            // frameStart[i + 1], including for the last frame.
            frameStart[frames] = rleLength;
            rleData = new byte[rleLength];
            for (int i = 0; i < rleLength; i++)
            {
                rleData[i] = in.readByte();
            }

            shiftBits = (byte)(8 - runBits);
            // The low 8 - runBits bits hold the palette index; for runBits 3 the mask is 0x1F and
            // the run comes from the top three bits.
            pixelMask = 255 >>> runBits;
            short compositions = in.readShort();
            pieceStart = new short[compositions + 1];
            pieceStart[0] = 0;
            int composition;
            for (composition = 0; composition < compositions; composition++)
            {
                // Stored values are cumulative piece counts; multiplying by 3 turns them into
                // value offsets, since each piece is frame, dx, dy.
                pieceStart[composition + 1] = (short)(in.readShort() * 3);
            }

            if (wide)
            {
                // The last cumulative offset fixes the array length; wide mode stores two bytes
                // per value, so each triple spans six bytes.
                pieces = new byte[pieceStart[composition] << 1];
                for (int i = 0; i < pieces.length / 6; i++)
                {
                    int pos = i * 3;
                    readPixelBytes(in, pieces, pos);
                    readPixelBytes(in, pieces, pos + 1);
                    readPixelBytes(in, pieces, pos + 2);
                }

            }
            else
            {
                pieces = new byte[pieceStart[composition]];
                for (int i = 0; i < pieces.length / 3; i++)
                {
                    int pos = i * 3;
                    readPixelBytes(in, pieces, pos);
                    readPixelBytes(in, pieces, pos + 1);
                    readPixelBytes(in, pieces, pos + 2);
                }

            }
            animCount = in.readShort();
            animStart = new short[animCount + 1];
            animStart[0] = 0;
            int anim;
            for (anim = 0; anim < animCount; anim++)
            {
                // Animation ends are likewise cumulative step counts; each step is three values,
                // the first a composition index and the second a duration.
                animStart[anim + 1] = (short)(in.readShort() * 3);
            }

            steps = new int[animStart[anim]];
            byte stepBytes[] = new byte[animStart[anim]];
            in.read(stepBytes);
            for (int i = 0; i < steps.length; i++)
            {
                // Bytes are widened to 0..255, so composition indices above 127 stay positive.
                steps[i] = stepBytes[i];
                if (steps[i] < 0)
                {
                    steps[i] += 256;
                }
            }

            // Hit-box groups are optional: readGroups reads nothing when the stream is already
            // exhausted.
            readGroups(in);
            animLength = new int[animStart.length - 1];
            for (int i = 0; i < animLength.length; i++)
            {
                animLength[i] = 0;
                int stepCount = (animStart[i + 1] - animStart[i]) / 3;
                for (int step = 0; step < stepCount; step++)
                {
                    // An animation's length is the sum of its step durations, in the units
                    // pickFrame uses (time / 10).
                    animLength[i] += 255 & steps[animStart[i] + step * 3 + 1];
                }

            }

            if (prerendered)
            {
                for (int set = 0; set < setCount; set++)
                {
                    for (int frame = 0; frame < frames; frame++)
                    {
                        prebuiltFrames[frame + frames * set] = buildFrame(frame, set);
                    }

                }

                // Once every frame image is built, the RLE and palette data are released, so
                // buildFrame cannot run on this instance afterwards.
                rleData = null;
                frameFlags = null;
                frameStart = null;
                paletteColors = null;
            }
            frameFlags = null;
            System.gc();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Builds a kind 2 animation whose frames are rectangles of a PNG sheet named in the data under
     * format byte 2; any other format byte is reported, but parsing continues with sheet left
     * null.
     */
    public FrameAnimation(byte data[])
    {
        groups = new Vector();
        cacheIndex = -1;
        prerendered = false;
        rawPalette = null;
        currentSet = 0;
        kind = 2;
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            byte format;
            if ((format = in.readByte()) == 1)
            {
                wide = in.readByte() == 1;
            }
            if (format == 2)
            {
                byte nameBytes[] = new byte[in.readByte()];
                in.read(nameBytes);
                String name = new String(nameBytes);
                // The sheet is loaded from /Animation/ followed by the stored name and .png.
                sheet = ScreenDraw.loadImage((new StringBuffer()).append("/Animation/").append(name).append(".png").toString());
            }
            else
            {
                System.out.println("wrong format!!!!!!!!!!!");
            }
            frameCount = in.readShort();
            if (wide)
            {
                sizes = new byte[frameCount << 3];
            }
            else
            {
                sizes = new byte[frameCount << 1];
                sourcePositions = new short[frameCount << 1];
            }
            for (int i = 0; i < frameCount; i++)
            {
                int pos = i << 1;
                // Each frame stores its source x and y in the sheet before its width and height.
                sourcePositions[pos] = in.readShort();
                sourcePositions[pos + 1] = in.readShort();
                readPixelBytes(in, sizes, pos);
                readPixelBytes(in, sizes, pos + 1);
            }

            short compositions = in.readShort();
            pieceStart = new short[compositions + 1];
            pieceStart[0] = 0;
            int composition;
            for (composition = 0; composition < compositions; composition++)
            {
                pieceStart[composition + 1] = (short)(in.readShort() * 3);
            }

            if (wide)
            {
                pieces = new byte[pieceStart[composition] << 1];
            }
            else
            {
                pieces = new byte[pieceStart[composition]];
            }
            // Piece values are read as raw bytes here, in the layout that readValue and
            // readUnsigned decode.
            in.read(pieces);
            animCount = in.readShort();
            animStart = new short[animCount + 1];
            animStart[0] = 0;
            int anim;
            for (anim = 0; anim < animCount; anim++)
            {
                animStart[anim + 1] = (short)(in.readShort() * 3);
            }

            byte stepBytes[] = new byte[animStart[anim]];
            steps = new int[animStart[anim]];
            in.read(stepBytes);
            for (int i = 0; i < steps.length; i++)
            {
                steps[i] = stepBytes[i];
                if (steps[i] < 0)
                {
                    steps[i] += 256;
                }
            }

            readGroups(in);
            animLength = new int[animStart.length - 1];
            for (int i = 0; i < animLength.length; i++)
            {
                animLength[i] = 0;
                int stepCount = (animStart[i + 1] - animStart[i]) / 3;
                for (int step = 0; step < stepCount; step++)
                {
                    animLength[i] += 255 & steps[animStart[i] + step * 3 + 1];
                }

            }

            // A sheet animation has a single colour set.
            setCount = 1;
            currentSet = 0;
            System.gc();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Appends up to count hit boxes, each tagged with the given mirrored value; entries with zero
     * or negative width or height are dropped. A read failure stops the loop but still returns the
     * boxes gathered so far.
     */
    private static Vector readEntries(DataInputStream in, Vector boxes, int mirrored)
    {
        try
        {
            byte count = in.readByte();
            for (int j = 0; j < count; j++)
            {
                HitBox entry = new HitBox();
                entry.mirrored = (byte)mirrored;
                entry.readFrom(in);
                if (entry.width > 0 && entry.height > 0)
                {
                    boxes.addElement(entry);
                }
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return boxes;
    }

    /**
     * Each group joins a list tagged mirrored 1 and then a list tagged mirrored 0 in one Vector;
     * groups is looked up by the composition id of a step, as getGroup does.
     */
    private void readGroups(DataInputStream in)
    {
        try
        {
            if (in.available() != 0)
            {
                int groupCount = in.readShort();
                for (int i = 0; i < groupCount; i++)
                {
                    Vector boxes = new Vector();
                    boxes = readEntries(in, boxes, 1);
                    boxes = readEntries(in, boxes, 0);
                    groups.addElement(boxes);
                }

            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Sizes the slot table of cache to every key reserved so far and marks all keys as not built
     * (-1), so it must run after the constructors that reserved keys. Cache 1 gets a ring of 50
     * images; any other index gets 220.
     */
    public static void resetCache(int cache)
    {
        cacheSlots[cache] = new short[cacheSize[cache]];
        for (int j = 0; j < cacheSlots[cache].length; j++)
        {
            cacheSlots[cache][j] = -1;
        }
        
        switch (cache)
        {
            case 1:
                imageCache[1] = new Image[50];
                cacheKeys[1] = new short[50];
                break;

            default:
                imageCache[0] = new Image[220];
                cacheKeys[0] = new short[220];
                break;
        }
    }

    /**
     * Drops all cached images and slot mappings and sets the reservation counter to zero, so
     * animations built afterwards reserve keys from zero again; the slot table keeps its length
     * until resetCache.
     */
    public static void clearCache(int cache)
    {
        cacheNext[cache] = 0;
        if (cacheSlots[cache] != null)
        {
            for (int j = 0; j < cacheSlots[cache].length; j++)
            {
                cacheSlots[cache][j] = -1;
            }

        }
        if (imageCache[cache] != null)
        {
            for (int k = 0; k < imageCache[cache].length; k++)
            {
                imageCache[cache][k] = null;
            }

        }
        cacheSize[cache] = 0;
        System.gc();
    }

    /**
     * Claims a contiguous key range: if 40 keys are already reserved and this animation has 2 sets
     * of 15 frames, its keys are 40 to 69 and cacheSize becomes 70.
     */
    private void reserveCache(int cache)
    {
        frameOffset = cacheSize[cache];
        cacheSize[cache] += setCount * frameCount;
        cacheIndex = cache;
    }

    /**
     * Expands frame's RLE bytes with the colours of set into an ARGB image with alpha; a 1x1 frame
     * yields null.
     */
    private Image buildFrame(int frame, int set)
    {
        int pos = 0;
        int width = getWidth(frame);
        int height = getHeight(frame);
        if (width == 1 && height == 1)
        {
            return null;
        }
        int pixels[] = new int[width * height];
        // Each entry packs a palette index (low bits) and a run length (high bits)
        for (int i = frameStart[frame]; i < frameStart[frame + 1]; i++)
        {
            int color = pixelMask & rleData[i];
            int run = ((255 & rleData[i]) >>> shiftBits) + 1;
            // Because each colour is repeated maxRun times in paletteColors, one copy fills the
            // whole run; with runBits 3, byte 0xA5 gives index 5 and run 6.
            System.arraycopy(paletteColors, set * maxRun * paletteSize + color * maxRun, pixels, pos, run);
            pos += run;
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    private void clearFlags()
    {
        int i = frameFlags.length;
        for (int j = 0; j < i; j++)
        {
            frameFlags[j] = -1;
        }

    }

    /**
     * Draws frame from the prebuilt array or the shared ring; a nonzero transform draws the
     * frame's full rectangle through drawRegion.
     */
    private void drawCached(Graphics g, int frame, int x, int y, byte transform)
    {
        Image image = null;
        if (prerendered)
        {
            image = prebuiltFrames[frame + currentSet * frameCount];
        }
        else
        {
            try
            {
                if (cacheIndex >= 0)
                {
                    // Frames are built on demand into a shared ring of cached images
                    int key = frame + frameOffset;
                    key += currentSet * frameCount;
                    int pos = cacheSlots[cacheIndex][key];
                    // Key not built yet: take the next ring slot and evict whichever key held it
                    // by setting that key's slot back to -1, so no key is left pointing at another
                    // frame's image.
                    if (pos < 0)
                    {
                        pos = cacheNext[cacheIndex];
                        if (imageCache[cacheIndex][pos] != null)
                        {
                            imageCache[cacheIndex][pos] = null;
                            cacheSlots[cacheIndex][cacheKeys[cacheIndex][pos]] = -1;
                        }
                        cacheSlots[cacheIndex][key] = (short)pos;
                        cacheKeys[cacheIndex][pos] = (short)key;
                        imageCache[cacheIndex][pos] = buildFrame(frame, currentSet);
                        // The ring wraps: with 220 slots, after slot 219 the next build goes to
                        // slot 0.
                        cacheNext[cacheIndex] = (short)((pos + 1) % imageCache[cacheIndex].length);
                    }
                    image = imageCache[cacheIndex][pos];
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                System.out.println("load build image error");
            }
        }
        if (transform == 0)
        {
            g.drawImage(image, x, y, 0);
        }
        else
        {
            g.drawRegion(image, 0, 0, getWidth(frame), getHeight(frame), transform, x, y, 0);
        }
        
    }

    /**
     * With transform 1, a second image stored frameCount entries later replaces the first when it
     * is present.
     */
    private void drawLayer(Graphics g, int frame, int x, int y, byte transform)
    {
        if (transform == 1 && layerImages[frame + frameCount] != null)
        {
            frame += frameCount;
        }
        g.drawImage(layerImages[frame], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * percent is how much to fade, so the alpha cap is 100 - percent, clamped to 0..100; fading 30
     * gives (70 * 255) / 100 = 178 and mask 0xB2FFFFFF. The cap is a bitwise AND on each alpha
     * byte, so an opaque pixel's alpha becomes 0xB2; null input returns null.
     */
    private static Image fadeImage(Image image, int percent)
    {
        if (image == null)
        {
            return null;
        }
        percent = 100 - percent;
        if (percent < 0)
        {
            percent = 0;
        }
        else if (percent > 100)
        {
            percent = 100;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int pixels[] = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int mask = (percent * 255) / 100 << 24 | 0xffffff;
        for (int i = 0; i < pixels.length; i++)
        {
            pixels[i] &= mask;
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Clips to the frame's rectangle at x, y and draws the whole sheet shifted by the frame's
     * source position, so only that region shows; the clip stays set after the call.
     */
    private void drawFaded(Graphics g, int frame, int x, int y, byte transform, int fade)
    {
        ScreenDraw.resetClip(g);
        int srcX = getSourceX(frame);
        int srcY = getSourceY(frame);
        g.setClip(x, y, getWidth(frame), getHeight(frame));
        if (fade == 0)
        {
            g.drawImage(sheet, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            // The faded copy is rebuilt only when the fade level changes, because fadeImage
            // processes every pixel of the sheet.
            if (fadedSheet == null || fadedLevel != fade)
            {
                fadedSheet = fadeImage(sheet, fade);
                fadedLevel = fade;
            }
            g.drawImage(fadedSheet, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Stores one value at index as one byte or, in wide mode, two bytes at index * 2; returns the
     * number of bytes read, or 0 after printing a read error.
     */
    private int readPixelBytes(DataInputStream in, byte dest[], int index)
    {
        try
        {
            if (wide)
            {
                int pos = index << 1;
                dest[pos] = in.readByte();
                dest[pos + 1] = in.readByte();
                return 2;
            }
            dest[index] = in.readByte();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return 0;
        }
        return 1;
    }

    // Expands a 16-bit ARGB4444 colour to 32-bit ARGB
    private static int unpackColor(byte bytes[], int pos)
    {
        // Each 4-bit channel is scaled by 17, so 0xF becomes 0xFF; bytes 0xF8, 0x4C give
        // 0xFF8844CC.
        return (240 & bytes[pos]) * 17 << 20 | (15 & bytes[pos]) * 17 << 16 | (240 & bytes[pos + 1]) * 17 << 4 | (15 & bytes[pos + 1]) * 17;
    }

    /**
     * Only sheet animations have source coordinates; other kinds get -1.
     */
    private int getSourceX(int frame)
    {
        if (kind == 2)
        {
            return sourcePositions[frame << 1];
        }
        else
        {
            return -1;
        }
    }

    private int getSourceY(int frame)
    {
        if (kind == 2)
        {
            return sourcePositions[(frame << 1) + 1];
        }
        else
        {
            return -1;
        }
    }

    private int getWidth(int frame)
    {
        return readUnsigned(sizes, frame << 1);
    }

    private int getHeight(int frame)
    {
        return readUnsigned(sizes, (frame << 1) + 1);
    }

    /**
     * Signed value: a plain byte in narrow mode, or a big-endian 16-bit value whose high byte
     * carries the sign in wide mode; used for piece offsets, which may be negative.
     */
    private int readValue(byte bytes[], int index)
    {
        if (wide)
        {
            int pos = index << 1;
            return bytes[pos] << 8 | 255 & bytes[pos + 1];
        }
        else
        {
            return bytes[index];
        }
    }

    /**
     * Same layout as readValue but unsigned, 0..255 or 0..65535, for frame indices and sizes.
     */
    private int readUnsigned(byte bytes[], int index)
    {
        if (wide)
        {
            int pos = index << 1;
            return 0xffff & (bytes[pos] << 8 | 255 & bytes[pos + 1]);
        }
        else
        {
            return 255 & bytes[index];
        }
    }

    /**
     * Vertical span of a composition, from the highest piece top to the lowest piece bottom;
     * pieces at dy -20 height 30 and dy 0 height 8 give 10 - (-20) = 30. An empty composition
     * leaves the sentinels, whose difference wraps to 1.
     */
    private int getExtent(int composition)
    {
        int top = 0x7fffffff;
        int bottom = 0x80000000;
        for (int pos = pieceStart[composition]; pos < pieceStart[composition + 1]; pos += 3)
        {
            int dy = readValue(pieces, pos + 2);
            int height = getHeight(readUnsigned(pieces, pos));
            top = Math.min(top, dy);
            bottom = Math.max(bottom, dy + height);
        }

        return bottom - top;
    }

    /**
     * Dispatches on kind; kind 0 frames that are only one pixel wide or tall are not drawn.
     */
    private void drawFrame(Graphics g, int frame, int x, int y, byte transform, int fade)
    {
        if (kind == 1)
        {
            drawLayer(g, frame, x, y, transform);
        }
        if (kind == 2)
        {
            drawFaded(g, frame, x, y, transform, fade);
        }
        if (kind == 0 && getWidth(frame) > 1 && getHeight(frame) > 1)
        {
            drawCached(g, frame, x, y, transform);
        }
    }

    /**
     * Draws each piece of the composition at its offset from x, y, skipping pieces wholly outside
     * a 176 x 208 area widened by the piece's own size; pieces are always drawn untransformed.
     */
    private void drawPieces(Graphics g, int composition, int x, int y, byte transform)
    {
        for (int pos = pieceStart[composition]; pos < pieceStart[composition + 1]; pos += 3)
        {
            int frame = readUnsigned(pieces, pos);
            int drawX = x + readValue(pieces, pos + 1);
            int drawY = y + readValue(pieces, pos + 2);
            int width = getWidth(frame);
            int height = getHeight(frame);
            if (drawX >= -width && drawX <= 176 + width && drawY >= -height && drawY <= 208 + height)
            {
                drawFrame(g, frame, drawX, drawY, (byte)0, 0);
            }
        }

    }

    /**
     * Same culling as drawPieces, but fade is passed through so sheet frames can be drawn faded.
     */
    public final void drawSet(Graphics g, int composition, int x, int y, byte transform, int fade)
    {
        for (int pos = pieceStart[composition]; pos < pieceStart[composition + 1]; pos += 3)
        {
            int frame = readUnsigned(pieces, pos);
            int drawX = x + readValue(pieces, pos + 1);
            int drawY = y + readValue(pieces, pos + 2);
            int width = getWidth(frame);
            int height = getHeight(frame);
            if (drawX >= -width && drawX <= 176 + width && drawY >= -height && drawY <= 208 + height)
            {
                drawFrame(g, frame, drawX, drawY, (byte)0, fade);
            }
        }

    }

    /**
     * Draws the composition of the step active at time and returns that step's index, or -1 once a
     * non-looping animation has run past its end.
     */
    private int drawTimed(Graphics g, int anim, long time, int x, int y, boolean loop)
    {
        int pos = pickFrame(anim, time, loop);
        drawPieces(g, steps[pos] & 0xff, x, y, (byte)0);
        if (finished)
        {
            return -1;
        }
        else
        {
            return lastStep;
        }
    }

    /**
     * The int time is widened to long, so this behaves as drawAtTime.
     */
    public final int drawIndexed(Graphics g, int anim, int time, int x, int y, boolean loop)
    {
        return drawTimed(g, anim, time, x, y, loop);
    }

    public final int drawAtTime(Graphics g, int anim, long time, int x, int y, boolean loop)
    {
        return drawTimed(g, anim, time, x, y, loop);
    }

    // Returns the offset in steps of the frame shown at the given time (divided by 10) in animation anim
    public final int pickFrame(int anim, long time, boolean loop)
    {
        // finished and lastStep are shared fields that callers read right after this call.
        finished = false;
        time /= 10L;
        if (loop)
        {
            time %= animLength[anim];
        }
        else if (time >= animLength[anim])
        {
            finished = true;
            time = animLength[anim];
        }
        int elapsed = 0;
        int step = 0;
        // Adds step durations until the total reaches time, so a time exactly on a boundary stays
        // on the earlier step. For durations 3, 5, 4 and time 60 (6 units) the totals 3 then 8
        // stop at step 1, time 30 stays at step 0, and a finished non-looping animation stops on
        // step 2, its last.
        do
        {
            if (elapsed >= time)
            {
                break;
            }
            elapsed += 255 & steps[animStart[anim] + step * 3 + 1];
            if (elapsed < time)
            {
                step++;
            }
        }
        while (true);
        lastStep = step;
        return animStart[anim] + step * 3;
    }

    /**
     * Clamps an out-of-range anim to the last animation, then reports whether time / 10 has
     * reached its length, regardless of looping.
     */
    public final boolean isFinished(int anim, int time)
    {
        if (anim >= animLength.length)
        {
            anim = animLength.length - 1;
        }
        if (time / 10 >= animLength[anim])
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Composition index of step in anim, or -1 when step lies past the animation's last step.
     */
    private int frameId(int anim, int step)
    {
        int pos;
        if ((pos = animStart[anim] + step * 3) >= animStart[anim + 1])
        {
            return -1;
        }
        else
        {
            return steps[pos];
        }
    }

    public final int getFrameExtent(int anim, int step)
    {
        int composition;
        return (composition = frameId(anim, step)) < 0 ? 0 : getExtent(composition);
    }

    /**
     * Hit-box group of the composition shown at time; as a side effect, pickFrame updates finished
     * and lastStep.
     */
    private Vector getGroup(int anim, long time, boolean loop)
    {
        return (Vector)groups.elementAt(steps[pickFrame(anim, time, loop)]);
    }

    /**
     * First box in that group whose type equals type, or null when none matches.
     */
    public final HitBox findEntry(int anim, long time, boolean loop, int type)
    {
        Vector boxes = getGroup(anim, time, loop);
        for (int i = 0; i < boxes.size(); i++)
        {
            HitBox entry;
            if (type == (entry = (HitBox)boxes.elementAt(i)).type)
            {
                return entry;
            }
        }

        return null;
    }

    /**
     * Vectors of HitBox, looked up by composition id.
     */
    public Vector groups;
    /**
     * 0 for RLE palette frames, 1 for layer images, 2 for sheet rectangles; drawFrame chooses its
     * path by this.
     */
    public byte kind;
    public boolean wide;
    public int frameCount;
    public byte sizes[];
    /**
     * Triples of frame index, x offset and y offset, one per composition piece.
     */
    public byte pieces[];
    /**
     * Start offset in pieces of each composition, plus an end entry after the last.
     */
    public short pieceStart[];
    public short animStart[];
    public short animCount;
    public short sourcePositions[];
    /**
     * Shared cache in which this animation reserved keys, or -1 when it has none.
     */
    public int cacheIndex;
    /**
     * First key of this animation's reserved range.
     */
    public int frameOffset;
    /**
     * Per cache: ring of built images, the key held by each ring slot, and the ring slot of each
     * key (-1 when not built).
     */
    public static Image imageCache[][] = new Image[2][];
    public static short cacheKeys[][] = new short[2][];
    public static short cacheSlots[][] = new short[2][];
    /**
     * Per cache: keys reserved so far, and the next ring slot to reuse.
     */
    public static short cacheSize[] = new short[2];
    public static short cacheNext[] = new short[2];
    public boolean prerendered;
    /**
     * Colour sets laid out set by set, each colour repeated maxRun times.
     */
    public int paletteColors[];
    public int frameStart[];
    public int frameFlags[];
    public byte rleData[];
    public byte shiftBits;
    public int pixelMask;
    public int paletteSize;
    public int maxRun;
    public int runBits;
    public byte rawPalette[];
    public Image layerImages[];
    public Image prebuiltFrames[];
    public byte setCount;
    public byte currentSet;
    /**
     * Animation steps as unsigned triples; the first value is a composition index, the second a
     * duration.
     */
    public int steps[];
    /**
     * Total duration of each animation, in time / 10 units.
     */
    public int animLength[];
    /**
     * Results of the most recent pickFrame.
     */
    public boolean finished;
    public int lastStep;
    public Image sheet;
    /**
     * Copy of the sheet faded to fadedLevel, reused while the level stays the same.
     */
    public Image fadedSheet;
    public int fadedLevel;

}
