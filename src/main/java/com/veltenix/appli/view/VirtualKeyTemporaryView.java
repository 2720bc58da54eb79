/*
 * Shows the end of a temporary key as two text views, a date and an hour, and keeps that end
 * strictly after a start time. The text itself is the only copy of the end: getEnd parses it back
 * with the same two formats that setEnd writes with, so every change goes from text to DateTime,
 * through setEnd, and back to text. Taps open the platform date and time pickers, seeded from the
 * parsed end, and their results also pass through setEnd. setStartDate checks the current end
 * again against a new start.
 */
package com.veltenix.appli.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltenix.appli.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * The end of a temporary virtual key, a date and an hour in VirtualKeyActivity's formats, which
 * it parses back. The end is kept after the key's start: an earlier one moves to a day after it.
 */
public class VirtualKeyTemporaryView extends LinearLayout {

    /**
     * A 12-hour clock with an am/pm marker, so "03:30 PM" parses back to 15:30; both formats use
     * the device locale, so the text differs between locales.
     */
    private final SimpleDateFormat hourFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
    private final TextView tvEndDate;
    private final TextView tvEndHour;
    /**
     * Until setStartDate is called, the start is the moment the view was built.
     */
    private DateTime startDate = DateTime.now();

    public VirtualKeyTemporaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.virtual_key_temporary_view, this);
        tvEndDate = findViewById(R.id.tvEndDate);
        tvEndHour = findViewById(R.id.tvEndHour);
        // The first end is one day after construction time, which already passes setEnd's check.
        setEnd(startDate.plusDays(1));
        tvEndDate.setOnClickListener(v -> pickDate());
        tvEndHour.setOnClickListener(v -> pickHour());
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
        // An end that the new start has reached or passed moves to one day after the start: with
        // an end of 10 May 09:00 and a new start of 12 May 08:00, the end becomes 13 May 08:00.
        setEnd(getEnd());
    }

    /**
     * Writes the text without the start check; text that does not match the formats makes getEnd
     * fall back to startDate.
     */
    public void setDateTime(String date, String hour) {
        tvEndDate.setText(date);
        tvEndHour.setText(hour);
    }

    public TextView getTvEndDate() {
        return tvEndDate;
    }

    public TextView getTvEndHour() {
        return tvEndHour;
    }

    private DateTime getEnd() {
        try {
            // Only the hour and minute of the parsed hour are used, laid on the parsed date
            // (midnight in the default zone); seconds are zeroed.
            Date date = dateFormat.parse(tvEndDate.getText().toString());
            Date hour = hourFormat.parse(tvEndHour.getText().toString());
            return new DateTime(date).withTime(new DateTime(hour).getHourOfDay(), new DateTime(hour).getMinuteOfHour(), 0, 0);
        } catch (ParseException e) {
            // The start itself is never after the start, so any setEnd given this fallback resets
            // the end to start plus one day.
            return startDate;
        }
    }

    private void setEnd(DateTime end) {
        // An end equal to the start also counts as too early.
        if (!end.isAfter(startDate)) {
            end = startDate.plusDays(1);
        }
        setDateTime(dateFormat.format(end.toDate()), hourFormat.format(end.toDate()));
    }

    private void pickDate() {
        DateTime end = getEnd();
        // Joda months run 1 to 12 and the picker's run 0 to 11, hence -1 going in and +1 coming
        // out: March is 3, goes in as 2 and comes back as 3. The listener calls getEnd again so
        // that the current hour is kept.
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (picker, year, month, day) ->
                setEnd(getEnd().withDate(year, month + 1, day)), end.getYear(), end.getMonthOfYear() - 1, end.getDayOfMonth());
        // This blocks days before the start's day only; a same-day end with an earlier hour is
        // still caught by setEnd.
        dialog.getDatePicker().setMinDate(startDate.getMillis());
        dialog.show();
    }

    private void pickHour() {
        DateTime end = getEnd();
        // The dialog follows the device's 24-hour setting, while the text always uses the 12-hour
        // format.
        new TimePickerDialog(getContext(), (picker, hour, minute) -> setEnd(getEnd().withTime(hour, minute, 0, 0)),
                end.getHourOfDay(), end.getMinuteOfHour(), DateFormat.is24HourFormat(getContext())).show();
    }
}
