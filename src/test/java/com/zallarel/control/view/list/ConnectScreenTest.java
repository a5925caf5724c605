/*
 * Drives the device connect screen under Robolectric against the shared in-process exchange
 * server. setUp registers two devices, with only 200000002 activated. It clears the static
 * BrowseConfig.browseConfig and BrowseConnectActivity.exchangeIp so that no earlier test's values
 * carry over, and it builds a resumed screen. watch then types an id and password, clicks save and
 * idles the main looper until the awaited reaction shows. The tests check the started activity,
 * the error text, a dialog, a toast or the saved "browse" preference, then the permission requests
 * for scanning and the album, the upgrade prompt and AppUpgrade.compareVersion.
 */
package com.zallarel.control.view.list;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.upgrade.AppUpgrade;

import com.zallarel.camera.R;
import com.zallarel.control.data.BrowseConfig;
import com.zallarel.control.view.detail.BrowseMainActivity;

import exchange.ExchangeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ConnectScreenTest {

    ExchangeServer exchange;
    BrowseConnectActivity screen;

    @Before
    public void setUp() {
        // shared() keeps one server for the whole test run, so devices added here stay from test
        // to test; adding an id again only replaces its password.
        exchange = ExchangeServer.shared();
        exchange.addDevice("200000001", "pw1");
        // The '&', '#' and '%' in this password reach the server intact only if the screen encodes
        // it for the query; sent raw, '&' would split the parameter and '#' would start a
        // fragment.
        exchange.addDevice("200000002", "pw&2#%");
        exchange.activate("200000002");
        // Reset because newerVersionOffersUpgradeAndEqualOneDoesNot raises it to 1.0.1; at 1.0.0
        // that test expects no upgrade dialog.
        exchange.latestVersion = "1.0.0";
        BrowseConfig.browseConfig = null;
        BrowseConnectActivity.exchangeIp = null;
        screen = Robolectric.buildActivity(BrowseConnectActivity.class).setup().get();
    }

    /**
     * Returns the next started activity, taking it off the queue, or null when none started; a 10
     * s wait that runs out is not reported, so callers assert on what followed.
     */
    private Intent watch(String id, String pwd, BooleanSupplier answered) {
        screen.devIdEdit.setText(id);
        screen.devPwdEdit.setText(pwd);
        screen.saveButton.performClick();
        Host.idleUntil(answered, 10000);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertOpensRemoteScreen(Intent intent) {
        assertEquals(BrowseMainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void emptyIdOrPasswordShowsErrorAndSavesNothing() {
        // The condition is already true, so the looper idles just once; an id of a single space is
        // expected to count as empty.
        assertNull(watch(" ", "pw1", () -> true));
        assertEquals(View.VISIBLE, screen.errorLayout.getVisibility());
        assertEquals(screen.getString(R.string.device_id_pwd_not_empty), screen.errorText.getText().toString());
        // No "browse" entry in the "Data" preferences means nothing was saved.
        assertNull(screen.getSharedPreferences("Data", Context.MODE_PRIVATE).getString("browse", null));
    }

    @Test
    public void activatedDeviceOpensRemoteScreenWithTheExchangeAddress() {
        // peek, not get, so the intent stays queued for watch to return.
        assertOpensRemoteScreen(watch("200000002", "pw&2#%", () -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals("127.0.0.1", BrowseConnectActivity.exchangeIp);
        assertTrue(screen.getSharedPreferences("Data", Context.MODE_PRIVATE).getString("browse", "").contains("200000002"));
    }

    @Test
    public void inactivatedDeviceShowsDialogWhoseLaterOpensRemoteScreen() {
        // An inactive device is expected to start no screen at first but show an activate_prompt
        // dialog; pressing its negative button must still lead to the remote screen within 2 s.
        assertNull(watch("200000001", "pw1", () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.activate_prompt), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 2000);
        assertOpensRemoteScreen(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void refusedDeviceShowsTheServersMessage() {
        // The expected text is the server's own message for a wrong password, shown as given
        // rather than taken from a string resource.
        assertNull(watch("200000001", "wrong", () -> screen.errorText.getText().length() > 0));
        assertEquals(View.VISIBLE, screen.errorLayout.getVisibility());
        assertEquals("Wrong device password", screen.errorText.getText().toString());
    }

    @Test
    public void noServerShowsServerErrorToast() {
        // With the server stopped the request cannot connect, and the screen is expected to show
        // server_exception as a toast.
        exchange.stop();
        try {
            String serverError = screen.getString(R.string.server_exception);
            assertNull(watch("200000001", "pw1", () -> serverError.equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(serverError, ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails: stop() cleared the shared instance, so shared()
            // starts a new server for the tests that follow.
            ExchangeServer.shared();
        }
    }

    @Test
    public void storagePermissionDeniedIsNotAskedForAgainAtOnce() {
        // Only CAMERA is granted, so the scan asks for the missing permissions with request code
        // 11003; the answer grants the first and denies the second.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.scanButton.performClick();
        PermissionsRequest scan = shadowOf(screen).getLastRequestedPermission();
        assertEquals(11003, scan.requestCode);
        screen.onRequestPermissionsResult(11003, scan.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        // Getting the same request object back means the denial did not set off another request at
        // once.
        assertSame(scan, shadowOf(screen).getLastRequestedPermission());

        // The same check for the album button, with request code 11004, now with storage read
        // granted and a device entered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.devIdEdit.setText("200000001");
        screen.devPwdEdit.setText("pw1");
        screen.albumButton.performClick();
        PermissionsRequest album = shadowOf(screen).getLastRequestedPermission();
        assertEquals(11004, album.requestCode);
        screen.onRequestPermissionsResult(11004, album.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertSame(album, shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void newerVersionOffersUpgradeAndEqualOneDoesNot() {
        // Gives the screen built in setUp 1.5 s to check the version; the condition never holds,
        // so this always waits the full time.
        Host.idleUntil(() -> false, 1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        exchange.latestVersion = "1.0.1";
        // A second screen is built after the version is raised; after this, screen is used only
        // for its string resources.
        Robolectric.buildActivity(BrowseConnectActivity.class).setup();
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals(screen.getString(R.string.upgrade_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void versionsCompareBySection() {
        assertTrue(AppUpgrade.compareVersion("1.0.10", "1.0.9") > 0);
        assertTrue(AppUpgrade.compareVersion("1.0.0.1", "1.0.0") > 0);
        assertEquals(0, AppUpgrade.compareVersion("1.0", "1.0.0"));
        assertTrue(AppUpgrade.compareVersion("1.2", "2.0") < 0);
    }
}
