/*
 * Dagger members injector for FireBaseMessagingService. It holds one provider for each injected
 * field, and injectMembers asks each provider for a value and assigns userManager, objectsManager
 * and sharedPreferencesManager in that order. The static inject methods write the service's
 * package-private fields directly, which works only from code in the same package.
 */
package com.veltenix.appli.notifications;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FireBaseMessagingService_MembersInjector implements MembersInjector<FireBaseMessagingService> {
    private final Provider<UserManager> userManagerProvider;

    private final Provider<VeltenixObjectsManager> objectsManagerProvider;

    private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

    public FireBaseMessagingService_MembersInjector(Provider<UserManager> userManagerProvider, Provider<VeltenixObjectsManager> objectsManagerProvider, Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
        this.userManagerProvider = userManagerProvider;
        this.objectsManagerProvider = objectsManagerProvider;
        this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    }

    /**
     * Static factory with the same argument order as the constructor; each call builds a new
     * injector.
     */
    public static MembersInjector<FireBaseMessagingService> create(Provider<UserManager> userManagerProvider, Provider<VeltenixObjectsManager> objectsManagerProvider, Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
        return new FireBaseMessagingService_MembersInjector(userManagerProvider, objectsManagerProvider, sharedPreferencesManagerProvider);
    }

    /**
     * Calls get on each provider once per service instance injected, so a provider that creates
     * objects gives each instance its own managers.
     */
    @Override
    public void injectMembers(FireBaseMessagingService instance) {
        injectUserManager(instance, userManagerProvider.get());
        injectObjectsManager(instance, objectsManagerProvider.get());
        injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    }

    public static void injectUserManager(FireBaseMessagingService instance, UserManager userManager) {
        instance.userManager = userManager;
    }

    public static void injectObjectsManager(FireBaseMessagingService instance, VeltenixObjectsManager objectsManager) {
        instance.objectsManager = objectsManager;
    }

    public static void injectSharedPreferencesManager(FireBaseMessagingService instance, SharedPreferencesManager sharedPreferencesManager) {
        instance.sharedPreferencesManager = sharedPreferencesManager;
    }
}
