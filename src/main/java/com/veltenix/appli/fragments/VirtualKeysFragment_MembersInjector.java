/*
 * Sets a VirtualKeysFragment's userManager and objectsManager fields from two providers.
 * VirtualKeysFragment calls its injection through the application component in onCreateView,
 * before it reads objectsManager. injectMembers fetches one value from each provider per call, and
 * the static methods assign a single field.
 */
package com.veltenix.appli.fragments;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VirtualKeysFragment_MembersInjector implements MembersInjector<VirtualKeysFragment> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public VirtualKeysFragment_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<VirtualKeysFragment> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new VirtualKeysFragment_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(VirtualKeysFragment instance) {
    // Both fields are set before the fragment reads objectsManager, which means the current device
    // can be fetched right after injection.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(VirtualKeysFragment instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(VirtualKeysFragment instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
