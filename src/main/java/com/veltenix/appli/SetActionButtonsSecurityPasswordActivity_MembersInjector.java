/*
 * Sets the user manager and objects manager fields of a SetActionButtonsSecurityPasswordActivity
 * from two providers, following Dagger's MembersInjector contract. injectMembers asks each
 * provider for one value per call and passes it to the matching static setter, user manager first.
 * The static setters can also be called directly with values already in hand.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SetActionButtonsSecurityPasswordActivity_MembersInjector implements MembersInjector<SetActionButtonsSecurityPasswordActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public SetActionButtonsSecurityPasswordActivity_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<SetActionButtonsSecurityPasswordActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new SetActionButtonsSecurityPasswordActivity_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(SetActionButtonsSecurityPasswordActivity instance) {
    // Each injection calls get() again, so whether instances are shared across activities is
    // decided by how the providers are bound, not here.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(
      SetActionButtonsSecurityPasswordActivity instance, UserManager userManager) {
    // The field is written directly, so it must stay non-private and visible from this package or
    // this class will not compile.
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(
      SetActionButtonsSecurityPasswordActivity instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
