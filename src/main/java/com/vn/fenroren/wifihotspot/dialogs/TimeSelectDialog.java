/*
 * Builds and shows a dialog with a DatePicker and a TimePicker, set up once from the Builder's
 * values and shown by display(). A click on OK or Cancel only records whether OK was pressed and
 * then dismisses. The single onDismiss handler then reads the pickers and calls the listener, so a
 * back press or a touch outside is handled the same way as Cancel. The Builder's flags change only
 * the window's look: a transparent window background, an optional rounded background and an
 * optional full-width placement at the bottom.
 */
package com.vn.fenroren.wifihotspot.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.vn.fenroren.wifihotspot.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and a time, starting no earlier than minDateRange. OK reports the picked moment;
 * closing the dialog any other way reports a cancel.
 */
public class TimeSelectDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Kept after construction because onDismiss reads the listener from it.
     */
    private final Builder builder;
    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    /**
     * Only OK sets this, and it does so before dismiss(), so onDismiss can tell OK apart from
     * every other way of closing.
     */
    private boolean isSelected;

    private TimeSelectDialog(Builder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time_select);
        // Every way of closing ends in onDismiss, so this listener is the one place where results
        // are delivered.
        dialog.setOnDismissListener(this);

        ((TextView) dialog.findViewById(R.id.dialog_time_select_tvTitle)).setText(builder.title);
        datePicker = dialog.findViewById(R.id.dialog_time_select_dpDate);
        timePicker = dialog.findViewById(R.id.dialog_time_select_tpTime);
        // Follows the device's 12- or 24-hour setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(builder.context));
        // Without a min date the pickers open at their default values and no date is ruled out.
        if (builder.minDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(builder.minDate);
            // The lower bound applies to the date picker only, because the time picker has no
            // bound. On the minimum day an hour earlier than the minimum can still be picked.
            datePicker.setMinDate(calendar.getTimeInMillis());
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Both pickers start at the minimum moment itself.
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
        dialog.findViewById(R.id.dialog_time_select_btOk).setOnClickListener(this);
        dialog.findViewById(R.id.dialog_time_select_btCancel).setOnClickListener(this);

        Window window = dialog.getWindow();
        // The window is made transparent so that the layout root's own background, including the
        // curved drawable, gives the dialog its visible shape.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (builder.curved) {
            dialog.findViewById(R.id.dialog_time_select_vRoot).setBackgroundResource(R.drawable.bg_dialog_curved);
        }
        if (builder.bottomSheet) {
            window.setGravity(Gravity.BOTTOM);
            // The width fills the screen and the height wraps the content, placed at the bottom
            // edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel falls through with isSelected still false, so onDismiss reports a cancel.
        if (v.getId() == R.id.dialog_time_select_btOk) {
            isSelected = true;
        }
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // With no listener, closing the dialog reports nothing.
        if (builder.listener == null) {
            return;
        }
        if (isSelected) {
            Calendar calendar = Calendar.getInstance();
            // The month is zero-based on both sides, so it passes straight through. Seconds and
            // milliseconds are set to zero: picking 14:05 gives a Date at exactly 14:05:00.000 on
            // the picked day, in the default time zone.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
            calendar.set(Calendar.MILLISECOND, 0);
            builder.listener.onDateSelected(calendar.getTime());
        } else {
            builder.listener.onCancelSelect();
        }
    }

    public static class Builder {
        private final Context context;
        private boolean bottomSheet, curved;
        private Date minDate;
        private String title;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Places the dialog at the bottom of the screen, across its width.
         */
        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        /**
         * Gives the dialog rounded top corners.
         */
        public Builder curved() {
            curved = true;
            return this;
        }

        public Builder minDateRange(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a fresh dialog from the Builder's current values, and the Builder keeps
         * no reference to it.
         */
        public void display() {
            new TimeSelectDialog(this).dialog.show();
        }
    }

    public interface Listener {
        void onDateSelected(Date date);

        void onCancelSelect();
    }
}
