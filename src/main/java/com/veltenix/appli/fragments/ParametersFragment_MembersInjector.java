/*
 * Fills a ParametersFragment's userManager and objectsManager fields from two providers.
 * injectMembers calls get() on each provider every time it runs and passes the result to the
 * matching static setter. The setters can also be called alone to set a single field.
 */
package com.veltenix.appli.fragments;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParametersFragment_MembersInjector implements MembersInjector<ParametersFragment> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public ParametersFragment_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  /**
   * This is the same as calling the constructor, and it exposes the result only through the
   * MembersInjector interface.
   */
  public static MembersInjector<ParametersFragment> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new ParametersFragment_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(ParametersFragment instance) {
    // Whether a second injection reuses the same manager objects depends only on what the
    // providers return.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(ParametersFragment instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(ParametersFragment instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
