/*
 * Lets the user pick either a time of day or a calendar date in one dialog and reports the choice
 * as a Date to the base class's listener. A factory stores the starting Date under "value". The
 * four-argument factory also stores a "date" flag. onCreateView reads that flag to show one picker
 * and hide the other, then preloads the visible picker from the Date. onClick reads back from
 * whichever picker the flag chose, so the flag field must already be set by onCreateView before
 * any click.
 */
package com.veltenix.appli.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.veltenix.appli.R;
import com.veltenix.appli.fragments.ParametersFragment;

import java.util.Calendar;
import java.util.Date;

public class HoursEditDialogFragment extends BasePrefEditDialogFragment {

    private TimePicker timePicker;
    private boolean showDatePicker;
    private DatePicker datePicker;

    public HoursEditDialogFragment() {
    }

    public static HoursEditDialogFragment newInstance(int id) {
        Bundle args = getBaseArgs(id);
        HoursEditDialogFragment fragment = new HoursEditDialogFragment();
        // The stored parameter for this id must be a Date or null, or this cast fails. No "date"
        // flag is written here, so this form always opens the time picker.
        Date firstValue = (Date) ParametersFragment.ParamAdapter.getValue(id);
        args.putSerializable("value", firstValue);
        fragment.setArguments(args);
        return fragment;
    }

    public static HoursEditDialogFragment newInstance(int id, String fragmentTitle, Date date, boolean isDateTimePicker) {
        Bundle args = getBaseArgs(id, fragmentTitle);
        HoursEditDialogFragment hoursEditDialogFragment = new HoursEditDialogFragment();
        args.putBoolean("date", isDateTimePicker);
        args.putSerializable("value", date);
        hoursEditDialogFragment.setArguments(args);
        return hoursEditDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // A missing "date" key reads as false, which selects the time picker.
        showDatePicker = getArguments().getBoolean("date");
        if(root != null) {
            timePicker = root.findViewById(R.id.from);
            if (showDatePicker) {
                timePicker.setVisibility(View.GONE);
                datePicker = root.findViewById(R.id.my_date_picker);
                datePicker.setVisibility(View.VISIBLE);
                Date date = (Date) getArguments().getSerializable("value");
                if (date != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // Calendar months and DatePicker months are both zero-based, so the month
                    // passes through unchanged.
                    datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                }
            } else {
                Date date = (Date) getArguments().getSerializable("value");
                if (date != null) {
                    timePicker.setHour(date.getHours());
                    timePicker.setMinute(date.getMinutes());
                }
            }
        }
        button.setEnabled(true);
        return root;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pref_edit_hours;
    }

    @Override
    public void onClick(View v) {
        if (showDatePicker) {
            // Starts from the current moment and replaces only year, month and day, so the
            // reported Date keeps the present time of day. Picking 3 March gives 3 March at the
            // current clock time.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, datePicker.getYear());
            cal.set(Calendar.MONTH, datePicker.getMonth());
            cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            if (listener != null) {
                listener.onChangedValue(id, cal.getTime());
            }
        } else {
            int hour = timePicker.getHour();
            int minute = timePicker.getMinute();
            // Today's date with hour and minute replaced; seconds and milliseconds keep their
            // current values. Choosing 14:30 at 09:12:45 yields today at 14:30:45.
            Date date = new Date();
            date.setHours(hour);
            date.setMinutes(minute);
            if (listener != null) {
                listener.onChangedValue(id, date);
            }
        }
        super.onClick(v);
    }

}
