/*
 * Has a single method, so it can be supplied as a lambda.
 */
package app.account;

/**
 * Receives the end of a platform logout.
 */
public interface LogoutListener {
    void onLogoutSuccessful();
}
