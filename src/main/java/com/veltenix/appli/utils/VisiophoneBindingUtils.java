/*
 * Links the signed-in account to a visiophone through the backend API reached via MainApplication,
 * then stores the resulting user and current visiophone locally. There are three entry points.
 * installNewVisiophone registers a device by its vuid. bindThroughInvitation joins one through an
 * invitation. acceptAllInvitations runs bindThroughInvitation for every received invitation and
 * merges the results. A chain that completes reports to a VisiophoneBindingCallback, with either
 * success or a string resource id for the error text. The three managers given to the constructor
 * are shared by all flows and receive the user and visiophone a successful flow produces.
 */
package com.veltenix.appli.utils;

import android.util.Log;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.UserObject;
import com.veltenix.appli.model.VisiophoneObjectModel;

import org.joda.time.DateTimeZone;

public class VisiophoneBindingUtils {

    private static final String TAG = VisiophoneBindingUtils.class.getSimpleName();
    private final SharedPreferencesManager sharedPreferencesManager;
    private final VeltenixObjectsManager objectsManager;
    private final UserManager userManager;

    public VisiophoneBindingUtils(SharedPreferencesManager sharedPrefsMgr,
                                  VeltenixObjectsManager objectsMgr, UserManager userMgr) {
        sharedPreferencesManager = sharedPrefsMgr;
        objectsManager = objectsMgr;
        userManager = userMgr;
    }

    /**
     * Registers the vuid with the device's default time zone id. On success, refreshUserWithVuid
     * reloads the user and stores the visiophone, and the callback is reached only through those
     * asynchronous results.
     */
    public void installNewVisiophone(final String vuid, final VisiophoneBindingCallback callback) {
        Log.i(TAG, "createVisiophoneAndSignUp: ");

        // A null vuid returns immediately without invoking the callback.
        if (vuid == null) {
            Log.e(TAG, "createVisiophoneAndSignUp: preconditions not fulfilled returning... vuid is null");
            return;
        }

        VeltenixAPI veltenix = MainApplication.getApplication().veltenixAPI;
        veltenix.visiophoneService().set(vuid, DateTimeZone.getDefault().getID(), new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "seting new Service set success !");
                refreshUserWithVuid(vuid, callback);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "visiophoneService update failed !", throwable);
                int errorId;
                // Only this exact server message maps to the already-exists text. Any other
                // failure, including a null message, falls back to the generic retry text. The
                // literal is on the left, so a null message simply compares as false.
                if ("400:Visiophone already exists.".equals(throwable.getMessage())) {
                    errorId = R.string.error_message_user_already_exists;
                } else {
                    errorId = R.string.try_again;
                }
                callback.onFailure(errorId);
            }
        });

    }

    /**
     * Fetches the received invitations and binds each one through bindThroughInvitation without
     * waiting between them, then reports once after every bind has finished. An empty list or a
     * failed fetch ends here without calling the callback.
     */
    public void acceptAllInvitations(final VisiophoneBindingCallback callback) {
        VeltenixAPI veltenix = MainApplication.getApplication().veltenixAPI;
        veltenix.userService().getReceivedInvitations(new VeltenixAPI.ResponseCallback<Responses.ReceivedInvitations>() {
            @Override
            public void onSuccess(Responses.ReceivedInvitations result) {
                Log.d(TAG, "Received "+result.invitations.size()+" invitations");
                if (result.invitations.isEmpty()) return;

                // One-element arrays serve as mutable state shared by the anonymous callbacks,
                // which can only capture effectively final locals.
                final boolean [] oneWasSuccessful = {false};
                final int [] nbCalls = {result.invitations.size()};

                for (final Objects.ReceivedInvitation invitation : result.invitations) {
                    bindThroughInvitation(invitation.vuid, new VisiophoneBindingCallback() {
                        @Override
                        public void onSuccess() {
                            nbCalls[0]--;
                            oneWasSuccessful[0] = true;

                            // Whichever bind finishes last reports. A success that finishes last
                            // always reports success.
                            if (nbCalls[0] <= 0) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onFailure(int messageId) {
                            nbCalls[0]--;
                            Log.w(TAG, "Failed to bind invitation "+invitation.vuid);

                            // Example: with 3 invitations where one succeeds and two fail, the
                            // count goes 3, 2, 1, 0 and the result is success because one bind
                            // worked. Only when all fail does it report try_again.
                            if (nbCalls[0] <= 0) {
                                if (oneWasSuccessful[0]) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFailure(R.string.try_again);
                                }
                            }
                        }
                    });
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "Failed to get invitations", throwable);
            }
        });
    }

    /**
     * Reloads the user from the server, saves it with a new current visiophone built from vuid,
     * then reports success. A fetch failure reports try_again and stores nothing.
     */
    private void refreshUserWithVuid(final String vuid, final VisiophoneBindingCallback callback) {
        VeltenixAPI veltenix = MainApplication.getApplication().veltenixAPI;
        veltenix.userService().get(new VeltenixAPI.ResponseCallback<Responses.User>() {
            @Override
            public void onSuccess(Responses.User user) {
                UserObject userObject;
                // When the server omits the security-code flag, the constructor without it is
                // used. In both cases hasChangedPlan is carried over from the user already stored
                // in shared preferences, so a current user must exist there.
                if(user.isSecurityCodeEnabled != null) {
                    userObject = new UserObject(user._id, user.username, user.email, user.isSecurityCodeEnabled, sharedPreferencesManager.getCurrentUser().isHasChangedPlan());
                }else{
                    userObject = new UserObject(user._id, user.username, user.email, sharedPreferencesManager.getCurrentUser().isHasChangedPlan());
                }
                VisiophoneObjectModel visiophoneModel = new VisiophoneObjectModel(vuid);
                objectsManager.setCurrentVisophone(visiophoneModel);
                userManager.saveUser(userObject);
                callback.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "userService get failed !", throwable);
                callback.onFailure(R.string.try_again);
            }
        });
    }

    /**
     * Chains four requests: fetch the user, bind the visiophone named by invitationId to the
     * user's email, fetch that visiophone, then send the user back with update. A failure in any
     * of the first three reports try_again. The local user and current visiophone are saved only
     * after the visiophone fetch succeeds.
     */
    public void bindThroughInvitation(final String invitationId, final VisiophoneBindingCallback callback) {
        VeltenixAPI veltenix = MainApplication.getApplication().veltenixAPI;
        veltenix.userService().get(new VeltenixAPI.ResponseCallback<Responses.User>() {
            @Override
            public void onSuccess(final Responses.User user) {
                MainApplication.getApplication().veltenixAPI.visiophoneService().bind(invitationId, user.email, new VeltenixAPI.SuccessCallback() {
                    @Override
                    public void onSuccess() {

                        MainApplication.getApplication().veltenixAPI.visiophoneService().get(invitationId, new VeltenixAPI.ResponseCallback<Responses.Visiophone>() {
                            @Override
                            public void onSuccess(Responses.Visiophone visiophoneResponse) {
                                Log.i(TAG, "visiophoneService get success !");
                                // A null security-code flag counts as enabled here, since only an
                                // explicit FALSE gives false.
                                UserObject userObject = new UserObject(user._id, user.username, user.email, !Boolean.FALSE.equals(user.isSecurityCodeEnabled), sharedPreferencesManager.getCurrentUser().isHasChangedPlan());
                                // The current visiophone takes the id returned by the server, not
                                // invitationId.
                                VisiophoneObjectModel visiophoneModel = new VisiophoneObjectModel(visiophoneResponse._id);
                                objectsManager.setCurrentVisophone(visiophoneModel);
                                userManager.saveUser(userObject);
                                if (visiophoneResponse.description == null)
                                    visiophoneResponse.description = "My Hi)";
                                MainApplication.getApplication().veltenixAPI.userService().update(user, new VeltenixAPI.SuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.i(TAG, "userService update success !");
                                        callback.onSuccess();
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        Log.e(TAG, "userService update failed !", throwable);
                                        // An update failure is only logged, because the binding
                                        // and local save have already happened, so the caller
                                        // still gets success.
                                        callback.onSuccess();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                Log.e(TAG, "visiophoneService get failed !", throwable);
                                callback.onFailure(R.string.try_again);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "visiophoneService bind failed !", throwable);
                        callback.onFailure(R.string.try_again);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "failure!!!", throwable);
                callback.onFailure(R.string.try_again);
            }
        });
    }
}
