/*
 * Runs one network speed test in the background with SpeedTestSocket; the first Boolean parameter
 * chooses download when true and upload when false. Results are not returned from the task: the
 * listener posts a VeltenixEvent on the default EventBus, carrying the rate in megabits per second
 * or -1 on error, and subscribers pick it up there.
 */
package com.veltenix.appli.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.model.VeltenixEvent;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import org.greenrobot.eventbus.EventBus;

public class SpeedTestTask extends AsyncTask<Boolean, Void, String> {
    @Override
    protected String doInBackground(final Boolean... params) {
        SpeedTestSocket speedTestSocket = new SpeedTestSocket();

        // add a listener to wait for speedtest completion and progress
        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

            @Override
            public void onCompletion(SpeedTestReport report) {
                // called when download/upload is complete
                Log.v("speedtest", "[COMPLETED] rate in bits/s : " + report.getTransferRateBit().floatValue());
                // Converts octets per second to megabits: divide by 1000, multiply by 8, divide by
                // 1000, so 1,250,000 octets/s gives 10.0.
                float valueMb = report.getTransferRateOctet().floatValue() / 1000.0f * 8.0f / 1000.0f;

                Log.v("speedtest", "[COMPLETED] rate in mbits/s : " + valueMb);
                Log.v("speedtest", "[COMPLETED] getSpeedTestMode Time : " + report.getReportTime());
                // params[0] is captured from doInBackground and picks the event type, so
                // subscribers can tell the download result from the upload result.
                if (params[0])
                    EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.TEST_FINISHED_DOWNLOAD, valueMb));
                else
                    EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.TEST_FINISHED_UPLOAD, valueMb));

            }

            @Override
            public void onError(SpeedTestError speedTestError, String errorMessage) {
                // called when a download/upload error occur
                Log.e("speedtest", "[onError] " + errorMessage);
                // A rate of -1f reports the failure through the same event types as a success.
                if (params[0])
                    EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.TEST_FINISHED_DOWNLOAD, -1f));
                else
                    EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.TEST_FINISHED_UPLOAD, -1f));
            }

            @Override
            public void onProgress(float percent, SpeedTestReport report) {
                // called to notify download/upload progress
                Log.v("speedtest", "[PROGRESS] progress : " + percent + "%");
            }
        });

        // The upload test sends 1,000,000 octets to the same host used for downloads, named by
        // the manifest setting SpeedTestUrl.
        String url = setting("SpeedTestUrl");
        if (params[0])
            speedTestSocket.startDownload(url + "10Mb.dat");
        else
            speedTestSocket.startUpload(url, 1000000);
        // The result is unused; completion is reported only through the events above.
        return null;
    }

    /** A setting of the manifest's application meta-data, such as a speed-test host. */
    public static String setting(String name) {
        // Reads from the application context, so no activity is needed; a missing package raises
        // IllegalStateException wrapping NameNotFoundException.
        Context context = MainApplication.getApplication();
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
