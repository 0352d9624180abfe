/*
 * Fetches answers from the platform server over HTTP, turns their text into the client's objects,
 * and holds the UI state that the canvas reads each frame. get and post return raw bytes, and
 * blocks splits the decoded text into one Hashtable per block. pagedList, parseItems and
 * loadRankings skip block 0, the header, and map each later block onto a Friend, AnimationData or
 * RankEntry. update posts a change and passes the header's msg to showMessage. Worker threads
 * write the static fields loading and message, and the canvas loop reads them.
 */
package app.friends;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The platform's client: the canvas, loading and messages, and the server calls. The server is the
 * system property platform.server (default http://localhost:18080). Answers are UTF-8 blocks of
 * key=value lines parted by blank lines; the first block is the header (code, msg, pageCount,
 * currentPage).
 */
public final class GameClient {
  /**
   * Set by the MainCanvas constructor; screens use it to request the next screen and to open the
   * text editor.
   */
  public static MainCanvas canvas;
  /**
   * Index 0 is the current screen and index 1 a dialog over it; MainCanvas replaces this array in
   * its constructor.
   */
  public static Container[] screens = new Container[2];
  public static String gameId = "1001";
  /**
   * pagedList overwrites this and currentPage from each page it fetches, so they describe only the
   * most recent list, whichever kind it was.
   */
  public static int pageCount;
  public static int currentPage;
  /**
   * While true, the canvas drops keys and paints only the loading box; a screen sets it before
   * starting a worker thread, and the thread clears it.
   */
  public static boolean loading;
  public static String message;
  /**
   * MainCanvas paints message only while fewer than 2000 ms have passed since this time.
   */
  static long messageTime;

  public static void showLoading() {
    loading = true;
  }

  public static void hideLoading() {
    loading = false;
  }

  public static void showMessage(String s) {
    message = s;
    messageTime = System.currentTimeMillis();
  }

  public static MainCanvas getInput() {
    return canvas;
  }

  public static byte[] get(String path) throws IOException {
    return post(path, null);
  }

  /**
   * POSTs body, or GETs when body is null.
   */
  public static byte[] post(String path, String body) throws IOException {
    String server = System.getProperty("platform.server");
    HttpConnection c = (HttpConnection) Connector.open((server == null ? "http://localhost:18080" : server) + path);
    try {
      // With no body the request method is never set, so HttpConnection keeps its default, GET.
      if (body != null) {
        c.setRequestMethod(HttpConnection.POST);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.openOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
      }
      InputStream in = c.openInputStream();
      byte[] data = readAll(in);
      in.close();
      return data;
    } finally {
      c.close();
    }
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    byte[] buf = new byte[512];
    int n;
    // Copies 512 bytes at a time until read returns no more data.
    while ((n = in.read(buf)) > 0) {
      data.write(buf, 0, n);
    }
    return data.toByteArray();
  }

  /**
   * The blocks of a GET's answer.
   */
  static Vector getBlocks(String path) throws IOException {
    return blocks(new String(get(path), "UTF-8"));
  }

  /**
   * The blocks of an answer as Hashtables; the "field" lines of a block, type|label|value, go into
   * its Vector "fields" as FormFields (none when the block has no such line).
   */
  static Vector blocks(String s) {
    Vector v = new Vector();
    Hashtable b = null;
    String[] lines = Common.split(s, "\n");
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i].trim();
      int e = line.indexOf('=');
      // A line without '=', such as a blank separator, ends the current block, so the next key
      // line starts a new Hashtable.
      if (e < 0) {
        b = null;
        continue;
      }
      if (b == null) {
        b = new Hashtable();
        v.addElement(b);
      }
      // The split is at the first '=', so a value may hold '=': "url=a?b=c" gives key url and
      // value "a?b=c".
      String value = line.substring(e + 1);
      if (line.startsWith("field=")) {
        FormField f = new FormField();
        int p = value.indexOf('|');
        // Only the first two '|' separate the parts, so "field=text|Name|a|b" gives type text,
        // label Name and value "a|b".
        int q = value.indexOf('|', p + 1);
        f.type = value.substring(0, p);
        f.label = value.substring(p + 1, q);
        f.value = value.substring(q + 1);
        // The Vector is created on the first field line, so a block without field lines has no
        // "fields" key and parseItems sets item.fields to null.
        if (b.get("fields") == null) {
          b.put("fields", new Vector());
        }
        ((Vector) b.get("fields")).addElement(f);
      } else {
        // A key repeated in one block keeps its last value.
        b.put(line.substring(0, e), value);
      }
    }
    return v;
  }

  public static Vector parseItems(InputStream in) throws IOException {
    Vector b = blocks(new String(readAll(in), "UTF-8"));
    Vector items = new Vector();
    for (int i = 1; i < b.size(); i++) {
      Hashtable h = (Hashtable) b.elementAt(i);
      AnimationData item = new AnimationData();
      // A key missing from the block leaves its member null.
      item.name = (String) h.get("name");
      item.listUrl = (String) h.get("listUrl");
      item.settingId = (String) h.get("settingId");
      item.settingType = (String) h.get("settingType");
      item.submitUrl = (String) h.get("submitUrl");
      item.description = (String) h.get("description");
      item.bindState = (String) h.get("bindState");
      item.fields = (Vector) h.get("fields");
      items.addElement(item);
    }
    return items;
  }

  public static String getResultCode(String response) {
    // An answer with no key=value line has no block 0, so elementAt throws; update catches this
    // and treats it as a network error.
    return (String) ((Hashtable) blocks(response).elementAt(0)).get("code");
  }

  public static void handleResult(String response) {
    String msg = (String) ((Hashtable) blocks(response).elementAt(0)).get("msg");
    // A missing or empty msg leaves the current message as it is.
    if (msg != null && msg.length() > 0) {
      showMessage(msg);
    }
  }

  /**
   * GETs one page of people and keeps the header's pageCount and currentPage.
   */
  static Vector pagedList(String path) {
    Vector list = new Vector();
    try {
      Vector b = getBlocks(path);
      Hashtable h = (Hashtable) b.elementAt(0);
      // A missing or non-numeric header value throws here. The catch then shows the error and
      // returns the list as it stands, which is empty at this point.
      pageCount = Integer.parseInt((String) h.get("pageCount"));
      currentPage = Integer.parseInt((String) h.get("currentPage"));
      for (int i = 1; i < b.size(); i++) {
        h = (Hashtable) b.elementAt(i);
        Friend f = new Friend();
        f.id = (String) h.get("id");
        f.nickname = (String) h.get("nickname");
        f.phonePrefix = (String) h.get("phonePrefix");
        f.phoneNumber = (String) h.get("phoneNumber");
        list.addElement(f);
      }
    } catch (Exception e) {
      showMessage("网络错误");
    }
    return list;
  }

  /**
   * POSTs an update; true when the result code is "0".
   */
  static boolean update(String path, String body) {
    try {
      String response = new String(post(path, body), "UTF-8");
      // handleResult runs first, so the server's msg is shown on failure too. A header without
      // code makes equals throw, which counts as a network error.
      handleResult(response);
      return getResultCode(response).equals("0");
    } catch (Exception e) {
      showMessage("网络错误");
      return false;
    }
  }

  public static Vector getFriends(int page, int size) {
    return pagedList("/op/friends/friend_list?page=" + page + "&size=" + size);
  }

  public static Vector getFriendRequests(int page, int size) {
    return pagedList("/op/friends/request_list?page=" + page + "&size=" + size);
  }

  public static Vector searchUsers(String keyword, String type, int page, int size) {
    // Only keyword is encoded; type, page and size go into the query as given.
    return pagedList("/op/friends/search?keyword=" + encode(keyword) + "&type=" + type + "&page=" + page + "&size=" + size);
  }

  /**
   * A value for a query or form body: every UTF-8 byte as %XX, so "&" and "=" stay inside it.
   */
  static String encode(String s) {
    StringBuffer k = new StringBuffer();
    try {
      byte[] b = s.getBytes("UTF-8");
      for (int i = 0; i < b.length; i++) {
        // OR-ing with 0x100 gives a three-digit hex string, and dropping its first digit keeps a
        // leading zero: byte 0x0a gives "10a", then "0a". "a&" encodes as "%61%26".
        k.append('%').append(Integer.toHexString(0x100 | b[i] & 0xff).substring(1));
      }
    } catch (IOException e) {
    }
    return k.toString();
  }

  public static boolean deleteFriend(String id) {
    // id goes into the body unencoded.
    return update("/op/friends/delete", "id=" + id);
  }

  public static void acceptRequest(String id) {
    update("/op/friends/accept", "id=" + id);
  }

  public static void ignoreRequest(String id) {
    update("/op/friends/ignore", "id=" + id);
  }

  public static void addFriend(String id) {
    update("/op/friends/add", "id=" + id);
  }

  public static boolean sendMessage(String to, String content) {
    return update("/op/friends/send_message", "to=" + to + "&content=" + encode(content));
  }

  /**
   * The last block of a GET, e.g. a person's detail or a link's text; empty when it fails.
   */
  static Hashtable record(String path) {
    try {
      Vector b = getBlocks(path);
      // An answer with only a header returns the header itself.
      return (Hashtable) b.elementAt(b.size() - 1);
    } catch (Exception e) {
      // Callers then get null for every key instead of an exception.
      return new Hashtable();
    }
  }

  /**
   * Sets RankingPage.allItems to the server's ranking tree.
   */
  public static void loadRankings() throws IOException {
    // Unlike the other calls, failures propagate to the caller. RankingPage.allItems is replaced
    // only after every block is read, so a failed load keeps the previous tree.
    Vector b = getBlocks("/op/games/" + gameId + "/ranking/ranking_list");
    Vector all = new Vector();
    for (int i = 1; i < b.size(); i++) {
      Hashtable h = (Hashtable) b.elementAt(i);
      RankEntry r = new RankEntry();
      r.id = (String) h.get("id");
      r.parentId = (String) h.get("parentId");
      r.title = (String) h.get("title");
      r.detail = (String) h.get("detail");
      all.addElement(r);
    }
    RankingPage.allItems = all;
  }

  public static Vector getAccountSettings() {
    try {
      // The bytes are wrapped in a stream so that parseItems can be reused; any failure gives an
      // empty list and no message.
      return parseItems(new ByteArrayInputStream(get("/op/games/" + gameId + "/account/setting_menu_list")));
    } catch (Exception e) {
      return new Vector();
    }
  }

  public static void setPermission(String settingId, String value) {
    // settingId and value are sent unencoded.
    update("/op/games/" + gameId + "/account/permission", "setting_id=" + settingId + "&value=" + value);
  }
}
