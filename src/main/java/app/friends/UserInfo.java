/*
 * Data holder whose string fields start empty rather than null.
 */
package app.friends;

public final class UserInfo {
  public String name = "";
  public String number = "";
  public int status;
  public boolean selected;
  public String message = "";
}
