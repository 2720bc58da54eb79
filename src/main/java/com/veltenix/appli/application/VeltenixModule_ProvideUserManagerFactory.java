/*
 * Builds a UserManager by pulling a SharedPreferencesManager from its provider and passing it to
 * VeltenixModule.provideUserManager. Nothing is cached here, so each get asks the provider again
 * and calls the module again.
 */
package com.veltenix.appli.application;

import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for VeltenixModule.provideUserManager().
 */
public final class VeltenixModule_ProvideUserManagerFactory implements Factory<UserManager> {
  private final VeltenixModule module;

  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public VeltenixModule_ProvideUserManagerFactory(VeltenixModule module, Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.module = module;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  @Override
  public UserManager get() {
    // A null from the module is rejected by checkNotNull with a NullPointerException instead of
    // being injected.
    return Preconditions.checkNotNull(module.provideUserManager(sharedPreferencesManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VeltenixModule_ProvideUserManagerFactory create(VeltenixModule module, Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new VeltenixModule_ProvideUserManagerFactory(module, sharedPreferencesManagerProvider);
  }
}
