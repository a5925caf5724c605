// Starts one of the two programs in this APK with Robolectric as the host, the way a user opens it
// from the launcher. It is not part of the test run; the README gives the commands:
//   mvn -q test -Dtest=AppStart -Dapp=camera|remote [-Dseconds=300] [-Ddevice=ID,PWD]
// The host's part: the application from the manifest, the device's ANDROID_ID (so the camera's id
// is 180193877), battery level and signal, paho's MqttService bound, the media player given what it
// needs, the permissions granted, the main looper running on the time that really passes (so
// delayed retries and reconnects run), and every screen that the app starts brought up. With
// -Ddevice the remote app's id and pairing code are typed in and Watch and the activation dialog's
// Later are tapped, as the user would. At the end it prints the texts that the screen shows.
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarel.camera.camera1.MainActivity1;
import com.zallarel.control.view.list.BrowseConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.time.Duration;
import java.util.Arrays;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17e3f0c2b94d61");
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-85).build())).build());
        Host.bindMqttService(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean camera = "camera".equals(System.getProperty("app"));
        Class<? extends Activity> launcher = camera ? MainActivity1.class : BrowseConnectActivity.class;
        Activity screen = Robolectric.buildActivity(launcher).setup().get();
        String device = System.getProperty("device");
        if (!camera && device != null) {
            BrowseConnectActivity connect = (BrowseConnectActivity) screen;
            connect.devIdEdit.setText(device.split(",")[0]);
            connect.devPwdEdit.setText(device.split(",")[1]);
            connect.saveButton.performClick();
        }
        long end = System.currentTimeMillis() + Long.getLong("seconds", 300) * 1000;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (device != null && dialog != null && dialog.isShowing()) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            ResolveInfo info = next == null ? null : app.getPackageManager().resolveActivity(next, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                Class<? extends Activity> screenClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(screenClass, next).setup().get();
            }
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
