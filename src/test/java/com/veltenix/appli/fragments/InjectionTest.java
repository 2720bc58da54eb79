/*
 * Checks that the application component gives every injected class the same manager objects: two
 * AccountsFragment objects injected in turn must both get non-null managers, and the very same
 * ones.
 */
package com.veltenix.appli.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.veltenix.appli.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InjectionTest {

    @Test
    public void theComponentFillsEveryInjectedClassWithTheSameManagers() {
        AccountsFragment first = new AccountsFragment();
        AccountsFragment second = new AccountsFragment();
        MainApplication.getComponent().inject(first);
        MainApplication.getComponent().inject(second);
        assertNotNull(first.objectsManager);
        assertNotNull(first.userManager);
        // assertSame compares references, so this fails if the component builds new managers on
        // each inject call.
        assertSame(first.objectsManager, second.objectsManager);
        assertSame(first.userManager, second.userManager);
    }
}
