/*
 * Robolectric tests of the mobile data limit on the main screen. Each test turns the hotspot on
 * with the device counters at 1000 received and 500 sent bytes, then builds TrafficStatsService
 * from the intent the activity started, because Robolectric does not run started services by
 * itself. traffic() then moves the counters and runs the main looper, and the tests check the
 * traffic labels, the limit and size dialogs, refusals shown as toasts, the remembered choice in
 * the User settings, and the tether stop once the limit is met. The current limit is read from the
 * static TrafficStatsService.getByteDataLimit(), which gives -1 after a cancel or an untick.
 */
package com.vn.fenroren.wifihotspot;

import android.content.Intent;
import android.net.TrafficStats;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.vn.fenroren.wifihotspot.activities.MainActivity;
import com.vn.fenroren.wifihotspot.dialogs.ByteDataSelectDialog;
import com.vn.fenroren.wifihotspot.dialogs.LimitDataDialog;
import com.vn.fenroren.wifihotspot.models.User;
import com.vn.fenroren.wifihotspot.services.TrafficStatsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.Arrays;

import static com.vn.fenroren.wifihotspot.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowTethering.class)
public class TrafficLimitTest {
    /**
     * Binary megabyte, so the 100 MB option is expected as 100 * 1,048,576 = 104,857,600 bytes;
     * being a long, it also keeps products such as 3 * 1024 * MB out of int overflow.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Starts the hotspot, then the traffic service that the main screen asked for, with this much
     * mobile traffic already counted by the device.
     */
    private static MainActivity hotspotWithTraffic(ServiceController<?>[] service) {
        // Baseline counters: traffic() adds its arguments to these same values, so the tests can
        // check that the screen shows only what was counted after this point.
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(500);
        MainActivity activity = hotspotOn("MyNet", "12345678");
        // The activity only asked for the service; this picks up the intent it used so the service
        // gets the same extras.
        Intent intent = shadowOf(app()).getNextStartedService();
        // The one-element array hands the controller back to the caller, which needs it later to
        // check that the service stopped itself; startCommand(0, 1) passes no flags and start id
        // 1.
        service[0] = Robolectric.buildService(TrafficStatsService.class, intent).create().startCommand(0, 1);
        idle();
        return activity;
    }

    /**
     * Arguments are offsets from the baseline; for example, traffic(2_000_000, 1_000_000) sets the
     * counters to 2,001,000 and 1,000,500.
     */
    private static void traffic(int received, int sent) {
        ShadowTrafficStats.setMobileRxBytes(1000 + received);
        ShadowTrafficStats.setMobileTxBytes(500 + sent);
        // Runs whatever the main looper has due within the next second; the assertions after each
        // call rely on this to see the new counters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Ticking the main checkbox is what opens the limit dialog, which is then looked up under its
     * class's simple name.
     */
    private static LimitDataDialog tickLimit(MainActivity activity) {
        ((CheckBox) activity.findViewById(R.id.activity_main_cbLimitData)).setChecked(true);
        idle();
        return (LimitDataDialog) dialog(activity, LimitDataDialog.class.getSimpleName());
    }

    private static void choose(LimitDataDialog dialog, int radio) {
        ((RadioButton) view(dialog, radio)).setChecked(true);
        idle();
    }

    private static String limitLabel(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_main_cbLimitData)).getText().toString();
    }

    @Test
    public void trafficShowsAndReachingTheLimitStopsTheHotspot() {
        ServiceController<?>[] service = new ServiceController<?>[1];
        MainActivity activity = hotspotWithTraffic(service);

        // The receive label must show 2,000,000 and not 2,001,000, which shows that the baseline
        // from service start is subtracted.
        traffic(2_000_000, 1_000_000);
        assertEquals(Formatter.formatShortFileSize(activity, 2_000_000),
                ((TextView) activity.findViewById(R.id.activity_main_tvReceive)).getText().toString());
        assertEquals(Formatter.formatShortFileSize(activity, 1_000_000),
                ((TextView) activity.findViewById(R.id.activity_main_tvTransmit)).getText().toString());

        LimitDataDialog dialog = tickLimit(activity);
        choose(dialog, R.id.fragment_dialog_limit_data_rb100MB);
        click(dialog, R.id.fragment_dialog_limit_data_btOk);
        // The 100 MB radio button gives 104,857,600 bytes.
        assertEquals(100 * MB, TrafficStatsService.getByteDataLimit());
        assertEquals("Limit data: " + Formatter.formatShortFileSize(activity, 100 * MB), limitLabel(activity));

        // 90 MB plus 10 MB is exactly the 100 MB limit, so reaching the limit, without going over
        // it, is enough to stop the hotspot; each value fits in an int.
        traffic((int) (90 * MB), (int) (10 * MB));

        // One start from hotspotOn, followed by exactly one stop caused by the limit.
        assertEquals(Arrays.asList("start 0", "stop 0"), ShadowTethering.requests);
        assertTrue(shadowOf(service[0].get()).isStoppedBySelf());
    }

    @Test
    public void otherAsksForASizeAndRejectsBadInput() {
        MainActivity activity = hotspotWithTraffic(new ServiceController<?>[1]);
        LimitDataDialog dialog = tickLimit(activity);
        // Choosing 100 MB first checks that a later cancelled "Other" does not fall back to it.
        choose(dialog, R.id.fragment_dialog_limit_data_rb100MB);
        choose(dialog, R.id.fragment_dialog_limit_data_rbOther);
        click(dialog(activity, ByteDataSelectDialog.class.getSimpleName()), R.id.fragment_dialog_byte_data_select_btCancel);
        click(dialog, R.id.fragment_dialog_limit_data_btOk);
        // Cancelling the size dialog and then confirming the limit dialog leaves no limit set.
        assertEquals(-1, TrafficStatsService.getByteDataLimit());

        dialog = tickLimit(activity);
        choose(dialog, R.id.fragment_dialog_limit_data_rbOther);
        DialogFragment size = dialog(activity, ByteDataSelectDialog.class.getSimpleName());

        // An empty size field is refused with a toast.
        click(size, R.id.fragment_dialog_byte_data_select_btOk);
        assertEquals(activity.getString(R.string.text_msg_no_byte_data_input), ShadowToast.getTextOfLatestToast());
        ((EditText) view(size, R.id.fragment_dialog_byte_data_select_edtByte)).setText("3x");
        click(size, R.id.fragment_dialog_byte_data_select_btOk);
        assertEquals(activity.getString(R.string.text_msg_invalid_input_data), ShadowToast.getTextOfLatestToast());
        // Invalid input must keep the size dialog open so the user can correct it.
        assertTrue(size.getDialog().isShowing());

        ((EditText) view(size, R.id.fragment_dialog_byte_data_select_edtByte)).setText("3");
        ((Spinner) view(size, R.id.fragment_dialog_byte_data_select_spType)).setSelection(1);
        click(size, R.id.fragment_dialog_byte_data_select_btOk);
        click(dialog, R.id.fragment_dialog_limit_data_btOk);

        // 3 * 1024 * MB = 3,221,225,472 bytes, which is larger than the int range.
        assertEquals(3 * 1024 * MB, TrafficStatsService.getByteDataLimit());
    }

    @Test
    public void limitBelowTrafficIsRefusedAndUntickingClearsTheLimit() {
        MainActivity activity = hotspotWithTraffic(new ServiceController<?>[1]);
        // 150 MB has already been used, which is more than the 100 MB limit tried next.
        traffic((int) (150 * MB), 0);

        LimitDataDialog dialog = tickLimit(activity);
        choose(dialog, R.id.fragment_dialog_limit_data_rb100MB);
        click(dialog, R.id.fragment_dialog_limit_data_btOk);
        // A limit below the traffic already counted is refused with a toast, leaves no limit and
        // unticks the main checkbox.
        assertEquals(activity.getString(R.string.text_msg_error_limit_data), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, TrafficStatsService.getByteDataLimit());
        assertFalse(((CheckBox) activity.findViewById(R.id.activity_main_cbLimitData)).isChecked());

        dialog = tickLimit(activity);
        // 500 MB is above the 150 MB already used, so this one is accepted.
        choose(dialog, R.id.fragment_dialog_limit_data_rb500MB);
        click(dialog, R.id.fragment_dialog_limit_data_btOk);
        assertEquals(500 * MB, TrafficStatsService.getByteDataLimit());
        ((CheckBox) activity.findViewById(R.id.activity_main_cbLimitData)).setChecked(false);
        idle();
        assertEquals(-1, TrafficStatsService.getByteDataLimit());
        assertEquals("Limit data", limitLabel(activity));
    }

    @Test
    public void rememberedChoiceComesBackChecked() {
        MainActivity activity = hotspotWithTraffic(new ServiceController<?>[1]);
        LimitDataDialog dialog = tickLimit(activity);
        choose(dialog, R.id.fragment_dialog_limit_data_rb2GB);
        ((CheckBox) view(dialog, R.id.fragment_dialog_limit_data_cbRememberChoice)).setChecked(true);
        click(dialog, R.id.fragment_dialog_limit_data_btOk);
        ((CheckBox) activity.findViewById(R.id.activity_main_cbLimitData)).setChecked(false);

        dialog = tickLimit(activity);

        // The reopened dialog must come back with the saved 2 GB choice, not the 50 MB option, and
        // with "remember" still ticked.
        assertTrue(((RadioButton) view(dialog, R.id.fragment_dialog_limit_data_rb2GB)).isChecked());
        assertFalse(((RadioButton) view(dialog, R.id.fragment_dialog_limit_data_rb50MB)).isChecked());
        assertTrue(((CheckBox) view(dialog, R.id.fragment_dialog_limit_data_cbRememberChoice)).isChecked());
    }

    @Test
    public void rememberedLimitIsShownAndTakenByTheService() {
        reset();
        // The settings are written before the hotspot starts, so both the main screen and the
        // service find them when they are created.
        User.getInstance().getSetting().setRememberDataLimit(true);
        User.getInstance().getSetting().setDataLimit(50 * MB);

        MainActivity activity = hotspotWithTraffic(new ServiceController<?>[1]);

        assertTrue(((CheckBox) activity.findViewById(R.id.activity_main_cbLimitData)).isChecked());
        assertEquals("Limit data: " + Formatter.formatShortFileSize(activity, 50 * MB), limitLabel(activity));
        assertEquals(50 * MB, TrafficStatsService.getByteDataLimit());
    }

    @Test
    public void unsupportedTrafficHidesTheTrafficPanel() {
        // With the counter reported as unsupported, the screen is expected to hide the traffic
        // views instead of showing numbers.
        ShadowTrafficStats.setMobileRxBytes((int) TrafficStats.UNSUPPORTED);
        MainActivity activity = hotspotOn("MyNet", "12345678");
        // The controller is not kept because this test never checks whether the service stops.
        Robolectric.buildService(TrafficStatsService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_vTraffic).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_cbLimitData).getVisibility());
    }
}
