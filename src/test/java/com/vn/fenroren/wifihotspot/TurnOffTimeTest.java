/*
 * Robolectric tests of the timed hotspot turn-off. Ticking the main screen's turn-off box opens a
 * dialog tagged "TimeDialog". A preset choice schedules an AlarmManager alarm, whose trigger time
 * WifiHotspotHelper keeps until it is cancelled (after a cancel it reads -1). "Other" opens a date
 * and time picker, which accepts only a future moment. The alarm's intent carries the hotspot name
 * and, when run through TurnOffWifiHotspotService, stops tethering and clears the saved time.
 */
package com.vn.fenroren.wifihotspot;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.vn.fenroren.wifihotspot.activities.MainActivity;
import com.vn.fenroren.wifihotspot.services.TurnOffWifiHotspotService;
import com.vn.fenroren.wifihotspot.utils.WifiHotspotHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import static com.vn.fenroren.wifihotspot.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowTethering.class)
public class TurnOffTimeTest {

    private static DialogFragment tickTurnOff(MainActivity activity) {
        ((CheckBox) activity.findViewById(R.id.activity_main_cbTurnOff)).setChecked(true);
        idle();
        // The dialog is found by the tag it is shown under, not by its class.
        return dialog(activity, "TimeDialog");
    }

    private static ShadowAlarmManager alarms() {
        // The shadow lets a test read back the alarms that the app scheduled.
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    @Test
    public void thirtyMinutesSchedulesTheAlarmAndUntickingCancelsIt() {
        MainActivity activity = hotspotOn("MyNet", "12345678");
        // Read before the tick, so the trigger should fall 30 minutes after this point, give or
        // take the test's own run time.
        long now = System.currentTimeMillis();

        ((RadioButton) view(tickTurnOff(activity), R.id.fragment_dialog_time_stop_hotspot_rb30)).setChecked(true);
        idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // 30 * 60 * 1000 = 1,800,000 ms, with up to 5 s allowed for the time the test itself
        // takes.
        assertEquals(30 * 60 * 1000, alarm.getTriggerAtMs() - now, 5000);
        // The helper must record the same moment that it gave the alarm manager.
        assertEquals(alarm.getTriggerAtMs(), WifiHotspotHelper.getInstance().getTimeTurnOffWifiHotspot());
        CheckBox turnOff = activity.findViewById(R.id.activity_main_cbTurnOff);
        // Both 29 and 30 are accepted, so the check does not depend on how the remaining minutes
        // are rounded.
        assertTrue(turnOff.getText().toString().matches("Turn off hotspot after: (29|30) minutes"));

        // No idle is run after unticking, so the cancel and the label change must happen right
        // away on the check change.
        turnOff.setChecked(false);

        assertFalse(WifiHotspotHelper.getInstance().checkAlarmTurnOffWifiHotspot());
        assertEquals(-1, WifiHotspotHelper.getInstance().getTimeTurnOffWifiHotspot());
        assertEquals("Turn off hotspot after", turnOff.getText().toString());

        // A restarted main screen shows the saved time, and unticking there forgets it too.
        ((RadioButton) view(tickTurnOff(activity), R.id.fragment_dialog_time_stop_hotspot_rb30)).setChecked(true);
        idle();
        // startMain() builds a new main screen, which must restore the ticked box from the saved
        // time alone.
        turnOff = startMain().findViewById(R.id.activity_main_cbTurnOff);
        assertTrue(turnOff.isChecked());
        turnOff.setChecked(false);
        assertFalse(WifiHotspotHelper.getInstance().checkAlarmTurnOffWifiHotspot());
        assertEquals(-1, WifiHotspotHelper.getInstance().getTimeTurnOffWifiHotspot());
    }

    @Test
    public void otherPicksAFutureMomentRefusesAPastOneAndCancelUnticks() {
        MainActivity activity = hotspotOn("MyNet", "12345678");
        CheckBox turnOff = activity.findViewById(R.id.activity_main_cbTurnOff);
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow is used so that 10:15 is always in the future, whatever time of day the test
        // runs.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        ((RadioButton) view(tickTurnOff(activity), R.id.fragment_dialog_time_stop_hotspot_rbOther)).setChecked(true);
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dialog_time_select_dpDate)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(R.id.dialog_time_select_tpTime);
        time.setCurrentHour(10);
        time.setCurrentMinute(15);
        picker.findViewById(R.id.dialog_time_select_btOk).performClick();
        idle();

        // The expected moment has its seconds and milliseconds set to zero, so the picked time
        // counts only to the minute; the assertion below needs an exact match.
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 15);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(turnOff.getText().toString().startsWith("Turn off hotspot at "));

        // The box is unticked first so that ticking it again reopens the dialog.
        turnOff.setChecked(false);
        ((RadioButton) view(tickTurnOff(activity), R.id.fragment_dialog_time_stop_hotspot_rbOther)).setChecked(true);
        idle();
        picker = ShadowDialog.getLatestDialog();
        time = picker.findViewById(R.id.dialog_time_select_tpTime);
        // The date is left as the picker shows it; with that date, 00:00 is expected to be in the
        // past and is therefore refused.
        time.setCurrentHour(0);
        time.setCurrentMinute(0);
        picker.findViewById(R.id.dialog_time_select_btOk).performClick();
        idle();
        assertEquals(activity.getString(R.string.text_error_time_set_turn_off_wifi_hotspot), ShadowToast.getTextOfLatestToast());
        assertFalse(WifiHotspotHelper.getInstance().checkAlarmTurnOffWifiHotspot());
        // A refused time leaves no alarm and unticks the box.
        assertFalse(turnOff.isChecked());
        assertEquals("Turn off hotspot after", turnOff.getText().toString());

        ((RadioButton) view(tickTurnOff(activity), R.id.fragment_dialog_time_stop_hotspot_rbOther)).setChecked(true);
        idle();
        // Cancelling the picker must untick the box just as a refused time does.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time_select_btCancel).performClick();
        idle();
        assertFalse(turnOff.isChecked());
        assertFalse(WifiHotspotHelper.getInstance().checkAlarmTurnOffWifiHotspot());
    }

    @Test
    public void firedAlarmStopsTheHotspotAndForgetsTheTime() {
        MainActivity activity = hotspotOn("MyNet", "12345678");
        ((RadioButton) view(tickTurnOff(activity), R.id.fragment_dialog_time_stop_hotspot_rb60)).setChecked(true);
        idle();
        // The saved intent is what the alarm would deliver when it fires; it must carry the
        // hotspot name under "wifi_name".
        Intent fired = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("MyNet", fired.getStringExtra("wifi_name"));
        // Clears the start recorded by hotspotOn, so that only the service's request is checked
        // below.
        ShadowTethering.requests.clear();

        // Building and starting the service by hand stands for the alarm firing.
        Robolectric.buildService(TurnOffWifiHotspotService.class, fired).create().startCommand(0, 1);
        idle();

        // Exactly one tether stop is expected, and no restart.
        assertEquals(Collections.singletonList("stop 0"), ShadowTethering.requests);
        assertFalse(WifiHotspotHelper.getInstance().checkAlarmTurnOffWifiHotspot());
        assertEquals(-1, WifiHotspotHelper.getInstance().getTimeTurnOffWifiHotspot());
    }
}
