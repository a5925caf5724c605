package com.zallarel.control.view.detail;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import app.browse.ConnectionManager;
import app.browse.FrameReceiver;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.R;
import com.zallarel.control.data.BrowseConfig;
import com.zallarel.control.view.list.BrowseConnectActivity;

import exchange.ExchangeServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {

    static final String ID = "300000001";

    ActivityController<BrowseMainActivity> controller;
    BrowseMainActivity screen;
    /** The camera's side of the exchange: reads the screen's commands, sends it messages. */
    MqttClient console;
    final List<String> commands = new CopyOnWriteArrayList<>();
    volatile boolean listening;

    @Before
    public void setUp() throws Exception {
        ExchangeServer.shared().addDevice(ID, "pw");
        BrowseConfig.browseConfig = null;
        BrowseConfig.getBrowseConfig().setDevId(ID);
        BrowseConfig.getBrowseConfig().setDevPwd("pw");
        BrowseConnectActivity.exchangeIp = "localhost";
        Application app = RuntimeEnvironment.getApplication();
        Host.bindMqttService(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        console = Host.listen("/down/" + ID, (topic, message) -> {
            String text = new String(message.getPayload(), "UTF-8");
            if (text.equals("type=BROWSE_ONLINE")) {
                listening = true;
            } else if (!text.contains("BROWSE_")) {
                commands.add(text);
            }
        });
        controller = Robolectric.buildActivity(BrowseMainActivity.class).setup();
        screen = controller.get();
        // The exchange tells the camera once the screen listens to it.
        assertTrue(Host.idleUntil(() -> listening, 10000));
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        Host.awaitMqttDisconnects();
        console.disconnect();
    }

    /** Sends the camera's message through the exchange's broker and waits until the screen shows it. */
    private void message(String payload, BooleanSupplier shown) throws Exception {
        console.publish("/upper/" + ID, payload.getBytes("UTF-8"), 1, false);
        assertTrue(Host.idleUntil(shown, 5000));
    }

    @Test
    public void deviceStatusShowsValuesInTheirColours() throws Exception {
        message("type=ONLINE&imgW=1280&imgH=720&zooms=1.0,2.0,3.0&current=0&exposures=-1,0,1&exposureCurrent=0&lanMode=false",
                () -> screen.exposureList.size() == 3);
        message("type=DEV_STS&battery=39&cameraOpened=0&signal=3&current=2&exposureCurrent=1",
                () -> screen.batteryLabel.getText().toString().equals("39"));
        assertEquals("39", screen.batteryLabel.getText().toString());
        assertEquals(Color.RED, screen.batteryLabel.getCurrentTextColor());
        assertEquals(screen.getString(R.string.close), screen.cameraOpenedLabel.getText().toString());
        assertEquals(Color.RED, screen.cameraOpenedLabel.getCurrentTextColor());
        assertEquals(Color.RED, screen.signalLabel.getCurrentTextColor());
        assertEquals(2, screen.zoomSpinner.getSelectedItemPosition());
        assertEquals(1, screen.exposureSpinner.getSelectedItemPosition());

        message("type=DEV_STS&battery=40&cameraOpened=1&signal=4", () -> screen.batteryLabel.getText().toString().equals("40"));
        assertEquals(Color.BLACK, screen.batteryLabel.getCurrentTextColor());
        assertEquals(screen.getString(R.string.open), screen.cameraOpenedLabel.getText().toString());
        assertEquals(Color.GREEN, screen.signalLabel.getCurrentTextColor());
        assertEquals(2, screen.zoomSpinner.getSelectedItemPosition());
        assertEquals(1, screen.exposureSpinner.getSelectedItemPosition());
    }

    @Test
    public void onlineSizesPreviewFillsZoomsOnceAndPicksThePreviewRoute() throws Exception {
        message("type=ONLINE&imgW=1280&imgH=720&zooms=1.0,2.0&current=1&exposures=-1,0,1&exposureCurrent=2&lanMode=true&lanIp=localhost&previewQuality=CLEAR",
                () -> screen.clearRadio.isChecked());
        assertEquals(screen.previewImage.getWidth() * 1280 / 720, screen.previewImage.getLayoutParams().height);
        assertEquals(screen.getString(R.string.connected), screen.commStatusLabel.getText().toString());
        assertEquals("[1.0, 2.0]", screen.zoomList.toString());
        assertEquals("[-1, 0, 1]", screen.exposureList.toString());
        assertEquals("localhost", MyApplication.previewClient.host);
        assertTrue(screen.clearRadio.isChecked());

        ConnectionManager first = MyApplication.previewClient;
        message("type=ONLINE&imgW=1280&imgH=720&zooms=5.0&current=0&exposures=0&lanMode=yes&lanIp=localhost",
                () -> MyApplication.previewClient != first);
        assertEquals("[1.0, 2.0]", screen.zoomList.toString());
        assertEquals(0, screen.zoomSpinner.getSelectedItemPosition());
        assertEquals("[0]", screen.exposureList.toString());
        assertNull(MyApplication.previewClient.host);
        assertFalse(first.active);
        assertEquals("(" + screen.getString(R.string.www) + ")", screen.netMethodLabel.getText().toString());
    }

    @Test
    public void focusResultShowsItsTimeOnlyWithAnId() throws Exception {
        String success = screen.getString(R.string.focusing_success);
        message("type=AUTO_FOCUS_SUCCESS", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", screen.autoFocusTimeText.getText().toString());
        message("type=AUTO_FOCUS_SUCCESS&id=" + (System.currentTimeMillis() - 1500), () -> screen.autoFocusTimeText.length() > 0);
        assertTrue(screen.autoFocusTimeText.getText().toString().matches("1\\.[5-9]"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.focusing_success) + "(1."));
    }

    @Test
    public void takeLimitedShowsActivationDialog() throws Exception {
        message("type=TAKE_LIMITED", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.inactivated_device_limit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void framesAreSplitAckedAndShown() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            FrameReceiver receiver = new FrameReceiver(new Socket("localhost", server.getLocalPort()));
            receiver.start();
            Socket camera = server.accept();
            OutputStream out = camera.getOutputStream();
            InputStream acks = camera.getInputStream();

            byte[] preview = jpeg(48, 32);
            out.write(preview, 0, 10);
            out.flush();
            Thread.sleep(100);
            out.write(preview, 10, preview.length - 10);
            out.write(footer(0x01020304));
            assertArrayEquals(new byte[]{1, 2, 3, 4}, acks.readNBytes(4));
            assertTrue(Host.idleUntil(() -> screen.previewImage.getDrawable() != null, 5000));
            assertTrue(screen.rotated);
            assertNull(screen.photoImage.getDrawable());

            screen.takePhotoTime = System.currentTimeMillis() - 500;
            byte[] photo = jpeg(40, 60);
            out.write(photo);
            out.write(footer(0x01020305));
            assertArrayEquals(new byte[]{1, 2, 3, 5}, acks.readNBytes(4));
            assertTrue(Host.idleUntil(() -> screen.photoImage.getDrawable() != null, 5000));
            assertFalse(screen.rotated);
            assertEquals(photo.length / 1024 + "KB", screen.imageInfoLabel.getText().toString());
            assertTrue(screen.imageTakeTimeLabel.getText().toString().matches("0\\.[5-9]"));
            assertArrayEquals(photo, FrameReceiver.lastImageData);
            assertEquals(40, FrameReceiver.lastBitmap.getWidth());

            // A preview and a photo of one size in one read: both are shown, each as its own kind.
            screen.previewImage.setImageDrawable(null);
            screen.photoImage.setImageDrawable(null);
            ByteArrayOutputStream both = new ByteArrayOutputStream();
            both.write(preview);
            both.write(footer(0x01020308));
            both.write(preview);
            both.write(footer(0x01020309));
            camera.setSoTimeout(5000);
            out.write(both.toByteArray());
            assertArrayEquals(new byte[]{1, 2, 3, 8, 1, 2, 3, 9}, acks.readNBytes(8));
            assertTrue(Host.idleUntil(() -> screen.previewImage.getDrawable() != null && screen.photoImage.getDrawable() != null, 5000));

            // The camera's end of stream ends the receiver.
            camera.close();
            receiver.join(5000);
            assertFalse(receiver.isAlive());
        }
    }

    @Test
    public void saveAsksForStorageAndNamesThePhotoOnTheTwentyFourHourClock() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now the afternoon.
        int offset = (14 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            FrameReceiver.lastImageData = jpeg(40, 60);
            FrameReceiver.lastBitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            // Storage that is refused is not asked for again at once.
            screen.saveButton.performClick();
            PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
            screen.onRequestPermissionsResult(111, ask.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
            assertSame(ask, shadowOf(screen).getLastRequestedPermission());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
            screen.saveButton.performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().matches(".*/\\d{8}_1[45]\\d{4}\\.jpg"));
        } finally {
            TimeZone.setDefault(zone);
            FrameReceiver.lastImageData = null;
            FrameReceiver.lastBitmap = null;
        }
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static byte[] footer(int tag) {
        byte[] t = {(byte) (tag >> 24), (byte) (tag >> 16), (byte) (tag >> 8), (byte) tag};
        return new byte[]{t[0], t[1], t[2], t[3], t[0], t[1], t[2], t[3], (byte) 0xff, (byte) 0xd9};
    }

    private String nextCommand() {
        assertTrue(Host.idleUntil(() -> !commands.isEmpty(), 5000));
        return commands.remove(0);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void controlsPublishTheirCommands() throws Exception {
        int w = screen.previewImage.getWidth();
        int h = screen.previewImage.getHeight();
        touch(screen.previewImage, MotionEvent.ACTION_DOWN, w / 4f, h / 2f);
        assertTrue(nextCommand().matches("id=\\d+&type=AUTO_FOCUS&xPercent=0.25&yPercent=0.5&photo=0"));
        touch(screen.previewImage, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        MyApplication.controlClient.lastFocusTime = 0;
        touch(screen.previewImage, MotionEvent.ACTION_DOWN, w * 2f, h / 2f);
        screen.rotated = true;
        touch(screen.previewImage, MotionEvent.ACTION_DOWN, w / 4f, h / 2f);
        assertTrue(nextCommand().matches("id=\\d+&type=AUTO_FOCUS&xPercent=0.5&yPercent=0.75&photo=0"));
        assertEquals(0.75f, screen.y, 0.001f);

        screen.takePhotoButton.performClick();
        assertEquals("id=" + screen.takePhotoKey + "&type=TAKE_PICTURE", nextCommand());
        screen.clearRadio.performClick();
        assertTrue(nextCommand().endsWith("&type=PREVIEW_QUANTITY&quality=CLEAR"));
        screen.zoomSpinner.getOnItemSelectedListener().onItemSelected(screen.zoomSpinner, null, 2, 2);
        assertTrue(nextCommand().endsWith("&type=ZOOM&idx=2"));
        screen.exposureSpinner.getOnItemSelectedListener().onItemSelected(screen.exposureSpinner, null, 1, 1);
        assertTrue(nextCommand().endsWith("&type=EXPOSURE&idx=1"));
        assertTrue(commands.isEmpty());
    }

    @Test
    public void recordedVoiceIsSentAndResentFromItsFile() throws Exception {
        touch(screen.speakButton, MotionEvent.ACTION_DOWN, 1, 1);
        Thread.sleep(300);
        touch(screen.speakButton, MotionEvent.ACTION_UP, 1, 1);
        String audio = nextCommand();
        assertTrue(audio.contains("&type=AUDIO&audio="));
        byte[] sound = Base64.decode(audio.substring(audio.indexOf("audio=") + 6), Base64.DEFAULT);
        assertTrue(new String(sound, "US-ASCII").startsWith("#!AMR\n"));
        assertTrue(sound.length >= 6 + 10);

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        screen.speakPlayButton.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.mediaPlayer).getState());
        AudioManager speaker = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(speaker.getStreamMaxVolume(AudioManager.STREAM_ALARM), speaker.getStreamVolume(AudioManager.STREAM_ALARM));

        screen.speakResendButton.performClick();
        String resent = nextCommand();
        assertEquals(audio.substring(audio.indexOf("&")), resent.substring(resent.indexOf("&")));

        File file = app.audio.AudioRecorder.getInstance().getAudioFile();
        assertTrue(file.delete());
        screen.speakResendButton.performClick();
        assertEquals("音频不存在", ShadowToast.getTextOfLatestToast());
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new FileNotFoundException());
        screen.speakPlayButton.performClick();
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(screen.mediaPlayer).getState());

        // A recording that cannot be written sends nothing.
        assertTrue(new File(file, "taken").mkdirs());
        touch(screen.speakButton, MotionEvent.ACTION_DOWN, 1, 1);
        touch(screen.speakButton, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(commands.isEmpty());
    }
}
