package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation
{
    public FrameAnimation(byte[] abyte0, int i, boolean flag)
    {
        this(abyte0, 0, null, false, false, flag);
        if (!flag)
        {
            reserveCache(i);
        }
    }

    private FrameAnimation(byte[] abyte0, int i, int ai[], boolean flag, boolean flag1, boolean flag2)
    {
        groups = new Vector();
        cacheIndex = -1;
        prerendered = false;
        rawPixels = null;
        currentSet = 0;
        prerendered = flag2;
        try
        {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0, i, abyte0.length - i);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            kind = 0;
            byte byte0;
            if ((byte0 = datainputstream.readByte()) == 1)
            {
                wide = datainputstream.readByte() == 1;
            }
            short word0 = datainputstream.readShort();
            frameCount = word0;
            if (wide)
            {
                sizes = new byte[word0 << 2];
            }
            else
            {
                sizes = new byte[word0 << 1];
            }
            for (int i2 = 0; i2 < word0; i2++)
            {
                int k1 = i2 << 1;
                readPixelBytes(datainputstream, sizes, k1);
                readPixelBytes(datainputstream, sizes, k1 + 1);
            }

            byte k = datainputstream.readByte();
            pixelRows = 255 & datainputstream.readByte();
            paletteMode = 255 & datainputstream.readByte();
            pixelScale = paletteMode != 0 ? 2 << paletteMode - 1 : 1;
            if (ai == null)
            {
                ai = new int[k];
                for (int l1 = 0; l1 < k; l1++)
                {
                    ai[l1] = l1;
                }

            }
            setCount = (byte)ai.length;
            pixelData = new int[setCount * pixelRows * pixelScale];
            prebuiltFrames = new Image[(word0 + 1) * setCount];
            byte abyte1[] = new byte[k * pixelRows * 2];
            datainputstream.read(abyte1);
            if (ai != null)
            {
                // Each palette colour is stored pixelScale times in a row
                for (int i1 = 0; i1 < ai.length; i1++)
                {
                    int k2 = ai[i1] * pixelRows * 2;
                    int i3 = 0;
                    for (; i3 < pixelRows; k2 += 2)
                    {
                        int l3 = unpackColor(abyte1, k2);
                        for (int l = 0; l < pixelScale; l++)
                        {
                            pixelData[(pixelScale * pixelRows * i1 + pixelScale * i3) + l] = l3;
                        }

                        i3++;
                    }

                }

            }
            if (flag)
            {
                rawPixels = new byte[k * (pixelRows << 1)];
                System.arraycopy(abyte1, 0, rawPixels, 0, k * (pixelRows << 1));
            }
            frameFlags = new int[word0 * setCount << 1];
            clearFlags();
            int j1 = datainputstream.readInt();
            frameStart = new int[word0 + 1];
            for (int k3 = 0; k3 < word0; k3++)
            {
                frameStart[k3] = datainputstream.readInt();
            }

            frameStart[word0] = j1;
            pieceIndex = new byte[j1];
            for (int i4 = 0; i4 < j1; i4++)
            {
                pieceIndex[i4] = datainputstream.readByte();
            }

            shiftBits = (byte)(8 - paletteMode);
            pixelMask = 255 >>> paletteMode;
            short word1 = datainputstream.readShort();
            pieceStart = new short[word1 + 1];
            pieceStart[0] = 0;
            int i5;
            for (i5 = 0; i5 < word1; i5++)
            {
                pieceStart[i5 + 1] = (short)(datainputstream.readShort() * 3);
            }

            if (wide)
            {
                pieces = new byte[pieceStart[i5] << 1];
                for (int j4 = 0; j4 < pieces.length / 6; j4++)
                {
                    int j5 = j4 * 3;
                    readPixelBytes(datainputstream, pieces, j5);
                    readPixelBytes(datainputstream, pieces, j5 + 1);
                    readPixelBytes(datainputstream, pieces, j5 + 2);
                }

            }
            else
            {
                pieces = new byte[pieceStart[i5]];
                for (int k4 = 0; k4 < pieces.length / 3; k4++)
                {
                    int k6 = k4 * 3;
                    readPixelBytes(datainputstream, pieces, k6);
                    readPixelBytes(datainputstream, pieces, k6 + 1);
                    readPixelBytes(datainputstream, pieces, k6 + 2);
                }

            }
            setTotal = datainputstream.readShort();
            setStart = new short[setTotal + 1];
            setStart[0] = 0;
            int l4;
            for (l4 = 0; l4 < setTotal; l4++)
            {
                setStart[l4 + 1] = (short)(datainputstream.readShort() * 3);
            }

            frameIndexes = new int[setStart[l4]];
            byte abyte2[] = new byte[setStart[l4]];
            datainputstream.read(abyte2);
            for (int i6 = 0; i6 < frameIndexes.length; i6++)
            {
                frameIndexes[i6] = abyte2[i6];
                if (frameIndexes[i6] < 0)
                {
                    frameIndexes[i6] += 256;
                }
            }

            readGroups(datainputstream);
            setLength = new int[setStart.length - 1];
            for (int l1_1 = 0; l1_1 < setLength.length; l1_1++)
            {
                setLength[l1_1] = 0;
                int j2_1 = (setStart[l1_1 + 1] - setStart[l1_1]) / 3;
                for (int k2_1 = 0; k2_1 < j2_1; k2_1++)
                {
                    setLength[l1_1] += 255 & frameIndexes[setStart[l1_1] + k2_1 * 3 + 1];
                }

            }

            if (prerendered)
            {
                for (int j7 = 0; j7 < setCount; j7++)
                {
                    for (int l2_1 = 0; l2_1 < word0; l2_1++)
                    {
                        prebuiltFrames[l2_1 + word0 * j7] = buildFrame(l2_1, j7);
                    }

                }

                pieceIndex = null;
                frameFlags = null;
                frameStart = null;
                pixelData = null;
            }
            frameFlags = null;
            System.gc();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public FrameAnimation(byte abyte0[])
    {
        groups = new Vector();
        cacheIndex = -1;
        prerendered = false;
        rawPixels = null;
        currentSet = 0;
        kind = 2;
        try
        {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0, 0, abyte0.length);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            byte byte0;
            if ((byte0 = datainputstream.readByte()) == 1)
            {
                wide = datainputstream.readByte() == 1;
            }
            if (byte0 == 2)
            {
                byte abyte1[] = new byte[datainputstream.readByte()];
                datainputstream.read(abyte1);
                String s = new String(abyte1);
                sheet = ScreenDraw.loadImage((new StringBuffer()).append("/Animation/").append(s).append(".png").toString());
            }
            else
            {
                System.out.println("wrong format!!!!!!!!!!!");
            }
            frameCount = datainputstream.readShort();
            if (wide)
            {
                sizes = new byte[frameCount << 3];
            }
            else
            {
                sizes = new byte[frameCount << 1];
                anchors = new short[frameCount << 1];
            }
            for (int i1 = 0; i1 < frameCount; i1++)
            {
                int k = i1 << 1;
                anchors[k] = datainputstream.readShort();
                anchors[k + 1] = datainputstream.readShort();
                readPixelBytes(datainputstream, sizes, k);
                readPixelBytes(datainputstream, sizes, k + 1);
            }

            short word0 = datainputstream.readShort();
            pieceStart = new short[word0 + 1];
            pieceStart[0] = 0;
            int k1;
            for (k1 = 0; k1 < word0; k1++)
            {
                pieceStart[k1 + 1] = (short)(datainputstream.readShort() * 3);
            }

            if (wide)
            {
                pieces = new byte[pieceStart[k1] << 1];
            }
            else
            {
                pieces = new byte[pieceStart[k1]];
            }
            datainputstream.read(pieces);
            setTotal = datainputstream.readShort();
            setStart = new short[setTotal + 1];
            setStart[0] = 0;
            int l1;
            for (l1 = 0; l1 < setTotal; l1++)
            {
                setStart[l1 + 1] = (short)(datainputstream.readShort() * 3);
            }

            byte abyte2[] = new byte[setStart[l1]];
            frameIndexes = new int[setStart[l1]];
            datainputstream.read(abyte2);
            for (int k3 = 0; k3 < frameIndexes.length; k3++)
            {
                frameIndexes[k3] = abyte2[k3];
                if (frameIndexes[k3] < 0)
                {
                    frameIndexes[k3] += 256;
                }
            }

            readGroups(datainputstream);
            setLength = new int[setStart.length - 1];
            for (int l1_1 = 0; l1_1 < setLength.length; l1_1++)
            {
                setLength[l1_1] = 0;
                int j2_1 = (setStart[l1_1 + 1] - setStart[l1_1]) / 3;
                for (int k2 = 0; k2 < j2_1; k2++)
                {
                    setLength[l1_1] += 255 & frameIndexes[setStart[l1_1] + k2 * 3 + 1];
                }

            }

            setCount = 1;
            currentSet = 0;
            System.gc();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private static Vector readEntries(DataInputStream datainputstream, Vector vector, int i)
    {
        try
        {
            byte byte0 = datainputstream.readByte();
            for (int j = 0; j < byte0; j++)
            {
                HitBox entry = new HitBox();
                entry.mirrored = (byte)i;
                entry.readFrom(datainputstream);
                if (entry.width > 0 && entry.height > 0)
                {
                    vector.addElement(entry);
                }
            }

        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return vector;
    }

    private void readGroups(DataInputStream datainputstream)
    {
        try
        {
            if (datainputstream.available() != 0)
            {
                short word0;
                int i = word0 = datainputstream.readShort();
                for (int j = 0; j < i; j++)
                {
                    Vector vector = new Vector();
                    vector = readEntries(datainputstream, vector, 1);
                    vector = readEntries(datainputstream, vector, 0);
                    groups.addElement(vector);
                }

            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void resetCache(int i)
    {
        cacheSlots[i] = new short[cacheSize[i]];
        for (int j = 0; j < cacheSlots[i].length; j++)
        {
            cacheSlots[i][j] = -1;
        }
        
        switch (i)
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

    public static void clearCache(int i)
    {
        cacheNext[i] = 0;
        if (cacheSlots[i] != null)
        {
            for (int j = 0; j < cacheSlots[i].length; j++)
            {
                cacheSlots[i][j] = -1;
            }

        }
        if (imageCache[i] != null)
        {
            for (int k = 0; k < imageCache[i].length; k++)
            {
                imageCache[i][k] = null;
            }

        }
        cacheSize[i] = 0;
        System.gc();
    }

    private void reserveCache(int i)
    {
        frameOffset = cacheSize[i];
        cacheSize[i] += setCount * frameCount;
        cacheIndex = i;
    }

    private Image buildFrame(int i, int j)
    {
        int k = 0;
        int l = getWidth(i);
        int i1 = getHeight(i);
        if (l == 1 && i1 == 1)
        {
            return null;
        }
        int ai[] = new int[l * i1];
        // Each entry packs a palette index (low bits) and a run length (high bits)
        for (int i2 = frameStart[i]; i2 < frameStart[i + 1]; i2++)
        {
            int j2 = pixelMask & pieceIndex[i2];
            int j1 = ((255 & pieceIndex[i2]) >>> shiftBits) + 1;
            System.arraycopy(pixelData, j * pixelScale * pixelRows + j2 * pixelScale, ai, k, j1);
            k += j1;
        }

        Image image1 = Image.createRGBImage(ai, l, i1, true);
        return image1;
    }

    private void clearFlags()
    {
        int i = frameFlags.length;
        for (int j = 0; j < i; j++)
        {
            frameFlags[j] = -1;
        }

    }

    private void drawCached(Graphics g, int i, int j, int k, byte byte0)
    {
        Image image1 = null;
        if (prerendered)
        {
            image1 = prebuiltFrames[i + currentSet * frameCount];
        }
        else
        {
            try
            {
                int l = i;
                if (cacheIndex >= 0)
                {
                    // Frames are built on demand into a shared ring of cached images
                    int i1;
                    int j1 = i1 = l + frameOffset;
                    j1 += currentSet * frameCount;
                    short word0;
                    int k1 = word0 = cacheSlots[cacheIndex][j1];
                    if (word0 < 0)
                    {
                        int l1 = k1 = cacheNext[cacheIndex];
                        if (imageCache[cacheIndex][l1] != null)
                        {
                            imageCache[cacheIndex][l1] = null;
                            cacheSlots[cacheIndex][cacheKeys[cacheIndex][l1]] = -1;
                        }
                        cacheSlots[cacheIndex][j1] = (short)k1;
                        cacheKeys[cacheIndex][l1] = (short)j1;
                        imageCache[cacheIndex][l1] = buildFrame(i, currentSet);
                        cacheNext[cacheIndex] = (short)((l1 + 1) % imageCache[cacheIndex].length);
                    }
                    image1 = imageCache[cacheIndex][k1];
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                System.out.println("load build image error");
            }
        }
        if (byte0 == 0)
        {
            g.drawImage(image1, j, k, 0);
        }
        else
        {
            g.drawRegion(image1, 0, 0, getWidth(i), getHeight(i), byte0, j, k, 0);
        }
        
    }

    private void drawLayer(Graphics g, int i, int j, int k, byte byte0)
    {
        if (byte0 == 1 && layerImages[i + frameCount] != null)
        {
            i += frameCount;
        }
        g.drawImage(layerImages[i], j, k, 20);
    }

    private static Image fadeImage(Image image1, int i)
    {
        if (image1 == null)
        {
            return null;
        }
        i = 100 - i;
        if (i < 0)
        {
            i = 0;
        }
        else if (i > 100)
        {
            i = 100;
        }
        int j = image1.getWidth();
        int k = image1.getHeight();
        int ai[] = new int[j * k];
        image1.getRGB(ai, 0, j, 0, 0, j, k);
        int l = (i * 255) / 100 << 24 | 0xffffff;
        for (int i1 = 0; i1 < ai.length; i1++)
        {
            ai[i1] &= l;
        }

        Image image2 = Image.createRGBImage(ai, j, k, true);
        return image2;
    }

    private void drawFaded(Graphics g, int i, int j, int k, byte byte0, int l)
    {
        ScreenDraw.resetClip(g);
        int i1 = getAnchorX(i);
        int j1 = getAnchorY(i);
        g.setClip(j, k, getWidth(i), getHeight(i));
        if (l == 0)
        {
            g.drawImage(sheet, j - i1, k - j1, 20);
        }
        else
        {
            if (fadedSheet == null || fadedLevel != l)
            {
                fadedSheet = fadeImage(sheet, l);
                fadedLevel = l;
            }
            g.drawImage(fadedSheet, j - i1, k - j1, 20);
        }
    }

    private int readPixelBytes(DataInputStream datainputstream, byte abyte0[], int i)
    {
        try
        {
            if (wide)
            {
                int j = i << 1;
                abyte0[j] = datainputstream.readByte();
                abyte0[j + 1] = datainputstream.readByte();
                return 2;
            }
            abyte0[i] = datainputstream.readByte();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return 0;
        }
        return 1;
    }

    // Expands a 16-bit ARGB4444 colour to 32-bit ARGB
    private static int unpackColor(byte abyte0[], int i)
    {
        return (240 & abyte0[i]) * 17 << 20 | (15 & abyte0[i]) * 17 << 16 | (240 & abyte0[i + 1]) * 17 << 4 | (15 & abyte0[i + 1]) * 17;
    }

    private int getAnchorX(int i)
    {
        if (kind == 2)
        {
            return anchors[i << 1];
        }
        else
        {
            return -1;
        }
    }

    private int getAnchorY(int i)
    {
        if (kind == 2)
        {
            return anchors[(i << 1) + 1];
        }
        else
        {
            return -1;
        }
    }

    private int getWidth(int i)
    {
        return readUnsigned(sizes, i << 1);
    }

    private int getHeight(int i)
    {
        return readUnsigned(sizes, (i << 1) + 1);
    }

    private int readValue(byte abyte0[], int i)
    {
        if (wide)
        {
            int j = i << 1;
            return abyte0[j] << 8 | 255 & abyte0[j + 1];
        }
        else
        {
            return abyte0[i];
        }
    }

    private int readUnsigned(byte abyte0[], int i)
    {
        if (wide)
        {
            int j = i << 1;
            return 0xffff & (abyte0[j] << 8 | 255 & abyte0[j + 1]);
        }
        else
        {
            return 255 & abyte0[i];
        }
    }

    private int getExtent(int i)
    {
        int j = 0x7fffffff;
        int k = 0x80000000;
        for (int l = pieceStart[i]; l < pieceStart[i + 1]; l += 3)
        {
            int i1 = readValue(pieces, l + 2);
            int j1 = getHeight(readUnsigned(pieces, l));
            j = Math.min(j, i1);
            k = Math.max(k, i1 + j1);
        }

        return k - j;
    }

    private void drawFrame(Graphics g, int i, int j, int k, byte byte0, int l)
    {
        if (kind == 1)
        {
            drawLayer(g, i, j, k, byte0);
        }
        if (kind == 2)
        {
            drawFaded(g, i, j, k, byte0, l);
        }
        if (kind == 0 && getWidth(i) > 1 && getHeight(i) > 1)
        {
            drawCached(g, i, j, k, byte0);
        }
    }

    private void drawPieces(Graphics g, int i, int j, int k, byte byte0)
    {
        for (int l = pieceStart[i]; l < pieceStart[i + 1]; l += 3)
        {
            int l1 = readUnsigned(pieces, l);
            int i2 = j + readValue(pieces, l + 1);
            int j2 = k + readValue(pieces, l + 2);
            int j1 = getWidth(l1);
            int k1 = getHeight(l1);
            if (i2 >= -j1 && i2 <= 176 + j1 && j2 >= -k1 && j2 <= 208 + k1)
            {
                drawFrame(g, l1, i2, j2, (byte)0, 0);
            }
        }

    }

    public final void drawSet(Graphics g, int i, int j, int k, byte byte0, int l)
    {
        for (int i1 = pieceStart[i]; i1 < pieceStart[i + 1]; i1 += 3)
        {
            int k1 = readUnsigned(pieces, i1);
            int l1 = j + readValue(pieces, i1 + 1);
            int i2 = k + readValue(pieces, i1 + 2);
            int j1 = getWidth(k1);
            int j2 = getHeight(k1);
            if (l1 >= -j1 && l1 <= 176 + j1 && i2 >= -j2 && i2 <= 208 + j2)
            {
                drawFrame(g, k1, l1, i2, (byte)0, l);
            }
        }

    }

    private int drawTimed(Graphics g, int i, long l, int j, int k, boolean flag)
    {
        int i1 = pickFrame(i, l, flag);
        drawPieces(g, frameIndexes[i1] & 0xff, j, k, (byte)0);
        if (finished)
        {
            return -1;
        }
        else
        {
            return lastIndex;
        }
    }

    public final int drawIndexed(Graphics g, int i, int j, int k, int l, boolean flag)
    {
        return drawTimed(g, i, j, k, l, flag);
    }

    public final int drawAtTime(Graphics g, int i, long l, int j, int k, boolean flag)
    {
        return drawTimed(g, i, l, j, k, flag);
    }

    // Returns the offset in frameIndexes of the frame shown at time l (divided by 10) in set i
    public final int pickFrame(int i, long l, boolean flag)
    {
        finished = false;
        l /= 10L;
        if (flag)
        {
            l %= setLength[i];
        }
        else if (l >= (long)setLength[i])
        {
            finished = true;
            l = setLength[i];
        }
        int j = 0;
        int k = 0;
        do
        {
            if (j >= l)
            {
                break;
            }
            j += 255 & frameIndexes[setStart[i] + k * 3 + 1];
            if (j < l)
            {
                k++;
            }
        }
        while (true);
        lastIndex = k;
        return setStart[i] + k * 3;
    }

    public final boolean isFinished(int i, int j)
    {
        if (i >= setLength.length)
        {
            i = setLength.length - 1;
        }
        if (j / 10 >= setLength[i])
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private int frameId(int i, int j)
    {
        int k;
        if ((k = setStart[i] + j * 3) >= setStart[i + 1])
        {
            return -1;
        }
        else
        {
            return frameIndexes[k];
        }
    }

    public final int getFrameExtent(int i, int j)
    {
        int k;
        return (k = frameId(i, j)) < 0 ? 0 : getExtent(k);
    }

    private Vector getGroup(int i, long l, boolean flag)
    {
        return (Vector)groups.elementAt(frameIndexes[pickFrame(i, l, flag)]);
    }

    public final HitBox findEntry(int i, long l, boolean flag, int j)
    {
        Vector vector = getGroup(i, l, flag);
        for (int i1 = 0; i1 < vector.size(); i1++)
        {
            HitBox entry;
            if (j == (entry = (HitBox)vector.elementAt(i1)).type)
            {
                return entry;
            }
        }

        return null;
    }

    public Vector groups;
    public byte kind;
    public boolean wide;
    public int frameCount;
    public byte sizes[];
    public byte pieces[];
    public short pieceStart[];
    public short setStart[];
    public short setTotal;
    public short anchors[];
    public int cacheIndex;
    public int frameOffset;
    public static Image imageCache[][] = new Image[2][];
    public static short cacheKeys[][] = new short[2][];
    public static short cacheSlots[][] = new short[2][];
    public static short cacheSize[] = new short[2];
    public static short cacheNext[] = new short[2];
    public boolean prerendered;
    public int pixelData[];
    public int frameStart[];
    public int frameFlags[];
    public byte pieceIndex[];
    public byte shiftBits;
    public int pixelMask;
    public int pixelRows;
    public int pixelScale;
    public int paletteMode;
    public byte rawPixels[];
    public Image layerImages[];
    public Image prebuiltFrames[];
    public byte setCount;
    public byte currentSet;
    public int frameIndexes[];
    public int setLength[];
    public boolean finished;
    public int lastIndex;
    public Image sheet;
    public Image fadedSheet;
    public int fadedLevel;

}
