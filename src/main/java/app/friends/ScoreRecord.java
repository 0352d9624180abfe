package app.friends;

/**
 * Lets any source supply a score and a name as strings.
 */
public interface ScoreRecord {
  String getScore();

  String getName();
}
