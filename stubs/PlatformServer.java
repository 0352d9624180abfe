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
    if (query != null) for (String kv : query.split("&")) q.put(kv.split("=", 2)[0], URLDecoder.decode(kv.split("=", 2)[1], StandardCharsets.UTF_8));
    // POST bodies are sent raw (not URL-encoded): a=b&c=d
    String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String kv : body.split("&")) if (kv.contains("=")) q.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
    String answer;
    try {
      answer = answer(x.getRequestURI().getPath(), q);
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
    StringBuilder s = new StringBuilder("code=0\nmsg=\npageCount=" + pageCount + "\ncurrentPage=" + page + "\n");
    for (String id : all.subList((page - 1) * size, Math.min(all.size(), page * size))) s.append("\n").append(person(id));
    return s.toString();
  }
}
