/*
 * Dagger members injector for ClosingManager: injectMembers takes a VeltenixObjectsManager from
 * the provider and writes it straight into the instance's objectsManager field, so that field must
 * stay non-private for this same-package assignment to compile.
 */
package com.veltenix.appli.service;

import com.veltenix.appli.manager.VeltenixObjectsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ClosingManager_MembersInjector implements MembersInjector<ClosingManager> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public ClosingManager_MembersInjector(Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<ClosingManager> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new ClosingManager_MembersInjector(objectsManagerProvider);
  }

  @Override
  public void injectMembers(ClosingManager instance) {
    // Calls provider.get() once per injection; whether that returns a new object depends on the
    // provider's binding.
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectObjectsManager(
      ClosingManager instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
