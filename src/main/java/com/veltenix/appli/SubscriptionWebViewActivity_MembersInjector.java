/*
 * Sets the user-manager and objects-manager @Inject fields of SubscriptionWebViewActivity from
 * Dagger providers. injectMembers takes one instance from each provider at call time and writes it
 * directly into the activity's package-private field. The static inject methods do the same with
 * an instance the caller already has, and create wraps the constructor.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionWebViewActivity_MembersInjector implements MembersInjector<SubscriptionWebViewActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public SubscriptionWebViewActivity_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<SubscriptionWebViewActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new SubscriptionWebViewActivity_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(SubscriptionWebViewActivity instance) {
    // A fresh get() runs on every injection, so whether instances are shared depends on each
    // provider's scope.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(SubscriptionWebViewActivity instance,
      UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(SubscriptionWebViewActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
