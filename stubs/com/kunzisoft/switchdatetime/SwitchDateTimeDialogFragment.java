// Stand-in for the SwitchDateTimePicker library class SwitchDateTimeDialogFragment.
// It shows a dialog with a DatePicker and a TimePicker, starting at the default date
// (now if none is set), and hands the picked date and time (seconds 0) to the listener.
// It has no switch between date and time views, no theming and no layout resources.
package com.kunzisoft.switchdatetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positiveButton";
    private static final String ARG_NEGATIVE = "negativeButton";

    // Fixed ids so the dialog saves and restores the pickers' state.
    private static final int DATE_PICKER_ID = 1;
    private static final int TIME_PICKER_ID = 2;

    private Date defaultDate;
    private OnButtonClickListener listener;

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    public static SwitchDateTimeDialogFragment newInstance(String title,
            String positiveButton, String negativeButton) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITIVE, positiveButton);
        args.putString(ARG_NEGATIVE, negativeButton);
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDefaultDateTime(Date date) {
        defaultDate = date;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        final Date start = defaultDate != null ? defaultDate : new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);

        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.setId(DATE_PICKER_ID);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setId(TIME_PICKER_ID);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(datePicker);
        column.addView(timePicker);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(column);

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setView(scroll)
                .setPositiveButton(args.getString(ARG_POSITIVE),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Commit any value still being typed into a picker.
                                datePicker.clearFocus();
                                timePicker.clearFocus();
                                Calendar picked = Calendar.getInstance();
                                picked.clear();
                                picked.set(datePicker.getYear(), datePicker.getMonth(),
                                        datePicker.getDayOfMonth(),
                                        timePicker.getCurrentHour(),
                                        timePicker.getCurrentMinute(), 0);
                                if (listener != null) {
                                    listener.onPositiveButtonClick(picked.getTime());
                                }
                            }
                        })
                .setNegativeButton(args.getString(ARG_NEGATIVE),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onNegativeButtonClick(start);
                                }
                            }
                        })
                .create();
    }
}
