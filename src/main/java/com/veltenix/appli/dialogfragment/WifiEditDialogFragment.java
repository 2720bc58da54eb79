/*
 * Shows a warning about changing the connection and, on confirm, opens WifiConnectionActivity with
 * the onlyChangeWifi extra set to true before passing the click to the base class; no value is
 * sent to the listener.
 */
package com.veltenix.appli.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltenix.appli.R;
import com.veltenix.appli.WifiConnectionActivity;

public class WifiEditDialogFragment extends BasePrefEditDialogFragment {
    public static WifiEditDialogFragment newInstance(int id)
    {
        Bundle args = getBaseArgs(id);
        WifiEditDialogFragment fragment = new WifiEditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(view!=null){
            TextView tv = (TextView)view.findViewById(R.id.info_wifi);
            tv.setText(R.string.connection_change_warning);
            // Enabled at once, since there is no value to change before confirming.
            button.setEnabled(true);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), WifiConnectionActivity.class);
        // Any click reaching onClick launches the activity; the view id is not checked.
        intent.putExtra("onlyChangeWifi",true);
        startActivity(intent);
        super.onClick(v);
    }

    @Override protected int getLayoutId() {
        return R.layout.pref_edit_wifi;
    }
}
