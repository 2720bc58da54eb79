/*
 * Fills the injected fields of a GenericWebViewActivity from two providers, one for UserManager
 * and one for VeltenixObjectsManager. injectMembers asks each provider for an instance on every
 * call and hands it to a static setter, which assigns the package-visible field directly. The
 * static setters can also be called on their own to set a single field.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GenericWebViewActivity_MembersInjector
    implements MembersInjector<GenericWebViewActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public GenericWebViewActivity_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<GenericWebViewActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new GenericWebViewActivity_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(GenericWebViewActivity instance) {
    // The user manager is assigned before the objects manager, and neither value is checked here
    // before it is stored.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(
      GenericWebViewActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(
      GenericWebViewActivity instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
