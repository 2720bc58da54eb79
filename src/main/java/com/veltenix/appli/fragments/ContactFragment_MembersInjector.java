/*
 * Sets the contact fragment's objects manager field from a provider supplied at construction. This
 * happens either through injectMembers, which reads the provider on each call, or directly through
 * the static method.
 */
package com.veltenix.appli.fragments;

import com.veltenix.appli.manager.VeltenixObjectsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactFragment_MembersInjector implements MembersInjector<ContactFragment> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public ContactFragment_MembersInjector(Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<ContactFragment> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new ContactFragment_MembersInjector(objectsManagerProvider);
  }

  @Override
  public void injectMembers(ContactFragment instance) {
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  /**
   * Assigns the given value as is, without any null check.
   */
  public static void injectObjectsManager(ContactFragment instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
