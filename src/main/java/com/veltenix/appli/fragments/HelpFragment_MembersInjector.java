/*
 * Fills HelpFragment's injected fields for Dagger: the two providers are held from construction,
 * and injectMembers asks each one for an instance on every call. Each instance is assigned
 * straight to the fragment's package-private field. The static inject methods let a caller assign
 * a single field with an instance it supplies.
 */
package com.veltenix.appli.fragments;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HelpFragment_MembersInjector implements MembersInjector<HelpFragment> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public HelpFragment_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<HelpFragment> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new HelpFragment_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(HelpFragment instance) {
    // The user manager is fetched and assigned first, then the objects manager; a provider that
    // throws leaves the later field unset.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(HelpFragment instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(
      HelpFragment instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
