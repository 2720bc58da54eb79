/*
 * Dagger members injector for VirtualKeyActivity. It assigns a UserManager and a
 * VeltenixObjectsManager from their providers straight into the activity's fields, which must
 * therefore not be private. Each call to injectMembers asks each provider once.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VirtualKeyActivity_MembersInjector implements MembersInjector<VirtualKeyActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public VirtualKeyActivity_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<VirtualKeyActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new VirtualKeyActivity_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(VirtualKeyActivity instance) {
    // A new get() is made on every call, so the instance depends on each provider's scoping.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(
      VirtualKeyActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(
      VirtualKeyActivity instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
