/*
 * A callback pair: success hands over the user and session ids, and failure hands over a message.
 */
package app.account;

/**
 * Receives the result of a platform login.
 */
public interface LoginListener {
    void onLoginSuccessful(String userId, String sessionId);

    void onLoginFailed(String msg);
}
