/*
 * Dagger member injector that assigns the objects manager and the user manager to an
 * AddressActivity's package-visible fields. The static inject methods let a component set one
 * field without creating this class.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddressActivity_MembersInjector implements MembersInjector<AddressActivity> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  private final Provider<UserManager> userManagerProvider;

  public AddressActivity_MembersInjector(
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<UserManager> userManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<AddressActivity> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<UserManager> userManagerProvider) {
    return new AddressActivity_MembersInjector(objectsManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(AddressActivity instance) {
    // Each call asks both providers again, so the bindings' scopes decide whether instances are
    // shared between activities.
    injectObjectsManager(instance, objectsManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectObjectsManager(AddressActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }

  public static void injectUserManager(AddressActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
