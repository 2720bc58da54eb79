/*
 * Fills the two @Inject fields of a StatisticsFragment from Dagger providers. It can set both at
 * once through injectMembers or one at a time through the static helpers. Every call asks the
 * providers again, so whether instances are shared depends on how the providers are scoped.
 */
package com.veltenix.appli.fragments;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatisticsFragment_MembersInjector
    implements MembersInjector<StatisticsFragment> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public StatisticsFragment_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<StatisticsFragment> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new StatisticsFragment_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(StatisticsFragment instance) {
    // A null target fails fast with a descriptive NullPointerException rather than on the first
    // field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userManager = userManagerProvider.get();
    instance.objectsManager = objectsManagerProvider.get();
  }

  /**
   * Static single-field variants; unlike injectMembers, they do not check the instance for null.
   */
  public static void injectUserManager(
      StatisticsFragment instance, Provider<UserManager> userManagerProvider) {
    instance.userManager = userManagerProvider.get();
  }

  public static void injectObjectsManager(
      StatisticsFragment instance, Provider<VeltenixObjectsManager> objectsManagerProvider) {
    instance.objectsManager = objectsManagerProvider.get();
  }
}
