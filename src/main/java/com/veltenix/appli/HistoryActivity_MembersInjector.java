/*
 * Dagger members injector for HistoryActivity: injectMembers takes one VeltenixObjectsManager from
 * the provider and writes it into the activity's package-visible objectsManager field.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryActivity_MembersInjector implements MembersInjector<HistoryActivity> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public HistoryActivity_MembersInjector(Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<HistoryActivity> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new HistoryActivity_MembersInjector(objectsManagerProvider);
  }

  @Override
  public void injectMembers(HistoryActivity instance) {
    // The provider is asked on each call; whether it returns the same instance depends on how the
    // binding is scoped.
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectObjectsManager(
      HistoryActivity instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
