/*
 * Dagger MembersInjector that fills the two @Inject fields of AutoReplyEditDialogFragment. It
 * holds one Provider per field, and injectMembers takes one instance from each and passes it to a
 * static helper. The helpers assign the package-private fields directly, which works because they
 * share the fragment's package.
 */
package com.veltenix.appli.dialogfragment;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutoReplyEditDialogFragment_MembersInjector
        implements MembersInjector<AutoReplyEditDialogFragment> {
    private final Provider<UserManager> userManagerProvider;

    private final Provider<VeltenixObjectsManager> objectsManagerProvider;

    public AutoReplyEditDialogFragment_MembersInjector(
            Provider<UserManager> userManagerProvider,
            Provider<VeltenixObjectsManager> objectsManagerProvider) {
        this.userManagerProvider = userManagerProvider;
        this.objectsManagerProvider = objectsManagerProvider;
    }

    public static MembersInjector<AutoReplyEditDialogFragment> create(
            Provider<UserManager> userManagerProvider,
            Provider<VeltenixObjectsManager> objectsManagerProvider) {
        return new AutoReplyEditDialogFragment_MembersInjector(userManagerProvider, objectsManagerProvider);
    }

    /**
     * Both providers are asked again on each call. The user manager is injected before the objects
     * manager.
     */
    @Override
    public void injectMembers(AutoReplyEditDialogFragment instance) {
        injectUserManager(instance, userManagerProvider.get());
        injectObjectsManager(instance, objectsManagerProvider.get());
    }

    public static void injectUserManager(AutoReplyEditDialogFragment instance, UserManager userManager) {
        instance.userManager = userManager;
    }

    public static void injectObjectsManager(AutoReplyEditDialogFragment instance,
                                            VeltenixObjectsManager objectsManager) {
        instance.objectsManager = objectsManager;
    }
}
