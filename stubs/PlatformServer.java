// A stand-in for the game's platform server: it answers the platform module's requests from data it holds in memory and changes.
// Run: java stubs/PlatformServer.java [port]   (port 18080 by default, 0 for a free one; it listens on localhost only)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class PlatformServer {
  static final String ME = "1000";
  // id,nickname,phone prefix,phone number
  static final String[] USERS = {
    "1000,我,138,00000000", "1001,张三,138,10000000", "1002,李四,139,10007919", "1003,王五,150,10015838",
    "1004,赵六,186,10023757", "1005,钱七,138,10031676", "1006,孙八,139,10039595", "1007,周九,150,10047514",
    "1008,吴十,186,10055433", "1009,小明,138,10063352", "1010,小红,139,10071271", "1011,小刚,150,10079190",
    "1012,小丽,186,10087109", "1013,小强,138,10095028", "1014,小芳,139,10102947", "1015,小军,150,10110866",
    "1016,小燕,186,10118785", "1017,小龙,138,10126704", "1018,小虎,139,10134623", "1019,阿杰,150,10142542",
    "1020,阿文,186,10150461", "1021,阿明,138,10158380", "1022,阿华,139,10166299", "1023,阿美,150,10174218",
    "1024,阿云,186,10182137", "1025,大伟,138,10190056", "1026,大鹏,139,10197975", "1027,大海,150,10205894",
    "1028,大山,186,10213813", "1029,晓东,138,10221732", "1030,晓峰,139,10229651", "1031,晓雪,150,10237570",
    "1032,晓月,186,10245489", "1033,子涵,138,10253408", "1034,子轩,139,10261327", "1035,子墨,150,10269246",
    "1036,雨桐,186,10277165", "1037,雨欣,138,10285084", "1038,雨辰,139,10293003", "1039,浩然,150,10300922",
    "1040,思远,186,10308841",
  };
  static final String MY_FRIENDS = "1001 1002 1003 1004 1005 1006 1007 1008 1009 1010 1011 1012 1013 1014 1015 1016 1017 1018 1019 1020 1021";
  static final String[] OTHER_FRIENDS = {"1001,1002", "1001,1003", "1001,1025", "1002,1026"};
  static final String REQUESTS = "1022 1023 1024";

  // ranking tree: id|parentId|title|detail; a leaf's id is the player's, a leaf with id 0 is the link page
  static final String[] RANKINGS = {
    "r1|-1|积分排行|", "r2|-1|连胜排行|", "0|-1|排行说明|",
    "r11|r1|本周|", "r12|r1|总榜|",
    "1009|r11|1. 小明  3200分|小明：本周积分3200，胜率78%，最爱用角色风影。",
    "1025|r11|2. 大伟  2950分|大伟：本周积分2950，胜率71%，擅长连招。",
    "1001|r12|1. 张三  58600分|张三：总积分58600，胜率69%，已连续登榜12周。",
    "1031|r12|2. 晓雪  51200分|晓雪：总积分51200，胜率66%。",
    "1036|r2|1. 雨桐  连胜21场|雨桐：最高连胜21场。",
  };
  static final String LINK = "积分排行按对战胜负计算，每周一零点清空本周榜。连胜排行记录每位玩家的最高连胜场数。";
  // settingId|description|allowed
  static final String[] PERMISSIONS = {"view_record|允许好友查看我的战绩|1", "stranger_message|允许陌生人给我发信息|0", "show_rank|在排行榜上显示我的名字|1"};
  // source|name|config id|bound account name
  static final String[] ACCOUNTS = {"weibo|新浪微博|3|", "qzone|QQ空间|5|", "renren|人人网|7|player_one"};

  static Map<String, String[]> permissions = new LinkedHashMap<>();
  static Map<String, String[]> accounts = new LinkedHashMap<>();
  static Map<String, String[]> users = new TreeMap<>();
  static Map<String, Set<String>> friends = new HashMap<>();
  static List<String> requests = new ArrayList<>();
  static Set<String> sent = new LinkedHashSet<>();
  static List<String[]> messages = new ArrayList<>();

  public static void main(String[] args) throws IOException {
    for (String u : USERS) users.put(u.split(",")[0], u.split(","));
    for (String f : MY_FRIENDS.split(" ")) befriend(ME, f);
    for (String p : OTHER_FRIENDS) befriend(p.split(",")[0], p.split(",")[1]);
    requests.addAll(Arrays.asList(REQUESTS.split(" ")));
    for (String p : PERMISSIONS) permissions.put(p.split("\\|")[0], p.split("\\|"));
    for (String a : ACCOUNTS) accounts.put(a.split("\\|")[0], a.split("\\|", -1));
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 18080), 0);
    server.createContext("/", PlatformServer::handle);
    server.start();
    System.out.println("PlatformServer listening on http://localhost:" + server.getAddress().getPort());
  }

  static void befriend(String a, String b) {
    friends.computeIfAbsent(a, k -> new TreeSet<>()).add(b);
    friends.computeIfAbsent(b, k -> new TreeSet<>()).add(a);
  }

  static Set<String> friendsOf(String id) {
    return friends.computeIfAbsent(id, k -> new TreeSet<>());
  }

  static void handle(HttpExchange x) throws IOException {
    Map<String, String> q = new HashMap<>();
    String query = x.getRequestURI().getRawQuery();
    // The query and the POST body are both form-encoded (a=b&c=d, typed values %XX); the body's pairs come last and win
    String pairs = (query == null ? "" : query + "&") + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String kv : pairs.split("&")) if (kv.contains("=")) q.put(kv.split("=", 2)[0], URLDecoder.decode(kv.split("=", 2)[1], StandardCharsets.UTF_8));
    String answer;
    try {
      String path = x.getRequestURI().getPath();
      if (path.startsWith("/op/games/")) q.put("game", path.split("/")[3]);
      answer = answer(path.replaceFirst("^/op/games/[^/]+/", "/op/games/G/"), q);
    } catch (RuntimeException e) {
      answer = "code=1\nmsg=" + e + "\n";
    }
    byte[] out = answer.getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    x.sendResponseHeaders(200, out.length);
    try (OutputStream o = x.getResponseBody()) {
      o.write(out);
    }
  }

  static String answer(String path, Map<String, String> q) {
    String id = q.get("id");
    switch (path) {
      case "/op/friends/friend_list":
        return page(friendsOf(q.getOrDefault("uid", ME)), q);
      case "/op/friends/request_list":
        return page(requests, q);
      case "/op/friends/search": {
        List<String> found = new ArrayList<>();
        for (String[] u : users.values()) {
          String in = q.get("type").equals("phone") ? u[2] + u[3] : u[1];
          if (!u[0].equals(ME) && in.contains(q.get("keyword"))) found.add(u[0]);
        }
        return page(found, q);
      }
      case "/op/friends/delete":
        if (!friendsOf(ME).remove(id)) return result("1", "不是好友");
        friendsOf(id).remove(ME);
        return result("0", "已删除");
      case "/op/friends/accept":
        if (!requests.remove(id)) return result("1", "没有这个请求");
        befriend(ME, id);
        return result("0", "已添加" + users.get(id)[1] + "为好友");
      case "/op/friends/ignore":
        return requests.remove(id) ? result("0", "已忽略") : result("1", "没有这个请求");
      case "/op/friends/add":
        if (friendsOf(ME).contains(id)) return result("1", "已经是好友");
        if (!sent.add(id)) return result("1", "已发送过请求");
        return result("0", "已向" + users.get(id)[1] + "发送好友请求");
      case "/op/friends/send_message":
        messages.add(new String[] {q.get("to"), q.get("content")});
        return result("0", "信息已发送");
      case "/op/friends/detail": {
        int n = 0;
        for (String[] m : messages) if (m[0].equals(id)) n++;
        String relation = friendsOf(ME).contains(id) ? "friend" : sent.contains(id) ? "requested" : "none";
        return result("0", "") + "\n" + person(id) + "relation=" + relation + "\ndetail=好友" + friendsOf(id).size() + "人，收到我的信息" + n + "条\n";
      }
      case "/op/games/G/ranking/ranking_list": {
        StringBuilder s = new StringBuilder(result("0", ""));
        for (String r : RANKINGS) {
          String[] e = r.split("\\|", -1);
          s.append("\nid=" + e[0] + "\nparentId=" + e[1] + "\ntitle=" + e[2] + "\ndetail=" + e[3] + "\n");
        }
        return s.toString();
      }
      case "/op/games/G/link":
        return result("0", "") + "\ntext=" + LINK + "\n";
      case "/op/games/G/account/setting_menu_list":
        return result("0", "") + "\nname=隐私权限\nlistUrl=/op/games/" + q.get("game") + "/account/setting_list?type=permission\n"
            + "\nname=绑定账号\nlistUrl=/op/games/" + q.get("game") + "/account/setting_list?type=bind\n";
      case "/op/games/G/account/setting_list": {
        StringBuilder s = new StringBuilder(result("0", ""));
        if (q.get("type").equals("permission")) {
          for (String[] p : permissions.values()) s.append("\nsettingId=" + p[0] + "\nsettingType=0\ndescription=" + p[1] + "\nbindState=" + p[2] + "\n");
        } else {
          for (String[] a : accounts.values()) {
            boolean bound = !a[3].isEmpty();
            s.append("\nsettingId=" + a[0] + "\nsettingType=1\ndescription=绑定" + a[1] + "账号，分享游戏成绩" + (bound ? "（" + a[3] + "）" : "")
                + "\nbindState=" + (bound ? "1" : "0") + "\nsubmitUrl=/op/games/" + q.get("game") + "/account/bind\nfield=name|账号:|\nfield=password|密码:|\nfield=source||" + a[0]
                + "\nfield=config_id||" + a[2] + "\nfield=submit|绑定|\nfield=button|返回|\n");
          }
        }
        return s.toString();
      }
      case "/op/games/G/account/permission": {
        String v = q.get("value");
        if (permissions.containsKey(q.get("setting_id"))) {
          permissions.get(q.get("setting_id"))[2] = v;
          return result("0", v.equals("1") ? "已允许" : "已拒绝");
        }
        if (!v.equals("0") || !accounts.containsKey(q.get("setting_id"))) return result("1", "没有这项设置");
        accounts.get(q.get("setting_id"))[3] = "";
        return result("0", "已解除绑定");
      }
      case "/op/games/G/account/bind":
      case "/op/games/G/sharing/bind": {
        String[] a = accounts.get(q.get("source"));
        if (a == null || q.get("name").isEmpty() || q.get("password").isEmpty()) return result("1", "账号或密码错误");
        if (path.contains("/account/") && !a[2].equals(q.get("config_id"))) return result("1", "配置错误");
        a[3] = q.get("name");
        return result("0", "已绑定" + a[1] + "账号" + a[3]);
      }
      case "/op/games/G/sharing/sharing_menu_list": {
        StringBuilder s = new StringBuilder(result("0", ""));
        for (String[] a : accounts.values()) {
          s.append("\nname=分享到" + a[1] + (a[3].isEmpty() ? "" : "（已绑定）") + "\nsubmitUrl=/op/games/@GAME@/sharing/bind\nfield=name|账号:|\nfield=password|密码:|\nfield=source||"
              + a[0] + "\nfield=submit|分享|\nfield=button|返回|\n");
        }
        return s.toString();
      }
    }
    return "code=404\nmsg=" + path + "\n";
  }

  static String result(String code, String msg) {
    return "code=" + code + "\nmsg=" + msg + "\n";
  }

  static String person(String id) {
    String[] u = users.get(id);
    return "id=" + u[0] + "\nnickname=" + u[1] + "\nphonePrefix=" + u[2] + "\nphoneNumber=" + u[3] + "\n";
  }

  /** One page of people: the page is clamped to 1..pageCount, and the header says which page was served. */
  static String page(Collection<String> ids, Map<String, String> q) {
    List<String> all = new ArrayList<>(ids);
    int size = Integer.parseInt(q.getOrDefault("size", "10"));
    int pageCount = Math.max(1, (all.size() + size - 1) / size);
    int page = Math.max(1, Math.min(pageCount, Integer.parseInt(q.getOrDefault("page", "1"))));
    StringBuilder s = new StringBuilder(result("0", "") + "pageCount=" + pageCount + "\ncurrentPage=" + page + "\n");
    for (String id : all.subList((page - 1) * size, Math.min(all.size(), page * size))) s.append("\n").append(person(id));
    return s.toString();
  }
}
