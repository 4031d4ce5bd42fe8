/*
 * Tracks key state as static bit masks that every caller shares. press and release fold key codes
 * into the pending masks through keyToMask. advanceFrame, called once per frame, rolls those
 * pending masks into the per-frame masks that isHeld and isJustPressed test.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class InputHandler {

    public static int prevBits = 0;

    public static int newBits = 0;

    public static int heldBits = 0;

    public static int lastBits = 0;

    public static int repeatCount = 0;

    public static int releasedBits = 0;

    public static int idleFrames = 0;

    /**
     * idleFrames restarts at 1 when prevBits, the presses seen in the frame before, is nonzero,
     * and otherwise counts up. repeatCount drops to 0 when heldBits differs from lastBits, for
     * example after a release, and otherwise grows by one per frame while anything is held: after
     * a release it is 0, then holding one key gives 1, 2, 3.
     */
    public static void advanceFrame() {
        if (prevBits != 0) {
            idleFrames = 0;
        }
        idleFrames++;
        if (lastBits != heldBits) {
            repeatCount = -1;
        }
        if (lastBits != 0) {
            repeatCount++;
        }
        lastBits = heldBits;
        prevBits = newBits;
        newBits = 0;
        releasedBits = 0;
    }

    public static void press(int keyCode) {
        // A press sets the bit in all three masks, so isHeld still sees a key pressed and
        // released within the same frame until the next advanceFrame.
        newBits |= keyToMask(keyCode);
        lastBits |= newBits;
        heldBits |= newBits;
    }

    public static void release(int keyCode) {
        releasedBits |= keyToMask(keyCode);
        // releasedBits builds up over the whole frame, so a key released earlier in the frame is
        // cleared from heldBits again even if it was pressed again since.
        heldBits &= ~releasedBits;
    }

    
    public static boolean isHeld(int mask) {
        if ((lastBits & mask) != 0) {
            return true;
        }
        return false;
    }

    
    public static boolean isJustPressed(int mask) {
        if ((prevBits & mask) != 0) {
            return true;
        }
        return false;
    }

    public static void reset() {
        // repeatCount and idleFrames are left unchanged.
        heldBits = lastBits = prevBits = newBits = releasedBits = 0;
    }

    // Maps a key code to its bit in the key masks; 0 for keys without one.
    private static int keyToMask(int keyCode) {
        int mask = 0;
        // Several codes share one bit; -1 and KEY_NUM2 both give 1, so the masks cannot tell them
        // apart.
        switch (keyCode) {
        case -8:
            mask = 524288;
            break;
        case -7:
            mask = 131072;
            break;
        case -6:
            mask = 65536;
            break;
        case -5:
            mask = 262144;
            break;
        case -4:
            mask = 8;
            break;
        case -3:
            mask = 4;
            break;
        case -2:
            mask = 2;
            break;
        case -1:
            mask = 1;
            break;
        case Canvas.KEY_POUND:
            mask = 32768;
            break;
        case Canvas.KEY_STAR:
            mask = 16384;
            break;
        case Canvas.KEY_NUM0:
            mask = 16;
            break;
        case Canvas.KEY_NUM1:
            mask = 32;
            break;
        case Canvas.KEY_NUM2:
            mask = 1;
            break;
        case Canvas.KEY_NUM3:
            mask = 128;
            break;
        case Canvas.KEY_NUM4:
            mask = 4;
            break;
        case Canvas.KEY_NUM5:
            mask = 262144;
            break;
        case Canvas.KEY_NUM6:
            mask = 8;
            break;
        case Canvas.KEY_NUM7:
            mask = 2048;
            break;
        case Canvas.KEY_NUM8:
            mask = 2;
            break;
        case Canvas.KEY_NUM9:
            mask = 8192;
            break;
        }
        return mask;
    }
}
