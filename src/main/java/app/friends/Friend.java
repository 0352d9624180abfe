/*
 * A listed player: server id, nickname, and a phone in two parts.
 */
package app.friends;

public final class Friend {
  public String id;
  public String nickname;
  public String phonePrefix;
  public String phoneNumber;
}
