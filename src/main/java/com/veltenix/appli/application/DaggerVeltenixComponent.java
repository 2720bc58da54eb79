/*
 * Builds the app's object graph and fills manager fields on activities, fragments, dialog
 * fragments, services and the application. A Builder takes one VeltenixModule, and build() wraps
 * it in the private component implementation. That implementation's initialize turns the module's
 * factories into four cached providers, which are the state every injection draws on. Most inject
 * overrides forward to a private helper that calls static setters on the target's members injector
 * with provider.get(). Three overrides instead build an injector object from the providers
 * themselves. A caller must supply the module to the builder before build() succeeds.
 */
package com.veltenix.appli.application;

import android.view.View;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.AddressActivity;
import com.veltenix.appli.AddressActivity_MembersInjector;
import com.veltenix.appli.AreaSettingActivity;
import com.veltenix.appli.AxaTrialActivity;
import com.veltenix.appli.AxaTrialActivity_MembersInjector;
import com.veltenix.appli.AreaSettingActivity_MembersInjector;
import com.veltenix.appli.BLEConnectionActivity;
import com.veltenix.appli.BLEConnectionActivity_MembersInjector;
import com.veltenix.appli.CallActivity;
import com.veltenix.appli.CallActivity_MembersInjector;
import com.veltenix.appli.ConnexionActivity;
import com.veltenix.appli.ConnexionActivity_MembersInjector;
import com.veltenix.appli.ContactFormActivity;
import com.veltenix.appli.ContactFormActivity_MembersInjector;
import com.veltenix.appli.DryContactsSecurityActivity;
import com.veltenix.appli.DryContactsSecurityActivity_MembersInjector;
import com.veltenix.appli.GenericWebViewActivity;
import com.veltenix.appli.GenericWebViewActivity_MembersInjector;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.HiActivity_MembersInjector;
import com.veltenix.appli.HistoryActivity;
import com.veltenix.appli.HistoryActivity_MembersInjector;
import com.veltenix.appli.HistoryDetailActivity;
import com.veltenix.appli.HistoryDetailActivity_MembersInjector;
import com.veltenix.appli.InstallVisiophoneActivity;
import com.veltenix.appli.InstallVisiophoneActivity_MembersInjector;
import com.veltenix.appli.LogInActivity;
import com.veltenix.appli.LogInActivity_MembersInjector;
import com.veltenix.appli.NoHiActivity;
import com.veltenix.appli.NoHiActivity_MembersInjector;
import com.veltenix.appli.PairingCarillonActivity;
import com.veltenix.appli.PairingCarillonActivity_MembersInjector;
import com.veltenix.appli.ParametersActivity;
import com.veltenix.appli.ParametersActivity_MembersInjector;
import com.veltenix.appli.SetActionButtonsSecurityPasswordActivity;
import com.veltenix.appli.SetActionButtonsSecurityPasswordActivity_MembersInjector;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.SplashScreenActivity_MembersInjector;
import com.veltenix.appli.SubscriptionChangedActivity;
import com.veltenix.appli.SubscriptionChangedActivity_MembersInjector;
import com.veltenix.appli.SubscriptionWebViewActivity;
import com.veltenix.appli.SubscriptionWebViewActivity_MembersInjector;
import com.veltenix.appli.UserSettingsActivity;
import com.veltenix.appli.UserSettingsActivity_MembersInjector;
import com.veltenix.appli.VideoActivity;
import com.veltenix.appli.VideoActivity_MembersInjector;
import com.veltenix.appli.VirtualKeyActivity;
import com.veltenix.appli.VirtualKeyActivity_MembersInjector;
import com.veltenix.appli.dialogfragment.ActionButtonsEditDialogFragment;
import com.veltenix.appli.dialogfragment.ActionButtonsEditDialogFragment_MembersInjector;
import com.veltenix.appli.dialogfragment.AutoReplyEditDialogFragment;
import com.veltenix.appli.dialogfragment.AutoReplyEditDialogFragment_MembersInjector;
import com.veltenix.appli.dialogfragment.PasswordEditDialogFragment;
import com.veltenix.appli.dialogfragment.PasswordEditDialogFragment_MembersInjector;
import com.veltenix.appli.fragments.AccountsFragment;
import com.veltenix.appli.fragments.StatisticsFragment;
import com.veltenix.appli.fragments.StatisticsFragment_MembersInjector;
import com.veltenix.appli.fragments.AccountsFragment_MembersInjector;
import com.veltenix.appli.fragments.ContactFragment;
import com.veltenix.appli.fragments.ContactFragment_MembersInjector;
import com.veltenix.appli.fragments.HelpFragment;
import com.veltenix.appli.fragments.HelpFragment_MembersInjector;
import com.veltenix.appli.fragments.HomeFragment;
import com.veltenix.appli.fragments.HomeFragment_MembersInjector;
import com.veltenix.appli.fragments.ParametersFragment;
import com.veltenix.appli.fragments.ParametersFragment_MembersInjector;
import com.veltenix.appli.fragments.VirtualKeysFragment;
import com.veltenix.appli.fragments.VirtualKeysFragment_MembersInjector;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.notifications.FireBaseIDService;
import com.veltenix.appli.notifications.FireBaseIDService_MembersInjector;
import com.veltenix.appli.notifications.FireBaseMessagingService;
import com.veltenix.appli.notifications.FireBaseMessagingService_MembersInjector;
import com.veltenix.appli.service.ClosingManager;
import com.veltenix.appli.service.ClosingManager_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Entry point for the dependency graph. Get a component through builder(), supply a VeltenixModule,
 * then call build(). Each build() yields an independent graph, so two components never share
 * manager instances.
 */
public final class DaggerVeltenixComponent {
  /**
   * Private, so the outer class is never instantiated; it only carries the static builder() entry
   * point and the nested Builder and implementation classes.
   */
  private DaggerVeltenixComponent() {
  }

  /**
   * Returns a fresh Builder with no module set; nothing is created until build(), and even then
   * each manager waits for the first get() on its provider.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Holds one lazily created, cached instance per provided type. Every inject method below draws
   * from these same providers. So all activities, fragments and services injected by one component
   * see the same VeltenixAPI, SharedPreferencesManager, UserManager and VeltenixObjectsManager.
   */
  private static final class VeltenixComponentImpl implements VeltenixComponent {
    private final VeltenixComponentImpl veltenixComponentImpl = this;

    /**
     * Cached VeltenixAPI source; only the objects manager's factory reads it, and no injection
     * target in this class receives it directly.
     */
    private Provider<VeltenixAPI> provideVeltenixAPIProvider;

    /**
     * Cached SharedPreferencesManager source; it feeds the UserManager factory and is also set
     * directly on the few targets that take a shared-preferences manager, such as CallActivity and
     * HomeFragment.
     */
    private Provider<SharedPreferencesManager> provideSharedManagerProvider;

    /**
     * Cached UserManager source, built from the module plus the shared-preferences provider.
     */
    private Provider<UserManager> provideUserManagerProvider;

    /**
     * Cached VeltenixObjectsManager source; it is set on every target here except
     * PasswordEditDialogFragment and the View overload.
     */
    private Provider<VeltenixObjectsManager> provideVeltenixObjectsProvider;

    /**
     * Only Builder.build() can call this, since the constructor is private to a private nested
     * class and build() is its one caller.
     */
    private VeltenixComponentImpl(VeltenixModule veltenixModuleParam) {

      // Every provider field is assigned here before the object is returned to the caller, so no
      // inject call can run against an unassigned provider.
      initialize(veltenixModuleParam);

    }

    /**
     * Order matters. Each factory receives the provider field's value at the moment it is created,
     * so a provider must be assigned before any factory that depends on it. UserManager needs
     * SharedPreferencesManager, and VeltenixObjectsManager needs both VeltenixAPI and UserManager.
     * Moving a line above its dependencies would pass a null provider into that factory.
     */
    private void initialize(final VeltenixModule veltenixModuleParam) {
      // DoubleCheck.provider makes the first get() call through to the factory and every later
      // get() return that same object; without it each get() would ask the module again. This
      // provider and the next take only the module, so their relative order is free.
      this.provideVeltenixAPIProvider = DoubleCheck.provider(VeltenixModule_ProvideVeltenixAPIFactory.create(veltenixModuleParam));
      this.provideSharedManagerProvider = DoubleCheck.provider(VeltenixModule_ProvideSharedManagerFactory.create(veltenixModuleParam));
      // The factory receives the shared-preferences provider object itself rather than a manager
      // instance, which is why that provider must already be assigned on the line above.
      this.provideUserManagerProvider = DoubleCheck.provider(VeltenixModule_ProvideUserManagerFactory.create(veltenixModuleParam, provideSharedManagerProvider));
      // Example: if HomeFragment is injected first, its helper's UserManager get() creates
      // UserManager once; its next get() creates VeltenixObjectsManager, and any UserManager that
      // factory pulls from its provider is the one already cached.
      this.provideVeltenixObjectsProvider = DoubleCheck.provider(VeltenixModule_ProvideVeltenixObjectsFactory.create(veltenixModuleParam, provideVeltenixAPIProvider, provideUserManagerProvider));
    }

    /**
     * Each public override from here through HistoryDetailActivity's forwards to a private helper
     * and drops the helper's return value; the helper does the field setting.
     */
    @Override
    public void inject(AddressActivity addressActivity) {
      injectAddressActivity(addressActivity);
    }

    @Override
    public void inject(AreaSettingActivity areaSettingActivity) {
      injectAreaSettingActivity(areaSettingActivity);
    }

    @Override
    public void inject(BLEConnectionActivity bLEConnectionActivity) {
      injectBLEConnectionActivity(bLEConnectionActivity);
    }

    @Override
    public void inject(CallActivity callActivity) {
      injectCallActivity(callActivity);
    }

    @Override
    public void inject(DryContactsSecurityActivity dryContactsSecurityActivity) {
      injectDryContactsSecurityActivity(dryContactsSecurityActivity);
    }

    @Override
    public void inject(GenericWebViewActivity genericWebViewActivity) {
      injectGenericWebViewActivity(genericWebViewActivity);
    }

    @Override
    public void inject(HiActivity hiActivity) {
      injectHiActivity(hiActivity);
    }

    @Override
    public void inject(InstallVisiophoneActivity installVisiophoneActivity) {
      injectInstallVisiophoneActivity(installVisiophoneActivity);
    }

    @Override
    public void inject(LogInActivity logInActivity) {
      injectLogInActivity(logInActivity);
    }

    @Override
    public void inject(NoHiActivity noHiActivity) {
      injectNoHiActivity(noHiActivity);
    }

    @Override
    public void inject(ParametersActivity parametersActivity) {
      injectParametersActivity(parametersActivity);
    }

    @Override
    public void inject(PasswordEditDialogFragment passwordEditDialogFragment) {
      injectPasswordEditDialogFragment(passwordEditDialogFragment);
    }

    @Override
    public void inject(SetActionButtonsSecurityPasswordActivity setActionButtonsSecurityPasswordActivity) {
      injectSetActionButtonsSecurityPasswordActivity(setActionButtonsSecurityPasswordActivity);
    }

    @Override
    public void inject(PairingCarillonActivity pairingCarillonActivity) {
      injectPairingCarillonActivity(pairingCarillonActivity);
    }

    @Override
    public void inject(SubscriptionChangedActivity subscriptionChangedActivity) {
      injectSubscriptionChangedActivity(subscriptionChangedActivity);
    }

    @Override
    public void inject(ConnexionActivity connexionActivity) {
      injectConnexionActivity(connexionActivity);
    }

    @Override
    public void inject(ContactFormActivity contactFormActivity) {
      injectContactFormActivity(contactFormActivity);
    }

    @Override
    public void inject(HistoryActivity historyActivity) {
      injectHistoryActivity(historyActivity);
    }

    @Override
    public void inject(SubscriptionWebViewActivity subscriptionWebViewActivity) {
      injectSubscriptionWebViewActivity(subscriptionWebViewActivity);
    }

    @Override
    public void inject(UserSettingsActivity userSettingsActivity) {
      injectUserSettingsActivity(userSettingsActivity);
    }

    @Override
    public void inject(VideoActivity videoActivity) {
      injectVideoActivity(videoActivity);
    }

    @Override
    public void inject(VirtualKeyActivity virtualKeyActivity) {
      injectVirtualKeyActivity(virtualKeyActivity);
    }

    @Override
    public void inject(SplashScreenActivity splashScreenActivity) {
      injectSplashScreenActivity(splashScreenActivity);
    }

    @Override
    public void inject(HomeFragment homeFragment) {
      injectHomeFragment(homeFragment);
    }

    @Override
    public void inject(ParametersFragment parametersFragment) {
      injectParametersFragment(parametersFragment);
    }

    @Override
    public void inject(HelpFragment helpFragment) {
      injectHelpFragment(helpFragment);
    }

    @Override
    public void inject(VirtualKeysFragment virtualKeysFragment) {
      injectVirtualKeysFragment(virtualKeysFragment);
    }

    @Override
    public void inject(AccountsFragment accountsFragment) {
      injectAccountsFragment(accountsFragment);
    }

    @Override
    public void inject(FireBaseMessagingService fireBaseMessagingService) {
      injectFireBaseMessagingService(fireBaseMessagingService);
    }

    @Override
    public void inject(MainApplication mainApplication) {
      injectMainApplication(mainApplication);
    }

    @Override
    public void inject(ClosingManager closingManager) {
      injectClosingManager(closingManager);
    }

    @Override
    public void inject(ContactFragment contactFragment) {
      injectContactFragment(contactFragment);
    }

    @Override
    public void inject(AutoReplyEditDialogFragment autoReplyEditDialogFragment) {
      injectAutoReplyEditDialogFragment(autoReplyEditDialogFragment);
    }

    @Override
    public void inject(ActionButtonsEditDialogFragment actionButtonsEditDialogFragment) {
      injectActionButtonsEditDialogFragment(actionButtonsEditDialogFragment);
    }

    @Override
    public void inject(HistoryDetailActivity historyDetailActivity) {
      injectHistoryDetailActivity(historyDetailActivity);
    }

    /**
     * VeltenixComponent declares this overload, and the body here leaves the passed view as it
     * was; nothing is read from any provider.
     */
    @Override
    public void inject(View view) {
    }

    /**
     * These three classes come with injectors of an older form, which take the providers.
     */
    @Override
    public void inject(AxaTrialActivity axaTrialActivity) {
      // create builds a new injector object on each call and hands it the providers themselves;
      // since these are the component's cached providers, anything the injector fetches from them
      // is the same instance other targets received.
      AxaTrialActivity_MembersInjector.create(provideUserManagerProvider, provideVeltenixObjectsProvider).injectMembers(axaTrialActivity);
    }

    @Override
    public void inject(StatisticsFragment statisticsFragment) {
      // StatisticsFragment gets the same two providers as AxaTrialActivity, in the same order:
      // user manager first, then objects manager.
      StatisticsFragment_MembersInjector.create(provideUserManagerProvider, provideVeltenixObjectsProvider).injectMembers(statisticsFragment);
    }

    @Override
    public void inject(FireBaseIDService fireBaseIDService) {
      // Of the three targets using an injector object, FireBaseIDService alone also receives the
      // shared-preferences provider.
      FireBaseIDService_MembersInjector.create(provideSharedManagerProvider, provideUserManagerProvider, provideVeltenixObjectsProvider).injectMembers(fireBaseIDService);
    }

    /**
     * Each helper calls the target injector's static setters, one per field, passing
     * provider.get(). The first get() on a provider creates that manager, so whichever target is
     * injected first triggers construction. The helper returns the same instance it was given.
     */
    private AddressActivity injectAddressActivity(AddressActivity instance) {
      AddressActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      AddressActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      return instance;
    }

    /**
     * AreaSettingActivity receives the objects manager alone. So do BLEConnectionActivity,
     * PairingCarillonActivity, ContactFormActivity, HistoryActivity, HistoryDetailActivity,
     * ClosingManager and ContactFragment.
     */
    private AreaSettingActivity injectAreaSettingActivity(AreaSettingActivity instance) {
      AreaSettingActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    private BLEConnectionActivity injectBLEConnectionActivity(BLEConnectionActivity instance) {
      BLEConnectionActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * CallActivity is one of five helpers that set all three managers, with NoHiActivity,
     * VideoActivity, HomeFragment and FireBaseMessagingService. Each setter gets the same cached
     * object whatever the order; the order only decides which manager is built first when this is
     * the first injection.
     */
    private CallActivity injectCallActivity(CallActivity instance) {
      CallActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      CallActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      CallActivity_MembersInjector.injectSharedPreferencesManager(instance, provideSharedManagerProvider.get());
      return instance;
    }

    /**
     * Sets user manager before objects manager, whereas AddressActivity's helper does the reverse;
     * both end with the same two cached references.
     */
    private DryContactsSecurityActivity injectDryContactsSecurityActivity(
        DryContactsSecurityActivity instance) {
      DryContactsSecurityActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      DryContactsSecurityActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * The web view activity holds the same UserManager and VeltenixObjectsManager references as
     * every other target given those managers by this component.
     */
    private GenericWebViewActivity injectGenericWebViewActivity(GenericWebViewActivity instance) {
      GenericWebViewActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      GenericWebViewActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * HiActivity and NoHiActivity share the user and objects managers; only NoHiActivity's helper
     * also sets a shared-preferences manager.
     */
    private HiActivity injectHiActivity(HiActivity instance) {
      HiActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      HiActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    private InstallVisiophoneActivity injectInstallVisiophoneActivity(
        InstallVisiophoneActivity instance) {
      // InstallVisiophoneActivity's helper sets objects manager first, then user manager, matching
      // AddressActivity's order.
      InstallVisiophoneActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      InstallVisiophoneActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      return instance;
    }

    /**
     * Runs ConnexionActivity's injector setters on this LogInActivity instance first, then
     * LogInActivity's own. Both pairs pass the same two cached managers, so each field holds the
     * identical reference whichever injector set it. Dropping the first two calls would leave any
     * field set only by ConnexionActivity's injector unassigned.
     */
    private LogInActivity injectLogInActivity(LogInActivity instance) {
      ConnexionActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      ConnexionActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      LogInActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      LogInActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * This helper and SplashScreenActivity's use injectVeltenixObjectsManager rather than
     * injectObjectsManager. The value passed is the same shared VeltenixObjectsManager.
     */
    private NoHiActivity injectNoHiActivity(NoHiActivity instance) {
      NoHiActivity_MembersInjector.injectSharedPreferencesManager(instance, provideSharedManagerProvider.get());
      NoHiActivity_MembersInjector.injectVeltenixObjectsManager(instance, provideVeltenixObjectsProvider.get());
      NoHiActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      return instance;
    }

    /**
     * ParametersActivity and ParametersFragment take the same user and objects managers. A change
     * made through one's managers is therefore seen by the other when one component injected both.
     */
    private ParametersActivity injectParametersActivity(ParametersActivity instance) {
      ParametersActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      ParametersActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * PasswordEditDialogFragment's helper is the only private one that sets no objects manager;
     * the dialog receives the user manager alone.
     */
    private PasswordEditDialogFragment injectPasswordEditDialogFragment(
        PasswordEditDialogFragment instance) {
      PasswordEditDialogFragment_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      return instance;
    }

    private SetActionButtonsSecurityPasswordActivity injectSetActionButtonsSecurityPasswordActivity(
        SetActionButtonsSecurityPasswordActivity instance) {
      // The security password activity takes the user and objects managers, like the other screens
      // that edit account settings here.
      SetActionButtonsSecurityPasswordActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      SetActionButtonsSecurityPasswordActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    private PairingCarillonActivity injectPairingCarillonActivity(PairingCarillonActivity instance) {
      PairingCarillonActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * SubscriptionChangedActivity and SubscriptionWebViewActivity both receive the user and
     * objects managers, in opposite setter order.
     */
    private SubscriptionChangedActivity injectSubscriptionChangedActivity(
        SubscriptionChangedActivity instance) {
      SubscriptionChangedActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      SubscriptionChangedActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      return instance;
    }

    /**
     * ConnexionActivity's own helper runs exactly the two setters that injectLogInActivity runs
     * first.
     */
    private ConnexionActivity injectConnexionActivity(ConnexionActivity instance) {
      ConnexionActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      ConnexionActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    private ContactFormActivity injectContactFormActivity(ContactFormActivity instance) {
      // Only the objects manager is passed to the contact form; no user manager reaches it from
      // this component.
      ContactFormActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    private HistoryActivity injectHistoryActivity(HistoryActivity instance) {
      // HistoryActivity and HistoryDetailActivity both receive only the objects manager, so they
      // read history through one shared instance.
      HistoryActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    private SubscriptionWebViewActivity injectSubscriptionWebViewActivity(
        SubscriptionWebViewActivity instance) {
      SubscriptionWebViewActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      SubscriptionWebViewActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * UserSettingsActivity sets the objects manager before the user manager; either order yields
     * the same two references.
     */
    private UserSettingsActivity injectUserSettingsActivity(UserSettingsActivity instance) {
      UserSettingsActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      UserSettingsActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      return instance;
    }

    /**
     * VideoActivity receives the same three managers as CallActivity, set in the same order.
     */
    private VideoActivity injectVideoActivity(VideoActivity instance) {
      VideoActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      VideoActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      VideoActivity_MembersInjector.injectSharedPreferencesManager(instance, provideSharedManagerProvider.get());
      return instance;
    }

    /**
     * VirtualKeyActivity and VirtualKeysFragment share the user and objects managers, since both
     * helpers read the same providers.
     */
    private VirtualKeyActivity injectVirtualKeyActivity(VirtualKeyActivity instance) {
      VirtualKeyActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      VirtualKeyActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * SplashScreenActivity gets no shared-preferences manager here, unlike NoHiActivity, whose
     * helper uses the same injectVeltenixObjectsManager setter name.
     */
    private SplashScreenActivity injectSplashScreenActivity(SplashScreenActivity instance) {
      SplashScreenActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      SplashScreenActivity_MembersInjector.injectVeltenixObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * Among the fragments, HomeFragment alone is given the shared-preferences manager.
     */
    private HomeFragment injectHomeFragment(HomeFragment instance) {
      HomeFragment_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      HomeFragment_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      HomeFragment_MembersInjector.injectSharedPreferencesManager(instance, provideSharedManagerProvider.get());
      return instance;
    }

    private ParametersFragment injectParametersFragment(ParametersFragment instance) {
      ParametersFragment_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      ParametersFragment_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * HelpFragment and AccountsFragment receive the same two managers as the other settings
     * fragments.
     */
    private HelpFragment injectHelpFragment(HelpFragment instance) {
      HelpFragment_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      HelpFragment_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    private VirtualKeysFragment injectVirtualKeysFragment(VirtualKeysFragment instance) {
      VirtualKeysFragment_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      VirtualKeysFragment_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    private AccountsFragment injectAccountsFragment(AccountsFragment instance) {
      AccountsFragment_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      AccountsFragment_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * FireBaseMessagingService and FireBaseIDService draw from the same providers. Both see one
     * UserManager and one VeltenixObjectsManager per component, the ones the activities hold.
     */
    private FireBaseMessagingService injectFireBaseMessagingService(
        FireBaseMessagingService instance) {
      FireBaseMessagingService_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      FireBaseMessagingService_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      FireBaseMessagingService_MembersInjector.injectSharedPreferencesManager(instance, provideSharedManagerProvider.get());
      return instance;
    }

    /**
     * The application object reads the same cached providers as the activities. Its UserManager is
     * the one held by any activity given a user manager here.
     */
    private MainApplication injectMainApplication(MainApplication instance) {
      MainApplication_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      MainApplication_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * ClosingManager is a service-package target that takes the objects manager alone.
     */
    private ClosingManager injectClosingManager(ClosingManager instance) {
      ClosingManager_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * ContactFragment gets the objects manager only, although ContactFormActivity's helper does
     * the same, so both reach one instance.
     */
    private ContactFragment injectContactFragment(ContactFragment instance) {
      ContactFragment_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * Both edit dialogs other than the password one take the user and objects managers.
     */
    private AutoReplyEditDialogFragment injectAutoReplyEditDialogFragment(
        AutoReplyEditDialogFragment instance) {
      AutoReplyEditDialogFragment_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      AutoReplyEditDialogFragment_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    private ActionButtonsEditDialogFragment injectActionButtonsEditDialogFragment(
        ActionButtonsEditDialogFragment instance) {
      ActionButtonsEditDialogFragment_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
      ActionButtonsEditDialogFragment_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }

    /**
     * HistoryDetailActivity's helper sets the objects manager alone, like HistoryActivity's.
     */
    private HistoryDetailActivity injectHistoryDetailActivity(HistoryDetailActivity instance) {
      HistoryDetailActivity_MembersInjector.injectObjectsManager(instance, provideVeltenixObjectsProvider.get());
      return instance;
    }
  }

  /**
   * Collects the single required module and keeps the reference after build(), so one Builder can
   * produce more components.
   */
  public static final class Builder {
    /**
     * Null until veltenixModule(...) is called; build() refuses to proceed while it is still null.
     */
    private VeltenixModule veltenixModule;

    private Builder() {
    }

    public Builder veltenixModule(VeltenixModule veltenixModule) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a null module fails
      // here rather than at build(). A second call replaces the earlier module.
      this.veltenixModule = Preconditions.checkNotNull(veltenixModule);
      // Returning this allows a call chain such as builder().veltenixModule(module).build().
      return this;
    }

    /**
     * Throws IllegalStateException if veltenixModule(...) was never called. Each call creates a new
     * component. So calling build() twice gives two separate sets of cached managers built from
     * the same module object.
     */
    public VeltenixComponent build() {
      Preconditions.checkBuilderRequirement(veltenixModule, VeltenixModule.class);
      // The module is passed on and not stored in a field of the component, which afterwards
      // reaches it only through the factories made in initialize.
      return new VeltenixComponentImpl(veltenixModule);
    }
  }
}
