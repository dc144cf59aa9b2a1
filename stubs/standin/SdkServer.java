/*
 * Stand-in for the SDK's web servers, which are outside services: the login page and sessions,
 * notices, the dashboard configuration and pages, the payment page (with the JavaScript call the
 * SDK's bridge expects), iapcreate and purchase verification, Facebook's app request dialog and
 * the invite verification, and the event logs. It runs on this machine and answers from what it
 * was sent and what its operator (a test) set: accounts, sessions, orders, invites, logs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer extends Http {
    /** username -> {password, user id, email} */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** access token -> username */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private volatile JSONObject notice;
    /** page name -> {type, title, sub-tab titles...}, in order */
    private final Map<String, String[]> pages = Collections.synchronizedMap(new LinkedHashMap<>());
    /** page name -> posts; "page name/username" -> posts read */
    private final Map<String, Integer> posts = new ConcurrentHashMap<>();
    private final Map<String, Integer> read = new ConcurrentHashMap<>();
    /** package id -> name */
    private final Map<String, String> packages = Collections.synchronizedMap(new LinkedHashMap<>());
    /** order id -> {package id, username, state} */
    private final Map<String, String[]> orders = new ConcurrentHashMap<>();
    /** Facebook friend id -> name; username -> invited ids */
    private final Map<String, String> friends = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Set<String>> invited = new ConcurrentHashMap<>();
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    public SdkServer(int port) throws IOException {
        super(port);
    }

    /**
     * Runs the stand-in on its own: [port] [name:password ...] (defaults 8687 and demo:demo). The
     * game's sign-in and token check then point at it: -Dsdk.url.login=http://localhost:PORT/login
     * -Dauth.url.verify=http://localhost:PORT/api/post/auth/VerifyUser.
     */
    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8687);
        String[] accounts = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[] {"demo:demo"};
        for (String a : accounts) {
            String[] account = a.split(":", 2);
            server.addAccount(account[0], account[1]);
        }
        System.out.println("sign-in stand-in at " + server.url());
    }

    // What the operator sets.

    public void setNotice(String message, boolean retry, boolean logout, String detailUrl) throws Exception {
        notice = message == null ? null : new JSONObject().put("status", "notice").put("message", message)
                .put("retry", retry ? "1" : "0").put("logout", logout ? "1" : "0").put("detail_url", detailUrl);
    }

    /** A dashboard page; with sub-tab titles it is a page with tabs. */
    public void addPage(String name, String type, String title, String... subTabs) {
        String[] page = new String[2 + subTabs.length];
        page[0] = type;
        page[1] = title;
        System.arraycopy(subTabs, 0, page, 2, subTabs.length);
        pages.put(name, page);
    }

    /** A new post on a page is unread for everyone until they open it. */
    public void post(String page) {
        posts.merge(page, 1, Integer::sum);
    }

    public void addPackage(String id, String name) {
        packages.put(id, name);
    }

    public void addFriend(String facebookId, String name) {
        friends.put(facebookId, name);
    }

    /** An account that can sign in on the login page, as if registered there. */
    public void addAccount(String username, String password) {
        accounts.put(username, new String[] {password, String.valueOf(5000 + accounts.size()), ""});
    }

    // What a test reads back.

    public List<String> logs() {
        return new ArrayList<>(logs);
    }

    public String orderState(String orderId) {
        String[] order = orders.get(orderId);
        return order == null ? null : order[2];
    }

    public boolean hasSession(String token) {
        return sessions.containsKey(token);
    }

    @Override
    protected void handle(HttpExchange ex, String path, Map<String, String> f) throws Exception {
        String user = sessions.get(String.valueOf(f.get("access_token")));
        if (path.startsWith("/dashboard/")) {
            String name = path.substring("/dashboard/".length()).split("/")[0];
            if (user == null || !pages.containsKey(name)) {
                reply(ex, 404, "text/html", "<html><body>Not found</body></html>");
                return;
            }
            read.put(name + "/" + user, posts.getOrDefault(name, 0));
            reply(ex, 200, "text/html", "<html><body><h1>" + path + "</h1>" + posts.getOrDefault(name, 0) + " posts</body></html>");
            return;
        }
        switch (path) {
            case "/login":
                if ("POST".equals(ex.getRequestMethod())) {
                    String[] account = accounts.get(String.valueOf(f.get("username")));
                    if (account == null || !account[0].equals(f.get("password"))) {
                        redirect(ex, "/" + f.get("redirect_uri") + "?status=fail&message=" + enc("Wrong username or password"));
                    } else {
                        signIn(ex, f.get("username"), f.get("redirect_uri"));
                    }
                } else {
                    reply(ex, 200, "text/html", loginPage(f.get("redirect_uri")));
                }
                return;
            case "/register":
                if (f.get("username") == null || f.get("username").isEmpty() || accounts.containsKey(f.get("username"))) {
                    redirect(ex, "/" + f.get("redirect_uri") + "?status=fail&message=" + enc("This name is taken"));
                    return;
                }
                accounts.put(f.get("username"), new String[] {f.get("password"), String.valueOf(5000 + accounts.size()), f.get("email")});
                signIn(ex, f.get("username"), f.get("redirect_uri"));
                return;
            case "/api/post/session":
                json(ex, user == null ? fail("Session expired")
                        : new JSONObject().put("status", "success").put("user_id", accounts.get(user)[1]));
                return;
            case "/api/post/auth/VerifyUser":
                // The game's token check: status 200 with the token and its user, or 401.
                json(ex, user == null ? new JSONObject().put("status", 401).put("message", "Invalid access token")
                        : new JSONObject().put("status", 200).put("message", "OK").put("token", f.get("access_token"))
                                .put("username", user).put("user_id", accounts.get(user)[1]));
                return;
            case "/api/post/logout":
                json(ex, sessions.remove(String.valueOf(f.get("access_token"))) == null ? fail("Not signed in")
                        : new JSONObject().put("status", "success"));
                return;
            case "/api/get/notice":
                json(ex, notice != null ? notice : new JSONObject().put("status", "success"));
                return;
            case "/api/get/dashboard":
                json(ex, user == null ? fail("Not signed in") : new JSONObject().put("status", "success").put("data", dashboard(user)));
                return;
            case "/payment":
                reply(ex, 200, "text/html", user == null ? "<html><body>Please sign in</body></html>" : paymentPage());
                return;
            case "/api/post/pay/iapcreate": {
                String pkg = String.valueOf(f.get("order_info"));
                if (user == null || !packages.containsKey(pkg)) {
                    json(ex, fail(user == null ? "Not signed in" : "Unknown package"));
                    return;
                }
                String orderId = "ORD" + UUID.randomUUID().toString().substring(0, 8);
                orders.put(orderId, new String[] {pkg, user, "created"});
                json(ex, new JSONObject().put("status", "success").put("data", orderId));
                return;
            }
            case "/api/post/pay/iapverify": {
                JSONObject purchase = new JSONObject(String.valueOf(f.get("purchase_data")));
                String orderId = purchase.optString("developerPayload");
                String[] order = orders.get(orderId);
                if (order == null || !order[0].equals(purchase.optString("productId")) || !"created".equals(order[2])) {
                    json(ex, fail(order == null ? "Unknown order" : "Order does not match"));
                    return;
                }
                order[2] = "paid";
                json(ex, new JSONObject().put("status", "success").put("trans_id", orderId));
                return;
            }
            // Facebook's dialog refuses a request that lacks the app's app_id, but this stub reads
            // only redirect_uri, to and cancel, so it ignores app_id and every other parameter.
            case "/dialog/apprequests":
                if ("POST".equals(ex.getRequestMethod())) {
                    appRequestsDone(ex, f);
                } else {
                    reply(ex, 200, "text/html", appRequestsPage(f.get("redirect_uri")));
                }
                return;
            case "/invite/done":
                reply(ex, 200, "text/html", "<html><body>Done</body></html>");
                return;
            case "/api/post/invite/verify": {
                if (user == null) {
                    json(ex, fail("Not signed in"));
                    return;
                }
                Set<String> done = invited.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet());
                JSONArray added = new JSONArray();
                for (String id : String.valueOf(f.get("fb_ids")).split(",")) {
                    if (friends.containsKey(id) && done.add(id)) added.put(id);
                }
                json(ex, new JSONObject().put("status", added.length() > 0 ? "success" : "fail").put("lists", added)
                        .put("msg", added.length() > 0 ? "Invited" : "These friends are invited already"));
                return;
            }
            case "/api/post/log":
            case "/api/post/track":
                logs.add(path.substring(path.lastIndexOf('/') + 1) + ":" + f.get("event"));
                json(ex, new JSONObject().put("status", "success").put("count", logs.size()));
                return;
            default:
                reply(ex, 404, "text/plain", "Not found");
        }
    }

    private void signIn(HttpExchange ex, String username, String redirectUri) throws IOException {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, username);
        String[] account = accounts.get(username);
        redirect(ex, "/" + redirectUri + "?status=success&user_id=" + account[1] + "&access_token=" + token
                + "&username=" + enc(username) + "&email=" + enc(account[2]) + "&avatar=");
    }

    private JSONArray dashboard(String user) throws Exception {
        JSONArray items = new JSONArray();
        synchronized (pages) {
            for (Map.Entry<String, String[]> e : pages.entrySet()) {
                String[] p = e.getValue();
                String pageUrl = url() + "/dashboard/" + e.getKey();
                JSONObject item = new JSONObject().put("type", p[0]).put("title", p[1]).put("url", pageUrl)
                        .put("icon", "").put("tab", p.length > 2 ? 1 : 0)
                        .put("notify", posts.getOrDefault(e.getKey(), 0) - read.getOrDefault(e.getKey() + "/" + user, 0));
                JSONArray subs = new JSONArray();
                for (int i = 2; i < p.length; i++) {
                    subs.put(new JSONObject().put("title", p[i]).put("url", pageUrl + "/" + (i - 2)));
                }
                items.put(item.put("list_sub_tab", subs));
            }
        }
        return items;
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("status", "fail").put("message", message);
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        reply(ex, 200, "application/json", o.toString());
    }

    private static String loginPage(String redirectUri) {
        String hidden = "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirectUri + "\">";
        return "<html><body><form method=\"post\" action=\"/login\">" + hidden
                + "<input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form>"
                + "<form method=\"post\" action=\"/register\">" + hidden
                + "<input name=\"username\"><input name=\"password\" type=\"password\"><input name=\"email\">"
                + "<button>Register</button></form></body></html>";
    }

    /** Each package button calls the SDK's injected AppSDKexecute('iappay', {package_id}). */
    private String paymentPage() {
        StringBuilder html = new StringBuilder("<html><body><a href=\"#home\">Packages</a><ul>");
        synchronized (packages) {
            for (Map.Entry<String, String> p : packages.entrySet()) {
                html.append("<li><button onclick=\"AppSDKexecute('iappay', {package_id: '").append(p.getKey())
                        .append("'})\">").append(p.getValue()).append("</button></li>");
            }
        }
        return html.append("</ul><button onclick=\"AppSDKexecute('close_popup')\">Close</button></body></html>").toString();
    }

    private String appRequestsPage(String redirectUri) {
        StringBuilder html = new StringBuilder("<html><body><form method=\"post\" action=\"/dialog/apprequests\">")
                .append("<input type=\"hidden\" name=\"redirect_uri\" value=\"").append(redirectUri).append("\">");
        synchronized (friends) {
            for (Map.Entry<String, String> friend : friends.entrySet()) {
                html.append("<label><input type=\"checkbox\" name=\"to\" value=\"").append(friend.getKey()).append("\">")
                        .append(friend.getValue()).append("</label>");
            }
        }
        return html.append("<button>Send</button><button name=\"cancel\" value=\"1\">Cancel</button></form></body></html>").toString();
    }

    /** Facebook's answers: the chosen ids as to[n], none chosen, or error 4201 on cancel. */
    private void appRequestsDone(HttpExchange ex, Map<String, String> f) throws IOException {
        String back = f.get("redirect_uri");
        if (f.containsKey("cancel")) {
            redirect(ex, back + "?error_code=4201&error_message=" + enc("User canceled the Dialog flow") + "#_=_");
            return;
        }
        StringBuilder to = new StringBuilder();
        String[] ids = f.getOrDefault("to", "").isEmpty() ? new String[0] : f.get("to").split(",");
        for (int i = 0; i < ids.length; i++) {
            to.append("&to%5B").append(i).append("%5D=").append(enc(ids[i]));
        }
        // Facebook answers with the request's numeric id, but this stub sends eight hex characters
        // cut from a random UUID, so here request only shows that a request was sent.
        redirect(ex, ids.length == 0 ? back + "?#_=_" : back + "?request=" + UUID.randomUUID().toString().substring(0, 8) + to + "#_=_");
    }
}
