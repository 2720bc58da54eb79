/*
 * Dagger @Singleton component that builds its graph from VeltenixModule, so each scoped type is
 * created once per component. Each inject method fills the @Inject fields of one concrete class. A
 * new activity or fragment with @Inject fields therefore needs its own method here before it can
 * call MainApplication.getComponent().inject(this). Dagger picks the overload by the argument's
 * declared type, so a subclass passed as its parent gets only the parent's fields.
 */
package com.veltenix.appli.application;

import android.view.View;

import com.veltenix.appli.AddressActivity;
import com.veltenix.appli.AreaSettingActivity;
import com.veltenix.appli.AxaTrialActivity;
import com.veltenix.appli.BLEConnectionActivity;
import com.veltenix.appli.CallActivity;
import com.veltenix.appli.ConnexionActivity;
import com.veltenix.appli.ContactFormActivity;
import com.veltenix.appli.DryContactsSecurityActivity;
import com.veltenix.appli.GenericWebViewActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.HistoryActivity;
import com.veltenix.appli.HistoryDetailActivity;
import com.veltenix.appli.InstallVisiophoneActivity;
import com.veltenix.appli.LogInActivity;
import com.veltenix.appli.NoHiActivity;
import com.veltenix.appli.PairingCarillonActivity;
import com.veltenix.appli.ParametersActivity;
import com.veltenix.appli.SetActionButtonsSecurityPasswordActivity;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.SubscriptionChangedActivity;
import com.veltenix.appli.SubscriptionWebViewActivity;
import com.veltenix.appli.UserSettingsActivity;
import com.veltenix.appli.VideoActivity;
import com.veltenix.appli.VirtualKeyActivity;
import com.veltenix.appli.dialogfragment.ActionButtonsEditDialogFragment;
import com.veltenix.appli.dialogfragment.AutoReplyEditDialogFragment;
import com.veltenix.appli.dialogfragment.PasswordEditDialogFragment;
import com.veltenix.appli.fragments.AccountsFragment;
import com.veltenix.appli.fragments.ContactFragment;
import com.veltenix.appli.fragments.HelpFragment;
import com.veltenix.appli.fragments.HomeFragment;
import com.veltenix.appli.fragments.ParametersFragment;
import com.veltenix.appli.fragments.StatisticsFragment;
import com.veltenix.appli.fragments.VirtualKeysFragment;
import com.veltenix.appli.notifications.FireBaseIDService;
import com.veltenix.appli.notifications.FireBaseMessagingService;
import com.veltenix.appli.service.ClosingManager;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's object graph: one VeltenixAPI, SharedPreferencesManager, UserManager and
 * VeltenixObjectsManager, injected into each class below by MainApplication.getComponent().inject.
 */
@Singleton
@Component(modules = VeltenixModule.class)
public interface VeltenixComponent {
    void inject(AddressActivity addressActivity);

    void inject(AreaSettingActivity areaSettingActivity);

    void inject(BLEConnectionActivity bLEConnectionActivity);

    void inject(CallActivity callActivity);

    void inject(DryContactsSecurityActivity dryContactsSecurityActivity);

    void inject(GenericWebViewActivity genericWebViewActivity);

    void inject(HiActivity hiActivity);

    void inject(InstallVisiophoneActivity installVisiophoneActivity);

    void inject(LogInActivity logInActivity);

    void inject(NoHiActivity noHiActivity);

    void inject(ParametersActivity parametersActivity);

    void inject(PasswordEditDialogFragment passwordEditDialogFragment);

    void inject(SetActionButtonsSecurityPasswordActivity setActionButtonsSecurityPasswordActivity);

    void inject(PairingCarillonActivity pairingCarillonActivity);

    void inject(SubscriptionChangedActivity subscriptionChangedActivity);

    void inject(ConnexionActivity connexionActivity);

    void inject(ContactFormActivity contactFormActivity);

    void inject(HistoryActivity historyActivity);

    void inject(SubscriptionWebViewActivity subscriptionWebViewActivity);

    void inject(UserSettingsActivity userSettingsActivity);

    void inject(VideoActivity videoActivity);

    void inject(VirtualKeyActivity virtualKeyActivity);

    void inject(SplashScreenActivity splashScreenActivity);

    /**
     * Fragments inject themselves the same way. The component is app-wide, so fragments and
     * activities share the same manager instances.
     */
    void inject(HomeFragment homeFragment);

    void inject(ParametersFragment parametersFragment);

    void inject(HelpFragment helpFragment);

    void inject(VirtualKeysFragment virtualKeysFragment);

    void inject(AccountsFragment accountsFragment);

    /**
     * Services are injected too. They rely on the component already being built, which holds
     * because Application.onCreate runs before any service is created.
     */
    void inject(FireBaseMessagingService fireBaseMessagingService);

    /**
     * MainApplication injects itself right after building the component, before
     * VeltenixAPI.initialize uses userManager.
     */
    void inject(MainApplication mainApplication);

    void inject(ClosingManager closingManager);

    void inject(ContactFragment contactFragment);

    void inject(AutoReplyEditDialogFragment autoReplyEditDialogFragment);

    void inject(ActionButtonsEditDialogFragment actionButtonsEditDialogFragment);

    void inject(HistoryDetailActivity historyDetailActivity);

    void inject(View view);

    void inject(AxaTrialActivity axaTrialActivity);

    void inject(StatisticsFragment statisticsFragment);

    void inject(FireBaseIDService fireBaseIDService);
}
