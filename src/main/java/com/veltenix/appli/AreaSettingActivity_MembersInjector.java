/*
 * Dagger member injector that assigns the objects manager to AreaSettingActivity's package-visible
 * field, taking a value from the provider on each injectMembers call. The static
 * injectObjectsManager lets a component set the field directly.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AreaSettingActivity_MembersInjector implements MembersInjector<AreaSettingActivity> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public AreaSettingActivity_MembersInjector(Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
  }

  /**
   * Factory used by a component; it only wraps the provider and does not call it.
   */
  public static MembersInjector<AreaSettingActivity> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new AreaSettingActivity_MembersInjector(objectsManagerProvider);
  }

  @Override
  public void injectMembers(AreaSettingActivity instance) {
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectObjectsManager(AreaSettingActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
