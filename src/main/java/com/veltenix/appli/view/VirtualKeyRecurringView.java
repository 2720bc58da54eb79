package com.veltenix.appli.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltenix.appli.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The schedule of a recurring virtual key: its week days and the daily hours from and to which
 * it opens. The hours are shown in VirtualKeyActivity's "hh:mm aa" format, which it parses back.
 */
public class VirtualKeyRecurringView extends LinearLayout {

    private final SimpleDateFormat hourFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
    private final RecurringDaysView cvWeekView;
    private final TextView tvStartRecurring;
    private final TextView tvEndRecurring;

    public VirtualKeyRecurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.virtual_key_recurring_view, this);
        cvWeekView = findViewById(R.id.cvWeekView);
        tvStartRecurring = findViewById(R.id.tvStartRecurring);
        tvEndRecurring = findViewById(R.id.tvEndRecurring);
        setDateTime(atHour(8), atHour(18));
        tvStartRecurring.setOnClickListener(v -> pickTime(tvStartRecurring));
        tvEndRecurring.setOnClickListener(v -> pickTime(tvEndRecurring));
    }

    public void initDays(List<Integer> days) {
        cvWeekView.setDays(days);
    }

    public void setDateTime(Date start, Date end) {
        tvStartRecurring.setText(hourFormat.format(start));
        tvEndRecurring.setText(hourFormat.format(end));
    }

    public TextView getTvStartRecurring() {
        return tvStartRecurring;
    }

    public TextView getTvEndRecurring() {
        return tvEndRecurring;
    }

    public RecurringDaysView getCvWeekView() {
        return cvWeekView;
    }

    private void pickTime(TextView target) {
        Calendar time = Calendar.getInstance();
        try {
            time.setTime(hourFormat.parse(target.getText().toString()));
        } catch (ParseException ignored) {
            // starts from now
        }
        new TimePickerDialog(getContext(), (picker, hour, minute) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(Calendar.HOUR_OF_DAY, hour);
            picked.set(Calendar.MINUTE, minute);
            target.setText(hourFormat.format(picked.getTime()));
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
    }

    private static Date atHour(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTime();
    }
}
