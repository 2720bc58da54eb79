/*
 * Dagger member injector for DryContactsSecurityActivity: it keeps one provider for the user
 * manager and one for the objects manager, and injectMembers takes a value from each and assigns
 * the matching activity field. The public static helpers each perform one field assignment and are
 * what injectMembers delegates to; they need package access because the target fields are
 * package-private.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DryContactsSecurityActivity_MembersInjector implements MembersInjector<DryContactsSecurityActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public DryContactsSecurityActivity_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<DryContactsSecurityActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new DryContactsSecurityActivity_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(DryContactsSecurityActivity instance) {
    // Both providers are asked again on each call, so repeated injection reassigns both fields.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(DryContactsSecurityActivity instance,
      UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(DryContactsSecurityActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
