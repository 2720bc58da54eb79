/*
 * Dagger members injector for MainApplication. It holds one provider per @Inject field, and
 * injectMembers asks each provider for an instance and writes it straight into the matching field.
 * The static helpers assign one field each. They can do this only because this class shares
 * MainApplication's package and the fields are package-private.
 */
package com.veltenix.appli.application;

import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.manager.VeltenixObjectsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills MainApplication's userManager and objectsManager.
 */
public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public MainApplication_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<MainApplication> create(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new MainApplication_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(MainApplication instance) {
    // userManager is filled before objectsManager; both come from @Singleton module methods, so
    // repeated injection sees the same instances.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(MainApplication instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(MainApplication instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
