/*
 * Shows one entry of the current visophone's history list, chosen by a position passed in the
 * launching intent, either as an image or as a video, with share controls in a header view.
 * Creation injects the objects manager, binds the views, then requests storage write permission;
 * initActivity runs only when that request completes, reads the position and calls
 * initCurrentHistory. The permission result is kept in storageAvailable, which decides whether
 * local files are used or the media is fetched from the server. Downloads run through Retrofit
 * callbacks that write files, start playback or show a Snackbar, and downloadCurrentVideo saves
 * the current video into the app's movies directory.
 */
package com.veltenix.appli;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.http.ApiDownloader;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.model.History;
import com.veltenix.appli.model.VideoUrlObject;
import com.veltenix.appli.utils.ActionBarUtils;
import com.veltenix.appli.utils.FileUtils;
import com.veltenix.appli.view.HistoryHeaderView;
import com.veltenix.appli.view.HistoryImageView;
import com.veltenix.appli.view.HistoryVideoView;
import com.google.android.material.snackbar.Snackbar;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class HistoryActivity extends AppCompatActivity {
    public static final String TAG = HistoryActivity.class.getSimpleName();

    /**
     * Key of the int extra that holds the index into the history row list; Bundle.getInt returns 0
     * when the key is absent.
     */
    public static final String EXTRA_HISTORY_POSITION = "EXTRA_POSITION";
    public static final String MP4_MIME_TYPE = "video/mp4";
    /**
     * Name of the subfolder, under the app's external movies directory, where downloadCurrentVideo
     * writes videos.
     */
    public static final String HI_FOLDER_NAME = "Hi)";
    /**
     * Set by MainApplication's component in onCreate; it must be set before checkPermissions leads
     * to initCurrentHistory.
     */
    @Inject
    VeltenixObjectsManager objectsManager;
    @BindView(R.id.cvHistoryImageView)
    HistoryImageView cvHistoryImageView;
    @BindView(R.id.cvHistoryVideoView)
    HistoryVideoView cvHistoryVideoView;
    @BindView(R.id.cvHistoryHeaderView)
    HistoryHeaderView cvHistoryHeaderView;
    /**
     * Index into getHistoryRowDatas(); it is checked against the list bounds before each use.
     */
    private int currentPosition;
    /**
     * Starts true and is overwritten by the permission result; while it is false, local image and
     * video files are ignored and the media is fetched from the server.
     */
    private boolean storageAvailable = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind so the three annotated views can be
        // found.
        setContentView(R.layout.history_activity_l);

        // Injection runs before checkPermissions, so objectsManager is already set when
        // initActivity runs later.
        MainApplication.getComponent().inject(this);
        ActionBarUtils.setCenteredActionBarTitle(getSupportActionBar(), R.string.history);

        ButterKnife.bind(this);
        // The rest of the setup waits for the permission callback, so the media views stay empty
        // until the request completes.
        checkPermissions();
    }

    /**
     * Reads the position and loads the entry. With no intent the activity finishes; with an intent
     * but no extras nothing is loaded and the screen stays as laid out.
     */
    private void initActivity() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                currentPosition = extras.getInt(EXTRA_HISTORY_POSITION);
                Log.i(TAG, "onCreate: notification = Position : " + currentPosition);
                initUI();
                initCurrentHistory();
            }
        } else {
            finish();
        }
    }

    private void checkPermissions() {
        // RxPermissions emits one Boolean for the single requested permission and then completes.
        // onNext stores it and onCompleted runs initActivity, so storageAvailable is set before
        // the history is loaded. onError and onCompleted exclude each other, so after an error
        // initActivity is not called.
        RxPermissions.getInstance(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                initActivity();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                HistoryActivity.this.storageAvailable = aBoolean;
            }

        });
    }

    /**
     * Applies the landscape full-screen state at start; onConfigurationChanged handles later
     * rotations.
     */
    private void initUI() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void initCurrentHistory() {
        Log.i(TAG, "currentPosition " + currentPosition);
        // Both media views start hidden, so an unhandled type or an out-of-range position leaves
        // only the header.
        cvHistoryImageView.setVisibility(GONE);
        cvHistoryVideoView.setVisibility(GONE);

        // With no current visophone, the manager is asked to check visiophones and nothing is
        // displayed; this method does not retry from here.
        if (objectsManager.getCurrentVisophone() == null) {
            objectsManager.checkVisiophones();
            return;
        }

        // Bounds check: with 5 rows, positions 0 to 4 are shown, while 5 or -1 fall through with
        // both media views hidden.
        if (currentPosition >= 0 && currentPosition < objectsManager.getCurrentVisophone().getHistoryListObject().getHistoryRowDatas().size()) {
            History currentHistory = objectsManager.getCurrentVisophone().getHistoryListObject().getHistoryRowDatas().get(currentPosition).history;

            cvHistoryHeaderView.showUI(currentHistory);
            // Types 0, 6 and 7 take the image path and types 3, 5, 8 and 11 take the video path;
            // any other type only fills the header.
            switch (currentHistory.getType()) {
                case 0:
                case 6:
                case 7:
                    // Missed call
                    Log.i(TAG, "onItemClick: missed call");
                    loadHistoryImage(currentHistory);
                    break;
                case 3:
                case 5:
                case 8:
                case 11:
                    // Recording
                    Log.i(TAG, "onItemClick: recording");
                    loadHistoryVideo(currentHistory);
                    break;
                default:
                    // Do not handle
                    break;
            }
        }
    }

    /**
     * Type 11 streams straight from its URL and shares that remote URI. Other video types play a
     * local file named after the room ID in the URL when that file exists and storage was granted;
     * otherwise sharing is turned off and a URL is requested from the server.
     */
    private void loadHistoryVideo(History currentHistory) {
        cvHistoryImageView.setVisibility(GONE);
        cvHistoryVideoView.setVisibility(VISIBLE);
        Log.i(TAG, "loadHistoryVideo: notification = Date : " + currentHistory.getDate() + ", Type : " + currentHistory.getType() + "Url : " + currentHistory.getUrl());
        // Playback of the entry's own URL starts at once, and the server response may later call
        // startVideo again with another URI.
        if (currentHistory.getType() == 11) {
            cvHistoryVideoView.startVideo(Uri.parse(currentHistory.getUrl()));
            loadVideoUrlFromServer(currentHistory);
            cvHistoryHeaderView
                    .initShareUI(true, Uri.parse(currentHistory.getUrl()), false);
            return;
        }

        File fullFileVideo = FileUtils.getVideoFile(FileUtils.getRoomIDFromURL(currentHistory.getUrl()));
        if (fullFileVideo.exists() && storageAvailable) {
            Log.i(TAG, "loadHistoryVideo: !Null");
            // The FileProvider authority is the package name plus ".provider"; getUriForFile
            // throws IllegalArgumentException if the file lies outside the paths configured for
            // that authority.
            Uri videoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", fullFileVideo);
            cvHistoryHeaderView
                    .initShareUI(true, videoUri, true);
            cvHistoryVideoView.startVideo(videoUri);
        } else {
            Log.i(TAG, "loadHistoryVideo: Null");
            cvHistoryHeaderView
                    .initShareUI(false, null, true);
            loadVideoUrlFromServer(currentHistory);
        }
    }

    /**
     * Shows the image view and hides the video view; the local image file is looked up by
     * notification ID.
     */
    private void loadHistoryImage(History currentHistory) {
        cvHistoryImageView.setVisibility(VISIBLE);
        cvHistoryVideoView.setVisibility(GONE);

        Log.i(TAG, "loadHistoryImage: notification = Date : " + currentHistory.getDate() + ", Type : " + currentHistory.getType() + "Url : " + currentHistory.getUrl());
        File file = FileUtils.getImageFile(currentHistory.getNotificationId());
        // Sharing is offered whenever the file exists, even when storage was refused and the image
        // is reloaded from the server.
        if (file.exists()) {
            Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            cvHistoryHeaderView
                    .initShareUI(true, imageUri, false);
        }

        // A missing local image, or one that cannot be read, is fetched from the server.
        if (!file.exists() || !storageAvailable) {
            // The file cannot be read from the device
            loadImageFromServer(currentHistory);
        } else {
            // The file exists on the device
            if (!isFinishing()) {
                // isFinishing stops an image load into an activity that is already closing.
                cvHistoryImageView.loadImage(file);
            }
        }
    }

    /**
     * Asks the API for a playable URL of the history video. A body with no error and a URL other
     * than "processing" starts playback. "processing", a null URL, a null body or an error field
     * each show the generic video error Snackbar. Network failures are only logged.
     */
    private void loadVideoUrlFromServer(History history) {
        ApiDownloader.getInstance().getService().getHistoryVideoURL(history.getUrl()).enqueue(new Callback<VideoUrlObject>() {
            @Override
            public void onResponse(@NonNull Call<VideoUrlObject> call, @NonNull Response<VideoUrlObject> response) {
                VideoUrlObject videoUrlObject = response.body();
                if (videoUrlObject != null && videoUrlObject.getError() == null) {
                    if (videoUrlObject.getContent().getUrl() != null) {
                        if (!videoUrlObject.getContent().getUrl().equals("processing")) {
                            Uri videoUri = Uri.parse(videoUrlObject.getContent().getUrl());
                            cvHistoryVideoView.startVideo(videoUri);
                        } else {
                            Snackbar.make(cvHistoryVideoView, getString(R.string.error_video), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(cvHistoryVideoView, getString(R.string.error_video), Snackbar.LENGTH_LONG).show();
                        Log.e(TAG, "loadVideoUrlFromServer failed");
                    }
                } else {
                    Snackbar.make(cvHistoryVideoView, getString(R.string.error_video), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideoUrlObject> call, @NonNull Throwable throwable) {
                Log.e(TAG, "Save image failed !" + throwable.getMessage());
            }
        });
    }

    /**
     * Downloads the image and writes it to the same file, keyed by notification ID, that
     * loadHistoryImage checks, so a later visit finds it locally; the image is then displayed.
     */
    private void loadImageFromServer(final History currentHistory) {
        ApiDownloader.getInstance().getService().download(currentHistory.getUrl()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // An error status has no body: nothing is saved.
                if (response.body() == null) {
                    // The empty response is passed to onFailure so it is logged in the same way as
                    // a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                Log.i(TAG, "loadImageFromServer: Download OK");
                File imageFile = FileUtils.getImageFile(currentHistory.getNotificationId());
                try {
                    FileOutputStream fos = new FileOutputStream(imageFile.getPath());
                    // The whole body is read into memory with bytes() before it is written in one
                    // call.
                    fos.write(response.body().bytes());
                    fos.flush();
                    fos.close();
                    // The image is shown only after the file is written; an IOException during the
                    // write leaves the image view empty and is only logged.
                    cvHistoryImageView.loadImage(imageFile);
                } catch (IOException e) {
                    Log.e(TAG, "Save image failed !", e);
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable throwable) {
                Log.e(TAG, "Save image failed !" + throwable.getMessage());
            }
        });
    }

    /**
     * Switches full screen and the action bar on rotation; any other orientation value leaves both
     * as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Hide UI
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Show UI
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
        }
    }

    /**
     * Saves the current entry's video. It reads the entry at currentPosition again and, for types
     * 0, 3, 5 and 8, downloads getDownloadUrl() into the app's movies folder, then plays the saved
     * file and enables sharing for it. Types 6 and 7 are logged, and every other type, 11
     * included, is ignored.
     */
    public void downloadCurrentVideo() {
        // Same bounds check as initCurrentHistory, so an out-of-range position does nothing.
        if (currentPosition >= 0 && currentPosition < objectsManager.getCurrentVisophone().getHistoryListObject().getHistoryRowDatas().size()) {
            final History currentHistory = objectsManager.getCurrentVisophone().getHistoryListObject().getHistoryRowDatas().get(currentPosition).history;

            switch (currentHistory.getType()) {
                case 0:
                case 3:
                case 5:
                case 8:
                    String videoURL;
                    videoURL = currentHistory.getDownloadUrl();
                    Log.i(TAG, "downloadCurrentVideo: videoURL " + videoURL);
                    ApiDownloader.getInstance().getService().download(videoURL).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                            // An error status has no body: it is reported as a failure.
                            if (response.body() == null) {
                                // The empty response is passed to onFailure, which logs it and
                                // shows the Snackbar.
                                onFailure(call, new IOException("HTTP " + response.code()));
                                return;
                            }
                            Log.i(TAG, "downloadCurrentVideo: Download OK");
                            // The path is the external movies directory, then HI_FOLDER_NAME, then
                            // the room ID plus ".mp4"; for example, a room ID of 42 gives
                            // .../42.mp4.
                            File hiFolder = new File(MainApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator + HI_FOLDER_NAME);
                            File videoFile = new File(hiFolder.getAbsolutePath() + File.separator + FileUtils.getRoomIDFromURL(currentHistory.getUrl()) + ".mp4");

                            try {
                                // The results of mkdirs and createNewFile are ignored, and
                                // FileOutputStream truncates any existing file with the same name.
                                hiFolder.mkdirs();
                                videoFile.createNewFile();
                                BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(videoFile));
                                fos.write(response.body().bytes());
                                fos.flush();
                                fos.close();
                                // Playback uses a file URI, while sharing uses the FileProvider
                                // content URI.
                                cvHistoryVideoView.startVideo(Uri.fromFile(videoFile));
                                Uri videoUri = FileProvider.getUriForFile(HistoryActivity.this, getApplicationContext().getPackageName() + ".provider", videoFile);
                                cvHistoryHeaderView
                                        .initShareUI(true, videoUri, true);
                            } catch (IOException e) {
                                // Write failures are only logged, while network failures and
                                // error statuses below also show a Snackbar.
                                Log.e(TAG, "downloadCurrentVideo failed !", e);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable throwable) {
                            Log.e(TAG, "downloadCurrentVideo failed !" + throwable.getMessage());

                            // Network failures and error statuses are shown with the generic
                            // handling-request message rather than a download-specific one.
                            String errorMsg = getString(R.string.handling_request);

                            Log.e(TAG, "downloadAndSaveVideo onError:" + errorMsg);

                            Snackbar.make(cvHistoryVideoView, errorMsg, Snackbar.LENGTH_LONG).show();
                        }
                    });
                    break;
                case 6:
                case 7:
                    // Do not handle
                    Log.e(TAG, "downloadCurrentVideo : How did you get here ?");
                    break;
                default:
                    break;
            }
        }
    }

}
