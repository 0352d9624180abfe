/*
 * A comparison over two untyped entries, giving an int result.
 */
package app.friends;

public interface EntryComparer {
  int compare(Object o1, Object o2);
}
