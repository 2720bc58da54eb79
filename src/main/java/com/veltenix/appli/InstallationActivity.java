/*
 * Serves as the base for the setup screens. onCreate sets the subclass's layout, builds the step
 * indicator from the subclass's step count and current index, and logs every intent extra with its
 * value and class. Because those subclass methods run inside super.onCreate, any field they read
 * must be set before a subclass calls super. finishMe either opens the subclass's next activity
 * with the extras carried forward, or finishes when the screen was started for a result or has no
 * next activity.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import me.relex.circleindicator.CircleIndicator;

public abstract class InstallationActivity extends AppCompatActivity {
    private final static String TAG = "InstallationActivity";

    public static final String SHOW_4G_BUY_FLOW = "SHOW_4G_BUY_FLOW";

    public static final int STANDARD_TOTAL_STEPS = 10;
    public static final int FINAL_DOCUMENTATION_TOTAL_STEPS = 7;

    CircleIndicator ciStepIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getActivityLayout());

        // The layout from getActivityLayout must contain a CircleIndicator with the id
        // step_indicator; otherwise the cast or the createIndicators call fails.
        ciStepIndicator = (CircleIndicator) findViewById(R.id.step_indicator);
        ciStepIndicator.createIndicators(getNbSteps(), getCurrentStepNumber());

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Log.i(TAG, "Current extras=");
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Log.i(TAG, String.format("%s %s (%s)", key,
                            value != null ? value.toString() : null,
                            value != null ? value.getClass().getName() : null));
                }
            } else {
                Log.e(TAG, "onCreate: no extras");
            }
        } else {
            Log.e(TAG, "onCreate: intent is null");
        }
    }

    void finishMe(Intent sourceIntent, Bundle destBundle) {
        finishMe(sourceIntent, destBundle, 0);
    }

    void finishMe(Intent sourceIntent, Bundle destBundle, int flag) {
        // A screen started for a result returns to its caller instead of moving on.
        if (getCallingActivity() == null && getNextActivity() != null) {
            Intent intent = new Intent(this, getNextActivity());
            if (sourceIntent != null) {
                Bundle extras = sourceIntent.getExtras();
                if (extras != null) {
                    // replaceExtras copies every source extra first; putExtras below then
                    // overrides any key that also appears in destBundle.
                    intent.replaceExtras(extras);
                }
            }
            if (destBundle != null) {
                intent.putExtras(destBundle);
            }
            // Flag 0, which the two-argument form passes, sets no flags. This branch starts the
            // next screen without finishing this one.
            intent.setFlags(flag);
            startActivity(intent);
        } else {
            super.finish();
        }
    }

    void setCurrentStep(int stepIndex) {
        ciStepIndicator.animatePageSelected(stepIndex);
    }

    protected abstract int getCurrentStepNumber();

    protected abstract Class<?> getNextActivity();

    protected abstract int getActivityLayout();

    protected abstract int getNbSteps();
}
