/*
 * Contract through which connection results and drops reach the application.
 */
package app.connection;

public interface ConnectionCallback {
    void onConnectSuccess();

    void onConnectFailure();

    void onDisconnected();
}
