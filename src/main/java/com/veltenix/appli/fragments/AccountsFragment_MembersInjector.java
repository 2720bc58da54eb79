/*
 * Fills the fragment's two injected fields, the user manager and the objects manager, from
 * providers given at construction. injectMembers reads one value from each provider per call, and
 * the static methods let a single field be set directly.
 */
package com.veltenix.appli.fragments;

import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountsFragment_MembersInjector implements MembersInjector<AccountsFragment> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public AccountsFragment_MembersInjector(Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<AccountsFragment> create(
      Provider<UserManager> userManagerProvider,
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new AccountsFragment_MembersInjector(userManagerProvider, objectsManagerProvider);
  }

  @Override
  public void injectMembers(AccountsFragment instance) {
    // The user manager is set before the objects manager, and each call asks the provider again,
    // so what gets stored depends on how that provider is bound.
    injectUserManager(instance, userManagerProvider.get());
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectUserManager(AccountsFragment instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectObjectsManager(AccountsFragment instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
