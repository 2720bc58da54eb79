/*
 * Builds a VeltenixObjectsManager from two dependencies. get asks the VeltenixAPI provider, then
 * the UserManager provider, in that order, and hands both to
 * VeltenixModule.provideVeltenixObjects, which also uses the module's application context.
 */
package com.veltenix.appli.application;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.manager.VeltenixObjectsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for VeltenixModule.provideVeltenixObjects().
 */
public final class VeltenixModule_ProvideVeltenixObjectsFactory implements Factory<VeltenixObjectsManager> {
  private final VeltenixModule module;

  private final Provider<VeltenixAPI> veltenixAPIProvider;

  private final Provider<UserManager> userManagerProvider;

  public VeltenixModule_ProvideVeltenixObjectsFactory(VeltenixModule module, Provider<VeltenixAPI> veltenixAPIProvider, Provider<UserManager> userManagerProvider) {
    this.module = module;
    this.veltenixAPIProvider = veltenixAPIProvider;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public VeltenixObjectsManager get() {
    // A null manager is turned into a NullPointerException by checkNotNull. This class keeps no
    // instance, so whether callers see a single manager depends on how the component wraps this
    // factory.
    return Preconditions.checkNotNull(module.provideVeltenixObjects(veltenixAPIProvider.get(), userManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VeltenixModule_ProvideVeltenixObjectsFactory create(VeltenixModule module, Provider<VeltenixAPI> veltenixAPIProvider, Provider<UserManager> userManagerProvider) {
    return new VeltenixModule_ProvideVeltenixObjectsFactory(module, veltenixAPIProvider, userManagerProvider);
  }
}
