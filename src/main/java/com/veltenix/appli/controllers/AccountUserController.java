/*
 * Binds one member row of an account's user list: it fills the name and email from a page user,
 * shows or hides the row and its separator, and asks for confirmation in a dialog when the delete
 * or set-admin view is clicked. A confirmed action first fetches the members for vuid from the
 * visiophone service and picks the one whose username matches the shown email, ignoring case. It
 * then calls deleteMember with that member's _id or setAdmin with its userId. A failure at either
 * step, or no match, is logged and shown in a Snackbar anchored on the email view; success is only
 * logged. Row visibility starts from the superclass defined state, and separator visibility comes
 * from isLast and isMe.
 */
package com.veltenix.appli.controllers;

import android.content.Context;
import android.content.DialogInterface;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;

class AccountUserController extends UserController {

    private static final String TAG = "AccountUserController";
    private final View separator;
    private final View userControls;
    private final TextView name;
    private final TextView email;
    /**
     * Account id passed to every service call, both for the member lookup and for the delete or
     * set-admin request.
     */
    private final String vuid;
    /**
     * While true the separator stays hidden; it is kept so update() can apply it again after the
     * row is rebound.
     */
    private boolean isLast = false;
    /**
     * Taken from the application when the object is built and used only to resolve the Snackbar
     * error strings.
     */
    private Context context = MainApplication.getApplication().getApplicationContext();

    /**
     * Both action views send clicks to this controller's onClick, which tells them apart by view
     * id; the row starts visible only if the superclass reports it as defined.
     */
    AccountUserController(View view, String vuid, String title) {
        super(view, title);
        this.vuid = vuid;
        view.setBackgroundResource(R.color.account_user_background);
        name = (TextView) view.findViewById(R.id.user_name);
        name.setPadding(0, 0, 0, 0);
        email = (TextView) view.findViewById(R.id.account_user_email);
        separator = view.findViewById(R.id.separator);
        userControls = view.findViewById(R.id.user_controls);
        view.findViewById(R.id.account_set_admin).setOnClickListener(this);
        view.findViewById(R.id.account_user_delete).setOnClickListener(this);
        if (isDefined()) {
            root.setVisibility(View.VISIBLE);
        } else {
            root.setVisibility(View.GONE);
        }
        setHereColor(red);
        setAwayColor(grey);
    }

    void setIsLast(boolean isLast) {
        this.isLast = isLast;
        updateLastItem();
    }

    @Override
    public void update(Objects.PageUser user) {
        super.update(user);
        // Drops any click listener on the row root, so a tap on the row itself runs nothing and
        // only the two action views stay wired.
        root.setOnClickListener(null);
        name.setText(user.name);
        email.setText(user.username);
        // The current user's row never shows a separator, whatever isLast says; other rows follow
        // isLast through updateLastItem().
        if (isMe()) {
            separator.setVisibility(View.GONE);
        } else {
            updateLastItem();
        }
    }

    @Override
    public void hide() {
        // Clears the defined flag as well as hiding the row, so UsersController.isMaxUserReached
        // no longer counts this slot.
        isDefined = false;
        root.setVisibility(View.GONE);
    }

    /**
     * Called by UsersController.updateAdminState; GONE removes the controls from the layout rather
     * than just making them invisible.
     */
    void setUserControlsVisibility(boolean visible) {
        userControls.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateLastItem() {
        if (isLast) {
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog takes its context from the name view; if that view is null, only an error is
        // logged and no dialog appears.
        if (name != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(name.getContext());
            // Kept final so the OK listener can dispatch on the same id later; for any other id
            // the message stays empty and OK does nothing.
            final int id = view.getId();
            String msg = "";
            if (id == R.id.account_user_delete) {
                msg = name.getResources().getString(R.string.account_delete_confirm, email.getText().toString());
            } else if (id == R.id.account_set_admin) {
                msg = name.getResources().getString(R.string.account_set_admin_confirm, email.getText().toString());
            }
            // Cancel, back or a tap outside close the dialog with no action; only OK runs
            // deleteUser or setNewAdmin.
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle(view.getContext().getString(R.string.confirm));
            dialogBuilder.setMessage(msg);

            // Set up the buttons
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (id == R.id.account_user_delete)
                        deleteUser();
                    else if (id == R.id.account_set_admin)
                        setNewAdmin();
                }
            });
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.create().show();
        } else
            Log.e(TAG, "onClick: can't display dialog name view is null");
    }

    /**
     * The email is read before the async call, so the lookup uses the text shown when OK was
     * pressed. Members are matched on username ignoring case, so a shown "Ann" matches a username
     * "ANN"; if several match, the last one in the list is used. Nothing runs when the email view
     * is null.
     */
    private void deleteUser() {
        if (email != null) {
            final String emailToDelete = email.getText().toString();
            MainApplication.getApplication().veltenixAPI.visiophoneService().getMembers(vuid, new VeltenixAPI.ResponseCallback<Responses.VisophoneMembers>() {

                @Override
                public void onSuccess(Responses.VisophoneMembers res) {
                    Objects.VisophoneMember memberToDelete = null;
                    for (Objects.VisophoneMember member : res.members) {
                        if (member.username.equalsIgnoreCase(emailToDelete)) {
                            memberToDelete = member;
                        }
                    }
                    if (memberToDelete != null) {
                        // Deletion is keyed by the member record's _id, whereas setNewAdmin sends
                        // the member's userId.
                        MainApplication.getApplication().veltenixAPI.visiophoneService().deleteMember(vuid, memberToDelete._id, new VeltenixAPI.SuccessCallback() {

                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "deleteUser OK");
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                Log.e(TAG, "visiophoneService deleteMember failed", error);
                                Snackbar.make(AccountUserController.this.email, context.getString(R.string.error_delete_user_access), Snackbar.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // Reached when the fetched list holds no username equal to the shown
                        // email; the user gets the same error as when a service call fails.
                        Log.e(TAG, "Not found in DB ! Delete user failed !");
                        Snackbar.make(AccountUserController.this.email, context.getString(R.string.error_delete_user_access), Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.e(TAG, "visiophoneService getMembers failed", error);
                    Snackbar.make(AccountUserController.this.email, context.getString(R.string.error_delete_user_access), Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Follows the same lookup as deleteUser, but reports failures with its own error string and
     * promotes the member by userId.
     */
    private void setNewAdmin() {
        if (email != null) {
            final String emailToMakeAdmin = email.getText().toString();
            MainApplication.getApplication().veltenixAPI.visiophoneService().getMembers(vuid, new VeltenixAPI.ResponseCallback<Responses.VisophoneMembers>() {

                @Override
                public void onSuccess(Responses.VisophoneMembers res) {
                    Objects.VisophoneMember newAdmin = null;
                    for (Objects.VisophoneMember member : res.members) {
                        if (member.username.equalsIgnoreCase(emailToMakeAdmin)) {
                            newAdmin = member;
                        }
                    }
                    if (newAdmin != null) {
                        MainApplication.getApplication().veltenixAPI.visiophoneService().setAdmin(vuid, newAdmin.userId, new VeltenixAPI.SuccessCallback() {

                            @Override
                            public void onSuccess() {
                                Log.i(TAG, "setNewAdmin OK");
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                Log.e(TAG, "visiophoneService setAdmin failed", error);
                                Snackbar.make(AccountUserController.this.email, context.getString(R.string.error_new_admin), Snackbar.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        Log.e(TAG, "Not found in DB ! Make user admin failed !");
                        Snackbar.make(AccountUserController.this.email, context.getString(R.string.error_new_admin), Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.e(TAG, "visiophoneService getMembers failed", error);
                    Snackbar.make(AccountUserController.this.email, context.getString(R.string.error_new_admin), Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }
}
