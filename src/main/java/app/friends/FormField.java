package app.friends;

/**
 * One form field of a settings or sharing item. type is name, password, source, config_id, submit
 * or button.
 */
public final class FormField {
  /**
   * A String, so checks against the listed types need equals, not ==.
   */
  public String type;
  public String label;
  public String value;
}
