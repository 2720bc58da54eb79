/*
 * Dagger MembersInjector that fills the two @Inject fields of ActionButtonsEditDialogFragment. It
 * keeps one Provider per field, and injectMembers takes an instance from each and hands it to a
 * static helper. The helpers can assign the package-private fields directly because they sit in
 * the same package as the fragment.
 */
package com.veltenix.appli.dialogfragment;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActionButtonsEditDialogFragment_MembersInjector
        implements MembersInjector<ActionButtonsEditDialogFragment> {
    private final Provider<UserManager> userManagerProvider;

    private final Provider<VeltenixObjectsManager> objectsManagerProvider;

    public ActionButtonsEditDialogFragment_MembersInjector(
            Provider<UserManager> userManagerProvider,
            Provider<VeltenixObjectsManager> objectsManagerProvider) {
        this.userManagerProvider = userManagerProvider;
        this.objectsManagerProvider = objectsManagerProvider;
    }

    public static MembersInjector<ActionButtonsEditDialogFragment> create(
            Provider<UserManager> userManagerProvider,
            Provider<VeltenixObjectsManager> objectsManagerProvider) {
        return new ActionButtonsEditDialogFragment_MembersInjector(
                userManagerProvider, objectsManagerProvider);
    }

    /**
     * Each call asks both providers again, so whether the instance is new or shared depends on the
     * component's bindings. Injects the user manager first, then the objects manager.
     */
    @Override
    public void injectMembers(ActionButtonsEditDialogFragment instance) {
        injectUserManager(instance, userManagerProvider.get());
        injectObjectsManager(instance, objectsManagerProvider.get());
    }

    public static void injectUserManager(ActionButtonsEditDialogFragment instance, UserManager userManager) {
        instance.userManager = userManager;
    }

    public static void injectObjectsManager(ActionButtonsEditDialogFragment instance,
                                            VeltenixObjectsManager objectsManager) {
        instance.objectsManager = objectsManager;
    }
}
