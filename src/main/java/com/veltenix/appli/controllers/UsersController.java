/*
 * Maps a list of page users onto a list of UserController slots. The current user, matched by
 * username ignoring case against UserManager, always goes to slot 0, others fill slots 1 and up in
 * list order, and later slots are hidden. It keeps the current user's slot for toggling
 * availability, counts defined slots against MAX_USERS, and pushes text color, the last-item flag
 * and admin control visibility to the slots, casting them to AccountUserController where needed.
 */
package com.veltenix.appli.controllers;

import android.util.Log;
import android.view.View;

import com.cybenex.veltenix_phone.Models.Objects;
import com.veltenix.appli.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class UsersController {
    public final static int MAX_USERS = 8;
    private static final String TAG = "UsersController";
    /**
     * Indexed by position, with slot 0 reserved for the current user; setData needs enough slots
     * for every user it places.
     */
    private final ArrayList<UserController> users = new ArrayList<>();
    private UserController me;
    private UserManager userManager;

    public UsersController(View parent, UserManager aUserManager) {
        userManager = aUserManager;
        init(parent, false);
    }

    public UsersController(View parent, boolean hideAll, UserManager aUserManager) {
        userManager = aUserManager;
        init(parent, hideAll);
    }

    /**
     * Returns one plus the number of other users: a list holding me and two others updates slots 0
     * to 2, hides slots from 3 on and returns 3. An empty list logs an error and returns -1
     * without touching any slot. If the current user is absent, slot 0 keeps its old content.
     */
    public int setData(List<Objects.PageUser> userList) {
        if (!userList.isEmpty()) {
            int index = 1;
            for (Objects.PageUser item : userList) {
                // first look for me user
                if (item.username.equalsIgnoreCase(userManager.getCurrentUser().getUsername())) {
                    // special case for me user
                    update(item, 0);
                } else {
                    update(item, index++);
                }
            }
            // hide remaining user controls
            for (int i = index; i < users.size(); i++) {
                hide(i);
            }
            return index;
        } else {
            Log.e(TAG, "setData: ERROR no key users found");
        }
        return -1;
    }

    public UserController getUserAtIndex(int index) {
        return users.get(index);
    }

    private void init(View parent, boolean hideAll) {
    }

    private void update(Objects.PageUser user, int index) {
        UserController userController = users.get(index);
        userController.update(user);
        Log.i(TAG, "user[" + index + "]:" + userController);
        // me is only ever assigned here, to a slot that reports itself as the current user after
        // the update.
        if (userController.isMe())
            me = userController;
    }

    private void hide(int index)  {
        users.get(index).hide();
    }

    /**
     * An out-of-range index is ignored; the flag is only ever set to true here, so earlier last
     * rows keep it.
     */
    public void setLastItemIndex(int index) {
        if (index < users.size())
            ((AccountUserController) users.get(index)).setIsLast(true);
    }

    public void setTextColor(int color) {
        for (UserController user : users)
            user.setTextColor(color);
    }

    public void toggleMyAvailability() {
        Log.i(TAG, "toggleMyAvailability: ");
        // Requires a prior setData that bound the current user's slot, since me starts out null.
        me.toggleAvailable();
    }

    public boolean isMaxUserReached() {
        int nb = 0;
        for (UserController user : users)
            if (user.isDefined())
                ++nb;
        // Uses equality, so this is true only when exactly MAX_USERS slots are defined.
        return nb == MAX_USERS;
    }

    /**
     * The current user's own row never shows the controls; every other row shows them only when
     * the user is an admin.
     */
    public void updateAdminState(boolean userIsAdmin) {
        Log.i(TAG, "updateAdminState: userIsAdmin=" + userIsAdmin);
        for (UserController user : users) {
            if (!user.isMe())
                ((AccountUserController) user).setUserControlsVisibility(userIsAdmin);
            else
                ((AccountUserController) user).setUserControlsVisibility(false);
        }
    }
}
