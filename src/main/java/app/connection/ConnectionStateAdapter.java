package app.connection;

import h.a.a.a.a.l;
import h.a.a.a.a.q;

/**
 * Only connection loss and connect completion reach the callback; the other events are ignored.
 */
class ConnectionStateAdapter implements l {
    final ConnectionManager manager;
    private final ConnectionCallback callback;

    ConnectionStateAdapter(ConnectionManager manager, ConnectionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void a(h.a.a.a.a.e_2 token) {
    }

    @Override
    public void a(String topic, q message) {
    }

    @Override
    public void a(Throwable cause) {
        // A lost connection is reported only as a disconnect and never counted as a connect
        // failure.
        this.callback.onDisconnected();
    }

    @Override
    public void a(boolean reconnect, String serverUri) {
        // Reports through the manager's callback rather than the one held here, so the two
        // callbacks can differ.
        this.manager.callback.onConnectSuccess();
    }
}
