/*
 * Lists devices by name, with a mute toggle on each row and a name that selects the device when
 * tapped. setList supplies three lists: names and vuids are read by position, and doNotDisturbs
 * holds the vuids that are currently muted and drives each button's selected state. Tapping a name
 * posts a CHANGE_HI event with that vuid on the default EventBus. Tapping the button calls unmute
 * or mute through the application's user service, depending on the selected state. Only on success
 * does it update doNotDisturbs, rebind every row and send an ACTION_REFRESH_HOME local broadcast.
 */
package com.veltenix.appli.view.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Params;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.model.VeltenixEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HiListAdapter extends RecyclerView.Adapter<HiListAdapter.HiListHolder> {

    private static final String TAG = UserAdapter.class.getSimpleName();
    private List<String> names = new ArrayList<>();
    private List<String> vuids = new ArrayList<>();
    /**
     * Holds the vuids of muted devices; a row's button shows as selected when its vuid is in this
     * list.
     */
    private List<String> doNotDisturbs = new ArrayList<>();

    public HiListAdapter() {
    }

    @Override
    public HiListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.hi_list_view, viewGroup, false);
        return new HiListHolder(v);
    }

    @Override
    public void onBindViewHolder(final HiListHolder holder, final int position) {
        holder.btnMuteVisiophone.setSelected(false);
        final String currentVuid = vuids.get(position);
        // Example: with vuids ["a","b"] and doNotDisturbs ["b"], row 0 binds unselected and row 1
        // binds selected.
        holder.btnMuteVisiophone.setSelected(doNotDisturbs.contains(currentVuid));
        holder.tvNamesVisiophones.setText(names.get(position));
        holder.tvNamesVisiophones.setOnClickListener(view -> EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.CHANGE_HI, currentVuid)));
        holder.btnMuteVisiophone.setOnClickListener(view -> {
            // Selected stands for muted, so a selected button asks to unmute and an unselected one
            // asks to mute.
            if (view.isSelected()) {
                MainApplication.getApplication().veltenixAPI.userService()
                        .unmute(new Params.VisiophoneId(currentVuid), new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                // The button is not toggled directly: changing the list and
                                // calling notifyDataSetChanged lets the next bind set the selected
                                // state from doNotDisturbs.
                                doNotDisturbs.remove(currentVuid);
                                notifyDataSetChanged();
                                // The broadcast goes through LocalBroadcastManager, so only
                                // receivers registered inside this app for ACTION_REFRESH_HOME get
                                // it.
                                LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext())
                                        .sendBroadcast(new Intent("ACTION_REFRESH_HOME"));
                            }

                            @Override
                            public void onFailure(Throwable error) {
                            }
                        });
            } else {
                MainApplication.getApplication().veltenixAPI.userService()
                        .mute(new Params.VisiophoneId(currentVuid), new VeltenixAPI.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                doNotDisturbs.add(currentVuid);
                                notifyDataSetChanged();
                                LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext())
                                        .sendBroadcast(new Intent("ACTION_REFRESH_HOME"));
                            }

                            @Override
                            public void onFailure(Throwable error) {
                            }
                        });
            }
        });
    }

    static class HiListHolder extends RecyclerView.ViewHolder {
        public final TextView tvNamesVisiophones;
        private final ImageButton btnMuteVisiophone;

        HiListHolder(View v) {
            super(v);
            tvNamesVisiophones = v.findViewById(R.id.tv_names_visiophones);
            btnMuteVisiophone = v.findViewById(R.id.btn_mute);
        }
    }

    /**
     * The lists are kept by reference, so the add and remove done after a mute or unmute also
     * change the doNotDisturbs list the caller passed in.
     */
    public void setList(List<String> names, List<String> vuids, List<String> doNotDisturbs) {
        this.names = names;
        this.vuids = vuids;
        this.doNotDisturbs = doNotDisturbs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
