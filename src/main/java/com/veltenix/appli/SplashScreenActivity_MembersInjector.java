/*
 * Dagger injector that fills SplashScreenActivity's two @Inject fields, userManager and
 * veltenixObjectsManager, by direct assignment, which requires those fields to be non-private.
 * Each injectMembers call takes one value from each provider; whether that is a shared or a new
 * object depends on how the providers are scoped.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashScreenActivity_MembersInjector implements MembersInjector<SplashScreenActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> veltenixObjectsManagerProvider;

  public SplashScreenActivity_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> veltenixObjectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.veltenixObjectsManagerProvider = veltenixObjectsManagerProvider;
  }

  public static MembersInjector<SplashScreenActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> veltenixObjectsManagerProvider) {
    return new SplashScreenActivity_MembersInjector(userManagerProvider, veltenixObjectsManagerProvider);
  }

  @Override
  public void injectMembers(SplashScreenActivity instance) {
    // Assigns userManager first, then veltenixObjectsManager; each static helper below can also be
    // called on its own with a given value.
    injectUserManager(instance, userManagerProvider.get());
    injectVeltenixObjectsManager(instance, veltenixObjectsManagerProvider.get());
  }

  public static void injectUserManager(SplashScreenActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectVeltenixObjectsManager(SplashScreenActivity instance,
      VeltenixObjectsManager veltenixObjectsManager) {
    instance.veltenixObjectsManager = veltenixObjectsManager;
  }
}
