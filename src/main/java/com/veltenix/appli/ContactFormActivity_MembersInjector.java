/*
 * Dagger member injector for ContactFormActivity with a single provider: injectMembers fetches a
 * VeltenixObjectsManager from it and assigns the activity's objectsManager field through the
 * static injectObjectsManager helper, which can also be called directly.
 */
package com.veltenix.appli;

import com.veltenix.appli.manager.VeltenixObjectsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactFormActivity_MembersInjector implements MembersInjector<ContactFormActivity> {
  private final Provider<VeltenixObjectsManager> objectsManagerProvider;

  public ContactFormActivity_MembersInjector(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    this.objectsManagerProvider = objectsManagerProvider;
  }

  public static MembersInjector<ContactFormActivity> create(
      Provider<VeltenixObjectsManager> objectsManagerProvider) {
    return new ContactFormActivity_MembersInjector(objectsManagerProvider);
  }

  @Override
  public void injectMembers(ContactFormActivity instance) {
    // The provider is asked on every injection, so each call assigns whatever it returns at that
    // moment.
    injectObjectsManager(instance, objectsManagerProvider.get());
  }

  public static void injectObjectsManager(ContactFormActivity instance,
      VeltenixObjectsManager objectsManager) {
    instance.objectsManager = objectsManager;
  }
}
