/*
 * Sets the userManager and objectsManager fields of ParametersActivity from two providers. Both
 * create and the constructor build it. On every call, injectMembers asks each provider for a
 * value, user manager first, and passes it to the static setter for that field.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParametersActivity_MembersInjector implements MembersInjector<ParametersActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public ParametersActivity_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<ParametersActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new ParametersActivity_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(ParametersActivity instance) {
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  /**
   * Each setter writes the activity field directly, so those fields must stay non-private and
   * reachable from this package. Either setter can be used on its own.
   */
  public static void injectUserManager(ParametersActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(ParametersActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
