package app.friends;

import java.util.Vector;
import javax.microedition.lcdui.Font;

public final class Common {
  public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static Font textFont = defaultFont;
  public static Font menuFont = defaultFont;
  public static Font buttonFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

  public static void log(String s) {
    System.out.println(s);
  }

  /**
   * Splits s at every sep; "a@b@" gives "a", "b" and "".
   */
  public static String[] split(String s, String sep) {
    Vector v = new Vector();
    int i = 0;
    int j;
    // sep must not be empty: indexOf would keep matching at i and the loop never ends.
    while ((j = s.indexOf(sep, i)) >= 0) {
      v.addElement(s.substring(i, j));
      i = j + sep.length();
    }
    // The tail is always added, so "" gives one empty part.
    v.addElement(s.substring(i));
    String[] parts = new String[v.size()];
    v.copyInto(parts);
    return parts;
  }

  /**
   * Adds text as lines no wider than width.
   */
  public static void addWrappedText(RowTable t, String text, int width, int color) {
    // Empty text adds no lines.
    int start = 0;
    while (start < text.length()) {
      // Every line takes at least one character, so a character wider than width still advances.
      int end = start + 1;
      // Measures start through end to test whether one more character still fits.
      while (end < text.length() && t.font.substringWidth(text, start, end + 1 - start) <= width) {
        end++;
      }
      t.addText(text.substring(start, end), color);
      start = end;
    }
  }

  /**
   * The row an empty list shows: kind 1 with nothing to select.
   */
  public static RowItem createEmptyItem(int width, byte pad) {
    RowItem row = new RowItem();
    row.width = width;
    row.kind = 1;
    RowTable t = new RowTable();
    t.leftPadding = pad;
    t.lineSpacing = 6;
    // -1 means the row has nothing to select.
    t.selectedIndex = -1;
    t.addText("暂无记录", 0x808080);
    row.setContent(t);
    return row;
  }

  /**
   * Appends the pager row (kind 1): the page number, then "上一页" and "下一页" where there is such a
   * page; selectedIndex -1 when there is neither.
   */
  public static void addPager(Menu m, int screenWidth, int pageCount, int currentPage) {
    RowItem row = new RowItem();
    row.width = m.width;
    row.kind = 1;
    RowTable t = new RowTable();
    // A 240 px screen gives padding 6 and spacing 20.
    t.leftPadding = screenWidth / 40;
    t.itemSpacing = screenWidth / 12;
    t.lineSpacing = 6;
    t.addText(currentPage + "/" + pageCount, 0);
    // Pages count from 1; on page 1 of 3 only "下一页" is added and becomes index 0.
    if (currentPage > 1) {
      t.actions.addElement(t.addColumnText("上一页", 0x59a9de));
    }
    if (currentPage < pageCount) {
      t.actions.addElement(t.addColumnText("下一页", 0x59a9de));
    }
    t.selectedIndex = t.actions.size() == 0 ? -1 : 0;
    row.setContent(t);
    m.add(row);
  }
}
