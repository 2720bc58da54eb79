/*
 * Works the same way as the invitation list, but for page users. Each row's CustomUserView gets
 * its user, a false flag, the shared vuid and the isAdmin value fixed at construction. Only the
 * user list can change afterward, through setUsers, which redraws every row.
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

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserHolder> {

    private static final String TAG = UserAdapter.class.getSimpleName();
    /**
     * Fixed for the adapter's lifetime; a different value needs a new adapter.
     */
    private final boolean isAdmin;
    private ArrayList<Objects.PageUser> users = new ArrayList<>();
    private String vuid;

    public UserAdapter(ArrayList<Objects.PageUser> users, String vuid, boolean isAdmin) {
        this.users = users;
        this.vuid = vuid;
        this.isAdmin = isAdmin;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.account_user_row, viewGroup, false);
        return new UserHolder(v);
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        Objects.PageUser user = users.get(position);
        // Null entries are counted by getItemCount but skip initUser, so such a row keeps its
        // previous content.
        if (user != null) {
            holder.cvUserOther.initUser(user, false, vuid, isAdmin);
        }
    }

    class UserHolder extends RecyclerView.ViewHolder {
        private final View view;
        public final CustomUserView cvUserOther;

        UserHolder(View v) {
            super(v);
            view = v;
            cvUserOther = v.findViewById(R.id.cvUserOther);
        }
    }

    /**
     * Holds the caller's list itself, so later edits to it show up after the next notify.
     */
    public void setUsers(ArrayList<Objects.PageUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
