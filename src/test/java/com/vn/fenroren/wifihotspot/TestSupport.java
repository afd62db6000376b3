/*
 * Shared helpers for the Robolectric tests: launching MainActivity from the launcher intent,
 * clicking views in activities and dialog fragments, finding dialogs by tag and draining the main
 * looper. reset clears the app's static singletons and the recorded tethering requests and makes
 * AsyncTask work run on the calling thread; startMain calls it before every launch.
 * ShadowTethering records the start and stop calls the tests assert on.
 */
package com.vn.fenroren.wifihotspot;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vn.fenroren.wifihotspot.activities.MainActivity;
import com.vn.fenroren.wifihotspot.managers.AdsManager;
import com.vn.fenroren.wifihotspot.models.User;
import com.vn.fenroren.wifihotspot.services.TrafficStatsService;
import com.vn.fenroren.wifihotspot.utils.BluetoothTetherHelper;
import com.vn.fenroren.wifihotspot.utils.WifiHotspotHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and plays the device's part where Robolectric has none.
 */
public final class TestSupport {

    /**
     * Records the tethering requests that reach the system; Robolectric's own has none.
     */
    @Implements(ConnectivityManager.class)
    public static class ShadowTethering extends ShadowConnectivityManager {
        /**
         * Static, so it outlives a single test; reset clears it. Entries read "start " or "stop "
         * followed by the tethering type.
         */
        public static final List<String> requests = new ArrayList<>();

        @Implementation
        protected void startTethering(int type, boolean showProvisioningUi, ConnectivityManager.OnStartTetheringCallback callback) {
            // Only records the request: the callback is never called and no tethering state
            // changes.
            requests.add("start " + type);
        }

        @Implementation
        protected void stopTethering(int type) {
            requests.add("stop " + type);
        }
    }

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestSupport() {
    }

    /**
     * The app's singletons outlive a test's application: each test starts without them. Background
     * tasks run at once, and their results arrive when the main looper idles.
     */
    public static void reset() {
        // Fields are named as their classes declare them; if one is renamed, ReflectionHelpers
        // fails here at run time.
        ReflectionHelpers.setStaticField(WifiHotspotHelper.class, "wifiHotspotHelper", null);
        ReflectionHelpers.setStaticField(BluetoothTetherHelper.class, "bluetoothTetherHelper", null);
        ReflectionHelpers.setStaticField(AdsManager.class, "adsManager", null);
        ReflectionHelpers.setStaticField(User.class, "user", null);
        // The traffic service goes back to not running, with its byte limit back to -1.
        ReflectionHelpers.setStaticField(TrafficStatsService.class, "running", false);
        ReflectionHelpers.setStaticField(TrafficStatsService.class, "byteDataLimit", -1L);
        ShadowTethering.requests.clear();
        // Each reset restores immediate execution, replacing any executor a test installed, such
        // as the holding list in DevicesAndPackagesTest.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static MainActivity startMain() {
        reset();
        // Uses the package's launcher intent, so MainActivity starts as it would from the home
        // screen.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup drives the activity through create, start and resume until it is visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Lets work posted during start-up run before the test looks at the screen.
        idle();
        return activity;
    }

    /**
     * Starts the hotspot from the main screen with this name and password.
     */
    public static MainActivity hotspotOn(String name, String pass) {
        MainActivity activity = startMain();
        ((EditText) activity.findViewById(R.id.activity_main_edtName)).setText(name);
        ((EditText) activity.findViewById(R.id.activity_main_edtPass)).setText(pass);
        // The press goes through click, so its posted effects have run when this returns.
        click(activity, R.id.activity_main_acbAction);
        return activity;
    }

    public static void click(FragmentActivity activity, int id) {
        // Draining the looper after the click lets its posted effects show before the next assert.
        activity.findViewById(id).performClick();
        idle();
    }

    public static void click(DialogFragment dialog, int id) {
        // getView is null until the dialog's view exists, so this is only for a shown dialog.
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    public static <T extends View> T view(DialogFragment dialog, int id) {
        // The return type is inferred from the caller, so no cast is needed at the call site.
        return dialog.getView().findViewById(id);
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Null when no fragment has this tag, which tests use to check that a dialog was
        // dismissed.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void idle() {
        // Runs each task due now on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
