/*
 * Orders ScoreRecord objects by their getScore compareTo result, and by getName when scores
 * compare equal.
 */
package app.friends;

final class ItemComparator implements EntryComparer
{
	public final int compare(final Object o1, final Object o2)
	{
		final ScoreRecord item1 = (ScoreRecord) o1;
		final ScoreRecord item2 = (ScoreRecord) o2;

		int scoreGap = item1.getScore().compareTo(item2.getScore());
		//分数相同时按名称排序
		if (scoreGap == 0)
		{
			return item1.getName().compareTo(item2.getName());
		}
		else
		{
			return scoreGap;
		}
	}
}
