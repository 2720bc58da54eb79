/*
 * Persists the current user's profile fields, an identifier string and a messaging token in one
 * private preferences file, and reads them back with defaults. Writers fill an editor and call
 * apply(), which updates the in-memory values at once and writes to disk in the background, so a
 * read right after a write already sees the new value. Absent string entries come back as
 * PREFERENCE_DEFAULT and absent booleans as false, so an empty file yields a user with empty
 * strings instead of nulls.
 */
package com.veltenix.appli.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.veltenix.appli.model.UserObject;

/**
 * Reads and writes one private preferences file, PREFERENCE_VELTENIX. Every accessor reopens it
 * through the context instead of caching the SharedPreferences object.
 */
public class SharedPreferencesManager {

    private static final String PREFERENCE_FCM_TOKEN = "FCM_TOKEN";

    private static final String PREFERENCE_USERNAME = "username";
    private static final String PREFERENCE_EMAIL = "email";
    private static final String PREFERENCE_USERID = "userId";
    private static final String PREFERENCE_HAS_CHANGED_PLAN = "isAdmin";

    private static final String PREFERENCE_VUID = "";
    private static final String USER_HAS_NO_CODE = "UserHasNoCode";
    /**
     * Returned by each string getter when its key is absent; being public, callers can compare a
     * result against it to tell that nothing was stored.
     */
    public static final String PREFERENCE_DEFAULT = "";
    private static final String PREFERENCE_VELTENIX = "VELTENIX_SHARED";

    public final String TAG = "SharedPreferencesManager";

    private Context context;

    public SharedPreferencesManager(Context context) {
        this.context = context;
    }

    /**
     * All five fields go into one editor, so apply() commits them together; putString with a null
     * value removes that key, so getCurrentUser later reads it back as PREFERENCE_DEFAULT.
     */
    public void saveUserSharedPreferences(UserObject user) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_VELTENIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCE_USERNAME, user.getUsername());
        editor.putString(PREFERENCE_EMAIL, user.getEmail());
        editor.putString(PREFERENCE_USERID, user.getUserID());
        editor.putBoolean(PREFERENCE_HAS_CHANGED_PLAN, user.isHasChangedPlan());
        editor.putBoolean(USER_HAS_NO_CODE, user.isSecurityCodeEnabled());
        editor.apply();
    }

    /**
     * Builds a new UserObject from the stored entries on every call, so two calls return distinct
     * objects; with an empty file both flags are false and the strings are empty.
     */
    public UserObject getCurrentUser() {
        Log.e(TAG,"Loading Current User");
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_VELTENIX, Context.MODE_PRIVATE);
        String username = preferences.getString(PREFERENCE_USERNAME, PREFERENCE_DEFAULT);
        String email = preferences.getString(PREFERENCE_EMAIL, PREFERENCE_DEFAULT);
        String userID = preferences.getString(PREFERENCE_USERID, PREFERENCE_DEFAULT);
        boolean hasChangedPlan = preferences.getBoolean(PREFERENCE_HAS_CHANGED_PLAN, false);
        boolean userHasNoCode = preferences.getBoolean(USER_HAS_NO_CODE, false);

        return new UserObject(userID, username, email,userHasNoCode,hasChangedPlan);
    }


    /**
     * getVuid reads this value back, or PREFERENCE_DEFAULT if it was never saved.
     */
    public void saveVuid(String vuid) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_VELTENIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCE_VUID, vuid);
        editor.apply();
    }

    /**
     * Changes only this flag and leaves the other user entries as they are; the Boolean is unboxed
     * for putBoolean, so a null argument throws NullPointerException.
     */
    public void saveNoCode(Boolean userNoCode) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_VELTENIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(USER_HAS_NO_CODE, userNoCode);
        editor.apply();
    }

    /**
     * False when the flag was never written.
     */
    public Boolean getUserHasNoCode() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_VELTENIX, Context.MODE_PRIVATE);
        return preferences.getBoolean(USER_HAS_NO_CODE, false);
    }

    public String getVuid() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_VELTENIX, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_VUID, PREFERENCE_DEFAULT);
    }

    /**
     * getToken reads this back, giving PREFERENCE_DEFAULT before the first save.
     */
    public void saveFCMToken(String token) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_VELTENIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCE_FCM_TOKEN, token);
        editor.apply();
    }

    public String getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_VELTENIX, Context.MODE_PRIVATE);
        return preferences.getString(PREFERENCE_FCM_TOKEN, PREFERENCE_DEFAULT);
    }
}
