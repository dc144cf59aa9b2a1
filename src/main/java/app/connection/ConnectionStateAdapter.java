/*
 * Paho client callback that passes on connection-state events. A lost connection goes to the
 * callback held here, while a finished connect is reported through the manager's own callback
 * field. Message arrival and delivery events do nothing.
 */
package app.connection;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

class ConnectionStateAdapter implements MqttCallbackExtended {
    final ConnectionManager manager;
    private final ConnectionCallback callback;

    ConnectionStateAdapter(ConnectionManager manager, ConnectionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
    }

    @Override
    public void connectionLost(Throwable cause) {
        this.callback.onDisconnected();
    }

    @Override
    public void connectComplete(boolean reconnect, String serverUri) {
        // MqttCallbackExtended calls this after the first connect and again after each automatic
        // reconnect, so onConnectSuccess can fire many times.
        this.manager.callback.onConnectSuccess();
    }
}
