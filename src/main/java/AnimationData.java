import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite kind's animation bank, loaded from /anims.txt. A bank line "bank k ..." is shared by
 * the kinds it lists; "rect f" gives frame f's body, attack and third box (signed bytes relative
 * to the origin), "motion m vx vy ax ay" a motion in 8.8 fixed point and "action a m f/d ..." an
 * action's motion index and frames with their durations in ticks.
 */
final class AnimationData {
    byte[] motionIndices;
    short[] motion;
    byte[] frameCounts;
    byte[][] frameTimings;
    byte[] frameRects;
    int[] palette;
    int spriteIndex;
    private Image image;

    /**
     * Draws frame frameId with its origin at (x, y): the kind's placeholder image fills the body
     * box (the attack box when there is no body box) and a live attack box is outlined.
     */
    final void draw(int frameId, int x, int y, boolean flipH, boolean flipV) {
        Graphics g = GameEngine.graphics;
        // Each frame takes 12 bytes: the body, attack and third box, each stored as left, top,
        // right, bottom.
        int base = frameId * 12;
        // A frame id beyond the loaded rects draws nothing.
        if (base + 12 > frameRects.length) {
            return;
        }
        // A frame without a body box is drawn at its attack box instead.
        int box = boxWidth(base) > 0 ? base : base + 4;
        int[] r = box(box, x, y, flipH, flipV);
        // The image is cropped to the box, never scaled. loadImage gives null for a missing file,
        // and then only the outline can appear.
        if (image != null && r[2] > 0 && r[3] > 0) {
            GameEngine.drawRegion(image, 0, 0, Math.min(r[2], image.getWidth()), Math.min(r[3], image.getHeight()), 0, r[0], r[1], 0);
        }
        // The outline appears only beside a body box, so an attack box that was already filled is
        // never outlined too.
        if (box == base && boxWidth(base + 4) > 0) {
            r = box(base + 4, x, y, flipH, flipV);
            g.setColor(0xFFFFFF);
            g.drawRect(r[0], r[1], r[2], r[3]);
        }
    }

    private int boxWidth(int at) {
        return frameRects[at + 2] - frameRects[at];
    }

    /**
     * Returns {x, y, width, height}. Flipping mirrors the box through the origin: left -5, right
     * 10 becomes left -10, right 5.
     */
    private int[] box(int at, int x, int y, boolean flipH, boolean flipV) {
        int left = frameRects[at];
        int top = frameRects[at + 1];
        int right = frameRects[at + 2];
        int bottom = frameRects[at + 3];
        if (flipH) {
            int tmp = left;
            left = -right;
            right = -tmp;
        }
        if (flipV) {
            int tmp = top;
            top = -bottom;
            bottom = -tmp;
        }
        return new int[]{x + left, y + top, right - left, bottom - top};
    }

    /**
     * Reads every bank of the file; the result is indexed by sprite kind.
     */
    static AnimationData[] load(String path, int kinds) {
        AnimationData[] banks = new AnimationData[kinds];
        String[] lines = GameEngine.readLines(path);
        int[][] rows = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            rows[i] = GameEngine.parseInts(lines[i]);
        }
        // Each pass starts at a bank line, whose numbers are the kinds it serves, and runs to the
        // next bank line.
        int i = 0;
        while (i < lines.length) {
            int[] kindList = rows[i];
            int end = i + 1;
            int frames = 0;
            int motions = 0;
            int actions = 0;
            // This first pass only sizes the arrays by the highest index plus one. Lines may
            // therefore come in any order, and indices that are skipped stay zero.
            while (end < lines.length && !lines[end].startsWith("bank")) {
                int[] row = rows[end];
                if (lines[end].startsWith("rect")) {
                    frames = Math.max(frames, row[0] + 1);
                } else if (lines[end].startsWith("motion")) {
                    motions = Math.max(motions, row[0] + 1);
                } else if (lines[end].startsWith("action")) {
                    actions = Math.max(actions, row[0] + 1);
                }
                end++;
            }
            byte[] rects = new byte[frames * 12];
            short[] motion = new short[motions * 4];
            byte[] frameData = new byte[actions];
            byte[] counts = new byte[actions];
            byte[][] timings = new byte[actions][];
            for (int j = i + 1; j < end; j++) {
                int[] row = rows[j];
                if (lines[j].startsWith("rect")) {
                    // Each value is cast to a byte, so it must fit in -128 to 127.
                    for (int k = 0; k < 12; k++) {
                        rects[row[0] * 12 + k] = (byte) row[k + 1];
                    }
                } else if (lines[j].startsWith("motion")) {
                    for (int k = 0; k < 4; k++) {
                        motion[row[0] * 4 + k] = (short) row[k + 1];
                    }
                } else if (lines[j].startsWith("action")) {
                    int a = row[0];
                    frameData[a] = (byte) row[1];
                    // A trailing value without a partner is dropped.
                    counts[a] = (byte) ((row.length - 2) / 2);
                    timings[a] = new byte[counts[a] * 2];
                    for (int f = 0; f < counts[a]; f++) {
                        // The frame sits above five duration bits in 16 bits, high byte first.
                        // Frame 3 with duration 4 packs to 100, stored as 0, 100. A duration over
                        // 31 runs into the frame bits.
                        int packed = row[2 + f * 2] << 5 | row[3 + f * 2];
                        timings[a][f * 2] = (byte) (packed >> 8);
                        timings[a][f * 2 + 1] = (byte) packed;
                    }
                }
            }
            // All kinds of a bank share the same arrays, so a change made through one is seen by
            // all of them; only the image is per kind. A kind that no bank lists stays null.
            for (int k = 0; k < kindList.length; k++) {
                AnimationData data = new AnimationData();
                data.frameRects = rects;
                data.motion = motion;
                data.motionIndices = frameData;
                data.frameCounts = counts;
                data.frameTimings = timings;
                data.image = GameEngine.loadImage("/sprite" + kindList[k] + ".png");
                banks[kindList[k]] = data;
            }
            i = end;
        }
        return banks;
    }
}
