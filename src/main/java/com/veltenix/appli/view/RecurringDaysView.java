/*
 * Weekday picker with seven checkboxes that converts between the checked boxes and a list of day
 * numbers, where Sunday is 0. getFormated reads the boxes in order from Sunday to Saturday, and
 * setDays checks the boxes named in a list.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltenix.appli.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecurringDaysView extends LinearLayout {

    @BindView(R.id.cbSunday)
    CheckBox cbSunday;
    @BindView(R.id.cbMonday)
    CheckBox cbMonday;
    @BindView(R.id.cbTuesday)
    CheckBox cbTuesday;
    @BindView(R.id.cbWednesday)
    CheckBox cbWednesday;
    @BindView(R.id.cbThursday)
    CheckBox cbThursday;
    @BindView(R.id.cbFriday)
    CheckBox cbFriday;
    @BindView(R.id.cbSaturday)
    CheckBox cbSaturday;

    public RecurringDaysView(Context context) {
        super(context);
        init();
    }

    public RecurringDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecurringDaysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.virtual_key_recurrence_days, this);
        ButterKnife.bind(this);
    }

    /**
     * Each checked box adds its Calendar constant minus one, because Calendar numbers the days
     * from Sunday as 1 to Saturday as 7. With Monday and Friday checked the result is [1, 5], and
     * with no boxes checked it is an empty list.
     */
    public List<Integer> getFormated(){
        List<Integer> formated = new ArrayList<>();
        if (cbSunday.isChecked()){
            formated.add(Calendar.SUNDAY-1);
        }
        if (cbMonday.isChecked()){
            formated.add(Calendar.MONDAY-1);
        }
        if (cbTuesday.isChecked()){
            formated.add(Calendar.TUESDAY-1);
        }
        if (cbWednesday.isChecked()){
            formated.add(Calendar.WEDNESDAY-1);
        }
        if (cbThursday.isChecked()){
            formated.add(Calendar.THURSDAY-1);
        }
        if (cbFriday.isChecked()){
            formated.add(Calendar.FRIDAY-1);
        }
        if (cbSaturday.isChecked()){
            formated.add(Calendar.SATURDAY-1);
        }
        return formated;
    }

    /**
     * setDays only checks boxes and never unchecks them, so the view ends up showing its earlier
     * checks plus the list. Values outside 0 to 6 match no case and are ignored, duplicates check
     * the same box again, and a null list throws at the loop.
     */
    public void setDays(List<Integer> days) {
        for (int dayFormatedFromSunFri : days){
            switch (dayFormatedFromSunFri){
                // These labels are constant expressions, so Calendar.SUNDAY-1 becomes 0, and each
                // label matches the same number that getFormated produces for that day.
                case Calendar.SUNDAY-1:
                    cbSunday.setChecked(true);
                    break;
                case Calendar.MONDAY-1:
                    cbMonday.setChecked(true);
                    break;
                case Calendar.TUESDAY-1:
                    cbTuesday.setChecked(true);
                    break;
                case Calendar.WEDNESDAY-1:
                    cbWednesday.setChecked(true);
                    break;
                case Calendar.THURSDAY-1:
                    cbThursday.setChecked(true);
                    break;
                case Calendar.FRIDAY-1:
                    cbFriday.setChecked(true);
                    break;
                case Calendar.SATURDAY-1:
                    cbSaturday.setChecked(true);
                    break;
            }
        }
    }
}
