/*
 * Fills the userManager and objectsManager fields of a HiActivity from two providers.
 * injectMembers takes a fresh get() from each provider on every call and passes it to a static
 * setter that assigns the package-visible field directly. HiActivity's onCreate reaches this
 * through the application component and reads objectsManager right afterwards.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HiActivity_MembersInjector implements MembersInjector<HiActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public HiActivity_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<HiActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new HiActivity_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(HiActivity instance) {
    // The user manager is assigned before the objects manager.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(
      HiActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(
      HiActivity instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
