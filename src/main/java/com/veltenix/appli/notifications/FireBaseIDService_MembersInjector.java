/*
 * Dagger members injector for FireBaseIDService. It keeps one Provider for each @Inject field and
 * copies a value from each into the service's package-private fields. injectMembers sets all three
 * fields in one call, while each static helper sets a single field.
 */
package com.veltenix.appli.notifications;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FireBaseIDService_MembersInjector implements MembersInjector<FireBaseIDService> {
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public FireBaseIDService_MembersInjector(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  /**
   * A static factory that only wraps the three providers in a new injector.
   */
  public static MembersInjector<FireBaseIDService> create(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new FireBaseIDService_MembersInjector(
        sharedPreferencesManagerProvider, userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(FireBaseIDService instance) {
    // Rejected up front, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether the service receives a shared or a new
    // instance depends on how each provider is scoped.
    instance.sharedPreferencesManager = sharedPreferencesManagerProvider.get();
    instance.userManager = userManagerProvider.get();
    instance.objectsManager = objectsManagerProvider.get();
  }

  /**
   * Unlike injectMembers, this does not check for null. A null instance throws
   * NullPointerException at the field write, after the provider has already been asked for a
   * value.
   */
  public static void injectSharedPreferencesManager(
      FireBaseIDService instance, Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    instance.sharedPreferencesManager = sharedPreferencesManagerProvider.get();
  }

  public static void injectUserManager(FireBaseIDService instance, Provider<UserManager> userManagerProvider) {
    instance.userManager = userManagerProvider.get();
  }

  public static void injectObjectsManager(FireBaseIDService instance,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    instance.objectsManager = objectsManagerProvider.get();
  }
}
