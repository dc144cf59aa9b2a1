/*
 * Stand-in for the platform sign-in on the desktop host, where no sign-in SDK runs: the desktop
 * login scene's Facebook, Google and VietID buttons (AuthCallback.showLogin) all sign in at the
 * SDK's login page (setting sdk.url.login; standin.SdkServer on this machine) with a name and
 * password the player types, and hand the session token the page answers with to the game.
 * Logout ends that session (sdk.url.logout); a payment answers unpaid; text input goes to the
 * host's dialog.
 */
package standin;

import app.account.AuthCallback;
import app.account.LoginListener;
import app.account.LogoutListener;
import app.account.PaymentListener;
import app.input.TextInputHandler;

import com.badlogic.gdx.Input;

import java.awt.GridLayout;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class DesktopSignIn implements AuthCallback {
    /** Asks the player for a name and password; null when the player cancels. */
    public interface Prompt {
        String[] ask(String title);
    }

    private final TextInputHandler textInput;
    private final Prompt prompt;
    private volatile String token;

    public DesktopSignIn(TextInputHandler textInput) {
        this(textInput, DesktopSignIn::askWithDialog);
    }

    public DesktopSignIn(TextInputHandler textInput, Prompt prompt) {
        this.textInput = textInput;
        this.prompt = prompt;
    }

    /** Login types of the desktop buttons: 2 Facebook, 3 Google, 5 VietID. */
    @Override
    public void showLogin(int loginType, LoginListener listener) {
        String name = loginType == 2 ? "Facebook" : loginType == 3 ? "Google" : loginType == 5 ? "VietID" : "Sign in";
        new Thread(() -> signIn(name, listener), "desktop-sign-in").start();
    }

    @Override
    public void registerLoginListener(LoginListener listener) {
        showLogin(0, listener);
    }

    private void signIn(String title, LoginListener listener) {
        String[] given = prompt.ask(title);
        if (given == null) {
            listener.onLoginFailed("Sign-in cancelled");
            return;
        }
        try {
            Map<String, String> answer = post(System.getProperty("sdk.url.login", "https://sdk.gamepay.example/login"),
                    "username=" + Http.enc(given[0]) + "&password=" + Http.enc(given[1]) + "&redirect_uri=uri_login");
            if ("success".equals(answer.get("status"))) {
                token = answer.get("access_token");
                listener.onLoginSuccessful(answer.get("username"), token);
            } else {
                listener.onLoginFailed(answer.getOrDefault("message", "Sign-in failed"));
            }
        } catch (IOException e) {
            listener.onLoginFailed("No connection to the sign-in service");
        }
    }

    /** The login page answers a POST with a redirect whose query holds the result. */
    private static Map<String, String> post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String location = c.getHeaderField("Location");
        c.getResponseCode();
        Map<String, String> result = new LinkedHashMap<>();
        if (location != null && location.indexOf('?') >= 0) {
            Http.parse(location.substring(location.indexOf('?') + 1), result);
        }
        return result;
    }

    @Override
    public void registerLogoutListener(LogoutListener listener) {
        new Thread(() -> {
            String t = token;
            if (t != null) {
                Http.fetch(System.getProperty("sdk.url.logout", "https://sdk.gamepay.example/api/post/logout"),
                        "access_token=" + Http.enc(t));
                token = null;
            }
            listener.onLogoutSuccessful();
        }, "desktop-sign-out").start();
    }

    /** The desktop has no payment service: every payment ends unpaid. */
    @Override
    public void pay(PaymentListener callback) {
        callback.onDismiss();
    }

    /** The desktop has no SDK to tell who plays. */
    @Override
    public void setUserConfig(String userId, String sessionId, String appId, String orderId) {
    }

    @Override
    public void showTextInput(Input.TextInputListener listener, String title, String text, String placeholder) {
        textInput.showTextInput(listener, title, text, placeholder);
    }

    private static String[] askWithDialog(String title) {
        JTextField name = new JTextField(16);
        JPasswordField password = new JPasswordField(16);
        JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
        panel.add(new JLabel("Name"));
        panel.add(name);
        panel.add(new JLabel("Password"));
        panel.add(password);
        int choice = JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        return choice == JOptionPane.OK_OPTION ? new String[] {name.getText(), new String(password.getPassword())} : null;
    }
}
