/*
 * Tests whether a point lies inside an axis-aligned box.
 */
package unnamed;

public final class Collision {

    // True if the point lies strictly inside the box.
    public static boolean containsPoint(int px, int py, int box_x, int box_y,
            int box_width, int box_height) {
        // Edges are excluded: for a box at (0, 0) sized 10 by 10, the point (10, 5) gives false.
        if ((px > box_x) && (px < (box_x + box_width)) && (py > box_y)
                && (py < (box_y + box_height))) {
            return true;
        } else {
            return false;
        }
    }
}
