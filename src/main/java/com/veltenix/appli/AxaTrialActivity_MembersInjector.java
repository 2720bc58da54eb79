/*
 * Dagger members injector for AxaTrialActivity. It holds one provider per @Inject field.
 * injectMembers assigns each provider's get() result to the matching package-visible field. The
 * static helpers set a single field from a given provider. The field names used here must match
 * the activity's fields.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AxaTrialActivity_MembersInjector implements MembersInjector<AxaTrialActivity> {
  private final Provider<UserManager> userManagerProvider;
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public AxaTrialActivity_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<AxaTrialActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new AxaTrialActivity_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(AxaTrialActivity instance) {
    // A null instance fails at once with a clear message instead of failing on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userManager = userManagerProvider.get();
    instance.objectsManager = objectsManagerProvider.get();
  }

  /**
   * Sets only userManager and leaves objectsManager unchanged.
   */
  public static void injectUserManager(
      AxaTrialActivity instance, Provider<UserManager> userManagerProvider) {
    instance.userManager = userManagerProvider.get();
  }

  public static void injectObjectsManager(
      AxaTrialActivity instance, Provider<VeltenixObjectsManager> objectsManagerProvider) {
    instance.objectsManager = objectsManagerProvider.get();
  }
}
