/*
 * Sets the objectsManager field of PairingCarillonActivity from a provider. On each call,
 * injectMembers asks the provider for a value and passes it to the static setter.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PairingCarillonActivity_MembersInjector implements MembersInjector<PairingCarillonActivity> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public PairingCarillonActivity_MembersInjector(Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<PairingCarillonActivity> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new PairingCarillonActivity_MembersInjector(objectsManagerProvider);
  }

  @Override
  public void injectMembers(PairingCarillonActivity instance) {
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  /**
   * Assigns the field directly, so objectsManager in the activity must not be private.
   */
  public static void injectObjectsManager(PairingCarillonActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
