import javax.microedition.lcdui.Graphics;

public final class Sprite {
    /**
     * Shared scratch buffer that every intersects call overwrites, so its contents are only valid
     * until the next call.
     */
    private static short[] cachedBounds = new short[4];

    private static short[][][] hitboxTable;
    private static short dialogOffset = 90;
    private static short lives = 1;
    private static boolean fromRight = false;
    private static short coins = 0;
    private static boolean inShop = false;
    private static short bottomSlideX = 1;
    private static boolean bottomFromRight = false;
    private static short bottomY = 0;
    private static boolean bottomVisible = false;
    private static short burstValue = 0;
    private static short bottomPhase = 0;
    private static short attackCount = 0;
    private static short bonusPoints = 0;
    /**
     * Indexed by dialog index, so the index must be 0 to 5. Each value is subtracted from the
     * dialog's y.
     */
    private static int[] animTable2 = new int[]{1, 4, 3, 18, 1, 20};
    static Sprite playerOne;
    static Sprite playerTwo;
    private int state;

    // Draws the top or the bottom dialog box sliding in from its side.
    static void paint(Graphics g) {
        if (inShop) {
            GameEngine.drawDialogFrame(g, 0, coins, burstValue);
            g.setClip(0, coins + 5, 240, 100);
            if (!fromRight) {
                if (GameEngine.topDialogImage == null) {
                    // Loaded only while the cache is null, so changing the index has no effect
                    // until the cached image is cleared.
                    GameEngine.topDialogImage = GameEngine.loadImage(new StringBuffer().append("/dialog_").append(GameEngine.topDialogIndex).append(".img").toString());
                }
                if (GameEngine.topDialogMode != 3 && GameEngine.topDialogMode != 0) {
                    // With dialogOffset 90 and lives 1 this draws at x = -89, so the image starts
                    // mostly off the left edge.
                    GameEngine.drawRegion(GameEngine.topDialogImage, 0, 0, GameEngine.topDialogImage.getWidth(), GameEngine.topDialogImage.getHeight(), 2, lives - dialogOffset, coins - animTable2[GameEngine.topDialogIndex], 0);
                } else {
                    GameEngine.drawRegion(GameEngine.topDialogImage, 0, 0, GameEngine.topDialogImage.getWidth(), GameEngine.topDialogImage.getHeight(), 0, lives - dialogOffset, coins - animTable2[GameEngine.topDialogIndex], 0);
                }
            } else {
                if (GameEngine.topDialogImage == null) {
                    GameEngine.topDialogImage = GameEngine.loadImage(new StringBuffer().append("/dialog_").append(GameEngine.topDialogIndex).append(".img").toString());
                }

                if (GameEngine.topDialogMode != 3 && GameEngine.topDialogMode != 0) {
                    // Sliding from the right, lives 1 gives x = 239.
                    GameEngine.drawRegion(GameEngine.topDialogImage, 0, 0, GameEngine.topDialogImage.getWidth(), GameEngine.topDialogImage.getHeight(), 0, 240 - lives, coins - animTable2[GameEngine.topDialogIndex], 0);
                } else {
                    // The transforms 0 and 2 are swapped compared with the left-side branch.
                    GameEngine.drawRegion(GameEngine.topDialogImage, 0, 0, GameEngine.topDialogImage.getWidth(), GameEngine.topDialogImage.getHeight(), 2, 240 - lives, coins - animTable2[GameEngine.topDialogIndex], 0);
                }
            }

            // From 8 on, even counts paint a white fill, so the dialog flashes on alternate
            // frames. The clip set above stays active and cuts off the top 5 rows of the fill.
            if (attackCount >= 8) {
                if (attackCount % 2 == 0) {
                    g.setColor(16777215);
                    g.fillRect(0, coins, 240, GameEngine.dialogHeight);
                }
            }
        } else if (bottomVisible) {
            GameEngine.drawDialogFrame(g, 0, bottomY, bottomPhase);
            g.setClip(0, bottomY + 4, 240, 100);

            if (!bottomFromRight) {
                if (GameEngine.bottomDialogImage == null) {
                    GameEngine.bottomDialogImage = GameEngine.loadImage(new StringBuffer().append("/dialog_").append(GameEngine.bottomDialogIndex).append(".img").toString());
                }

                if (GameEngine.bottomDialogIndex != 3 && GameEngine.bottomDialogIndex != 0) {
                    GameEngine.drawRegion(GameEngine.bottomDialogImage, 0, 0, GameEngine.bottomDialogImage.getWidth(), GameEngine.bottomDialogImage.getHeight(), 2, bottomSlideX - dialogOffset, bottomY - animTable2[GameEngine.bottomDialogIndex], 0);
                } else {
                    GameEngine.drawRegion(GameEngine.bottomDialogImage, 0, 0, GameEngine.bottomDialogImage.getWidth(), GameEngine.bottomDialogImage.getHeight(), 0, bottomSlideX - dialogOffset, bottomY - animTable2[GameEngine.bottomDialogIndex], 0);
                }
            } else {
                if (GameEngine.bottomDialogImage == null) {
                    GameEngine.bottomDialogImage = GameEngine.loadImage(new StringBuffer().append("/dialog_").append(GameEngine.bottomDialogIndex).append(".img").toString());
                }

                if (GameEngine.bottomDialogIndex != 3 && GameEngine.bottomDialogIndex != 0) {
                    GameEngine.drawRegion(GameEngine.bottomDialogImage, 0, 0, GameEngine.bottomDialogImage.getWidth(), GameEngine.bottomDialogImage.getHeight(), 0, 240 - bottomSlideX, bottomY - animTable2[GameEngine.bottomDialogIndex], 0);
                } else {
                    GameEngine.drawRegion(GameEngine.bottomDialogImage, 0, 0, GameEngine.bottomDialogImage.getWidth(), GameEngine.bottomDialogImage.getHeight(), 2, 240 - bottomSlideX, bottomY - animTable2[GameEngine.bottomDialogIndex], 0);
                }
            }

            if (bonusPoints >= 8) {
                if (bonusPoints % 2 == 0) {
                    g.setColor(16777215);
                    g.fillRect(0, bottomY, 240, GameEngine.dialogHeight);
                }
            }
        }
    }

    /**
     * Boxes are x1, y1, x2, y2. A box with equal corners counts as empty and never hits.
     */
    private boolean intersects(short[] box) {
        if (box[0] == box[2] && box[1] == box[3]) {
            return false;
        }

        computeBounds(1, cachedBounds);
        if (cachedBounds[0] == cachedBounds[2] && cachedBounds[1] == cachedBounds[3]) {
            return false;
        }

        // Strict comparisons, so boxes that only share an edge do not intersect.
        boolean hit = cachedBounds[0] < box[2] && cachedBounds[1] < box[3] && cachedBounds[2] > box[0] && cachedBounds[3] > box[1];
        return hit;
    }
}
