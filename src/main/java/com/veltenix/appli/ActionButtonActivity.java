/*
 * Step six of a seven-step installation flow lets the user set up two action buttons and choose a
 * time zone. onCreate wraps each button view in a controller with default data. It fills a spinner
 * with every time zone ID the runtime knows and preselects the device's current zone. Spinner
 * picks are kept in selectedTimeZone. validate packs both controllers' data and that zone into a
 * Bundle and passes it to finishMe with the launching intent.
 */
package com.veltenix.appli;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.veltenix.appli.presentation.ActionButtonData;
import com.veltenix.appli.view.ActionButtonController;

import java.util.Calendar;
import java.util.TimeZone;

public class ActionButtonActivity extends InstallationActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Bundle keys under which validate stores the two button data objects and the chosen time zone
     * ID.
     */
    public static final String BUTTON_1_EXTRA = "BUTTON_1_EXTRA";
    public static final String BUTTON_2_EXTRA = "BUTTON_2_EXTRA";
    public static final String TIME_ZONE_EXTRA = "TIME_ZONE";


    private ActionButtonController first;
    private ActionButtonController second;
    private String selectedTimeZone;


    @Override
    protected int getCurrentStepNumber() {
        return 6;
    }

    @Override
    protected int getNbSteps() {
        return 7;
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.action_button_activity;
    }

    @Override
    protected Class<?> getNextActivity() {
        return SetActionButtonsSecurityPasswordActivity.class;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.first = new ActionButtonController(findViewById(R.id.first_action_button));
        this.first.setHint(R.string.action_button_name_1);
        // The first button starts tied to the "RELAY1" identifier with a localized default name;
        // the other arguments are passed as they stand.
        this.first.setData(new ActionButtonData("RELAY1", "k", this.getString(R.string.action_button_default_name_1), false, 15));


        this.second = new ActionButtonController(findViewById(R.id.second_action_button));
        this.second.setHint(R.string.action_button_name_2);
        this.second.setData(new ActionButtonData("RELAY2", "k", this.getString(R.string.action_button_default_name_2), false, 15));

        String[] timeZones = TimeZone.getAvailableIDs();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, timeZones);

        Spinner sp = (Spinner) findViewById(R.id.spinner);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(this);
        // Preselects the device's own zone, so a zone is shown even if the user never opens the
        // spinner; onItemSelected then records the selection.
        sp.setSelection(adapter.getPosition(Calendar.getInstance().getTimeZone().getID()));
    }

    /**
     * Reads each controller's data when called, so edits made in the button views are included;
     * the time zone is whatever onItemSelected last stored.
     */
    public void validate(View v) {
        Bundle extra = new Bundle();
        extra.putParcelable(BUTTON_1_EXTRA, first.getData());
        extra.putParcelable(BUTTON_2_EXTRA, second.getData());
        extra.putString(TIME_ZONE_EXTRA, selectedTimeZone);
        finishMe(getIntent(), extra);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the ID string shown at the chosen position; this is the value validate sends under
        // TIME_ZONE_EXTRA.
        selectedTimeZone = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
