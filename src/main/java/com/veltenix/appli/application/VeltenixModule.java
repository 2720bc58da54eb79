/*
 * Dagger module that gives the component its four singletons. VeltenixAPI comes from its own
 * static instance, and the others are chained: SharedPreferencesManager goes into UserManager, and
 * VeltenixAPI and UserManager both go into VeltenixObjectsManager.
 */
package com.veltenix.appli.application;

import android.content.Context;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.manager.VeltenixObjectsManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the app-wide managers, built on the application context.
 */
@Module
public class VeltenixModule {
    private final Context context;

    public VeltenixModule(Context context) {
        // Only the application context is kept, so a module built from an activity does not hold
        // that activity.
        this.context = context.getApplicationContext();
    }

    @Provides
    @Singleton
    VeltenixAPI provideVeltenixAPI() {
        return VeltenixAPI.getInstance();
    }

    @Provides
    @Singleton
    SharedPreferencesManager provideSharedManager() {
        return new SharedPreferencesManager(context);
    }

    @Provides
    @Singleton
    UserManager provideUserManager(SharedPreferencesManager sharedPreferencesManager) {
        return new UserManager(sharedPreferencesManager);
    }

    @Provides
    @Singleton
    VeltenixObjectsManager provideVeltenixObjects(VeltenixAPI veltenixAPI, UserManager userManager) {
        return new VeltenixObjectsManager(context, veltenixAPI, userManager);
    }
}
