/*
 * Shows a tappable list of names and reports the matching identifier when a row is tapped. setData
 * swaps in two parallel lists together, and a row at position p shows names[p] while a tap on it
 * sends vuids[p] to the listener. The row count comes from names alone, so vuids must be at least
 * as long.
 */
package com.veltenix.appli.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltenix.appli.R;

import java.util.ArrayList;
import java.util.List;

public class BasicHiAdapter extends RecyclerView.Adapter<BasicHiAdapter.BasicHiHolder> {

    private final BasicHiListener listener;
    private List<String> names = new ArrayList<>();
    private List<String> vuids = new ArrayList<>();

    public BasicHiAdapter(BasicHiListener listener) {
        this.listener = listener;
    }

    public interface BasicHiListener {
        void didSelectHi(String vuid);
    }

    @Override
    public BasicHiHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.basic_hi_cell, viewGroup, false);
        final BasicHiHolder holder = new BasicHiHolder(v);
        // The handler is attached once per holder and reads the adapter position at tap time, so
        // it still points at the right entry after rows are rebound or moved.
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION is returned while the row is removed or waiting for an update, and the
            // tap is then dropped.
            if (position == RecyclerView.NO_POSITION)
                return;

            if (listener != null)
                listener.didSelectHi(vuids.get(position));
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final BasicHiHolder holder, final int position) {
        holder.tvName.setText(names.get(position));
    }

    static class BasicHiHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;

        BasicHiHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_name);
        }
    }

    /**
     * Keeps the caller's lists themselves rather than copies, then redraws every row.
     */
    public void setData(List<String> names, List<String> vuids) {
        this.names = names;
        this.vuids = vuids;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
