/*
 * Fills the userManager field of a PasswordEditDialogFragment from a Provider. create and the
 * constructor only keep the Provider. injectMembers asks it for a UserManager on each call and
 * assigns it through injectUserManager, which depends on the field staying non-private and in this
 * package.
 */
package com.veltenix.appli.dialogfragment;

import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PasswordEditDialogFragment_MembersInjector implements MembersInjector<PasswordEditDialogFragment> {
    private final Provider<UserManager> userManagerProvider;

    public PasswordEditDialogFragment_MembersInjector(Provider<UserManager> userManagerProvider) {
        this.userManagerProvider = userManagerProvider;
    }

    public static MembersInjector<PasswordEditDialogFragment> create(Provider<UserManager> userManagerProvider) {
        return new PasswordEditDialogFragment_MembersInjector(userManagerProvider);
    }

    @Override
    public void injectMembers(PasswordEditDialogFragment instance) {
        injectUserManager(instance, userManagerProvider.get());
    }

    public static void injectUserManager(PasswordEditDialogFragment instance, UserManager userManager) {
        instance.userManager = userManager;
    }
}
