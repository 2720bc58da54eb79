/*
 * Fills the three @Inject fields of NoHiActivity from providers. A component builds it through
 * create or the constructor. On every call, injectMembers asks each provider for a value, in the
 * order shared preferences, objects manager, user manager, and hands each value to the matching
 * static setter.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NoHiActivity_MembersInjector implements MembersInjector<NoHiActivity> {
  /**
   * Providers are held rather than values, so each injection gets whatever the provider returns at
   * that moment.
   */
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<VeltenixObjectsManager> veltenixObjectsManagerProvider;

  private final Provider<UserManager> userManagerProvider;

  public NoHiActivity_MembersInjector(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<VeltenixObjectsManager> veltenixObjectsManagerProvider,
      Provider<UserManager> userManagerProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.veltenixObjectsManagerProvider = veltenixObjectsManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<NoHiActivity> create(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<VeltenixObjectsManager> veltenixObjectsManagerProvider,
      Provider<UserManager> userManagerProvider) {
    return new NoHiActivity_MembersInjector(sharedPreferencesManagerProvider, veltenixObjectsManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(NoHiActivity instance) {
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    injectVeltenixObjectsManager(instance, veltenixObjectsManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  /**
   * The setters assign the fields directly, so the target fields must be non-private and in the
   * same package; each setter can also be called alone to set one field.
   */
  public static void injectSharedPreferencesManager(NoHiActivity instance,
      SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }

  public static void injectVeltenixObjectsManager(NoHiActivity instance,
      VeltenixObjectsManager veltenixObjectsManager) {
    instance.veltenixObjectsManager = veltenixObjectsManager;
  }

  public static void injectUserManager(NoHiActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
