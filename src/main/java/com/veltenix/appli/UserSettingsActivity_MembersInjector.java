/*
 * Dagger members injector for UserSettingsActivity. It holds one Provider per injected field, and
 * injectMembers fetches a value from each and writes it straight into the activity's
 * package-visible fields. create is a static factory, and the static inject methods set each field
 * on its own.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserSettingsActivity_MembersInjector implements MembersInjector<UserSettingsActivity> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  private final Provider<UserManager> userManagerProvider;

  public UserSettingsActivity_MembersInjector(Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<UserManager> userManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<UserSettingsActivity> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<UserManager> userManagerProvider) {
    return new UserSettingsActivity_MembersInjector(objectsManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(UserSettingsActivity instance) {
    // A value is fetched from each provider on every injection; whether it is new or shared
    // depends on the provider's scope.
    injectObjectsManager(instance, objectsManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectObjectsManager(UserSettingsActivity instance,
      VeltenixObjectsManager objectsManager) {
    // A direct field write, which only works because the field is not private and lives in the
    // same package.
    instance.objectsManager = objectsManager;
  }

  public static void injectUserManager(UserSettingsActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
