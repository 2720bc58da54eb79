/*
 * Screen for step 3 of 7 of the installation flow, with WifiConnectionActivity declared as the
 * next activity; validate, shaped as a click handler, passes the launching intent to finishMe with
 * a null second argument.
 */
package com.veltenix.appli;

import android.view.View;

public class WirelessChimeLinkActivityPart2 extends InstallationActivity
{
    @Override
    protected Class<?> getNextActivity() {
        return WifiConnectionActivity.class;
    }

    @Override
    protected int getNbSteps() {
        return 7;
    }
    @Override
    protected int getCurrentStepNumber() {
        return 3;
    }
    @Override
    protected int getActivityLayout() {
        return R.layout.wireless_chime_link_activity_part2;
    }

    public void validate(View view) {
        // Close activities
        finishMe(getIntent(),null);
    }
}
