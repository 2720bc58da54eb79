/*
 * Dialog for recording the visiophone's auto-reply announcement and, when a state was given,
 * switching its answering machine on or off. onCreateView builds the controls disabled and asks
 * for RECORD_AUDIO through RxPermissions. If the permission is granted, it enables them and
 * creates a recorder and a player that share one temporary file; if denied, an alert closes the
 * dialog. The record and play buttons toggle those managers, and their callbacks update the
 * buttons and mark a finished recording. Confirm stops recording, uploads the file if something
 * was recorded, and sends the answering-machine state if it changed.
 */
package com.veltenix.appli.dialogfragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.R;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.fragments.ParametersFragment;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.media.MediaPlayerManager;
import com.veltenix.appli.media.MediaRecorderManager;
import com.google.android.material.snackbar.Snackbar;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.util.TimerTask;

import javax.inject.Inject;

import rx.Subscriber;

public class AutoReplyEditDialogFragment extends BasePrefEditDialogFragment implements MediaPlayerManager.MediaPlayerInterface, MediaRecorderManager.MediaRecorderInterface {

    private static final String TAG = AutoReplyEditDialogFragment.class.getSimpleName();
    private String audioFilePath;
    private Button record;
    private Button play;
    private MediaRecorderManager recorderManager;
    private MediaPlayerManager playerManager;
    private ProgressBar progressBar;
    private ProgressBar progressBarWait;
    private CheckBox answeringMachineCheckBox;
    private LinearLayout llRecord;
    private String vuid;
    /**
     * Set when any permission is refused or the request errors, and checked in onCompleted.
     */
    private boolean forceQuit = false;
    /**
     * Set only by newInstance and not stored in the arguments. When null, the checkbox is hidden
     * and confirm sends no answering-machine change.
     */
    private Boolean isAnsweringMachineEnabled;
    /**
     * Becomes true once a recording stops in this dialog, and decides whether confirm uploads.
     */
    private boolean recorded = false;
    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;

    public static AutoReplyEditDialogFragment newInstance(int id, Boolean isAnsweringMachineEnabled,
                                                          OnDialogResultListener listener) {
        Bundle args = getBaseArgs(id);
        AutoReplyEditDialogFragment fragment = new AutoReplyEditDialogFragment();
        fragment.setArguments(args);
        fragment.isAnsweringMachineEnabled = isAnsweringMachineEnabled;
        // The listener is assigned directly rather than through setOnDialogResultListener.
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Builds a folder path under the external cache. mkdirs returns false when the folder already
     * exists, so an error is logged only when the folder was neither created nor present. The File
     * is returned in either case.
     */
    private File getTempStorageDir(String name) {
        File file = new File(MainApplication.getApplication().getExternalCacheDir().getAbsolutePath()
                + File.separator + name);
        if (!file.mkdirs() && !file.exists()) {
            Log.e(TAG, "Directory not created");
        }
        return file;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        MainApplication.getComponent().inject(this);
        vuid = objectsManager.getCurrentVisophone().getVuid();
        if (view != null) {
            play = view.findViewById(R.id.play);
            play.setOnClickListener(this);
            record = view.findViewById(R.id.record);
            record.setOnClickListener(this);
            progressBar = view.findViewById(R.id.progress);
            progressBarWait = view.findViewById(R.id.progress_wait);
            llRecord = view.findViewById(R.id.ll_record);
            play.setEnabled(false);
            record.setEnabled(false);
            answeringMachineCheckBox = view.findViewById(R.id.answeringMachineCheckBox);
            if (isAnsweringMachineEnabled != null) {
                answeringMachineCheckBox.setChecked(isAnsweringMachineEnabled);
                // Toggling the checkbox shows or hides the recording row. The initial visibility
                // is set just below from the stored state.
                answeringMachineCheckBox.setOnCheckedChangeListener((compoundButton, checkboxChecked) -> llRecord.setVisibility(checkboxChecked
                        ? View.VISIBLE
                        : View.GONE));
                llRecord.setVisibility(isAnsweringMachineEnabled
                        ? View.VISIBLE
                        : View.GONE);
            } else {
                answeringMachineCheckBox.setVisibility(View.GONE);
            }
        }
        // requestEach emits one Permission per requested permission and then completes, so
        // onCompleted sees forceQuit after every result.
        RxPermissions.getInstance(getActivity()).requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(new Subscriber<Permission>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "onCompleted: ");
                        // A refusal shows a non-cancelable alert whose OK button closes this
                        // dialog, and nothing is enabled.
                        if (forceQuit) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(R.string.permissions_denied);
                            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                }
                            });
                            alertDialog.create().show();
                            return;
                        }
                        // Controls are enabled only here, after the permission is granted.
                        button.setEnabled(true);
                        play.setEnabled(true);
                        record.setEnabled(true);
                        // The File converts to its path, so this gives "<external
                        // cache>/Veltenix/temp.mp3".
                        audioFilePath = getTempStorageDir("Veltenix") + "/temp.mp3";
                        progressBarWait.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // Recorder and player use the same path, so play always plays the latest
                        // recording.
                        recorderManager = new MediaRecorderManager(audioFilePath, AutoReplyEditDialogFragment.this);
                        playerManager = new MediaPlayerManager(getActivity(), audioFilePath, AutoReplyEditDialogFragment.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ");
                        forceQuit = true;
                        // An error ends the request without onCompleted, which shows the alert.
                        onCompleted();
                    }

                    @Override
                    public void onNext(Permission permission) {
                        Log.i(TAG, "onNext: " + permission);
                        if (!permission.granted) forceQuit = true;
                    }
                });
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pref_edit_auto_reply;
    }

    @Override
    public void onDestroyView() {
        // The managers stay null when permission was refused or the view went away before
        // onCompleted.
        if (recorderManager != null) {
            recorderManager.release();
        }
        if (playerManager != null) {
            playerManager.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                // The play and record buttons stay disabled until onCompleted creates the
                // managers.
                playerManager.togglePlayPause();
                return;
            case R.id.record:
                recorderManager.toggleRecording();
                return;
            // Any other click is the confirm button. Recording is stopped first so the file is
            // complete before it is read.
            default:
                recorderManager.stopRecording();
                // Locks the dialog and shows the waiting spinner while the upload runs.
                setCancelable(false);
                button.setEnabled(false);
                play.setEnabled(false);
                record.setEnabled(false);
                progressBar.setVisibility(View.GONE);
                progressBarWait.setVisibility(View.VISIBLE);
                // Only a recording made in this dialog is uploaded.
                if (recorded) sendFileToBackend(); else dismiss();
                // Runs alongside the upload and is not waited for before the dialog closes. For
                // example, unchecking a box that started as true sends false, and on success the
                // listener gets MY_AUTO_REPLY_ID with false.
                if (isAnsweringMachineEnabled != null) {
                    boolean newAnsweringMachineEnabled = answeringMachineCheckBox.isChecked();
                    if (isAnsweringMachineEnabled != newAnsweringMachineEnabled) {
                        MainApplication.getApplication().veltenixAPI.visiophoneService().enableRecorderAnsweringmachine(vuid,
                                newAnsweringMachineEnabled, new VeltenixAPI.SuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        listener.onChangedValue(ParametersFragment.GenericParameter.MY_AUTO_REPLY_ID, newAnsweringMachineEnabled);
                                        Log.i(TAG, "Answering machine status changed, new status " + newAnsweringMachineEnabled);
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        Log.e(TAG, "Answering machine status changed FAILED");
                                    }
                                });
                    }
                }
        }
    }

    /**
     * Reads the whole recording into an array sized by the file length, then sends the bytes and
     * their count to the announcement endpoint.
     */
    private void sendFileToBackend() {
        File file = new File(audioFilePath);
        // The file length is cast to int to size the buffer.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            inputStream.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing readable was recorded: the stored announcement is kept.
            dismiss();
            return;
        }
        MainApplication.getApplication().veltenixAPI.visiophoneService().announcement(vuid, bytes, size, new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "visiophoneService announcement success");
                button.setEnabled(true);
                dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e(TAG, "visiophoneService announcement failed !", throwable);
                View v;
                if ((v = getView()) != null) {
                    Snackbar.make(v, getString(R.string.try_again), Snackbar.LENGTH_LONG).show();
                }
                setCancelable(true);
                button.setEnabled(true);
                play.setEnabled(true);
                record.setEnabled(true);
                progressBarWait.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        Log.i(TAG, "onPlayStateChanged: isPlaying=" + isPlaying);
        play.setSelected(isPlaying);
        record.setEnabled(!isPlaying);
    }

    @Override
    public void onProgressChanged(int progress) {
        Log.i(TAG, "onProgressChanged: " + progress);
        progressBar.setProgress(progress);
    }

    @Override
    public void onMaxProgressChanged(int maxProgress) {
        Log.i(TAG, "onMaxProgressChanged: maxProgress=" + maxProgress);
        progressBar.setMax(maxProgress);
    }

    @Override
    public void onPlayerError(String error) {
        Log.i(TAG, "onPlayerError: " + error);
    }

    @Override
    public void onRecordStateChanged(final boolean isRecording) {
        Log.i(TAG, "onRecordStateChanged: isRecording=" + isRecording);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    record.setSelected(isRecording);
                    play.setEnabled(!isRecording);
                    if (!isRecording) {
                        recorded = true;
                        button.setEnabled(true);
                    }
                }
            });
        }
    }
}
