/*
 * Edits a motion sensor range as an index into the motion_sensor_range_icons string array,
 * starting from the value that newInstance copies out of ParametersFragment.ParamAdapter into the
 * arguments. The increment and decrement buttons step the index without leaving the array, a tap
 * on the icon steps it forward and wraps to 0, and every change re-runs updateViews. On confirm
 * the index goes to the listener, plus 10 when the fast-motion box is unchecked, and the zone
 * button opens AreaSettingActivity.
 */
package com.veltenix.appli.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltenix.appli.AreaSettingActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.fragments.ParametersFragment;

public class SensorRangeEditDialogFragment extends BasePrefEditDialogFragment{
    private static final String TAG = "SensorRangeEditDialogFragment";
    private TextView icon;
    private View increment;
    private View decrement;
    private CheckBox detectFastMotion;
    private int currentSensitivity = 0;
    private String[] sensitivityIconTexts;

    public static SensorRangeEditDialogFragment newInstance(int id){
        Bundle args = getBaseArgs(id);
        SensorRangeEditDialogFragment fragment = new SensorRangeEditDialogFragment();
        // The value is read here, when the fragment is built, not later when its view is created.
        args.putInt("value", (int) ParametersFragment.ParamAdapter.getValue(id));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The length of this array sets the valid index range, 0 to length minus 1, used by
        // updateViews and by every stepping case in onClick.
        sensitivityIconTexts = getResources().getStringArray(R.array.motion_sensor_range_icons);
        if (view != null) {
            Bundle args = getArguments();
            if(args != null){
                currentSensitivity = args.getInt("value", 0);
            } else {
                currentSensitivity = 0;
            }
            icon = (TextView) view.findViewById(R.id.icon);
            icon.setOnClickListener(this);

            increment = view.findViewById(R.id.increment);
            increment.setOnClickListener(this);

            decrement = view.findViewById(R.id.decrement);
            decrement.setOnClickListener(this);

            detectFastMotion = (CheckBox)view.findViewById(R.id.detectFastMotion);
            // The box is cleared only when fast motion is excluded; otherwise it keeps whatever
            // state the layout gives it.
            if(ParametersFragment.ParamAdapter.isFastMotionExcluded()){
                detectFastMotion.setChecked(false);
            }
            detectFastMotion.setOnClickListener(this);

            // Enabled at once, so the starting value can be confirmed without any change.
            button.setEnabled(true);

            // Runs only after all the views above are found, since it touches the icon, both step
            // buttons and the box.
            updateViews();

            View zone = view.findViewById(R.id.bt_zone);
            zone.setOnClickListener(this);
        }


        return view;
    }

    /**
     * Hides whichever step would leave the range and shows the icon text for the current index; at
     * index 0 the fast-motion box is hidden too, yet its checked state still counts on confirm, so
     * index 0 with the box unchecked sends 10.
     */
    private void updateViews(){
        if (currentSensitivity == 0){
            decrement.setVisibility(View.GONE);
            detectFastMotion.setVisibility(View.GONE);
            increment.setVisibility(View.VISIBLE);
        }else if (currentSensitivity == sensitivityIconTexts.length - 1){
            detectFastMotion.setVisibility(View.VISIBLE);
            decrement.setVisibility(View.VISIBLE);
            increment.setVisibility(View.GONE);
        }else{
            detectFastMotion.setVisibility(View.VISIBLE);
            decrement.setVisibility(View.VISIBLE);
            increment.setVisibility(View.VISIBLE);
        }
        icon.setText(sensitivityIconTexts[currentSensitivity]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button:
                if (listener != null) {
                    // An offset of 10 is added when fast motion detection is unchecked
                    if (!detectFastMotion.isChecked()) {
                        listener.onChangedValue(this.id, this.currentSensitivity + 10);
                    } else {
                        listener.onChangedValue(this.id, this.currentSensitivity);
                    }
                }
                // The value is reported to the listener before the base class handles the click.
                super.onClick(v);
                break;
            case R.id.icon:
                currentSensitivity++;
                // With four icon texts, a tap at index 3 gives 4, equal to the length, so the
                // index wraps to 0.
                if (currentSensitivity == sensitivityIconTexts.length){
                    currentSensitivity = 0;
                }
                Log.i(TAG, "onClick: currentSensitivity=" + currentSensitivity);
                button.setEnabled(true);
                updateViews();
                break;

            case R.id.increment:
                // Clamped rather than wrapped: at the last index a press leaves the value
                // unchanged.
                if(currentSensitivity < sensitivityIconTexts.length - 1){
                    currentSensitivity += 1;
                }
                Log.i(TAG, "onClick: currentSensitivity=" + currentSensitivity);
                button.setEnabled(true);
                updateViews();
                break;
            case R.id.decrement:
                if(currentSensitivity > 0){
                    currentSensitivity -= 1;
                }
                Log.i(TAG, "onClick: currentSensitivity=" + currentSensitivity);
                button.setEnabled(true);
                updateViews();
                break;
            // Toggling the box changes no index, so only the button needs updating.
            case R.id.detectFastMotion:
                button.setEnabled(true);
                break;
            case R.id.bt_zone:
                startActivity(new Intent(requireActivity(), AreaSettingActivity.class));
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.pref_edit_sensor_range;
    }
}
