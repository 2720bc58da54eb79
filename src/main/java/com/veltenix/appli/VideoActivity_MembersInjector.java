/*
 * Assigns a UserManager, a VeltenixObjectsManager and a SharedPreferencesManager into a
 * VideoActivity through Dagger's MembersInjector contract. The three providers are fixed at
 * construction. Each injectMembers call pulls one value from each provider and passes it to the
 * matching static helper, which writes the activity field directly.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoActivity_MembersInjector implements MembersInjector<VideoActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public VideoActivity_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  public static MembersInjector<VideoActivity> create(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new VideoActivity_MembersInjector(
        userManagerProvider, objectsManagerProvider, sharedPreferencesManagerProvider);
  }

  @Override
  public void injectMembers(VideoActivity instance) {
    // Each provider is asked for a value once per injection, in this order: user manager, objects
    // manager, preferences manager. Whether the activity gets a shared or a fresh instance depends
    // on how each provider is bound.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
  }

  /**
   * These helpers assign the field directly, so the activity's fields cannot be private. They can
   * also be called on their own to set a single dependency.
   */
  public static void injectUserManager(VideoActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(
      VideoActivity instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }

  public static void injectSharedPreferencesManager(
      VideoActivity instance, SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }
}
