/*
 * Dagger member injector for ConnexionActivity: it holds one provider per injected field, and
 * injectMembers takes a value from each provider and writes it into the activity's package-private
 * fields. The static inject methods perform each single assignment, so they can also be used one
 * field at a time without an injector instance.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sits in the activity's package because it assigns package-private fields directly.
 */
public final class ConnexionActivity_MembersInjector implements MembersInjector<ConnexionActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public ConnexionActivity_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<ConnexionActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new ConnexionActivity_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(ConnexionActivity instance) {
    // The two fields are independent, so the order of these assignments does not change the
    // result.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(ConnexionActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(ConnexionActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
