/*
 * Each get calls VeltenixModule.provideSharedManager again and keeps no instance in this class. If
 * the module returns null, checkNotNull throws a NullPointerException with the message shown.
 */
package com.veltenix.appli.application;

import com.veltenix.appli.manager.SharedPreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for VeltenixModule.provideSharedManager().
 */
public final class VeltenixModule_ProvideSharedManagerFactory implements Factory<SharedPreferencesManager> {
  private final VeltenixModule module;

  public VeltenixModule_ProvideSharedManagerFactory(VeltenixModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferencesManager get() {
    return Preconditions.checkNotNull(module.provideSharedManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VeltenixModule_ProvideSharedManagerFactory create(VeltenixModule module) {
    return new VeltenixModule_ProvideSharedManagerFactory(module);
  }
}
