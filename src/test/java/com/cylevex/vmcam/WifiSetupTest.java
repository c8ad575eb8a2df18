/*
 * Walks the camera's Wi-Fi setup from the live view. The path runs through the Setting item and a
 * login dialog to the scanned network list. From there, the per-network screen or the manual
 * screen sends an SSID, a security type and a key to the camera. Each test starts with the phone
 * on Home Net, network location on and one camera on loopback, and it reads back what the camera
 * recorded through settings(). Scan results and their broadcast are injected through Robolectric
 * shadows, and awaitReturnToList moves the clock past the 15 s wait that follows the camera's
 * answer.
 */
package com.cylevex.vmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mediatek.elian.SmartCamConfBefore;
import com.mediatek.elian.SmartCamConfig;
import com.mediatek.elian.SmartCamConfigManually;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standins.Camera;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    private static final String UID = "HALL-000001-ABCDE";

    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private Camera camera;

    @Before
    public void phoneOnHomeNetwork() throws Exception {
        camera = new Camera(UID);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo gives the SSID wrapped in double quotes, and the settings screen is expected to
        // show it without them.
        shadowOf(info).setSSID("\"Home Net\"");
        shadowOf(wifi).setConnectionInfo(info);
        // Login only goes on while the network location provider is on, so it is switched on by
        // default here.
        networkLocation(true);
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    private void networkLocation(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** From the start: the camera found, its live view, then its Setting item. */
    private SettingActivity settings() throws Exception {
        LocalCameraPlayer player = Loopback.openPlayer(Loopback.searched()).get();
        Loopback.tapActionItem(player);
        return Loopback.next(player, SettingActivity.class).get();
    }

    private static void login(SettingActivity settings, String user, String password) {
        settings.findViewById(R.id.ll_wifisetup).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtUsername)).setText(user);
        ((EditText) dialog.findViewById(R.id.edtPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted, such as toasts and the start of the next screen,
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logged in, with a scan that found Home (WPA) twice and Cafe (open). */
    private SmartCamConfBefore networkList() throws Exception {
        SettingActivity settings = settings();
        login(settings, "admin", "YOUR_SETTINGS_PASSWORD");
        SmartCamConfBefore list = Loopback.next(settings, SmartCamConfBefore.class).get();
        // Home appears twice, with different BSSIDs and bands, and the list should show it once.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:02", "[ESS]", -60, 2437),
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -70, 5180)));
        // The scan's broadcast. The screen registers its receiver twice (onCreate, onResume) and
        // unregisters it on the first delivery; Android then drops the second delivery, which
        // Robolectric would make, so the broadcast reaches the receiver once, as on a phone.
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Only the first registered receiver is called, which matches the single delivery a phone
        // makes.
        shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(scanned).get(0).onReceive(list, scanned);
        return list;
    }

    private static SmartCamConfig pick(SmartCamConfBefore list, String ssid) {
        ListView networks = (ListView) list.findViewById(R.id.lstwifinetwork);
        for (int i = 0; i < networks.getAdapter().getCount(); i++) {
            // Adapter items are compared with equals, so the items must be the SSID strings
            // themselves.
            if (networks.getAdapter().getItem(i).equals(ssid)) {
                shadowOf(networks).performItemClick(i);
            }
        }
        return Loopback.next(list, SmartCamConfig.class).get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static void go(Activity screen) {
        screen.findViewById(R.id.btn_ssid_go).performClick();
    }

    /** Waits for the camera's answer: the app then returns to the list 15 s later. */
    private static void awaitReturnToList() throws InterruptedException {
        // The due time is read now on the app's clock. Once the camera answers, the app schedules
        // its return 15 s ahead, so a task scheduled at or after due shows that the answer was
        // handled.
        final long due = SystemClock.uptimeMillis() + 15000;
        Loopback.waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= due);
        // Moving the clock 15 s runs that scheduled return.
        Loopback.advance(15000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowThePhoneSsidAndTheCamera() throws Exception {
        SettingActivity settings = settings();

        assertEquals("Home Net", text(settings, R.id.textssid));
        assertEquals(UID, text(settings, R.id.textUDID));
        assertEquals(camera.ip(), text(settings, R.id.textCamIp));
        // The home button closes the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void loginNeedsTheCredentialsAndNetworkLocation() throws Exception {
        SettingActivity settings = settings();

        // A username of one space is refused as if it were empty.
        login(settings, " ", "x");
        assertEquals("Enter username and password", ShadowToast.getTextOfLatestToast());
        login(settings, "admin", "admin");
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // Neither refused login may start the network list.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // With network location off, even correct credentials stop at a dialog asking the user to
        // enable it.
        networkLocation(false);
        login(settings, "admin", "YOUR_SETTINGS_PASSWORD");
        AlertDialog location = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(location.isShowing());
        assertTrue(shadowOf(location).getMessage().toString().startsWith("Enable Location Service"));
        assertNull(shadowOf(settings).getNextStartedActivity());

        networkLocation(true);
        login(settings, "admin", "YOUR_SETTINGS_PASSWORD");
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SmartCamConfBefore.class.getName(), next.getComponent().getClassName());
        // The camera's IP travels to the network list as the selectedIp extra.
        assertEquals(camera.ip(), next.getStringExtra("selectedIp"));
    }

    @Test
    public void scanListsEachNetworkOnce() throws Exception {
        SmartCamConfBefore list = networkList();

        ListView networks = (ListView) list.findViewById(R.id.lstwifinetwork);
        // Home twice and Cafe once give two rows.
        assertEquals(2, networks.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_manually_setupwifi).getVisibility());
        assertEquals("Home", text(pick(list, "Home"), R.id.smartSSID));
    }

    @Test
    public void sendsTheWpaNetworkToTheCameraAndReturnsToTheList() throws Exception {
        SmartCamConfig config = pick(networkList(), "Home");
        type(config, R.id.smartSSIDPassword, "secret 12");
        go(config);
        // While sending is under way, the home button must not close the screen.
        shadowOf(config).clickMenuItem(android.R.id.home);
        assertFalse(config.isFinishing());

        awaitReturnToList();
        assertEquals("Home", camera.settings().get("-wf_ssid"));
        // The WPA network is sent with -wf_auth 3, and the key goes exactly as typed, space
        // included.
        assertEquals("3", camera.settings().get("-wf_auth"));
        assertEquals("secret 12", camera.settings().get("-wf_key"));
        // After the 15 s the app starts the list screen again and closes this one.
        assertEquals(MainActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        assertTrue(config.isFinishing());
    }

    @Test
    public void checksTheFieldsAndReportsACameraThatIsGone() throws Exception {
        SmartCamConfBefore list = networkList();
        SmartCamConfig open = pick(list, "Cafe");
        // An open network needs no key, so the password row is hidden.
        assertEquals(View.GONE, open.findViewById(R.id.linearLay2).getVisibility());

        SmartCamConfig wpa = pick(list, "Home");
        CheckBox show = (CheckBox) wpa.findViewById(R.id.cbShowPwd);
        show.setChecked(true);
        // Checking show-password takes off the password masking.
        assertFalse(((EditText) wpa.findViewById(R.id.smartSSIDPassword)).getTransformationMethod()
                instanceof PasswordTransformationMethod);
        // An empty password is refused before anything is sent.
        go(wpa);
        assertEquals("Enter the SSID and the password", ShadowToast.getTextOfLatestToast());
        // & is one of the three characters refused in either field.
        type(wpa, R.id.smartSSIDPassword, "a&b");
        go(wpa);
        assertEquals("The characters ; \\ & are not allowed in the SSID or the password",
                ShadowToast.getTextOfLatestToast());

        // With the camera stopped, a valid entry fails to connect, and the camera records nothing.
        camera.stop();
        type(wpa, R.id.smartSSIDPassword, "secret12");
        go(wpa);
        Loopback.waitFor(() -> "Could not connect to the camera".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera.settings().isEmpty());
    }

    @Test
    public void manualSetupSendsTheTypedNetworkWithTheSecurityPicked() throws Exception {
        SmartCamConfBefore list = networkList();
        list.findViewById(R.id.btn_manually_setupwifi).performClick();
        SmartCamConfigManually manual = Loopback.next(list, SmartCamConfigManually.class).get();
        // The manual screen starts on the first security entry, which has no password row.
        assertEquals(View.GONE, manual.findViewById(R.id.linearLay2).getVisibility());

        ((Spinner) manual.findViewById(R.id.sp_ssidPin)).setSelection(1);
        // Idling lets the spinner's selection callback run, which shows the password row for entry
        // 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, manual.findViewById(R.id.linearLay2).getVisibility());
        type(manual, R.id.smartSSID, "Office");
        type(manual, R.id.smartSSIDPassword, "pass1234");
        go(manual);

        awaitReturnToList();
        assertEquals("Office", camera.settings().get("-wf_ssid"));
        // Entry 1 is sent with -wf_auth 3, the same value the scanned WPA network got.
        assertEquals("3", camera.settings().get("-wf_auth"));
        assertEquals("pass1234", camera.settings().get("-wf_key"));
    }
}
