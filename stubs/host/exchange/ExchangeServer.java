// Stands in for the vendor's exchange server: the HTTP API (6014), the MQTT broker (6011), the
// picture relay (6013) and the UDP report ports (6015, 7777), for local runs and the apps' tests.
// Run: mvn -q test-compile exec:java -Dexec.mainClass=exchange.ExchangeServer -Dexec.classpathScope=test
//      -Dexec.args="devId:devPwd ..." [-Dexchange.ip=...] [-Dexchange.version=...]
package exchange;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ExchangeServer {
    static ExchangeServer shared;

    public final List<String> errorReports = new CopyOnWriteArrayList<>();
    public final List<String> datagrams = new CopyOnWriteArrayList<>();
    public volatile String latestVersion = System.getProperty("exchange.version", "1.0.0");
    final String exchangeIp = System.getProperty("exchange.ip", "127.0.0.1");
    final Map<String, String> devices = new ConcurrentHashMap<>();
    final Set<String> activated = ConcurrentHashMap.newKeySet();
    final Set<String> online = ConcurrentHashMap.newKeySet();
    final Map<String, Socket> waiting = new HashMap<>();
    final List<DatagramSocket> udp = new ArrayList<>();
    final List<Thread> listeners = new ArrayList<>();
    HttpServer http;
    Server mqtt;
    ServerSocket relay;

    public static synchronized ExchangeServer shared() {
        if (shared == null)
            shared = start();
        return shared;
    }

    public static ExchangeServer start(String... devices) {
        ExchangeServer server = new ExchangeServer();
        for (String device : devices) {
            String[] idPwd = device.split(":", 2);
            server.addDevice(idPwd[0], idPwd[1]);
        }
        try {
            server.open();
        } catch (Exception e) {
            server.stop();
            throw new IllegalStateException("The exchange server stand-in could not start", e);
        }
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        ExchangeServer server = start(args);
        System.out.println("Exchange server stand-in: HTTP 6014, MQTT 6011, "
                + (server.relay == null ? "" : "relay 6013, ") + "UDP 6015 and 7777; exchangeIp "
                + server.exchangeIp + ", latest version " + server.latestVersion + ", devices " + server.devices);
        Thread.currentThread().join();
    }

    public void addDevice(String devId, String devPwd) {
        devices.put(devId, devPwd);
    }

    public void activate(String devId) {
        activated.add(devId);
    }

    public void stop() {
        synchronized (ExchangeServer.class) {
            if (shared == this)
                shared = null;
        }
        if (http != null)
            http.stop(0);
        if (mqtt != null)
            close(mqtt::stopServer);
        close(relay);
        udp.forEach(DatagramSocket::close);
        synchronized (waiting) {
            waiting.values().forEach(ExchangeServer::close);
        }
        // A closed socket frees its port only once the thread blocked on it has woken up.
        for (Thread listener : listeners) {
            try {
                listener.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    void open() throws IOException {
        http = HttpServer.create(new InetSocketAddress(6014), 0);
        http.createContext("/", this::handle);
        http.start();

        Properties config = new Properties();
        config.setProperty("port", "6011");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        // Photos from the album and voice messages travel in one message each, Base64 encoded.
        config.setProperty("netty.mqtt.message_size", String.valueOf(64 * 1024 * 1024));
        mqtt = new Server();
        mqtt.startServer(new MemoryConfig(config), List.of(new Hooks()), null, this::login, null);

        try {
            relay = new ServerSocket(6013);
            ServerSocket listening = relay;
            listeners.add(background(() -> {
                while (true) {
                    Socket peer = listening.accept();
                    background(() -> pair(peer));
                }
            }));
        } catch (BindException e) {
            System.out.println("Port 6013 is taken: running without the relay");
        }

        for (int port : new int[]{6015, 7777}) {
            DatagramSocket socket = new DatagramSocket(port);
            udp.add(socket);
            listeners.add(background(() -> {
                byte[] buffer = new byte[65536];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    String text = port + " " + new String(packet.getData(), 0, packet.getLength(), UTF_8);
                    System.out.println("UDP " + text);
                    datagrams.add(text);
                }
            }));
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("HTTP " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String type = "application/json;charset=UTF-8";
        String body;
        int status = 200;
        if (path.equals("/camera/info")) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            query.replaceAll((name, value) -> URLDecoder.decode(value, UTF_8));
            body = cameraInfo(query);
        } else if (path.startsWith("/version/")) {
            body = new JSONObject().fluentPut("versionCode", latestVersion)
                    .fluentPut("url", "http://server.example:6014/static/" + path.substring(9) + "-" + latestVersion + ".apk")
                    .fluentPut("description", "Release " + latestVersion).fluentPut("forceFlag", 0).toJSONString();
        } else if (path.equals("/error/report") && exchange.getRequestMethod().equals("POST")) {
            errorReports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            body = new JSONObject().fluentPut("result", true).toJSONString();
        } else if (path.equals("/static/pay.html")) {
            type = "text/html;charset=UTF-8";
            body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head>"
                    + "<body><p>Payment is not available on this test exchange server.</p></body></html>";
        } else {
            status = 404;
            body = new JSONObject().fluentPut("result", false).fluentPut("msg", "not found").toJSONString();
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    String cameraInfo(Map<String, String> query) {
        String devId = query.getOrDefault("devId", "");
        String devPwd = devices.get(devId);
        boolean english = "eng".equals(query.get("lang"));
        JSONObject info = new JSONObject();
        if (devPwd == null || !devPwd.equals(query.get("devPwd")))
            return info.fluentPut("result", false).fluentPut("msg", devPwd == null
                    ? (english ? "Device not found" : "设备不存在")
                    : (english ? "Wrong device password" : "设备密码错误")).toJSONString();
        boolean active = activated.contains(devId);
        return info.fluentPut("result", true).fluentPut("exchangeIp", exchangeIp).fluentPut("activateFlag", active)
                .fluentPut("activateMsg", active ? "" : english ? "Device not activated" : "设备未激活").toJSONString();
    }

    boolean login(String clientId, String userName, byte[] password) {
        Map<String, String> user = parse(userName);
        String devId = user.get("devId");
        String devPwd = user.getOrDefault("devPwd", "");
        if (devId == null)
            return true;
        if ("COLLECT".equals(user.get("role"))) {
            devices.put(devId, devPwd);
            online.add(clientId);
            return true;
        }
        String known = devices.get(devId);
        return known == null || known.equals(devPwd);
    }

    class Hooks extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "exchange";
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }

        // A console subscribes to /upper/{devId} at the end of its connecting; sending BROWSE_ONLINE
        // only then keeps the camera's ONLINE answer from arriving before that subscription. A clean
        // disconnect is also reported as a lost connection, hence the online set.
        @Override
        public void onSubscribe(InterceptSubscribeMessage message) {
            Map<String, String> user = parse(message.getUsername());
            if ("CONSOLE".equals(user.get("role")) && message.getTopicFilter().equals("/upper/" + user.get("devId"))
                    && online.add(message.getClientID()))
                publish("/down/" + user.get("devId"), "type=BROWSE_ONLINE");
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage message) {
            left(message.getClientID(), message.getUsername());
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage message) {
            left(message.getClientID(), message.getUsername());
        }
    }

    void left(String clientId, String userName) {
        Map<String, String> user = parse(userName);
        if (!online.remove(clientId))
            return;
        if ("CONSOLE".equals(user.get("role")))
            publish("/down/" + user.get("devId"), "type=BROWSE_OFFLINE");
        else if ("COLLECT".equals(user.get("role")))
            publish("/upper/" + user.get("devId"), "type=OFFLINE");
    }

    void publish(String topic, String text) {
        System.out.println("MQTT " + topic + " " + text);
        mqtt.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(text, UTF_8)).build(), "exchange");
    }

    // Reads the header up to its 0 byte, then joins a CONSOLE with the waiting COLLECT of the same
    // devId (or the other way round); the header itself is not forwarded.
    void pair(Socket peer) throws IOException {
        InputStream in = peer.getInputStream();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) > 0 && header.size() < 1024)
            header.write(b);
        Map<String, String> params = parse(header.toString(UTF_8));
        String role = params.get("role");
        System.out.println("Relay " + params);
        if (b != 0 || role == null) {
            peer.close();
            return;
        }
        String other = (role.equals("CONSOLE") ? "COLLECT/" : "CONSOLE/") + params.get("devId");
        Socket partner;
        synchronized (waiting) {
            partner = waiting.remove(other);
            if (partner == null) {
                close(waiting.put(role + "/" + params.get("devId"), peer));
                return;
            }
        }
        pipe(peer, partner);
        pipe(partner, peer);
    }

    static void pipe(Socket from, Socket to) {
        background(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } finally {
                close(from);
                close(to);
            }
        });
    }

    static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null)
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    map.put(pair.substring(0, i), pair.substring(i + 1));
            }
        return map;
    }

    static void close(AutoCloseable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception ignored) {
        }
    }

    interface Job {
        void run() throws Exception;
    }

    static Thread background(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
            }
        }, "exchange");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
