/*
 * Dagger factory for UserManager: get() takes a SharedPreferencesManager from its provider and
 * passes it to newInstance, which calls the constructor. The factory keeps no instance of its own.
 */
package com.veltenix.appli.manager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserManager_Factory implements Factory<UserManager> {
  private final Provider<SharedPreferencesManager> preferencesManagerProvider;

  public UserManager_Factory(Provider<SharedPreferencesManager> preferencesManagerProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public UserManager get() {
    // Each call builds a new UserManager, which loads the user from preferences again in its
    // constructor.
    return newInstance(preferencesManagerProvider.get());
  }

  public static UserManager_Factory create(
      Provider<SharedPreferencesManager> preferencesManagerProvider) {
    return new UserManager_Factory(preferencesManagerProvider);
  }

  public static UserManager newInstance(SharedPreferencesManager preferencesManager) {
    return new UserManager(preferencesManager);
  }
}
