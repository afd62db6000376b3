/*
 * Tests the main screen's hotspot controls, with tethering calls recorded by ShadowTethering:
 * start and stop, a start that fails, remembered credentials, a refused password, system
 * broadcasts of hotspot and connectivity state, password visibility, sharing and the wifi
 * configuration dialog. The tests launch through startMain or hotspotOn, which clear the recorded
 * requests first, so each request list holds only that test's calls. Every click and broadcast is
 * followed by idle so posted work has run before the asserts.
 */
package com.vn.fenroren.wifihotspot;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vn.fenroren.wifihotspot.activities.MainActivity;
import com.vn.fenroren.wifihotspot.dialogs.CheckMobileDataDialog;
import com.vn.fenroren.wifihotspot.dialogs.OpenWifiConfigDialog;
import com.vn.fenroren.wifihotspot.models.User;
import com.vn.fenroren.wifihotspot.services.TrafficStatsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static com.vn.fenroren.wifihotspot.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowTethering.class)
public class HotspotTest {

    /**
     * Reads a TextView's text as a plain string for comparison.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsHotspotOnAndStopReversesIt() {
        MainActivity activity = hotspotOn("MyNet", "12345678");

        // Exactly one start request reached the shadow.
        assertEquals(Collections.singletonList("start 0"), ShadowTethering.requests);
        assertEquals("Stop", text(activity, R.id.activity_main_acbAction));
        assertEquals("On", text(activity, R.id.activity_main_tvStateHotspot));
        assertEquals("Wifi: MyNet", text(activity, R.id.activity_main_tvName));
        assertEquals("Pass: 12345678", text(activity, R.id.activity_main_tvPass));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_vInfoWifi).getVisibility());
        // The traffic service is started with the hotspot name in its "wifi_name" extra.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(TrafficStatsService.class.getName(), service.getComponent().getClassName());
        assertEquals("MyNet", service.getStringExtra("wifi_name"));

        // A second press of the same button stops the hotspot.
        click(activity, R.id.activity_main_acbAction);

        assertEquals(Arrays.asList("start 0", "stop 0"), ShadowTethering.requests);
        assertEquals("Start", text(activity, R.id.activity_main_acbAction));
        assertEquals("Off", text(activity, R.id.activity_main_tvStateHotspot));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_vInfoWifi).getVisibility());
        // Stopping also stops the traffic service started above.
        assertEquals(TrafficStatsService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void startThatLeavesTheHotspotOffShowsStartAndStartsAgain() {
        MainActivity activity = startMain();
        // The real SDK level is kept so the finally block restores it even if the click throws; a
        // leaked value would change every later test in the run.
        int sdk = Build.VERSION.SDK_INT;
        // Below Android 8 the hotspot goes through WifiManager, which refuses here.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            click(activity, R.id.activity_main_acbAction);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // The failed start returns the button to Start and closes its dialog, and no request
        // reached ConnectivityManager.
        assertEquals("Start", text(activity, R.id.activity_main_acbAction));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Back on the real SDK level, the second start reaches startTethering, and its request is
        // the only one recorded.
        click(activity, R.id.activity_main_acbAction);
        assertEquals(Collections.singletonList("start 0"), ShadowTethering.requests);
    }

    @Test
    public void rememberedWifiIsSavedAndSpacesOnlyPasswordIsRefused() {
        reset();
        // Clears User before it is touched, so the setter acts on a User made in this test.
        User.getInstance().getSetting().setRememberWifi(true);
        hotspotOn("Saved", "secret99");
        assertEquals("Saved", User.getInstance().getSetting().getWifiName());
        // With remembering on, a successful start stores the name and password in the setting.
        assertEquals("secret99", User.getInstance().getSetting().getWifiPass());

        // A password of three spaces is refused with a toast before any tethering request, and the
        // button stays on Start.
        MainActivity activity = hotspotOn("Net", "   ");
        assertEquals(activity.getString(R.string.text_error_has_white_space), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowTethering.requests.isEmpty());
        assertEquals("Start", text(activity, R.id.activity_main_acbAction));
    }

    @Test
    public void systemHotspotStateDrivesTheScreen() {
        MainActivity activity = startMain();
        // With no mobile network info set, the test expects the CheckMobileDataDialog to open once
        // the hotspot is reported on.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        // A system broadcast with wifi_state 13 must switch the screen to on even though no button
        // was pressed.
        app().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        idle();

        assertEquals(activity.getString(R.string.text_msg_wifi_hotspot_enabled), ShadowToast.getTextOfLatestToast());
        assertEquals("Stop", text(activity, R.id.activity_main_acbAction));
        assertNotNull(dialog(activity, CheckMobileDataDialog.class.getSimpleName()));
        // Opened by the broadcast, this dialog shows its don't-show-again box.
        OpenWifiConfigDialog config = (OpenWifiConfigDialog) dialog(activity, OpenWifiConfigDialog.class.getSimpleName());
        assertEquals(View.VISIBLE, view(config, R.id.fragment_dialog_open_wifi_config_cbDontShowAgain).getVisibility());
        ((CheckBox) view(config, R.id.fragment_dialog_open_wifi_config_cbDontShowAgain)).setChecked(true);
        // Ticking the box clears the show-dialog setting straight away, before any button is
        // pressed.
        assertFalse(User.getInstance().getSetting().isShowOpenWifiConfigDialog());
        click(config, R.id.fragment_dialog_open_wifi_config_btOpenSetting);
        // The open-setting button starts the same TetherSettings component that
        // OtherUtils.openTetherSettings names.
        assertEquals("com.android.settings.TetherSettings", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A broadcast with wifi_state 11 must return the screen to off and hide the wifi info.
        app().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        idle();

        assertEquals("Start", text(activity, R.id.activity_main_acbAction));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_vInfoWifi).getVisibility());
    }

    @Test
    public void connectivityChangeUpdatesMobileDataLabel() {
        MainActivity activity = startMain();
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);

        // An active mobile network makes the label read on.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("Mobile data: on", text(activity, R.id.activity_main_tvDataMobile));

        // An active wifi network is not mobile data, so the label reads off.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("Mobile data: off", text(activity, R.id.activity_main_tvDataMobile));

        // No active network at all also reads off rather than failing.
        shadowOf(manager).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("Mobile data: off", text(activity, R.id.activity_main_tvDataMobile));
    }

    @Test
    public void eyeShowsPasswordAndShareSendsNameAndPassword() {
        MainActivity activity = hotspotOn("MyNet", "12345678");
        EditText pass = activity.findViewById(R.id.activity_main_edtPass);

        // The first eye press removes the password mask; the second puts a
        // PasswordTransformationMethod back.
        click(activity, R.id.activity_main_ibtEye);
        assertNull(pass.getTransformationMethod());
        click(activity, R.id.activity_main_ibtEye);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(activity, R.id.activity_main_ibtShare);
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the name and password lines joined by a newline.
        assertEquals("Wifi: MyNet\nPass: 12345678", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void touchingNameOpensWifiConfigDialogWithoutCheckbox() {
        MainActivity activity = startMain();
        // Focusing the name field, not only clicking it, opens the config dialog, and this time
        // without the don't-show-again box.
        activity.findViewById(R.id.activity_main_edtName).requestFocus();
        idle();
        OpenWifiConfigDialog config = (OpenWifiConfigDialog) dialog(activity, OpenWifiConfigDialog.class.getSimpleName());
        assertEquals(View.GONE, view(config, R.id.fragment_dialog_open_wifi_config_cbDontShowAgain).getVisibility());
        click(config, R.id.fragment_dialog_open_wifi_config_btCancel);
        // Cancel dismisses the dialog, so its tag no longer resolves.
        assertNull(dialog(activity, OpenWifiConfigDialog.class.getSimpleName()));
    }
}
