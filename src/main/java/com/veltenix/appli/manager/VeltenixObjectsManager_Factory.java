/*
 * Builds VeltenixObjectsManager for Dagger from three providers: an application Context, a
 * VeltenixAPI and a UserManager. create() and the constructor only store the providers; get()
 * resolves them in that order and passes the results to newInstance in the constructor's parameter
 * order.
 */
package com.veltenix.appli.manager;

import android.content.Context;

import com.cybenex.veltenix_phone.VeltenixAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for VeltenixObjectsManager. It holds providers, not instances, so every get()
 * resolves fresh dependencies and builds a new manager.
 */
public final class VeltenixObjectsManager_Factory implements Factory<VeltenixObjectsManager> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<VeltenixAPI> veltenixAPIProvider;

  private final Provider<UserManager> userManagerProvider;

  public VeltenixObjectsManager_Factory(Provider<Context> applicationContextProvider,
      Provider<VeltenixAPI> veltenixAPIProvider, Provider<UserManager> userManagerProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.veltenixAPIProvider = veltenixAPIProvider;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public VeltenixObjectsManager get() {
    // The three providers are resolved left to right, so the Context is obtained before the API
    // and the UserManager.
    return newInstance(applicationContextProvider.get(), veltenixAPIProvider.get(), userManagerProvider.get());
  }

  public static VeltenixObjectsManager_Factory create(
      Provider<Context> applicationContextProvider, Provider<VeltenixAPI> veltenixAPIProvider,
      Provider<UserManager> userManagerProvider) {
    return new VeltenixObjectsManager_Factory(applicationContextProvider, veltenixAPIProvider, userManagerProvider);
  }

  /**
   * Lets code that already holds the three dependencies build the manager without a factory object
   * or providers.
   */
  public static VeltenixObjectsManager newInstance(Context applicationContext,
      VeltenixAPI veltenixAPI, UserManager userManager) {
    return new VeltenixObjectsManager(applicationContext, veltenixAPI, userManager);
  }
}
