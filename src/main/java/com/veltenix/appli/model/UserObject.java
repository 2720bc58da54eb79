/*
 * Plain holder of the current user's identity and two flags. The no-argument constructor gives
 * empty strings and false flags, and the four-argument one leaves securityCodeEnabled false. Both
 * pass through to the full constructor. Only the two flags can change after construction.
 */
package com.veltenix.appli.model;

/**
 * The logged-in user as the app keeps it between runs (SharedPreferencesManager).
 */
public class UserObject {
    private String userID;
    private String username;
    private String email;
    private boolean securityCodeEnabled;
    private boolean hasChangedPlan;

    public UserObject() {
        this("", "", "", false, false);
    }

    public UserObject(String userID, String username, String email, boolean hasChangedPlan) {
        this(userID, username, email, false, hasChangedPlan);
    }

    public UserObject(String userID, String username, String email, boolean securityCodeEnabled, boolean hasChangedPlan) {
        this.userID = userID;
        this.username = username;
        this.email = email;
        this.securityCodeEnabled = securityCodeEnabled;
        this.hasChangedPlan = hasChangedPlan;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSecurityCodeEnabled() {
        return securityCodeEnabled;
    }

    public void setSecurityCodeEnabled(boolean securityCodeEnabled) {
        this.securityCodeEnabled = securityCodeEnabled;
    }

    public boolean isHasChangedPlan() {
        return hasChangedPlan;
    }

    public void setHasChangedPlan(boolean hasChangedPlan) {
        this.hasChangedPlan = hasChangedPlan;
    }

    @Override
    public String toString() {
        // Leaves both flags out of the text.
        return "UserObject{userID='" + userID + "', username='" + username + "', email='" + email + "'}";
    }
}
