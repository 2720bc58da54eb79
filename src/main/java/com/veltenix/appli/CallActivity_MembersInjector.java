/*
 * Fills CallActivity's three injected managers: injectMembers takes one instance from each
 * provider and assigns it through static setters that write CallActivity's package-private fields
 * directly. create only wraps the three providers in a new injector and stores nothing else.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallActivity_MembersInjector implements MembersInjector<CallActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public CallActivity_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  public static MembersInjector<CallActivity> create(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new CallActivity_MembersInjector(userManagerProvider, objectsManagerProvider, sharedPreferencesManagerProvider);
  }

  @Override
  public void injectMembers(CallActivity instance) {
    // get is called on each provider at every injection, so whether instances are shared depends
    // on how each provider is scoped.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
  }

  /**
   * Writing the field directly works only because the field is package-private and this class is
   * in the same package.
   */
  public static void injectUserManager(CallActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(CallActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }

  public static void injectSharedPreferencesManager(CallActivity instance,
      SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }
}
