/*
 * Shows the current device's virtual keys from the objects manager, grouped under sticky section
 * headers for active and inactive keys. Nothing is cached: getItemCount, getHeaderId, header
 * binding and row binding each read getCurrentVisophone().getVirtualKeys() again. The list must
 * therefore stay unchanged between a count and the binds that follow, unless a notify is sent.
 * setEmptyView registers a data observer that shows or hides an optional empty view, and row taps
 * report their position to the listener.
 */
package com.veltenix.appli.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.cybenex.veltenix_phone.Models.Objects;
import com.veltenix.appli.R;
import com.veltenix.appli.listener.VirtualKeyListener;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.model.VirtualKeyObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VirtualKeysAdapter extends RecyclerView.Adapter<VirtualKeysAdapter.VirtualKeyHolder>
        implements StickyHeaderAdapter<VirtualKeysAdapter.HeaderHolder> {

    private static final String TAG = "VirtualKeysAdapter";
    private SimpleDateFormat dateFormat;
    private final Context context;
    private final VirtualKeyListener listener;
    private VeltenixObjectsManager objectsManager;
    private View emptyView;
    public VirtualKeysAdapter(Context context, VeltenixObjectsManager mObjectsManager, VirtualKeyListener listener) {
        this.context = context;
        dateFormat= new SimpleDateFormat("dd MMM hh:mm", Locale.getDefault());
        this.objectsManager = mObjectsManager;
        this.listener = listener;
    }

    @Override
    public VirtualKeyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.virtual_key_item, viewGroup, false);
        return new VirtualKeyHolder(v);
    }

    @Override
    public long getHeaderId(int position) {
        // Keys that share a header id are grouped under one header, so active keys get 0 and
        // inactive keys get 1; the sticky header decoration starts a new header wherever the id
        // changes from one position to the next.
        if (objectsManager.getCurrentVisophone().getVirtualKeys().get(position).isActive()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.virtualkey_header, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewHolder, int position) {
        // The label uses the same active test as getHeaderId, so a header's text matches its
        // section id.
        if (objectsManager.getCurrentVisophone().getVirtualKeys().get(position).isActive()) {
            viewHolder.header.setText(R.string.vk_actives);
        } else {
            viewHolder.header.setText(R.string.vk_inactives);
        }
    }

    /**
     * Only onChanged is overridden, so the empty view is refreshed on notifyDataSetChanged but not
     * on item-range notifications.
     */
    private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            // Show the empty view only while there are no keys
            if (getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    public RecyclerView.AdapterDataObserver getEmptyObserver() {
        return emptyObserver;
    }

    /**
     * Registering and then calling onChanged right away makes the empty view match the current
     * count before any data change is notified.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        registerAdapterDataObserver(emptyObserver);
        emptyObserver.onChanged();
    }

    @Override
    public void onBindViewHolder(VirtualKeyHolder holder, final int currentP) {
        VirtualKeyObject object = objectsManager.getCurrentVisophone().getVirtualKeys().get(currentP);
        Objects.VirtualKey item = object.getItem();
        if (item != null) {
            holder.tvVirtualKeyLabel.setText(item.label);

            // expires is a Boolean that may be null, and in that case neither the type text nor
            // the status icon is set here.
            if (item.expires != null) {
                // Expiring active keys show vk_active_until filled with month, day and year,
                // expiring inactive keys show the temporary label, and keys that do not expire
                // show no type text.
                if (item.expires) {
                    if (!object.isActive()) {
                        holder.tvVirtualKeyType.setText(R.string.key_type_temporary);
                    } else {
                        String info = context.getString(R.string.vk_active_until, item.expiresAtMonth, item.expiresAtDate, item.expiresAtYear);
                        holder.tvVirtualKeyType.setText(info);
                    }
                } else {
                    holder.tvVirtualKeyType.setText("");
                }

                if (object.isActive()) {
                    holder.ivKeyStatus.setImageResource(R.drawable.active_drawable_circle);
                } else {
                    holder.ivKeyStatus.setImageResource(R.drawable.inactive_drawable_circle);
                }
            }
        }
        // currentP is the position captured at bind time, and the listener receives that value on
        // tap.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(currentP);
            }
        });
    }

    @Override
    public int getItemCount() {
        return objectsManager.getCurrentVisophone().getVirtualKeys().size();
    }

    class VirtualKeyHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final TextView tvVirtualKeyLabel;
        private final TextView tvVirtualKeyType;
        private final ImageView ivKeyStatus;

        VirtualKeyHolder(View v) {
            super(v);
            view = v;
            tvVirtualKeyLabel = v.findViewById(R.id.tvVirtualKeyLabel);

            tvVirtualKeyType = v.findViewById(R.id.tvVirtualKeyType);
            ivKeyStatus = v.findViewById(R.id.ivKeyStatus);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView header;

        public HeaderHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.tvVirtualKeysHeader);
        }
    }
}
