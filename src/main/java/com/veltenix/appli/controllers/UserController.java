/*
 * Base for a clickable user slot that shows whether a page user receives calls from the current
 * visiophone. update stores the user, marks the slot defined and works out whether it is the
 * logged-in user by comparing usernames without regard to case. updateStatus then paints the
 * status view from the user's ignorePushFrom list. toggleAvailable is the only path here that
 * changes that list: it calls the mute or unmute service, edits the local list only in the success
 * callback, then repaints. Subclasses supply onClick, because the root view is registered with
 * this object as its listener.
 */
package com.veltenix.appli.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Params;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.SharedPreferencesManager;

import java.util.ArrayList;

/**
 * Drives one user slot of a view. A slot is defined once a user is set; its status mark (the
 * user_status view, if the layout has one) shows whether that user takes the current Hi's calls
 * ("here") or has muted it ("away").
 */
public abstract class UserController implements View.OnClickListener {

    protected final View root;
    /**
     * red and grey keep the default colours, while hereColor and awayColor start from them and can
     * be replaced through the setters.
     */
    protected final int red;
    protected final int grey;
    protected boolean isDefined = false;
    private final View status;
    private final SharedPreferencesManager preferences;
    private Objects.PageUser user;
    private boolean me;
    private int hereColor;
    private int awayColor;

    public UserController(View view, String title) {
        root = view;
        root.setContentDescription(title);
        red = ContextCompat.getColor(view.getContext(), R.color.main_color);
        grey = ContextCompat.getColor(view.getContext(), R.color.user_away);
        hereColor = red;
        awayColor = grey;
        status = view.findViewById(R.id.user_status);
        preferences = new SharedPreferencesManager(view.getContext());
        root.setOnClickListener(this);
    }

    public void update(Objects.PageUser user) {
        this.user = user;
        isDefined = true;
        // The stored current user is read again on every update, so after another login me changes
        // at the next update.
        me = user.username.equalsIgnoreCase(preferences.getCurrentUser().getUsername());
        root.setVisibility(View.VISIBLE);
        updateStatus();
    }

    public void hide() {
        isDefined = false;
        root.setVisibility(View.GONE);
    }

    public boolean isDefined() {
        return isDefined;
    }

    public boolean isMe() {
        return me;
    }

    /**
     * Repaints at once. Before update has run there is no user, so nothing is painted until then.
     */
    public void setHereColor(int color) {
        hereColor = color;
        updateStatus();
    }

    public void setAwayColor(int color) {
        awayColor = color;
        updateStatus();
    }

    /**
     * Colours every text of the slot.
     */
    public void setTextColor(int color) {
        setTextColor(root, color);
    }

    /**
     * Mutes the current Hi for the user of the app, or unmutes it. Only the user's own slot can.
     */
    public void toggleAvailable() {
        if (!me || user == null) {
            return;
        }
        final String vuid = preferences.getVuid();
        // Captured before the call: a user who is here gets muted and a muted one gets unmuted.
        // Example: the list holds the vuid, so isAvailable is false, unmute is sent, and on
        // success the vuid is removed.
        final boolean mute = isAvailable();
        if (user.ignorePushFrom == null) {
            user.ignorePushFrom = new ArrayList<>();
        }
        VeltenixAPI.SuccessCallback callback = new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                // The list changes only once the service reports success. On failure nothing
                // changes and the mark keeps its colour.
                if (mute) {
                    user.ignorePushFrom.add(vuid);
                } else {
                    user.ignorePushFrom.remove(vuid);
                }
                updateStatus();
            }

            @Override
            public void onFailure(Throwable cause) {
            }
        };
        if (mute) {
            MainApplication.getApplication().veltenixAPI.userService().mute(new Params.VisiophoneId(vuid), callback);
        } else {
            MainApplication.getApplication().veltenixAPI.userService().unmute(new Params.VisiophoneId(vuid), callback);
        }
    }

    private boolean isAvailable() {
        // A null list means no visiophone is ignored, so the user counts as here.
        return user.ignorePushFrom == null || !user.ignorePushFrom.contains(preferences.getVuid());
    }

    private void updateStatus() {
        if (status != null && user != null) {
            status.setBackgroundColor(isAvailable() ? hereColor : awayColor);
        }
    }

    /**
     * Walks the view tree depth first. Views that are neither text views nor groups are left as
     * they are.
     */
    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }
}
