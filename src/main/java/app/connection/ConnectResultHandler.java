package app.connection;

import h.a.a.a.a.b_2;
import h.a.a.a.a.c_2;
import h.a.a.a.a.g_2;

class ConnectResultHandler implements c_2 {
    final ConnectionManager manager;
    private final ConnectionCallback callback;

    ConnectResultHandler(ConnectionManager manager, ConnectionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailure(g_2 token, Throwable cause) {
        // Incremented before notifying the callback, so the callback sees the updated count.
        this.manager.failureCount = this.manager.failureCount + 1;
        this.callback.onConnectFailure();
        // Reset the counter after three consecutive failures
        if(this.manager.failureCount == 3){
            this.manager.failureCount = 0;
            this.manager.connector.b();
        }
    }

    @Override
    public void onSuccess(g_2 token) {
        // Options are built fresh on each success; 10000 and true are passed to the connector
        // unchanged.
        b_2 connectOptions = new b_2();
        connectOptions.a(10000);
        connectOptions.a(true);
        this.manager.connector.a(connectOptions);
    }
}
