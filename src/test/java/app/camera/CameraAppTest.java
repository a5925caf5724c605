package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import app.camera.popup.CameraController;
import app.camera.socket.PhotoSender;
import app.camera.socket.RelayPhotoSender;
import app.camera.socket.ServerPhotoSender;
import app.camera.socket.SocketServer;
import app.command.DeviceStatusTask;
import app.net.Heartbeat;
import app.net.SignalMonitor;
import app.util.AppUtils;

import com.alibaba.fastjson.JSON;
import com.zallarel.camera.bean.Config;
import com.zallarel.camera.bean.PhotoPage;
import com.zallarel.camera.bean.PreviewQuality;
import com.zallarel.camera.camera1.MainActivity1;

import exchange.ExchangeServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SignalStrengthBuilder;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class CameraAppTest {
    static MqttClient upper;
    static final BlockingQueue<String> published = new LinkedBlockingQueue<>();
    ActivityController<MainActivity1> activity;
    File album;

    @Before
    public void setUp() throws Exception {
        ExchangeServer.shared();
        if (upper == null || !upper.isConnected()) {
            upper = Host.listen("/upper/#", (topic, m) -> published.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        }
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Host.bindMqttService(app);
        album = new File(AppUtils.getPhotoDirectory());
        album.mkdirs();
        Config.advancedConfigList = null;
        CameraSizes.enabled = false;
        CameraSizes.previewQuality = PreviewQuality.SMOOTH;
        PhotoBuffer.state = PhotoBuffer.CaptureState.EMPTY;
        activity = Robolectric.buildActivity(MainActivity1.class).setup();
        published.clear();
        assertTrue(Host.cameraListens(upper, published));
        published.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        CameraSizes.enabled = false;
        activity.destroy();
        Host.awaitMqttDisconnects();
    }

    /** Sends a command to this camera through the exchange's broker, as the viewer does. */
    static void command(String payload) throws Exception {
        upper.publish("/down/" + AppUtils.getDeviceCode(), payload.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    String answer(String type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Host.idleUntil(() -> !published.isEmpty(), 100);
            String msg = published.poll();
            if (msg != null && msg.startsWith("type=" + type + "&")) {
                return msg;
            }
        }
        throw new AssertionError("no " + type);
    }

    Camera.Parameters camera() {
        return CameraController.getInstance().cameraManager.camera.getParameters();
    }

    /** Joins this camera through the exchange relay as the viewer does; what arrives collects in the buffer. */
    ByteArrayOutputStream relay(Socket console) throws Exception {
        console.getOutputStream().write(("role=CONSOLE&devId=" + AppUtils.getDeviceCode()
                + "&devPwd=123456&ver=1.0.0&ts=1\0").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        InputStream in = console.getInputStream();
        new Thread(() -> {
            byte[] b = new byte[65536];
            try {
                for (int n; (n = in.read(b)) > 0; ) {
                    synchronized (received) {
                        received.write(b, 0, n);
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
        return received;
    }

    /** The first frame whose tag ends in kind (1 photo, 0 preview), framed as FrameReceiver reads it. */
    static Bitmap frame(ByteArrayOutputStream received, int kind) {
        byte[] b;
        synchronized (received) {
            b = received.toByteArray();
        }
        int start = 0;
        for (int i = 0; i + 11 < b.length; i++) {
            if (b[i] == (byte) 0xFF && b[i + 1] == (byte) 0xD9 && b[i + 10] == (byte) 0xFF && b[i + 11] == (byte) 0xD9) {
                if ((b[i + 5] & 3) == kind) {
                    return BitmapFactory.decodeByteArray(b, start, i + 2 - start);
                }
                start = i + 12;
            }
        }
        return null;
    }

    @Test
    public void takePictureSavesWatermarkedPhotoStreamsItAndAcks() throws Exception {
        command("type=BROWSE_ONLINE");
        answer("ONLINE");
        int before = album.list().length;
        Bitmap[] photo = new Bitmap[1];
        try (Socket console = new Socket("relay-server.example", 6013)) {
            ByteArrayOutputStream received = relay(console);
            command("id=11&type=TAKE_PICTURE");
            assertEquals("type=SEND_ACK&id=11", answer("SEND_ACK"));
            assertTrue(Host.idleUntil(() -> (photo[0] = frame(received, 1)) != null, 15000));
        }
        assertEquals(1280, photo[0].getWidth());
        assertTrue(Host.idleUntil(() -> album.list().length == before + 1, 5000));
        File newest = Arrays.stream(album.listFiles()).max((a, b) -> Long.compare(a.lastModified(), b.lastModified())).get();
        byte[] bytes = Files.readAllBytes(newest.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue(Color.red(saved.getPixel(640, 480)) > 170);
        assertTrue(Color.red(saved.getPixel(20, 20)) < 30);
    }

    @Test
    public void browseOnlineAnswersWhatTheViewerReads() throws Exception {
        command("type=BROWSE_ONLINE");
        Map<String, String> online = AppUtils.parseQueryString(answer("ONLINE"));
        assertTrue(CameraSizes.enabled);
        // The preview's own size: the viewer turns its box for the frames, which are turned.
        assertEquals("320", online.get("imgW"));
        assertEquals("240", online.get("imgH"));
        assertEquals("1x,1.5x,2x", online.get("zooms"));
        assertEquals("0", online.get("current"));
        assertEquals("-3,-2.5,-2,-1.5,-1,-0.5,0,0.5,1,1.5,2,2.5,3", online.get("exposures"));
        assertEquals("6", online.get("exposureCurrent"));
        assertEquals("false", online.get("lanMode"));
        assertNull(online.get("lanIp"));
        assertEquals("SMOOTH", online.get("previewQuality"));
        command("type=BROWSE_OFFLINE");
        assertTrue(Host.idleUntil(() -> !CameraSizes.enabled, 5000));
    }

    @Test
    public void previewFramesStreamAsTurnedJpegsOnlyWhileEnabled() throws Exception {
        PhotoBuffer.data = null;
        Host.idleUntil(() -> false, 300);
        assertNull(PhotoBuffer.data);
        CameraSizes.enabled = true;
        Bitmap[] frame = new Bitmap[1];
        try (Socket console = new Socket("relay-server.example", 6013)) {
            ByteArrayOutputStream received = relay(console);
            assertTrue(Host.idleUntil(() -> (frame[0] = frame(received, 0)) != null, 10000));
        }
        assertEquals(240, frame[0].getWidth());
        assertEquals(320, frame[0].getHeight());
        // Turned clockwise: the scene's bottom-left (green) is now top-left, its top-left top-right.
        assertTrue(Color.green(frame[0].getPixel(4, 4)) > 200);
        assertTrue(Color.green(frame[0].getPixel(235, 4)) < 40);

        command("id=3&type=PREVIEW_QUANTITY&quality=CLEAR");
        answer("SEND_ACK");
        assertTrue(Host.idleUntil(() -> BitmapFactory.decodeByteArray(PhotoBuffer.data, 0, PhotoBuffer.length).getWidth() == 720, 5000));
    }

    @Test
    public void autoFocusFocusesOnThePointAndAnswersWithTheId() throws Exception {
        command("id=5&type=AUTO_FOCUS&xPercent=0.25&yPercent=0.75&photo=0");
        assertEquals("type=AUTO_FOCUS_SUCCESS&id=5", answer("AUTO_FOCUS_SUCCESS"));
        // The frame is turned clockwise, so its point (0.25, 0.75) is the sensor's (0.75, 0.75).
        assertEquals(new Rect(400, 400, 600, 600), camera().getFocusAreas().get(0).rect);
    }

    @Test
    public void zoomAndExposureSetCameraAndScheduleAndStatusReportsThem() throws Exception {
        command("id=1&type=ZOOM&idx=2");
        answer("SEND_ACK");
        command("id=2&type=EXPOSURE&idx=8");
        answer("SEND_ACK");
        assertEquals(2, camera().getZoom());
        assertEquals(2, camera().getExposureCompensation());
        Config.advancedConfigList = null;
        assertEquals(8, (int) Config.getAdvancedConfigList().get(0).getExposure());

        activity.get().statusTimer.cancel();
        BatteryManager battery = RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-100).build())).build());
        new DeviceStatusTask().run();
        assertEquals("type=DEV_STS&battery=57&cameraOpened=1&signal=2&photoTimerFlag=false&photoTimerPeriod=5"
                + "&current=2&exposureCurrent=8", answer("DEV_STS"));
        assertEquals(-101, SignalMonitor.signalStrength);
    }

    @Test
    public void photoPageAndViewPhotoAnswerFromTheAlbum() throws Exception {
        for (String name : new String[]{"old.jpg", "new.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
                out.write("abc".getBytes(StandardCharsets.UTF_8));
            }
        }
        new File(album, "old.jpg").setLastModified(1000000);
        new File(album, "new.jpg").setLastModified(5000000);
        command("id=7&type=PHOTO_PAGE&beginTS=0&endTS=2000000");
        Map<String, String> page = AppUtils.parseQueryString(answer("PHOTO_PAGE"));
        assertEquals("7", page.get("id"));
        PhotoPage photos = JSON.parseObject(page.get("page"), PhotoPage.class);
        assertEquals(1, photos.getList().size());
        assertEquals("old.jpg", photos.getList().get(0).getFileName());
        assertEquals(1000000, photos.getList().get(0).getTime());

        command("id=8&type=VIEW_PHOTO&fileName=old.jpg");
        assertEquals("type=VIEW_PHOTO&id=8&fileName=old.jpg&photo=YWJj", answer("VIEW_PHOTO"));
        command("id=9&type=VIEW_PHOTO&fileName=gone.jpg");
        assertEquals("type=VIEW_PHOTO&id=9&fileName=gone.jpg", answer("VIEW_PHOTO"));
    }

    @Test
    public void audioIsWrittenPlayedAndCounted() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        int count = Heartbeat.audioCount;
        command("id=10&type=AUDIO&audio=" + Base64.encodeToString("#!AMR\n|".getBytes(StandardCharsets.US_ASCII), Base64.DEFAULT));
        assertEquals("type=SEND_ACK&id=10", answer("SEND_ACK"));
        assertEquals(count + 1, Heartbeat.audioCount);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        File played = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio.amr");
        assertEquals("#!AMR\n|", new String(Files.readAllBytes(played.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void serverSenderFramesAndDropsUntilAcked() throws Exception {
        // A connecting viewer turns streaming on; no preview frames, so only this sender sets the tag.
        CameraController.getInstance().cameraManager.camera.stopPreview();
        ServerPhotoSender sender = new ServerPhotoSender();
        // Port 6013 may be the exchange relay's in this JVM: listen on a free one instead.
        sender.stop();
        sender.server = new SocketServer(0);
        sender.server.startAccepting();
        ServerPhotoSender.frameReady = true;
        PhotoBuffer.mode = PhotoBuffer.CaptureMode.PREVIEW_FULL;
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9};
        try (Socket viewer = new Socket("localhost", sender.server.getLocalPort())) {
            assertTrue(Host.idleUntil(() -> sender.server.client != null, 5000));
            // The accept loop leaves the app's other background tasks running.
            AppUtils.sendUdpReport("400000002", "12", "0.5");
            assertTrue(Host.idleUntil(() -> ExchangeServer.shared().datagrams.stream().anyMatch(d -> d.contains("devId=400000002&reqId=12")), 5000));
            assertTrue(sender.send(jpeg, jpeg.length));
            byte[] got = new byte[15];
            new DataInputStream(viewer.getInputStream()).readFully(got);
            byte[] tag = Arrays.copyOfRange(got, 5, 9);
            assertArrayEquals(jpeg, Arrays.copyOf(got, 5));
            assertArrayEquals(tag, Arrays.copyOfRange(got, 9, 13));
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD9}, Arrays.copyOfRange(got, 13, 15));
            assertEquals(PhotoSender.frameTag, AppUtils.bytesToInt(tag));
            assertEquals(0, tag[3] & 3);

            assertFalse(sender.send(jpeg, jpeg.length));
            viewer.getOutputStream().write(tag);
            assertTrue(Host.idleUntil(() -> ServerPhotoSender.frameReady, 5000));
            assertTrue(sender.send(jpeg, jpeg.length));
        } finally {
            sender.stop();
        }
        assertTrue(Host.idleUntil(() -> !sender.server.reader.isAlive(), 5000));
    }

    @Test
    public void relaySenderSendsOnTheLinkThatItOpens() throws Exception {
        RelayPhotoSender sender = new RelayPhotoSender();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9};
        try {
            // The first frame opens the link, then the viewer joins.
            assertTrue(sender.send(jpeg, jpeg.length));
            Thread.sleep(300);
            try (Socket console = new Socket("relay-server.example", 6013)) {
                ByteArrayOutputStream received = relay(console);
                assertTrue(Host.idleUntil(() -> received.size() == jpeg.length + 10, 5000));
            }
        } finally {
            sender.stop();
        }
    }
}
