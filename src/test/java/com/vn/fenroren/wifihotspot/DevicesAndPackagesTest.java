/*
 * Tests the operator-dependent package-data screen and the connected-devices list. The network
 * operator name set on the telephony shadow decides whether the main menu offers a package PDF;
 * PackagesDataActivity then leaves that PDF in the cache and shows it in a pager, or toasts an
 * error when the operator has none. The devices test derives its expected rows from /proc/net/arp
 * itself, so it holds on hosts with or without a readable table, and it also checks reloads, a
 * null result and loads that finish after their screen is destroyed.
 */
package com.vn.fenroren.wifihotspot;

import android.app.ProgressDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.vn.fenroren.wifihotspot.activities.DevicesConnectedActivity;
import com.vn.fenroren.wifihotspot.activities.MainActivity;
import com.vn.fenroren.wifihotspot.activities.PackagesDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static com.vn.fenroren.wifihotspot.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicesAndPackagesTest {

    /**
     * Fills a fresh menu through the activity's own callback, so the titles reflect the operator
     * set before startMain.
     */
    private static List<String> menuTitles(MainActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString().trim());
        }
        return titles;
    }

    /**
     * Must run before startMain, since the menu is built from the operator name at that point.
     */
    private static void operator(String name) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setNetworkOperatorName(name);
    }

    @Test
    public void viettelMenuOpensItsPackagesPdf() throws Exception {
        operator("Viettel");
        MainActivity main = startMain();
        // For Viettel, index 2 is the package item, with the operator name in its title.
        assertEquals("Package data Viettel", menuTitles(main).get(2));
        // Item id 3 opens the package screen, as the component check below confirms.
        shadowOf(main).clickMenuItem(3);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(PackagesDataActivity.class.getName(), intent.getComponent().getClassName());

        PackagesDataActivity activity = Robolectric.buildActivity(PackagesDataActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.activity_packages_data_pdfViewPager);
        // While the PDF loads, a ProgressDialog is the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The pager gets its adapter only when loading ends; waiting is capped at 250 × 20 ms = 5
        // seconds, and each idle lets a posted result reach the screen.
        for (int i = 0; i < 250 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, pager.getAdapter().getCount());
        // The PDF is written under pdfs/ in the cache directory and must not be empty.
        assertTrue(new File(activity.getCacheDir(), "pdfs/packs_data_viettel.pdf").length() > 0);

        // A copy that ends after its screen was turned and destroyed is left unused.
        PackagesDataActivity turned = Robolectric.buildActivity(PackagesDataActivity.class, intent).setup().pause().stop().destroy().get();
        // The completion is called by hand with the cached file's relative path and the cache
        // directory; the test requires only that it returns without an exception.
        turned.success("pdfs/packs_data_viettel.pdf", activity.getCacheDir().getPath());
    }

    @Test
    public void otherOperatorHasNoPackagesItemNorPdf() {
        operator("Orange");
        // Any other operator gets no package item at all.
        assertFalse(menuTitles(startMain()).toString().contains("Package data"));

        // Built without MainActivity's intent; with no package for the operator it toasts the load
        // error and closes its progress dialog.
        PackagesDataActivity activity = Robolectric.buildActivity(PackagesDataActivity.class).setup().get();
        assertEquals(activity.getString(R.string.text_msg_load_data_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void devicesListsArpEntriesWithMacAndReloadsOnSwipe() throws Exception {
        // Expected rows are table lines whose fourth field looks like a MAC address. The header
        // splits on runs of spaces into IP, address, HW, type and so on, so its fourth field is
        // "type", which does not match and drops out.
        List<String[]> expected = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/net/arp"))) {
                String[] values = line.split(" +");
                if (values[3].matches("..:..:..:..:..:..")) {
                    expected.add(values);
                }
            }
        } catch (Exception unreadable) {
            // Any failure, whether an unreadable file or a line with fewer than four fields,
            // empties the list, so the test then expects no rows.
            expected.clear();
        }
        // Needed here because this screen is built directly, not through startMain.
        reset();
        DevicesConnectedActivity activity = Robolectric.buildActivity(DevicesConnectedActivity.class).setup().get();
        // Lets the first load's result reach the list before it is counted.
        idle();
        RecyclerView list = activity.findViewById(R.id.activity_devices_connected_rcvContent);
        assertEquals(expected.size(), list.getAdapter().getItemCount());
        if (!expected.isEmpty()) {
            // The first row shows the first table entry's IP with an "IP: " prefix.
            TextView ip = list.getChildAt(0).findViewById(R.id.row_recycler_view_device_connect_tvIP);
            assertEquals("IP: " + expected.get(0)[0], ip.getText().toString());
        }

        SwipeRefreshLayout swipe = activity.findViewById(R.id.activity_devices_connected_spRefresh);
        // SwipeRefreshLayout keeps its refresh listener in a private field, so it is read by name
        // to trigger a reload without a gesture.
        SwipeRefreshLayout.OnRefreshListener onRefresh = ReflectionHelpers.getField(swipe, "mListener");
        onRefresh.onRefresh();
        idle();
        assertEquals(expected.size(), list.getAdapter().getItemCount());

        // An unreadable table gives the listener no list.
        onRefresh.onRefresh();
        activity.onLoadDevicesConnectComplete(null);
        // A null result empties the adapter and ends the refreshing state rather than failing.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());

        // A reload takes the old rows away at once, and a load that is still on its way when its
        // screen closes delivers nothing.
        idle();
        // Loads started from now on wait in this list instead of running, so the screen can be
        // seen mid-reload.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        onRefresh.onRefresh();
        idle();
        // The old rows are gone before the new load has run.
        assertEquals(0, list.getChildCount());
        // A second screen is built and destroyed while its own load waits in the held list.
        Robolectric.buildActivity(DevicesConnectedActivity.class).setup().pause().stop().destroy();
        // The held loads run only now, after that screen is gone; the test passes if this and the
        // idle that follows complete without an exception.
        held.forEach(Runnable::run);
        idle();
    }
}
