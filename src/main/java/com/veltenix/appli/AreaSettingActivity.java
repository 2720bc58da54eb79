/*
 * Shows the device's current photo and lets the user draw, change or remove one motion-detection
 * zone on it through a SelectMotionView. If cached zones exist, the first is loaded and the edit
 * and delete buttons are shown; otherwise a new zone is started and only OK is shown. Delete and
 * edit send the zone to the visiophone service and, on success, mirror the change in the objects
 * manager's cached zone list before closing. Add instead re-fetches the whole list. Any failure
 * shows a retry toast and keeps the screen open.
 */
package com.veltenix.appli;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.bumptech.glide.Glide;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.view.SelectMotionView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import javax.inject.Inject;

public class AreaSettingActivity extends AppCompatActivity {

    private static final String TAG = AreaSettingActivity.class.getSimpleName();

    @BindView(R.id.ivPhoto)
    ImageView ivPhoto;

    @BindView(R.id.cvSelectionMotionView)
    SelectMotionView cvSelectionMotionView;

    @BindView(R.id.btOk)
    Button btOk;

    @BindView(R.id.btDelete)
    Button btDelete;

    @BindView(R.id.btEdit)
    Button btEdit;

    @Inject
    VeltenixObjectsManager objectsManager;

    private String vuid;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_setting);

        ButterKnife.bind(this);
        MainApplication.getComponent().inject(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        vuid = objectsManager.getCurrentVisophone().getVuid();

        File currentPhotoFile = objectsManager.getCurrentVisophone().getCurrentPhotoFile();
        // Without a photo file there is nothing to draw on, so the activity finishes. The return
        // skips the image load and the zone setup.
        if (currentPhotoFile == null || !currentPhotoFile.exists()) {
            finish();
            Toast.makeText(getApplicationContext(), R.string.area_detection_no_picture, Toast.LENGTH_LONG).show();
            return;
        }

        // Loaded with the application context, so the Glide request is not tied to this activity's
        // lifecycle.
        Glide.with(MainApplication.getApplication().getApplicationContext()).load(currentPhotoFile).into(ivPhoto);
        doCustomPointView();
        firebaseAnalytics.logEvent("AreaDetection", null /* Bundle */);
    }

    @OnClick(R.id.btDelete)
    public void onZoneDelete() {
        VeltenixAPI.SuccessCallback successCallback = new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                firebaseAnalytics.logEvent("AreaDetectionDelete", null /* Bundle */);
                Log.d(TAG, "Delete Zone OK");
                // The cached list is searched by zone id; a missing id (index -1) leaves the cache
                // unchanged.
                int index = indexOfZone(cvSelectionMotionView.getZoneId());
                if (index >= 0) {
                    objectsManager.getCurrentVisophone().getCurrentZones().remove(index);
                }
                closeScreen();
            }

            @Override
            public void onFailure(Throwable tr) {
                Log.e(TAG, "Error deleting zone", tr);
                Toast.makeText(AreaSettingActivity.this, R.string.try_again, Toast.LENGTH_LONG).show();
            }
        };
        MainApplication.getApplication().veltenixAPI.visiophoneService().removeZone(vuid, cvSelectionMotionView.getZoneId(), successCallback);
    }

    @OnClick(R.id.btEdit)
    public void onZoneEdit() {
        VeltenixAPI.SuccessCallback successCallback = new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Update Zone OK");
                int index = indexOfZone(cvSelectionMotionView.getZoneId());
                if (index >= 0) {
                    // The edited zone replaces the cached entry at the same position.
                    objectsManager.getCurrentVisophone().getCurrentZones().set(index, cvSelectionMotionView.getZone());
                }
                closeScreen();
            }

            @Override
            public void onFailure(Throwable tr) {
                Log.e(TAG, "Error editing zone", tr);
                Toast.makeText(AreaSettingActivity.this, R.string.try_again, Toast.LENGTH_LONG).show();
            }
        };
        MainApplication.getApplication().veltenixAPI.visiophoneService().updateZone(vuid, cvSelectionMotionView.getZoneId(), cvSelectionMotionView.getZone(), successCallback);
    }

    @OnClick(R.id.btOk)
    public void onZoneOkClick() {
        VeltenixAPI.SuccessCallback successCallback = new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                firebaseAnalytics.logEvent("AreaDetectionCreate", null /* Bundle */);
                Log.d(TAG, "Add Zone OK");
                // After an add, the full list is fetched again instead of being inserted locally.
                // closeScreen runs without waiting for the fetch, so the cache updates after the
                // screen has closed.
                MainApplication.getApplication().veltenixAPI.visiophoneService().getZones(vuid, new VeltenixAPI.ResponseCallback<Responses.Zones>() {
                    @Override
                    public void onSuccess(Responses.Zones response) {
                        objectsManager.getCurrentVisophone().setCurrentZones(response.zones);
                        Log.d(TAG, "Retrieved " + response.zones.size());
                    }

                    @Override
                    public void onFailure(Throwable tr) {
                        Log.e(TAG, "FAILED TO load zones!", tr);
                    }
                });
                closeScreen();
            }

            @Override
            public void onFailure(Throwable tr) {
                Toast.makeText(AreaSettingActivity.this, R.string.try_again, Toast.LENGTH_LONG).show();
            }
        };

        MainApplication.getApplication().veltenixAPI.visiophoneService().addZone(vuid, cvSelectionMotionView.getZone(), successCallback);
    }

    private void closeScreen() {
        finish();
    }


    /**
     * Sizes the drawing view to the display's pixel size minus the status bar height when the
     * system defines one. For example, 1080x1920 with a 63-pixel bar gives 1080x1857.
     */
    private void doCustomPointView() {
        cvSelectionMotionView.setVisibility(View.VISIBLE);
        Point realScreenSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(realScreenSize);

        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();

        // getIdentifier returns 0 when the system has no such dimension, and the height is then
        // left whole.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            screenHeight += -getResources().getDimensionPixelSize(statusBarHeightId);
        }

        cvSelectionMotionView.init(screenWidth, screenHeight);

        // Only the first cached zone is loaded into the view.
        if (hasOneZone()) {
            cvSelectionMotionView.addZone(objectsManager.getCurrentVisophone().getCurrentZones().get(0));
            btOk.setVisibility(View.INVISIBLE);
            btDelete.setVisibility(View.VISIBLE);
            btEdit.setVisibility(View.VISIBLE);
        } else {
            cvSelectionMotionView.addZone();
            btOk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True whenever the cached list is non-empty, whatever its size.
     */
    private boolean hasOneZone() {
        return !objectsManager.getCurrentVisophone().getCurrentZones().isEmpty();
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }


    /**
     * Linear search that returns the position of the first cached zone whose _id equals zoneId, or
     * -1 if none does. zoneId must not be null, because equals is called on it.
     */
    private int indexOfZone(String zoneId) {
        int index = 0;
        for (Objects.Zone z : objectsManager.getCurrentVisophone().getCurrentZones()) {
            if (zoneId.equals(z._id)) {
                return index;
            }
            index++;
        }
        return -1;
    }


}
