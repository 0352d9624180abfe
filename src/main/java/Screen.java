/**
 * The device screen the game draws for.
 */
final class Screen {
    /**
     * Static and writable, so it reads 320 until something assigns it.
     */
    static int height = 320;
}
