/**
 * Key bindings per fighter character: row = character, column = binding slot. Slot 0 is the
 * air-skill key.
 */
final class KeyConfig {
    /**
     * Six characters; each has only slot 0, all bound to the same mask.
     */
    private int[][] masks = new int[][]{{2048}, {2048}, {2048}, {2048}, {2048}, {2048}};

    int getKeyMask(int character, int slot) {
        // A character or slot out of range throws ArrayIndexOutOfBoundsException.
        return masks[character][slot];
    }
}
