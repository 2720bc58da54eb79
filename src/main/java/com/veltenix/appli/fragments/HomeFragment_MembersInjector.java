/*
 * Dagger members injector that fills the three @Inject fields of HomeFragment from providers.
 * injectMembers asks each provider for a value at call time, in the order user manager, objects
 * manager, shared preferences manager, and assigns each one straight to its field. The static
 * inject methods let the same assignments be made one field at a time.
 */
package com.veltenix.appli.fragments;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public HomeFragment_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  public static MembersInjector<HomeFragment> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new HomeFragment_MembersInjector(
        userManagerProvider, objectsManagerProvider, sharedPreferencesManagerProvider);
  }

  @Override
  public void injectMembers(HomeFragment instance) {
    // Each call invokes get() again, so whether the fragment gets a new or a shared instance
    // depends on how each provider is scoped.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
  }

  public static void injectUserManager(HomeFragment instance, UserManager userManager) {
    // A direct field write, which needs the target field in HomeFragment to be package-visible
    // rather than private.
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(
      HomeFragment instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }

  public static void injectSharedPreferencesManager(
      HomeFragment instance, SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }
}
