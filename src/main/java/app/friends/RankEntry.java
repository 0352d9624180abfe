package app.friends;

/**
 * A node of the ranking tree: parentId "-1" is the top level; a leaf with id "0" is a link.
 */
public final class RankEntry {
  /**
   * Every value is kept as the server sent it, as a string.
   */
  public String id;
  public String parentId;
  public String title;
  public String detail;
}
