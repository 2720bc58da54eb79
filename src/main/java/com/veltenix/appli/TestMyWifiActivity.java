/*
 * Runs a two-step Wi-Fi speed test and shows the result as a coloured level icon with title and
 * detail text. A tap on the test button hides the old result, disables the buttons and starts the
 * download step. The TEST_FINISHED_DOWNLOAD event starts the upload step, and TEST_FINISHED_UPLOAD
 * turns both speeds into a level through checkQuality and redraws the views. The two speeds are
 * kept in fields between those events. A dim-screen wake lock from onCreate and the keep-screen-on
 * flag hold the screen on, and the "fromSettings" extra hides the order and install links.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.utils.ActionBarUtils;
import com.veltenix.appli.utils.SpeedTestTask;
import com.veltenix.appli.view.CustomTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestMyWifiActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = TestMyWifiActivity.class.getSimpleName();
    /**
     * Tag passed to newWakeLock.
     */
    private static final String WIFI_TEST_TAG = "WifiTestTag";

    /**
     * Also bound to tvInstallNow through ButterKnife. This View reference is the one enabled and
     * disabled with the buttons.
     */
    private View installNow;
    private Button button;
    private Button orderButton;
    private TextView levelMessageView;
    private TextView levelIconView;
    private TextView levelIconBackground;
    private PowerManager.WakeLock wakeLock;

    private ProgressBar myWifiTestProgressBar;

    private TextView mainText;

    /**
     * The three level arrays are indexed by level 0 to 4. Icons come from a string-array resource;
     * titles and details are string resource ids. Levels 3 and 4 share the same title and detail,
     * so they differ only in icon and colour.
     */
    private String[] iconsLevelIconsArray;
    private int[] iconsLevelMessagesArray;
    private int[] iconsLevelDetailedMessagesArray;

    private boolean fromSettings = false;
    @BindView(R.id.install_now)
    CustomTextView tvInstallNow;

    /**
     * Last speeds reported by the two steps, in SpeedTestTask's units. checkQuality reads a
     * negative value as "no result".
     */
    float downloadTest = 0f;
    float uploadTest = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered until onDestroy, so a step that ends while the screen is stopped still
        // starts the next one or shows the result.
        EventBus.getDefault().register(this);
        ActionBarUtils.setCenteredActionBarTitleHi(getSupportActionBar());
        setContentView(R.layout.test_my_wifi_activity);
        ButterKnife.bind(this);
        button = findViewById(R.id.test_my_wifi_button);
        button.setOnClickListener(this);

        orderButton = findViewById(R.id.test_my_wifi_order_button);
        orderButton.setOnClickListener(this);

        installNow = findViewById(R.id.install_now);
        installNow.setOnClickListener(this);

        levelMessageView = findViewById(R.id.test_my_wifi_level_message);
        levelIconView = findViewById(R.id.test_my_wifi_level);
        levelIconBackground = findViewById(R.id.test_my_wifi_level_background);

        myWifiTestProgressBar = findViewById(R.id.my_wifi_test_progress_bar);

        mainText = findViewById(R.id.test_my_wifi_main_message);

        // The icon array must hold at least five entries, because updateViewsLevel indexes it up
        // to level 4.
        iconsLevelIconsArray = getResources().getStringArray(R.array.test_my_wifi_icons);
        iconsLevelMessagesArray = new int[]{
                R.string.no_wifi_title,
                R.string.bad_wifi_title,
                R.string.low_wifi_title,
                R.string.very_good_wifi_title,
                R.string.very_good_wifi_title};

        iconsLevelDetailedMessagesArray = new int[]{
                R.string.no_wifi_detail,
                R.string.bad_wifi_detail,
                R.string.low_wifi_detail,
                R.string.very_good_wifi_detail,
                R.string.very_good_wifi_detail};

        button.setEnabled(true);

        initialView();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock has no timeout. It is released in onPause and is not acquired again in this
        // class.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, WIFI_TEST_TAG);
        wakeLock.acquire();


        fromSettings = getIntent().getBooleanExtra("fromSettings", false);
        // Opened from settings, the screen drops the order button and hides the install link but
        // keeps its space (INVISIBLE).
        if (fromSettings) {
            orderButton.setVisibility(View.GONE);
            tvInstallNow.setVisibility(View.INVISIBLE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTestCompleted(VeltenixEvent event) {
        if (event.getType() == VeltenixEvent.VeltenixEventType.TEST_FINISHED_DOWNLOAD) {
            Log.i(TAG, "TEST_FINISHED_DOWNLOAD: ");
            // The payload must be a Float for both finish events, or the cast throws. The download
            // result immediately triggers the upload step.
            downloadTest = (Float) event.getObjectEvent();
            startTest(false);
        } else if (event.getType() == VeltenixEvent.VeltenixEventType.TEST_FINISHED_UPLOAD) {
            Log.i(TAG, "TEST_FINISHED_UPLOAD: ");
            uploadTest = (Float) event.getObjectEvent();
            // Both speeds are set at this point, so the level reflects this run's download and
            // upload.
            onTestFinished(checkQuality());
        }
    }

    // Maps the measured speeds to a level: -2 when no result, otherwise 1 (bad) to 4 (very good)
    private int checkQuality() {

        Log.i(TAG, "TEST_FINISHED: " + downloadTest + " " + uploadTest);

        // Any negative speed gives -2, which updateViewsLevel shows as "no Wi-Fi detected".
        if (downloadTest < 0 || uploadTest < 0)
            return -2;

        // Upload only matters below 1. For example, download 3.0 with upload 0.8 gives level 1.
        if (downloadTest < 1 || uploadTest < 1)
            return 1;

        // Above that, download alone decides. For example, 1.5 gives 2, 4.9 gives 3 and 5.0 gives
        // 4, so download 3.0 with upload 1.5 gives 3.
        if (downloadTest < 2) {
            return 2;
        } else if (downloadTest < 5) {
            return 3;
        } else
            return 4;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the screen on while this window is visible, in addition to the wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The isHeld check keeps a later onPause from calling release on a lock that is no longer
        // held.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // Matches the registration in onCreate, so events stop reaching this activity only once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Disables all three controls during a run, so a second test cannot start and the user cannot
     * leave through the links mid-test.
     */
    private void setButtonState(boolean enable) {
        button.setEnabled(enable);
        orderButton.setEnabled(enable);
        installNow.setEnabled(enable);
    }

    /**
     * Idle look: the progress bar and title are hidden, and the first icon is shown in the idle
     * colour.
     */
    private void initialView() {
        myWifiTestProgressBar.setVisibility(View.GONE);
        levelMessageView.setVisibility(View.GONE);
        int color = ContextCompat.getColor(this, R.color.test_wifi_icon_background_idle);
        levelIconView.setTextColor(color);
        levelIconView.setText(iconsLevelIconsArray[0]);
        levelIconBackground.setTextColor(color);
    }

    private void updateViewsLevel(int level) {
        myWifiTestProgressBar.setVisibility(View.GONE);

        // For -2 the title stays hidden from the click handler, and the icon returns to the idle
        // look with the no-Wi-Fi detail text.
        if (level == -2) {
            mainText.setText(getString(R.string.no_wifi_detetected));
            int color = ContextCompat.getColor(this, R.color.test_wifi_icon_background_idle);
            levelIconView.setTextColor(color);
            levelIconView.setText(iconsLevelIconsArray[0]);
            levelIconBackground.setTextColor(color);
        } else {
            levelIconBackground.setVisibility(View.VISIBLE);
            // The background circle uses the no-connection colour only for level 0 and the normal
            // colour for levels 1 to 4.
            if (level != 0)
                levelIconBackground.setTextColor(ContextCompat.getColor(TestMyWifiActivity.this, R.color.test_wifi_icon_background));
            else
                levelIconBackground.setTextColor(ContextCompat.getColor(TestMyWifiActivity.this, R.color.test_wifi_icon_background_no_connexion));
            // level indexes all three arrays, so any value other than -2 and 0 to 4 throws here
            // before the switch is reached.
            mainText.setText(iconsLevelDetailedMessagesArray[level]);

            levelIconView.setVisibility(View.VISIBLE);
            levelIconView.setText(iconsLevelIconsArray[level]);


            levelMessageView.setVisibility(View.VISIBLE);
            levelMessageView.setText(iconsLevelMessagesArray[level]);

            int color;
            switch (level) {
                // default falls into case 0, so color is always assigned before use.
                default:
                case 0: {
                    color = R.color.test_wifi_icon_background_no_connexion;
                    break;
                }
                case 1: {
                    color = R.color.test_wifi_icon_background_bad;
                    break;
                }
                case 2: {
                    color = R.color.test_wifi_icon_background_low;
                    break;
                }
                case 3: {
                    color = R.color.test_wifi_icon_background_good;
                    break;
                }
                case 4: {
                    color = R.color.test_wifi_icon_background_very_good;
                    break;
                }
            }
            levelIconView.setTextColor(ContextCompat.getColor(TestMyWifiActivity.this, color));
            levelMessageView.setTextColor(ContextCompat.getColor(TestMyWifiActivity.this, color));

        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.test_my_wifi_button) {
            // Clears the previous result and shows only the progress bar until the upload step
            // reports.
            levelMessageView.setText("");
            levelMessageView.setVisibility(View.GONE);
            levelIconView.setVisibility(View.GONE);
            levelIconBackground.setVisibility(View.GONE);

            myWifiTestProgressBar.setVisibility(View.VISIBLE);
            mainText.setText("");

            setButtonState(false);
            // true selects the download step. onTestCompleted later starts the upload step with
            // false.
            startTest(true);

        } else if (view.getId() == R.id.test_my_wifi_order_button) {
            // Opens the hi_url string in whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.hi_url)));
            startActivity(intent);
        } else if (view.getId() == R.id.install_now) {
            // Leaves for sign-up and closes the test screen.
            startActivity(new Intent(TestMyWifiActivity.this, SignUpActivity.class));
            finish();
        }
    }

    private void startTest(boolean download) {
        // The argument picks the step (true for download, false for upload), and a new task object
        // is created for each step.
        new SpeedTestTask().execute(download);
    }

    private void onTestFinished(int wifiLevel) {
        // After the first result, the main button reads as a retry and all controls are enabled
        // again.
        button.setText(R.string.test_my_wifi_retry);
        setButtonState(true);

        updateViewsLevel(wifiLevel);
    }

}
