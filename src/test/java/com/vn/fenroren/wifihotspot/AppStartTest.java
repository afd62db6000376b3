/*
 * Robolectric tests of the app's launch path: the main screen's first controls and menu, the
 * WRITE_SETTINGS prompt, the settings screen round trip, the rate dialog and the exit
 * confirmation. Each test launches through TestSupport.startMain, which clears the app's static
 * singletons first, so no test sees state left by another. ShadowTethering takes over
 * ConnectivityManager's tethering calls and records them, so a test can check that a start sent no
 * request.
 */
package com.vn.fenroren.wifihotspot;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vn.fenroren.wifihotspot.activities.MainActivity;
import com.vn.fenroren.wifihotspot.activities.SettingActivity;
import com.vn.fenroren.wifihotspot.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.vn.fenroren.wifihotspot.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowTethering.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithItsControlsAndMenu() {
        MainActivity activity = startMain();

        // The Application Robolectric builds from the manifest must be the same object
        // AppController hands out as its instance.
        assertSame(app(), AppController.getInstance());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Start", ((TextView) activity.findViewById(R.id.activity_main_acbAction)).getText().toString());
        assertNotNull(activity.findViewById(R.id.activity_main_edtName));
        assertNotNull(activity.findViewById(R.id.activity_main_edtPass));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_acbWifiConfig).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.activity_main_tvDataMobile)).getText().toString().startsWith("Mobile data: "));
        // A fresh menu is filled by the activity's own callback; trim strips any leading padding,
        // such as the spaces createMenuIconWithText puts before an icon, so only the words are
        // compared.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString().trim());
        }
        // Exactly these three items in this order; adding or moving a menu item fails this test.
        assertEquals(Arrays.asList("Settings", "Devices connected", "Rate app"), titles);
    }

    @Test
    public void withoutWriteSettingsPermissionStartAsksForIt() {
        // Denying the WRITE_SETTINGS app-op withdraws the grant, and the test expects the launch
        // itself to open the system grant screen.
        app().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app().getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = startMain();
        // getNextStartedActivity takes the intent off the queue, so the later check sees only the
        // intent started by the dialog button.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        // Without the grant, Start shows a dialog and must send no tethering request.
        click(activity, R.id.activity_main_acbAction);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowTethering.requests.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's posted work run before the started activity is read.
        idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsShowStoredValuesAndDoneSavesThem() {
        // Clears User before it is touched, so these setters act on a User made in this test and
        // not one left by an earlier test.
        reset();
        User.Setting setting = User.getInstance().getSetting();
        setting.setRememberWifi(true);
        setting.setRememberDataLimit(true);
        // 50 × 1024 × 1024 = 52,428,800 bytes; the long literal keeps the whole product in long
        // arithmetic.
        setting.setDataLimit(50L * 1024 * 1024);
        MainActivity main = startMain();
        // Item id 1 starts SettingActivity, as the component check below confirms.
        shadowOf(main).clickMenuItem(1);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        // The settings screen is built from the very intent MainActivity sent, so any extras it
        // carries arrive.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        CheckBox rememberWifi = activity.findViewById(R.id.activity_setting_cbRememberWifi);
        CheckBox hiddenWifi = activity.findViewById(R.id.activity_setting_cbHiddenWifi);
        assertTrue(rememberWifi.isChecked());
        assertFalse(hiddenWifi.isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.activity_setting_cbDataLimit)).isChecked());
        // With the data-limit box checked, its section is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_setting_vDataLimit).getVisibility());

        rememberWifi.setChecked(false);
        hiddenWifi.setChecked(true);
        ((CheckBox) activity.findViewById(R.id.activity_setting_cbDataLimit)).setChecked(false);
        // Item id 1000 is the settings screen's done action: it saves the boxes and finishes the
        // screen.
        shadowOf(activity).clickMenuItem(1000);

        // The saved values are read back through the setting object taken at the start of the
        // test.
        assertFalse(setting.isRememberWifi());
        assertTrue(setting.isHiddenWifi());
        assertTrue(activity.isFinishing());
        // A second screen built from the same intent must load the data-limit box unchecked,
        // showing the value was stored and not only held by the first screen.
        activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertFalse(((CheckBox) activity.findViewById(R.id.activity_setting_cbDataLimit)).isChecked());
    }

    @Test
    public void rateAppShowsRateDialog() {
        MainActivity activity = startMain();
        // Item id 4 is the rate item; its dialog must be a platform android.app.AlertDialog,
        // unlike the AndroidX dialogs cast elsewhere in these tests.
        shadowOf(activity).clickMenuItem(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.app.AlertDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backAsksToExitAndOkFinishes() {
        MainActivity activity = startMain();
        // Back does not finish at once; it shows a confirmation first and the screen stays open.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());

        // The negative button is the one that finishes the screen.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
    }
}
