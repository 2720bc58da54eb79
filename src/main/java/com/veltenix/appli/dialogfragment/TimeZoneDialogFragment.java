/*
 * Lets the user choose a time zone ID from a spinner filled with every ID TimeZone reports,
 * preselecting the stored ID that newInstance puts in the arguments. onItemSelected keeps the
 * latest choice in selectedTimeZone, and any click that reaches onClick sends that string to the
 * listener before the base class handles it.
 */
package com.veltenix.appli.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.veltenix.appli.R;
import com.veltenix.appli.fragments.ParametersFragment;

import java.util.TimeZone;

public class TimeZoneDialogFragment extends BasePrefEditDialogFragment implements
        AdapterView.OnItemSelectedListener {
    /**
     * Null until the spinner reports its first selection; afterwards holds the ID text of the
     * latest selected item.
     */
    private String selectedTimeZone;

    public static TimeZoneDialogFragment newInstance(int id) {
        Bundle args = getBaseArgs(id);
        TimeZoneDialogFragment fragment = new TimeZoneDialogFragment();
        args.putString("value", (String) ParametersFragment.ParamAdapter.getValue(id));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_edit_time_zone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            String[] timeZoneChoices = TimeZone.getAvailableIDs();
            ArrayAdapter<String> timeZoneAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, timeZoneChoices);
            Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
            spinner.setAdapter(timeZoneAdapter);
            spinner.setOnItemSelectedListener(this);
            String timeZone = getArguments().getString("value");
            if (timeZone != null) {
                // The stored string is matched against the spinner entries by equality to find its
                // position.
                spinner.setSelection(timeZoneAdapter.getPosition(timeZone));
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // No view id check here: every click routed to this method reports the current selection.
        if (listener != null) {
            listener.onChangedValue(this.id, this.selectedTimeZone);
        }
        super.onClick(v);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first selection comes from the initial value, so only later ones enable the button
        if (selectedTimeZone != null) {
            this.button.setEnabled(true);
        }
        // Recorded after the null check above, so that check sees the previous choice, not this
        // one.
        selectedTimeZone = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
