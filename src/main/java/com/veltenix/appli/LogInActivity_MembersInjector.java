/*
 * Fills the injected fields of LogInActivity for Dagger using four Providers. Two feed the fields
 * set through ConnexionActivity_MembersInjector; the other two feed the userManager and
 * objectsManager fields declared in LogInActivity itself. injectMembers sets the inherited pair
 * first and then LogInActivity's own pair, calling get() separately on each Provider. Whether the
 * two fields of one type end up holding the same object therefore depends on how the Providers are
 * scoped.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LogInActivity_MembersInjector implements MembersInjector<LogInActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  private final Provider<UserManager> userManagerProvider2;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider2;

  public LogInActivity_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<UserManager> userManagerProvider2,
      Provider<VeltenixObjectsManager> objectsManagerProvider2) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
    this.userManagerProvider2 = userManagerProvider2;
    this.objectsManagerProvider2 = objectsManagerProvider2;
  }

  public static MembersInjector<LogInActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider,
      Provider<UserManager> userManagerProvider2,
      Provider<VeltenixObjectsManager> objectsManagerProvider2) {
    return new LogInActivity_MembersInjector(
        userManagerProvider,
        objectsManagerProvider,
        userManagerProvider2,
        objectsManagerProvider2);
  }

  @Override
  public void injectMembers(LogInActivity instance) {
    ConnexionActivity_MembersInjector.injectUserManager(instance, userManagerProvider.get());
    ConnexionActivity_MembersInjector.injectObjectsManager(instance, objectsManagerProvider.get());
    injectUserManager(instance, userManagerProvider2.get());
    injectObjectsManager(instance, objectsManagerProvider2.get());
  }

  /**
   * Assigns the field declared in LogInActivity, which is the one LogInActivity's own code reads.
   */
  public static void injectUserManager(LogInActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(
      LogInActivity instance, VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
