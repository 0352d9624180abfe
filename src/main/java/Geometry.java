/**
 * Box helpers. A box is {left, top, right, bottom} in whole pixels.
 */
final class Geometry {

    /**
     * Compound assignment on short narrows silently, so coordinates past 32767 wrap.
     */
    static void translate(short[] box, int dx, int dy) {
        box[0] += dx;
        box[1] += dy;
        box[2] += dx;
        box[3] += dy;
    }

    /**
     * Strict overlap: boxes that only touch, or a box whose corners are equal, do not intersect.
     */
    static boolean intersects(short[] a, short[] b) {
        // A zero-width box never intersects, even when it lies inside the other.
        if (a[0] == a[2] || b[0] == b[2]) {
            return false;
        }
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
