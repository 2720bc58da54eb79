/*
 * Dagger member injector that fills BLEConnectionActivity's objectsManager field from a provider.
 * injectMembers asks the provider for an instance on every call, so the provider's scope decides
 * whether activities share one manager or each get a new one.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BLEConnectionActivity_MembersInjector implements MembersInjector<BLEConnectionActivity> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public BLEConnectionActivity_MembersInjector(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<BLEConnectionActivity> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new BLEConnectionActivity_MembersInjector(objectsManagerProvider);}

  @Override
  public void injectMembers(BLEConnectionActivity instance) {
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  /**
   * The static form lets callers assign a manager directly, without a provider.
   */
  public static void injectObjectsManager(BLEConnectionActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
