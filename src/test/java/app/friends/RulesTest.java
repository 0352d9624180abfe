/*
 * Checks the module's helpers with no server: parsing a reply into records and form fields,
 * splitting strings, the pager row, removing a menu row, reading the result header, and building
 * the sharing form only when all its controls exist.
 */
package app.friends;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;
import support.MicroEmuTestSupport;

public class RulesTest {
  @BeforeClass
  public static void device() throws Exception {
    MicroEmuTestSupport.init();
  }

  @Test
  public void parseItemsReadsRecordsAfterTheHeader() throws Exception {
    // Header lines come first; each record starts after a blank line, and a field line holds type,
    // label and value split by bars, with empty parts kept.
    String s = "code=0\nmsg=\n\nname=微博\nlistUrl=/op/s?type=bind&x=1\nfield=name|账号:|\nfield=source||weibo\n\nname=QQ\n";
    Vector items = GameClient.parseItems(new ByteArrayInputStream(s.getBytes("UTF-8")));
    assertEquals(2, items.size());
    AnimationData a = (AnimationData) items.elementAt(0);
    assertEquals("/op/s?type=bind&x=1", a.listUrl);
    assertEquals(2, a.fields.size());
    FormField f = (FormField) a.fields.elementAt(0);
    assertEquals("name", f.type);
    assertEquals("账号:", f.label);
    assertEquals("", f.value);
    assertEquals("weibo", ((FormField) a.fields.elementAt(1)).value);
    // A record with no field lines leaves fields null, not an empty vector.
    assertNull(((AnimationData) items.elementAt(1)).fields);
  }

  @Test
  public void splitCutsAtEverySeparator() {
    // Splitting on @ gives "/op/games/", "G" and "/sharing/bind".
    String[] u = Common.split("/op/games/@G@/sharing/bind", "@");
    assertEquals(3, u.length);
    assertEquals("G", u[1]);
    assertEquals("/sharing/bind", u[2]);
    // A separator at the end still yields two parts, and a string without the separator yields
    // one.
    assertEquals(2, Common.split("a?", "?").length);
    assertEquals(1, Common.split("abc", "?").length);
  }

  /**
   * Collects the pager row's action texts followed by its selected index; the row's kind must be
   * 1.
   */
  static Vector pagerActions(int pageCount, int currentPage) {
    Menu m = new ListMenu();
    Common.addPager(m, 240, pageCount, currentPage);
    RowItem row = (RowItem) m.items.elementAt(0);
    assertEquals(1, row.kind);
    Vector texts = new Vector();
    for (int i = 0; i < row.content.actions.size(); i++) {
      texts.addElement(((MenuItem) row.content.actions.elementAt(i)).text);
    }
    texts.addElement("" + row.content.selectedIndex);
    return texts;
  }

  @Test
  public void pagerRowOffersTheOtherPages() {
    // Page 1 of 3 offers only next, the middle page offers previous and next, the last only
    // previous, and a single page has no actions and index -1.
    assertEquals("[下一页, 0]", pagerActions(3, 1).toString());
    assertEquals("[上一页, 下一页, 0]", pagerActions(3, 2).toString());
    assertEquals("[上一页, 0]", pagerActions(3, 3).toString());
    assertEquals("[-1]", pagerActions(1, 1).toString());
  }

  @Test
  public void removeSelectedDropsTheSelectedRow() {
    Menu m = new ListMenu();
    for (int i = 0; i < 3; i++) {
      RowItem row = new RowItem();
      RowTable t = new RowTable();
      t.addText("row" + i, 0);
      row.setContent(t);
      m.add(row);
    }
    m.setFocus(1);
    m.removeSelected();
    assertEquals(2, m.items.size());
    // After a removal the rows below move up, so each one starts where the row above ends.
    assertEquals(((RowItem) m.items.elementAt(0)).top + ((RowItem) m.items.elementAt(0)).height, ((RowItem) m.items.elementAt(1)).top);
    m.removeSelected();
    assertEquals(1, m.items.size());
    // Once a single row is left, the selection is index 0.
    assertEquals(0, m.selectedIndex);
  }

  @Test
  public void resultCodeAndMessageComeFromTheHeader() {
    String r = "code=1\nmsg=账号或密码错误\n";
    assertEquals("1", GameClient.getResultCode(r));
    // A non-zero code puts the msg text into the message, while code 0 with an empty msg leaves it
    // null.
    GameClient.handleResult(r);
    assertEquals("账号或密码错误", GameClient.message);
    GameClient.message = null;
    GameClient.handleResult("code=0\nmsg=\n");
    assertNull(GameClient.message);
  }

  @Test
  public void theFormIsBuiltOnlyWhenAllFourControlsExist() throws Exception {
    // The address points at port 1; the form fields are set by reflection instead of being loaded.
    System.setProperty("platform.server", "http://localhost:1");
    new MainCanvas();
    SharingPage p = new SharingPage();
    String s = "code=0\n\nfield=name|账号:|\nfield=password|密码:|\nfield=source||qzone\nfield=submit|分享|\n";
    Vector fields = ((AnimationData) GameClient.parseItems(new ByteArrayInputStream(s.getBytes("UTF-8"))).elementAt(0)).fields;
    Field f = SharingPage.class.getDeclaredField("formFields");
    f.setAccessible(true);
    f.set(p, fields);
    p.buildFormMenu();
    // Name, password, hidden source and submit alone give no rows at all.
    assertEquals(0, p.formMenu.items.size());
    FormField button = new FormField();
    button.type = "button";
    button.label = "返回";
    fields.addElement(button);
    p.buildFormMenu();
    // Adding a button completes the four controls, and the form shows 4 rows; the hidden source
    // field gets none.
    assertEquals(4, p.formMenu.items.size());
  }
}
