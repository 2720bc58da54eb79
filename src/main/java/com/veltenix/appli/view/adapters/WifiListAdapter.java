/*
 * Lists Wi-Fi networks by name, using ArrayAdapter for storage and getView to fill each row from
 * its SsidObject.
 */
package com.veltenix.appli.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltenix.appli.R;
import com.veltenix.appli.model.SsidObject;

import java.util.List;

public class WifiListAdapter extends ArrayAdapter<SsidObject> {

    public WifiListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public WifiListAdapter(Context context, int resource, List<SsidObject> list) {
        super(context, resource, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // convertView is a recycled row offered by the list. A new row is inflated from
        // wifi_list_item only when none is offered, whatever resource id was passed to the
        // constructor.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.wifi_list_item, parent, false);
        }

        SsidObject ssidObject = getItem(position);
        if (ssidObject != null) {

            TextView textView = view.findViewById(R.id.tvWifiName);
            // Guards against a layout without tvWifiName; the row is then returned unfilled.
            if (textView != null) {
                textView.setText(ssidObject.getWifiName());
            }
        }
        return view;
    }
}
