package com.vn.fenroren.wifihotspot.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

public class OtherUtils {

    /**
     * Writing system settings needs a grant from the user from API 23 on.
     */
    public static boolean hasWriteSetting(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * Opens the system screen that grants WRITE_SETTINGS to this app when it is not granted.
     */
    public static void checkWriteSetting(Activity activity) {
        if (!hasWriteSetting(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the system tethering settings screen by its component name.
     */
    public static void openTetherSettings(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideSoftInput(view);
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The menu title with the icon drawn before the text.
     */
    public static CharSequence createMenuIconWithText(Drawable drawable, String title) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        SpannableString text = new SpannableString("    " + title);
        text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Counts this use and shows AppRate's dialog once its conditions are met.
     */
    public static void showAppRateDialogIfMeetsConditions(Activity activity, OnClickButtonListener listener) {
        AppRate appRate = AppRate.with(activity);
        appRate.setOnClickButtonListener(listener);
        appRate.monitor();
        AppRate.showRateDialogIfMeetsConditions(activity);
    }
}
