/*
 * Holds one rectangle with a type and a mirror flag, read from a stream or derived from another
 * box, and tests two boxes for overlap. setOffsetFrom with null produces a zero-width box, which
 * overlaps always rejects.
 */
package unnamed;

import java.io.DataInputStream;

public final class HitBox {


    public int x;

    public int y;

    public int width;

    public int height;

    
    public byte type;

    
    public byte mirrored;

    // Boxes with zero width never overlap.
    public static boolean overlaps(HitBox a, HitBox b) {
        if (a == null || b == null || a.width == 0 || b.width == 0) {
            return false;
        }

        // Boxes whose edges only touch still count as overlapping; a box at x 0 with width 10 and
        // one at x 10 pass the horizontal test. A height of 0 is not rejected.
        HitBox left = a.x < b.x ? a : b;
        HitBox right = a.x > b.x ? a : b;
        HitBox upper = a.y < b.y ? a : b;
        HitBox lower = a.y > b.y ? a : b;

        if (right.x > left.x + left.width) {
            return false;
        }

        if (lower.y > upper.y + upper.height) {
            return false;
        }
        return true;
    }


    /**
     * Reads four 16-bit values and then a byte, in that order; mirrored is not read. A failed read
     * is printed, and the fields already read keep their new values.
     */
    public final void readFrom(DataInputStream in) {
        try {
            x = in.readShort();
            y = in.readShort();
            width = in.readShort();
            height = in.readShort();
            type = in.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Copies src shifted by the given offset; a null src clears the box.
    public final void setOffsetFrom(int incX, int incY, HitBox src) {
        if (src == null) {
            x = -1;
            y = -1;
            width = 0;
            height = 0;
            type = 0;
            mirrored = 0;
            return;
        }

        x = incX + src.x;
        y = incY + src.y;
        if (0 == src.mirrored) {
            width = src.width;
            height = src.height;
        } else { 
            width = src.width;
            height = src.height;
        }

        type = src.type;
        mirrored = src.mirrored;
    }
}
