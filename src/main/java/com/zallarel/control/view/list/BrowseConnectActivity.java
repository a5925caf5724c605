/*
 * Screen where the user enters or scans a device id and password, saves them and asks the server
 * for that device's camera info before opening the live view or the album screen. Both action
 * buttons first call saveDeviceConfig, which checks the fields and stores them in BrowseConfig.
 * requestCameraInfo then builds the query from the stored config and hands the reply to
 * CameraInfoCallback, which decides what opens next. Permission requests and the QR scanner round
 * trip return through onRequestPermissionsResult and onActivityResult, which replay the button
 * click or fill in the fields.
 */
package com.zallarel.control.view.list;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import app.util.AppUtils;

import app.logging.RemoteLogger;
import app.upgrade.AppUpgrade;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.R;
import com.zallarel.control.data.BrowseConfig;
import com.zallarel.control.view.BrowseAlbumActivity;
import com.zallarel.control.view.detail.BrowseMainActivity;
import com.google.zxing.activity.CaptureActivity;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class BrowseConnectActivity extends AppCompatActivity {

    public EditText devIdEdit;
    public EditText devPwdEdit;
    public TextView versionText;
    public View errorLayout;
    public TextView errorText;
    public Button saveButton;
    public Button scanButton;
    public Button albumButton;
    /**
     * Static so CameraInfoCallback can store the exchange address from a successful reply where
     * other screens can read it. It stays null until such a reply arrives.
     */
    public static String exchangeIp;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_connect);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitle(getString(R.string.watch));
        setTitle(R.string.watch);

        devIdEdit = findViewById(R.id.editDevId);
        devPwdEdit = findViewById(R.id.editDevPwd);
        versionText = findViewById(R.id.textViewVersion);
        saveButton = findViewById(R.id.buttonSave);
        albumButton = findViewById(R.id.buttonAlbum);
        errorLayout = findViewById(R.id.linearLayoutError);
        errorText = findViewById(R.id.textViewErrorText);

        // The fields are prefilled from the last saved config, so a returning user only has to
        // press a button.
        devIdEdit.setText(BrowseConfig.getBrowseConfig().getDevId());
        devPwdEdit.setText(BrowseConfig.getBrowseConfig().getDevPwd());
        versionText.setText(AppUtils.getPackageInfo(this).versionName);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RemoteLogger.instance.logMessage("ok", null);
                // Stops here when either field is empty, because saveDeviceConfig has already
                // shown the error.
                if (!saveDeviceConfig(BrowseConnectActivity.this))
                    return;
                requestCameraInfo(BrowseMainActivity.class);
            }
        });

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteLogger.instance.logResource(R.id.buttonAlbum, null);
                if (!saveDeviceConfig(BrowseConnectActivity.this))
                    return;
                // Only write access is checked, but read and write are both requested. The answer
                // comes back in onRequestPermissionsResult under code 11004.
                if (ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BrowseConnectActivity.this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 11004);
                } else
                    requestCameraInfo(BrowseAlbumActivity.class);
            }
        });

        scanButton = findViewById(R.id.buttonScanQrCode);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteLogger.instance.logResource(R.id.buttonScanQrCode, null);
                // The scanner needs camera and read access. If either is missing, both are
                // requested under 11003 and the click is replayed once they are granted.
                if (ContextCompat.checkSelfPermission(BrowseConnectActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(BrowseConnectActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BrowseConnectActivity.this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 11003);
                } else {
                    Intent intent = new Intent(BrowseConnectActivity.this, CaptureActivity.class);
                    // Request code 11002 ties the scanner's result to the handling in
                    // onActivityResult.
                    startActivityForResult(intent, 11002);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("NSTALL_REQUEST", "resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled scan returns a result other than OK and leaves the fields unchanged.
        if (requestCode == 11002 && resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            String scanResult = bundle.getString("qr_scan_result");
            // The scanned code holds the device id and, optionally, the password, separated by a comma
            String[] parts = scanResult.split(",");
            // A code of "ABC123,secret" gives id ABC123 and password secret. "ABC123" alone leaves
            // the password field as it was.
            devIdEdit.setText(parts[0]);
            if (parts.length > 1)
                devPwdEdit.setText(parts[1]);
        }
    }

    /**
     * Shows the inline error area. saveDeviceConfig hides it again once the input is valid.
     */
    public final void showError(String message) {
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the scan request both camera and read access must be granted, and the length check
        // guards the array before it is indexed.
        if (requestCode == 11003
                && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            scanButton.callOnClick();
        }
        else if (requestCode == 11004
                && grantResults.length > 1
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // For the album request only index 1 is checked. That index is write access, given the
            // order in which the permissions were requested.
            albumButton.callOnClick();
        }
    }

    /**
     * Static, but works on the fields of the activity it is given. Spaces are stripped from the
     * id, so "12 34" becomes "1234", while the password is kept as typed. Nothing is written
     * unless both are non-empty.
     */
    public static boolean saveDeviceConfig(BrowseConnectActivity context) {
        boolean success = true;
        String id = context.devIdEdit.getText().toString().replaceAll(" ", "");
        String password = context.devPwdEdit.getText().toString();
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(password)) {
            success = false;
            context.showError(context.getString(R.string.device_id_pwd_not_empty));
        } else {
            BrowseConfig.getBrowseConfig().setDevId(id);
            BrowseConfig.getBrowseConfig().setDevPwd(password);
            // Saving before the request matters because requestCameraInfo reads BrowseConfig, not
            // the text fields.
            BrowseConfig.getBrowseConfig().save(context.getBaseContext());
            context.errorLayout.setVisibility(View.INVISIBLE);
        }
        return success;
    }

    @Override
    public void onResume() {
        super.onResume();
        RemoteLogger.instance.logActivity(this, null);

        boolean isDebuggable = false;
        try {
            // FLAG_DEBUGGABLE is set in debuggable builds. If reading it fails, the build counts
            // as non-debuggable and the upgrade check still runs.
            int flags = getApplicationInfo().flags;
            isDebuggable = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only release builds check for upgrades
        if (!isDebuggable) {
            AppUpgrade.checkUpgrade(this, "COLLECT");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the logActivity call in onResume.
        RemoteLogger.instance.logPause();
    }

    /**
     * Sends an asynchronous GET built from the saved credentials. CameraInfoCallback, created with
     * the target screen class, handles the reply on OkHttp's background thread.
     */
    public void requestCameraInfo(Class<? extends Activity> clz) {
        try {
            // The password is URL-encoded. The lang flag is appended only when
            // AppUtils.isNonChineseLocale returns true, and the target screen's simple class name
            // is sent as the client value.
            String url = String.format("http://exchange.vendor.example:6014/camera/info?devId=%s&devPwd=%s%s&client=%s&version=%s",
                    BrowseConfig.getBrowseConfig().getDevId(),
                    URLEncoder.encode(BrowseConfig.getBrowseConfig().getDevPwd(), "UTF-8"),
                    AppUtils.isNonChineseLocale(this) ? "&lang=eng" : "",
                    clz.getSimpleName(),
                    AppUtils.queryPackageInfo(this).versionName
                    );

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Five-second connect timeout. A failure to connect reaches
            // CameraInfoCallback.onFailure, not this catch block.
            builder.connectTimeout(5L, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.method("GET", null);
            Call call = client.newCall(requestBuilder.build());
            CameraInfoCallback callback = new CameraInfoCallback(this, clz);
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BrowseConnectActivity", "", e);
            Toast.makeText(this, getString(R.string.communicate_fail_check_network), Toast.LENGTH_LONG).show();
        }
    }
}
