package app.friends;

/**
 * Keys as MIDP game actions (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8, BACK for the right soft key).
 * action is this frame's key, lastAction the previous frame's.
 */
public final class KeyState {
  /**
   * This is the raw right soft key code that keyPressed stores. Game actions are positive, so it
   * never matches one.
   */
  public static final int BACK = -7;
  public static int action;
  public static int lastAction;
}
