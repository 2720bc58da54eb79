/*
 * Binds a list of invitations into rows that each hold a CustomUserView. The constructor supplies
 * the list and a vuid, and every bound row passes its invitation, together with that same vuid, to
 * initUser. setInvitations swaps in a new list and redraws.
 */
package com.veltenix.appli.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.veltenix_phone.Models.Objects;
import com.veltenix.appli.R;
import com.veltenix.appli.view.CustomUserView;

import java.util.ArrayList;
import java.util.List;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.InvitationHolder> {

    private static final String TAG = UserAdapter.class.getSimpleName();

    private List<Objects.Invitation> invitations = new ArrayList<>();
    private String vuid;

    public InvitationAdapter(List<Objects.Invitation> invitations, String vuid) {
        this.invitations = invitations;
        this.vuid = vuid;
    }

    @Override
    public InvitationHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.account_user_row, viewGroup, false);
        return new InvitationHolder(v);
    }

    @Override
    public void onBindViewHolder(InvitationHolder holder, int position) {
        Objects.Invitation invitation = invitations.get(position);
        // A null entry still counts as a row but leaves that row's view as it was inflated or last
        // bound.
        if (invitation != null) {
            holder.cvUserOther.initUser(invitation, vuid);
        }
    }

    class InvitationHolder extends RecyclerView.ViewHolder {
        private final View view;
        public final CustomUserView cvUserOther;

        InvitationHolder(View v) {
            super(v);
            view = v;
            cvUserOther = v.findViewById(R.id.cvUserOther);
        }
    }

    /**
     * Replaces the list reference, so getItemCount follows the new list from the next layout pass
     * on.
     */
    public void setInvitations(ArrayList<Objects.Invitation> invitations) {
        this.invitations = invitations;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return invitations.size();
    }
}
