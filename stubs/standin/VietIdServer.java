/*
 * Stand-in for the VietID OAuth server (authorize page, token, user info, logout), which is an
 * outside sign-in service. It runs on this machine and answers from what it was sent: the
 * applications and accounts registered with it, the codes and tokens it handed out.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class VietIdServer extends Http {
    /** client id -> secret */
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    /** username -> password */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> ids = new ConcurrentHashMap<>();
    /** code -> client id, redirect URI, username */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** access token -> username */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public VietIdServer(int port) throws IOException {
        super(port);
    }

    /** Registers an application, as VietID's developer console does. */
    public void registerClient(String clientId, String secret) {
        clients.put(clientId, secret);
    }

    public boolean isSignedIn(String token) {
        return tokens.containsKey(token);
    }

    @Override
    protected void handle(HttpExchange ex, String path, Map<String, String> f) throws Exception {
        switch (path) {
            case "/oauth/authorize":
                if (!clients.containsKey(String.valueOf(f.get("client_id")))) {
                    redirect(ex, "/notice/invalidApp");
                } else {
                    reply(ex, 200, "text/html", page(f, ""));
                }
                return;
            case "/notice/invalidApp":
                reply(ex, 200, "text/html", "<html><body>Invalid application</body></html>");
                return;
            case "/oauth/register":
                if (f.get("username") == null || f.get("password") == null || passwords.containsKey(f.get("username"))) {
                    reply(ex, 200, "text/html", page(f, "This name cannot be registered"));
                    return;
                }
                passwords.put(f.get("username"), f.get("password"));
                ids.put(f.get("username"), String.valueOf(100000 + ids.size()));
                signIn(ex, f);
                return;
            case "/oauth/login":
                if (f.get("password") == null || !f.get("password").equals(passwords.get(f.get("username")))) {
                    reply(ex, 200, "text/html", page(f, "Wrong username or password"));
                    return;
                }
                signIn(ex, f);
                return;
            case "/oauth/token": {
                String[] grant = codes.remove(String.valueOf(f.get("code")));
                if (grant == null || !grant[0].equals(f.get("client_id")) || !grant[1].equals(f.get("redirect_uri"))
                        || !String.valueOf(f.get("client_secret")).equals(clients.get(grant[0]))) {
                    reply(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                    return;
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, grant[2]);
                // Tokens kept here never expire, although the reply gives expires_in 3600, which
                // OAuth 2.0 defines as the token's lifetime in seconds; userinfo and logout accept
                // a token for as long as this server runs.
                reply(ex, 200, "application/json", new JSONObject().put("access_token", token)
                        .put("token_type", "Bearer").put("expires_in", 3600).toString());
                return;
            }
            case "/oauth/userinfo": {
                String user = tokens.get(String.valueOf(f.get("access_token")));
                JSONObject o = new JSONObject();
                if (user == null) {
                    o.put("signal", 0).put("message", "Token is invalid").put("error_code", 401);
                } else {
                    o.put("signal", 1).put("message", "OK").put("error_code", 0).put("user_info",
                            new JSONObject().put("user_id", ids.get(user)).put("username", user));
                }
                reply(ex, 200, "application/json", o.toString());
                return;
            }
            case "/oauth/logout":
                if (tokens.remove(String.valueOf(f.get("access_token"))) == null) {
                    reply(ex, 401, "application/json", "");
                } else {
                    reply(ex, 200, "application/json", "{\"signal\":1,\"message\":\"Logged out\"}");
                }
                return;
            default:
                reply(ex, 404, "text/plain", "Not found");
        }
    }

    private void signIn(HttpExchange ex, Map<String, String> f) throws IOException {
        String code = UUID.randomUUID().toString().replace("-", "");
        // OAuth 2.0 has authorization codes expire shortly and has the authorize redirect echo the
        // client's state parameter. Here a code lasts until an /oauth/token request takes it, and
        // no state is carried back.
        codes.put(code, new String[] {f.get("client_id"), f.get("redirect_uri"), f.get("username")});
        redirect(ex, f.get("redirect_uri") + "?code=" + code);
    }

    private static String page(Map<String, String> f, String error) {
        String hidden = "<input type=\"hidden\" name=\"client_id\" value=\"" + f.get("client_id") + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + f.get("redirect_uri") + "\">";
        String fields = "<input name=\"username\"><input name=\"password\" type=\"password\">";
        return "<html><body><p>" + error + "</p>"
                + "<form method=\"post\" action=\"/oauth/login\">" + hidden + fields + "<button>Sign in</button></form>"
                + "<form method=\"post\" action=\"/oauth/register\">" + hidden + fields + "<button>Register</button></form>"
                + "</body></html>";
    }
}
