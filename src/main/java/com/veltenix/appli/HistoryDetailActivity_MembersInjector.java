/*
 * Fills the activity's objectsManager field from a provider. create wraps the provider, and each
 * injectMembers call fetches one instance and assigns it straight to the field. That field
 * therefore has to stay non-private.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryDetailActivity_MembersInjector implements MembersInjector<HistoryDetailActivity> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public HistoryDetailActivity_MembersInjector(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<HistoryDetailActivity> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new HistoryDetailActivity_MembersInjector(objectsManagerProvider);
  }

  @Override
  public void injectMembers(HistoryDetailActivity instance) {
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectObjectsManager(HistoryDetailActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
