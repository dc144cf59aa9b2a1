/*
 * Reacts to the result of a connect attempt. A failure raises the failure count shared on the
 * ConnectionManager and tells the callback, and the third counted failure also closes the
 * manager's connector. A success turns on offline buffering on that connector.
 */
package app.connection;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

class ConnectResultHandler implements IMqttActionListener {
    final ConnectionManager manager;
    private final ConnectionCallback callback;

    ConnectResultHandler(ConnectionManager manager, ConnectionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailure(IMqttToken token, Throwable cause) {
        this.manager.failureCount = this.manager.failureCount + 1;
        this.callback.onConnectFailure();
        // Reset the counter after three consecutive failures
        if(this.manager.failureCount == 3){
            this.manager.failureCount = 0;
            try {
                // Any MqttException from closing is swallowed, so a failed close is neither
                // reported nor retried.
                this.manager.connector.close();
            } catch (MqttException e) {
            }
        }
    }

    @Override
    public void onSuccess(IMqttToken token) {
        DisconnectedBufferOptions connectOptions = new DisconnectedBufferOptions();
        // Paho keeps up to 10000 messages published while offline and sends them after
        // reconnecting.
        connectOptions.setBufferSize(10000);
        connectOptions.setBufferEnabled(true);
        this.manager.connector.setBufferOpts(connectOptions);
    }
}
