package app.remote.mqtt;

public interface MessageListener {
    void onMessage(String topic, String msg);
}
