package app.friends;

import java.util.Vector;

/**
 * A settings or sharing item as parseItems reads it; fields holds its FormFields.
 */
public final class AnimationData {
  public String name;
  public String listUrl;
  public String settingId;
  public String settingType;
  public String submitUrl;
  public String description;
  public String bindState;
  /**
   * Holds FormField objects in an untyped Vector; elements need a cast.
   */
  public Vector fields;
}
