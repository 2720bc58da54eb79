/*
 * Fills the two injected fields of InstallVisiophoneActivity for Dagger. The constructor and the
 * static create factory both just keep the two Providers. injectMembers takes one object from each
 * Provider per call and hands it to the matching static setter, which assigns the package-private
 * field directly. Either setter can also be called alone to set just one field.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InstallVisiophoneActivity_MembersInjector
    implements MembersInjector<InstallVisiophoneActivity> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  private final Provider<UserManager> userManagerProvider;

  public InstallVisiophoneActivity_MembersInjector(
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<UserManager> userManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<InstallVisiophoneActivity> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<UserManager> userManagerProvider) {
    return new InstallVisiophoneActivity_MembersInjector(
        objectsManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(InstallVisiophoneActivity instance) {
    // Each call asks each Provider again, so whether repeated injections get the same managers
    // depends on how the Providers are scoped.
    injectObjectsManager(instance, objectsManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectObjectsManager(
      InstallVisiophoneActivity instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }

  public static void injectUserManager(
      InstallVisiophoneActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
