/*
 * Test helpers for Robolectric runs that use paho's MqttService and the exchange broker.
 * bindMqttService makes a bind to MqttService reach one real service instance, and
 * awaitMqttDisconnects is for teardown after screens that used it have closed. listen and
 * cameraListens drive a separate MqttClient against the broker on localhost:6011. idleUntil is the
 * polling loop that both the tests and cameraListens use to run main-looper work while background
 * threads deliver answers.
 */
package testing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.util.AppUtils;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;

import java.util.Collection;
import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: binds paho's service and runs the main looper. */
public final class Host {

    /**
     * Robolectric starts no service on bindService; registering the binder of a set-up MqttService
     * makes binds to that component connect to this one instance, so call it before building
     * screens that bind.
     */
    public static void bindMqttService(Application app) {
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
    }

    /**
     * Waits for paho's disconnect threads that closing screens started: they unregister a receiver
     * from the application, which is gone once the test has ended.
     */
    public static void awaitMqttDisconnects() throws InterruptedException {
        // Matches threads alive right now by the "MQTT Disc" name prefix; each join gives up after
        // 5 s, so a stuck thread delays teardown but cannot hang it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MQTT Disc")) {
                thread.join(5000);
            }
        }
    }

    /**
     * A client of the exchange's broker that listens to one topic. The broker (Moquette 0.17) may
     * drop a connection whose SUBSCRIBE comes before it has marked the CONNACK sent; the client
     * then connects again.
     */
    public static MqttClient listen(String topic, IMqttMessageListener listener) throws MqttException {
        // Each attempt uses a newly generated client id and in-memory persistence; a failed
        // subscribe closes that client and tries again, and the third failure is rethrown. A
        // failing connect() is not retried and propagates at once.
        for (int attempt = 1; ; attempt++) {
            MqttClient client = new MqttClient("tcp://localhost:6011", MqttClient.generateClientId(), new MemoryPersistence());
            client.connect();
            try {
                client.subscribe(topic, listener);
                return client;
            } catch (MqttException e) {
                client.close();
                if (attempt == 3) {
                    throw e;
                }
            }
        }
    }

    /**
     * Asks the camera for an empty page through the broker until it answers: from then on its
     * commands reach it. It subscribes only once connected, and the broker may still be closing
     * the session of its last run, whose client id is the same.
     */
    public static boolean cameraListens(MqttClient client, Collection<String> answers) throws MqttException {
        // Publishes at QoS 1 and not retained, so the broker drops a request sent before the
        // camera subscribes; up to ten rounds of sending and then waiting 1 s, about 10 s in all,
        // before it gives false.
        for (int i = 0; i < 10; i++) {
            client.publish("/down/" + AppUtils.getDeviceCode(), "id=0&type=PHOTO_PAGE&beginTS=0&endTS=0".getBytes(UTF_8), 1, false);
            // answers must be filled by the caller's listener on another thread; a reply counts
            // when it starts with type=PHOTO_PAGE&id=0&.
            if (idleUntil(() -> answers.stream().anyMatch(m -> m.startsWith("type=PHOTO_PAGE&id=0&")), 1000)) {
                return true;
            }
        }
        return false;
    }

    /** Idles the main looper until the condition holds; false when the time runs out. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // Each round runs all due main-looper tasks, tests the condition, then sleeps 20 ms so
        // other threads can get on. A millis of 0 or less returns false without idling; 1000 ms
        // allows at most about 50 rounds, fewer when idling takes time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, reported the same as a timeout.
                return false;
            }
        }
        return false;
    }
}
