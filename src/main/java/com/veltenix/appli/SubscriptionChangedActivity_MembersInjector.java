/*
 * Sets the two @Inject fields of SubscriptionChangedActivity from Dagger providers. injectMembers
 * asks each provider for an instance when it is called and assigns it straight to the activity's
 * package-private field, which is why those fields cannot be private. The static inject methods
 * perform the same assignment with an instance the caller already holds, and create is a factory
 * around the constructor.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionChangedActivity_MembersInjector implements MembersInjector<SubscriptionChangedActivity> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  private final Provider<UserManager> userManagerProvider;

  public SubscriptionChangedActivity_MembersInjector(
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<UserManager> userManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<SubscriptionChangedActivity> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<UserManager> userManagerProvider) {
    return new SubscriptionChangedActivity_MembersInjector(objectsManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(SubscriptionChangedActivity instance) {
    // Each call takes a new get() from the provider, so whether instances are shared between
    // activities depends on the provider's scope.
    injectObjectsManager(instance, objectsManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectObjectsManager(SubscriptionChangedActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }

  public static void injectUserManager(SubscriptionChangedActivity instance,
      UserManager userManager) {
    instance.userManager = userManager;
  }
}
