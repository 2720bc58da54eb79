/*
 * Shows the accounts of the current visiophone: the signed-in user's own card, the other users in
 * one list and pending invitations in another, with an invite dialog and a logout button. Each
 * refresh reads the latest page held by the objects manager and matches the signed-in user by
 * username, ignoring case. It then fetches invitations from the service for the vuid captured in
 * onCreateView. Refreshes come from onResume, from bus events received between onStart and onStop,
 * and from a successful invite. If the signed-in user is missing from the page, or a
 * deleted-main-user event arrives, the session ends and the app restarts from the splash screen.
 */
package com.veltenix.appli.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.R;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.view.CustomUserView;
import com.veltenix.appli.view.adapters.InvitationAdapter;
import com.veltenix.appli.view.adapters.UserAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountsFragment extends Fragment
{
    private final static String TAG = "AccountsFragment";
    /**
     * Identifier of the current visiophone, read only in onCreateView and passed to every
     * invitation call and adapter, so switching visiophone is not seen until the view is
     * recreated.
     */
    private String vuid;
    /**
     * Input field of the invite dialog, kept between dialogs so typed text survives a failed
     * invite; reset to null only after a successful invite.
     */
    private EditText email;
    /**
     * Replaced, never appended to, by each successful invitations fetch.
     */
    private List<Objects.Invitation> invitationsList = new ArrayList<>();


    /**
     * Set by injection in onCreateView and null before that.
     */
    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;

    @BindView(R.id.cvUserMe)

    CustomUserView cvUserMe;
    @BindView(R.id.rvUsers)
    RecyclerView rvUsers;
    @BindView(R.id.nsvAccounts)
    NestedScrollView nsvAccounts;
    @BindView(R.id.tvOther)
    TextView tvOther;
    @BindView(R.id.tvInvitations)
    TextView tvInvitations;
    @BindView(R.id.rvUsersInvitation)
    RecyclerView rvUsersInvitation;
    @BindView(R.id.addUser)
    TextView addUser;

    /**
     * Built by setUsersObject; while it is still null, refreshUsers does nothing.
     */
    private UserAdapter adapter;
    /**
     * Recreated on every successful invitations fetch that has a non-null response.
     */
    private InvitationAdapter invitationAdapter;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.management_accounts_fragment, container, false);

        // Injection has to come before the next line, which reads objectsManager.
        MainApplication.getComponent().inject(this);

        vuid = objectsManager.getCurrentVisophone().getVuid();

        // Fills the @BindView fields from the inflated view; without it they stay null and every
        // refresh would fail on them.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        // refreshContent iterates the latest page's users, so it is only called here once a page
        // is loaded.
        if (objectsManager.getCurrentVisophone().getmLatestCybenexPage()!=null) {
            refreshContent();
        }
    }

    /**
     * Both subscribers receive every VeltenixEvent. For HAS_LOADED_HOME this one rebuilds
     * everything, while onHomeLoaded only updates the other-users list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryLoaded(VeltenixEvent event)
    {
        if (event.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_HOME)
        {
            refreshContent();
        }
    }

    /**
     * Rebuilds the user section when the signed-in user is still on the latest page. Otherwise it
     * logs out on the server and runs the local logout whether that call succeeds or fails. In
     * both cases it then requests the invitations for vuid, and the invitations list is updated
     * later in the callback.
     */
    private void refreshContent()
    {
        Objects.PageUser currentUser = null;
        // Matching ignores case, so a page username differing only in case still counts as the
        // signed-in user.
        for (Objects.PageUser user : objectsManager.getCurrentVisophone().getmLatestCybenexPage().users)
        {
            if(user.username.equalsIgnoreCase(userManager.getCurrentUser().getUsername()))
            {
                currentUser = user;
                break;
            }
        }

        if(currentUser != null) {
            setUsersObject();
        }
        else {
            MainApplication.getApplication().veltenixAPI.logout(new VeltenixAPI.SuccessCallback()
            {
                @Override
                public void onSuccess()
                {
                    Log.i(TAG, "Logout succeeded");
                    doLogOut();
                }

                @Override
                public void onFailure(Throwable error)
                {
                    Log.e(TAG, "Logout failed !", error);
                    doLogOut();
                }
            });
        }

        VeltenixAPI.ResponseCallback<Responses.Invitations> listener = new VeltenixAPI.ResponseCallback<Responses.Invitations>()
        {
            @Override
            public void onSuccess(Responses.Invitations response)
            {
                Log.d(TAG, "Retreive Invitation OK !");
                // A null response leaves the previous list and adapter untouched; a response with
                // a null list is shown as no invitations, which hides the header.
                if (response != null)
                {
                    if (response.invitations != null)
                    {
                        invitationsList = response.invitations;
                    }
                    else
                    {
                        invitationsList = new ArrayList<>();
                    }
                    initInvitationList();
                }
            }

            @Override
            public void onFailure(final Throwable error)
            {
                // Failure only logs, so the invitations on screen stay as they were.
                Log.e(TAG, "Retreive Invitation KO !");
            }
        };

        MainApplication.getApplication().veltenixAPI.visiophoneService().getInvitations(vuid, listener);
    }

    /**
     * Shows the invitations header only when the list has entries (size 0 hides it, size 2 shows
     * it), then replaces the adapter with a new one over the current list.
     */
    private void initInvitationList(){
        if(invitationsList.size()>0) {
            tvInvitations.setVisibility(View.VISIBLE);
        }
        else{
            tvInvitations.setVisibility(View.GONE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());


         invitationAdapter = new InvitationAdapter(invitationsList, vuid);

        userManager.getCurrentUser().getEmail();

        rvUsersInvitation.setAdapter(invitationAdapter);
        rvUsersInvitation.setHasFixedSize(true);
        rvUsersInvitation.setLayoutManager(linearLayoutManager);
    }


    /**
     * Dispatches by event type: a full refresh after an invitation is deleted, a local logout when
     * the main user is deleted, and a forced reload of the current visiophone's objects on
     * RELOAD_HISTORY_DETAIL_NOTIF. Any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeLoaded(VeltenixEvent event)
    {
        switch (event.getType())
        {
            case HAS_LOADED_HOME:
                refreshUsers();
                break;
            case HAS_DELETED_INVITATION:
                refreshContent();
                break;
            case HAS_DELETED_MAIN_USER:
                doLogOut();
                break;
            case RELOAD_HISTORY_DETAIL_NOTIF:
                objectsManager.loadVeltenixObjects(objectsManager.getCurrentVisophone(), true);
                break;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Events are delivered only between onStart and onStop; registering again without the
        // unregister in onStop would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates the existing adapter in place with every user except the signed-in one, matched
     * ignoring case, and shows the other-users header only if any remain. For example, a page of
     * three users that includes the signed-in one gives two rows and a visible header.
     */
    private void refreshUsers()
    {
        if(adapter != null) {
            Log.d(TAG, "refreshingUsers");
            ArrayList<Objects.PageUser> usersUni = new ArrayList<>();

            for (Objects.PageUser user : objectsManager.getCurrentVisophone().getmLatestCybenexPage().users)
            {
                if (!user.username.equalsIgnoreCase(userManager.getCurrentUser().getUsername()))
                {
                    usersUni.add(user);
                }
            }
            if (usersUni.size() > 0)
            {
                tvOther.setVisibility(View.VISIBLE);
            }
            else
            {
                tvOther.setVisibility(View.GONE);
            }

            adapter.setUsers(usersUni);
        }
    }


    /**
     * Splits the latest page's users into the signed-in user, shown in cvUserMe, and everyone
     * else, shown through a new adapter. The signed-in user's admin flag decides whether the
     * invite button shows, is stored on the current visiophone before the user is saved, and is
     * also handed to the adapter.
     */
    private void setUsersObject(){
        ArrayList<Objects.PageUser> users = new ArrayList<>();

        boolean found = false;
        boolean admin = false;

        for (Objects.PageUser user : objectsManager.getCurrentVisophone().getmLatestCybenexPage().users) {
            if (user.username.equalsIgnoreCase(userManager.getCurrentUser().getUsername())) {
                // Non-admins also lose the invitations header; for admins the header keeps
                // whatever visibility the invitations fetch sets.
                if(!user.isAdmin)
                {
                    tvInvitations.setVisibility(View.GONE);
                    addUser.setVisibility(View.GONE);
                }
                else
                {
                    addUser.setVisibility(View.VISIBLE);
                    admin = true;
                }
                objectsManager.getCurrentVisophone().setAdmin(user.isAdmin);
                userManager.saveUser();
                cvUserMe.initUser(user, true, vuid, false);
                found=true;
            } else {

                users.add(user);
            }
        }

        // Logs out locally when no page user matches the signed-in username.
        if(!found){
            Log.d(TAG, "You just been deleted from this Hi)");
            doLogOut();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        adapter = new UserAdapter(users, vuid, admin);

        userManager.getCurrentUser().getEmail();

        rvUsers.setAdapter(adapter);
        rvUsers.setHasFixedSize(true);
        rvUsers.setLayoutManager(linearLayoutManager);
        // The header follows the list, so an empty list hides it.
        tvOther.setVisibility(users.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Local logout for when the session is lost while this screen is showing. It clears the saved
     * user and the cached page, restarts at the splash screen in a fresh task, then broadcasts the
     * finish action app-wide.
     */
    private void doLogOut()
    {
        userManager.doLogOut();
        objectsManager.getCurrentVisophone().setmLatestCybenexPage(null);

        Context context = MainApplication.getApplication().getApplicationContext();
        Intent logOutIntent = new Intent(context, SplashScreenActivity.class);

        // NEW_TASK is required when starting from the application context, and CLEAR_TASK removes
        // the task's old activities so Back does not return here.
        logOutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        logOutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Started from the application, so a fragment already detached still logs out.
        context.startActivity(logOutIntent);
        // Goes out through Context.sendBroadcast rather than LocalBroadcastManager, so a receiver
        // must register through a Context for this action to get it.
        context.sendBroadcast(new Intent("com.veltenix.appli.finish"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Reruns refreshContent on every broadcast it receives; onDestroyView unregisters it from
     * LocalBroadcastManager.
     */
    private final BroadcastReceiver accountBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshContent();
            Log.i(TAG, "onReceive: refresh account");
        }
    };

    @Override
    public void onDestroyView()
    {
        LocalBroadcastManager.getInstance(MainApplication.getApplication().getApplicationContext()).unregisterReceiver(accountBroadcastReceiver);

        super.onDestroyView();
    }

    /**
     * Opens the invite dialog. On INVITE the typed address is lowercased with Locale.ROOT and
     * checked against Patterns.EMAIL_ADDRESS, and a bad address shows an error snackbar. A good
     * address first triggers an invitations fetch, so that any existing invitation for it is
     * removed before invite is called.
     */
    @OnClick(R.id.addUser)
    public void onClick()
    {
        // The field this dialog shows: email may be replaced while it is open.
        final EditText[] shown = new EditText[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.email))
                .setPositiveButton("INVITE", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {


                        String emailString = shown[0].getText().toString().toLowerCase(Locale.ROOT);

                        ViewGroup parent = ((ViewGroup) shown[0].getParent());
                        // Detaches the field from the closing dialog so a later dialog can reuse
                        // it as its view, since a view that still has a parent cannot be added to
                        // another.
                        parent.removeViewInLayout(shown[0]);

                        if (Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                            MainApplication.getApplication().veltenixAPI.visiophoneService().getInvitations(vuid, new VeltenixAPI.ResponseCallback<Responses.Invitations>() {
                                @Override
                                public void onSuccess(Responses.Invitations response) {
                                    // Remove any earlier invitation for the same address before sending a new one
                                    if (response != null && response.invitations != null) {
                                        for(Objects.Invitation invitation: response.invitations) {
                                            // The comparison ignores case, although the new
                                            // address is already lowercase.
                                            if (invitation.email.equalsIgnoreCase(emailString)) {
                                                // The new invitation is sent once the removal is done,
                                                // since the server refuses a second one to the address.
                                                MainApplication.getApplication().veltenixAPI.visiophoneService().removeUserInvitation(vuid, invitation._id, new VeltenixAPI.SuccessCallback() {
                                                    // Both outcomes go on to invite, so a failed removal
                                                    // still sends the new invitation.
                                                    @Override
                                                    public void onSuccess() {
                                                        Log.i(TAG, "Outdated invitation deleted successfully");
                                                        invite(emailString);
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable cause) {
                                                        Log.e(TAG, "visiophoneService removeUserInvitation failed !", cause);
                                                        invite(emailString);
                                                    }
                                                });
                                                // Ends the search, so at most one earlier invitation
                                                // is removed and invite is called only once.
                                                return;
                                            }
                                        }
                                    }
                                    // Reached when no earlier invitation matches or the response
                                    // carries none.
                                    invite(emailString);
                                }

                                @Override
                                public void onFailure(final Throwable error) {
                                    Log.e(TAG, "visiophoneService getInvitations failed !", error);
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.try_again), Snackbar.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else
                        {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.invalid_email, emailString), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null);

        // Uses the builder's themed context so the field is styled like the dialog.
        Context dialogContext = builder.getContext();

        // A field left in a dialog closed with Cancel still has its parent, so a new one is made;
        // a field detached by INVITE is reused together with its text.
        if (email == null || email.getParent() != null)
        {
            email = new EditText(dialogContext);
            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            email.setSingleLine();
        }

        shown[0] = email;
        builder.setView(email)
                .show();
    }

    private void invite(String emailString) {
        MainApplication.getApplication().veltenixAPI.visiophoneService().addUserInvitation(vuid, emailString, new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "inviteUser OK");
                // Forgets the field so the next dialog starts empty; on failure the field is kept
                // and reopening the dialog shows the same text.
                email = null;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.invitation_sent), Snackbar.LENGTH_SHORT).show();
                // Reloads users and invitations so the new invitation appears.
                refreshContent();
            }

            @Override
            public void onFailure(Throwable cause) {
                Log.e(TAG, "visiophoneService addUserInvitation failed !", cause);
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.try_again), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the user, passes it straight to update, then logs out on the server. Every path,
     * including a failed get, update or logout, ends in doLogOutFrag, so the local logout runs
     * whenever the calls complete.
     */
    public void doLogOutClick() {
        MainApplication.getApplication().veltenixAPI.userService().get(new VeltenixAPI.ResponseCallback<Responses.User>() {
            @Override
            public void onSuccess(Responses.User response) {
                MainApplication.getApplication().veltenixAPI.userService().update(response, new VeltenixAPI.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "userService update success !");
                        MainApplication.getApplication().veltenixAPI.logout(new VeltenixAPI.SuccessCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                Log.i(TAG, "Logout succeeded");
                                doLogOutFrag();
                            }

                            @Override
                            public void onFailure(Throwable error)
                            {
                                Log.e(TAG, "Logout failed !", error);
                                doLogOutFrag();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.e(TAG, "userService update failed !", e);
                        MainApplication.getApplication().veltenixAPI.logout(new VeltenixAPI.SuccessCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                Log.i(TAG, "Logout succeeded");
                                doLogOutFrag();
                            }

                            @Override
                            public void onFailure(Throwable error)
                            {
                                Log.e(TAG, "Logout failed !", error);
                                doLogOutFrag();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Throwable cause) {
                Log.e(TAG, "userService get failed !", cause);
                MainApplication.getApplication().veltenixAPI.logout(new VeltenixAPI.SuccessCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        Log.i(TAG, "Logout succeeded");
                        doLogOutFrag();
                    }

                    @Override
                    public void onFailure(Throwable error)
                    {
                        Log.e(TAG, "Logout failed !", error);
                        doLogOutFrag();
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation first; only the positive button starts doLogOutClick.
     */
    @OnClick(R.id.log_out)
    public void onLogOutClick() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.logout)
                .setMessage(getString(R.string.logout_message))
                .setPositiveButton(R.string.yes_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        doLogOutClick();
                    }
                })
                .setNegativeButton(R.string.no_action, null)
                .show();
    }

    /**
     * Local logout after an explicit logout. Unlike doLogOut it also clears the objects manager,
     * starts the splash screen from the activity and sends no finish broadcast. If the fragment is
     * no longer attached, the state is still cleared but no screen is started.
     */
    private void doLogOutFrag() {
        userManager.doLogOut();
        objectsManager.clear();
        objectsManager.getCurrentVisophone().setmLatestCybenexPage(null);

        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            Intent logOutIntent = new Intent(activity, SplashScreenActivity.class);

            logOutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            logOutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(logOutIntent);
        }
    }
}
