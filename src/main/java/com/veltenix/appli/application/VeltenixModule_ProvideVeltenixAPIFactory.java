/*
 * Each get calls VeltenixModule.provideVeltenixAPI, which returns VeltenixAPI.getInstance(). No
 * instance is stored here, and a null return makes checkNotNull throw a NullPointerException.
 */
package com.veltenix.appli.application;

import com.cybenex.veltenix_phone.VeltenixAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for VeltenixModule.provideVeltenixAPI().
 */
public final class VeltenixModule_ProvideVeltenixAPIFactory implements Factory<VeltenixAPI> {
  private final VeltenixModule module;

  public VeltenixModule_ProvideVeltenixAPIFactory(VeltenixModule module) {
    this.module = module;
  }

  @Override
  public VeltenixAPI get() {
    return Preconditions.checkNotNull(module.provideVeltenixAPI(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VeltenixModule_ProvideVeltenixAPIFactory create(VeltenixModule module) {
    return new VeltenixModule_ProvideVeltenixAPIFactory(module);
  }
}
