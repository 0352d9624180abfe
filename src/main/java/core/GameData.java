package core;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Set once by the game's MIDlet at start: the MIDlet and the game's own screen, to which the
 * platform returns.
 */
public class GameData {
  /**
   * Static and never assigned here; it must be set before any code reads it.
   */
  public static GameData instance;
  public final MIDlet midlet;
  public final Displayable game;

  public GameData(MIDlet midlet, Displayable game) {
    this.midlet = midlet;
    this.game = game;
  }
}
