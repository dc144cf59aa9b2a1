/*
 * Opens an asynchronous Paho MQTT client to one broker, with in-memory persistence, automatic
 * reconnect and a clean session. The client hands its connection events to two helper objects, and
 * each of them receives this manager and the shared callback.
 */
package app.connection;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * One MQTT link to a broker. Each connect opens a new client whose outcome goes to
 * ConnectResultHandler and whose later state changes go to ConnectionStateAdapter; after three
 * failed connects in a row the client is closed.
 */
public class ConnectionManager {
    /**
     * Package-visible, so the helper objects that get this manager can read and change it.
     */
    int failureCount;
    MqttAsyncClient connector;
    final ConnectionCallback callback;
    private final String serverUri;
    private final String clientId;

    public ConnectionManager(String serverUri, String clientId, ConnectionCallback callback) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.callback = callback;
    }

    public void connect() throws MqttException {
        // A new client is made on every call, and its in-flight message state lives only in
        // memory, so none of it survives a restart of the process.
        connector = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        connector.setCallback(new ConnectionStateAdapter(this, callback));
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        // Returns at once; the outcome arrives later on ConnectResultHandler. The user context
        // passed is null.
        connector.connect(options, null, new ConnectResultHandler(this, callback));
    }
}
