package com.veltenix.appli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.google.android.material.snackbar.Snackbar;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.model.VeltenixEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * One row of the accounts tab: a member of the Hi or a pending invitation. The user may leave the
 * Hi from their own row; an admin may remove another member, make them admin, or cancel an
 * invitation. Each change is confirmed first and then reported on the EventBus (HAS_DELETED_*)
 * or by reloading the Hi, which AccountsFragment follows.
 */
public class CustomUserView extends LinearLayout {

    private static final String TAG = "CustomUserView";
    private final TextView name;
    private final TextView email;
    private final TextView status;
    private final TextView setAdmin;
    private final TextView delete;

    public CustomUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.custom_user_view, this);
        name = findViewById(R.id.user_name);
        email = findViewById(R.id.account_user_email);
        status = findViewById(R.id.user_status);
        setAdmin = findViewById(R.id.account_set_admin);
        delete = findViewById(R.id.account_user_delete);
    }

    /**
     * isAdmin: whether the user of the app administers the Hi (not whether this member does).
     */
    public void initUser(Objects.PageUser user, boolean isMe, String vuid, boolean isAdmin) {
        boolean memberIsAdmin = Boolean.TRUE.equals(user.isAdmin);
        name.setText(user.name != null ? user.name : user.username);
        email.setText(user.username);
        email.setVisibility(VISIBLE);
        status.setText(R.string.user_admin);
        status.setVisibility(memberIsAdmin ? VISIBLE : GONE);
        setAdmin.setVisibility(isAdmin && !isMe && !memberIsAdmin ? VISIBLE : GONE);
        setAdmin.setOnClickListener(v -> confirm(R.string.account_set_admin_confirm,
                () -> changeMember(vuid, user.username, false, false)));
        delete.setVisibility(isMe || isAdmin ? VISIBLE : GONE);
        delete.setText(isMe ? R.string.user_leave : R.string.delete);
        delete.setOnClickListener(v -> confirm(isMe ? R.string.user_leave_confirm : R.string.account_delete_confirm,
                () -> changeMember(vuid, user.username, true, isMe)));
    }

    /**
     * Only an admin of the current Hi gets the cancel button.
     */
    public void initUser(Objects.Invitation invitation, String vuid) {
        name.setText(invitation.email);
        email.setVisibility(GONE);
        status.setText(R.string.user_invited);
        status.setVisibility(VISIBLE);
        setAdmin.setVisibility(GONE);
        delete.setVisibility(getObjectsManager().getCurrentVisophone().isAdmin() ? VISIBLE : GONE);
        delete.setText(R.string.delete);
        delete.setOnClickListener(v -> confirm(R.string.invitation_delete_confirm,
                () -> MainApplication.getApplication().veltenixAPI.visiophoneService().removeUserInvitation(vuid, invitation._id,
                        done(R.string.try_again, () -> EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_DELETED_INVITATION))))));
    }

    private void confirm(int message, Runnable action) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.confirm)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> action.run())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Members are found by username in the server's list, then removed or made admin by their
     * userId. Leaving the Hi posts HAS_DELETED_MAIN_USER; any other change reloads the Hi.
     */
    private void changeMember(String vuid, String username, boolean remove, boolean isMe) {
        int error = remove ? R.string.error_delete_user_access : R.string.error_new_admin;
        VeltenixAPI.VisiophoneService service = MainApplication.getApplication().veltenixAPI.visiophoneService();
        service.getMembers(vuid, new VeltenixAPI.ResponseCallback<Responses.VisophoneMembers>() {
            @Override
            public void onSuccess(Responses.VisophoneMembers response) {
                for (Objects.VisophoneMember member : response.members) {
                    if (member.username.equalsIgnoreCase(username)) {
                        VeltenixAPI.SuccessCallback callback = done(error, () -> {
                            if (isMe) {
                                // The session ends on the server too, as the log-out button does;
                                // the local log-out follows on either answer.
                                Runnable leave = () -> EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.HAS_DELETED_MAIN_USER));
                                MainApplication.getApplication().veltenixAPI.logout(new VeltenixAPI.SuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        leave.run();
                                    }

                                    @Override
                                    public void onFailure(Throwable cause) {
                                        Log.e(TAG, "Logout failed !", cause);
                                        leave.run();
                                    }
                                });
                            } else {
                                getObjectsManager().loadVeltenixObjects(getObjectsManager().getCurrentVisophone(), true);
                            }
                        });
                        if (remove) {
                            service.deleteMember(vuid, member.userId, callback);
                        } else {
                            service.setAdmin(vuid, member.userId, callback);
                        }
                        return;
                    }
                }
                Log.e(TAG, "Member not found: " + username);
                showError(error);
            }

            @Override
            public void onFailure(Throwable cause) {
                Log.e(TAG, "getMembers failed", cause);
                showError(error);
            }
        });
    }

    private VeltenixAPI.SuccessCallback done(int error, Runnable onSuccess) {
        return new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                onSuccess.run();
            }

            @Override
            public void onFailure(Throwable cause) {
                Log.e(TAG, "request failed", cause);
                showError(error);
            }
        };
    }

    private void showError(int error) {
        Snackbar.make(this, error, Snackbar.LENGTH_LONG).show();
    }

    private static VeltenixObjectsManager getObjectsManager() {
        return MainApplication.getApplication().getObjectsManager();
    }
}
