/*
 * Keeps an in-memory copy of the current user, loaded from SharedPreferencesManager at
 * construction and written back whenever saveUser is called; getCurrentUser returns that copy
 * without rereading storage. It also holds a list of strings for do-not-disturb that lives only in
 * memory.
 */
package com.veltenix.appli.manager;

import android.util.Log;

import com.veltenix.appli.model.UserObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class UserManager {

    private static final String TAG = "UserManager";
    private final SharedPreferencesManager preferencesManager;

    private UserObject currentUser;
    private List<String> doNotDisturb;

    @Inject
    public UserManager(SharedPreferencesManager preferencesManager) {
        this.currentUser = new UserObject();
        this.doNotDisturb = new ArrayList<>();
        this.preferencesManager = preferencesManager;
        // Must come after preferencesManager is assigned, or loadUser would dereference null.
        this.loadUser();
    }

    /**
     * Returns the live list, so changes a caller makes to it change this manager's state.
     */
    public List<String> getDoNotDisturb() {
        return doNotDisturb;
    }

    private void loadUser() {
        this.currentUser = preferencesManager.getCurrentUser();
        Log.e(TAG,currentUser.toString());
    }

    public void saveUser(UserObject currentUser) {
        this.currentUser = currentUser;
        this.saveUser();
    }

    /**
     * Stores whatever the held object contains now, so edits made to the object from
     * getCurrentUser are kept only after this call.
     */
    public void saveUser() {
        this.preferencesManager.saveUserSharedPreferences(this.currentUser);
    }

    public UserObject getCurrentUser() {
        return this.currentUser;
    }

    /**
     * Replaces the user with one built from two empty strings, the old email and false, and stores
     * it, so only the email carries over from the previous user.
     */
    public void doLogOut() {
        UserObject userObject = new UserObject("","",currentUser.getEmail(),false);
        saveUser(userObject);
    }

    public String getFCMToken() {
        return this.preferencesManager.getToken();
    }

    public void setDoNotDisturb(List<String> doNotDisturb) {
        // Refilled in place: the side menu holds this list and adds to it when it mutes a Hi.
        this.doNotDisturb.clear();
        if (doNotDisturb != null) this.doNotDisturb.addAll(doNotDisturb);
    }
}
