/*
 * Builds jpg and mp4 paths inside the "Hi)" subfolders of the app's external Pictures and Movies
 * directories, deletes files there older than about six months, and extracts a room id from a URL
 * string. getImageFile and getVideoFile use a literal equal to HI_FOLDER_NAME, so pruneOldFiles
 * scans the same folders they fill.
 */
package com.veltenix.appli.utils;

import android.os.Environment;
import android.util.Log;

import com.veltenix.appli.application.MainApplication;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private static final String IMG_FORMAT = ".jpg";
    private static final String VIDEO_FORMAT = ".mp4";

    public static final String HI_FOLDER_NAME = "Hi)";

    /**
     * Builds Pictures/Hi)/<fileName>.jpg under the app's external files directory. It creates the
     * folder only, not the file.
     */
    public static File getImageFile(String fileName) {
        final File tmp = new File(MainApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+File.separator+"Hi)");
        tmp.mkdir();
        return new File(tmp.getAbsolutePath()+File.separator+ fileName + IMG_FORMAT);
    }

    public static File getVideoFile(String fileName) {
        final File tmp = new File(MainApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath()+File.separator+"Hi)");
        // mkdirs creates any missing parents as well; as with getImageFile, only the folder is
        // made, not the file.
        tmp.mkdirs();

        return new File(tmp.getAbsolutePath()+File.separator + fileName + VIDEO_FORMAT);
    }

    public static String getRoomIDFromURL(String urlParam) {
        // check and extract roomId from the urlParam
        Log.i(TAG, "extractRoomIdFromUrlParam: input=" + urlParam);
        if (urlParam == null)
            throw new IllegalArgumentException("urlParam is null");

        // The id is exactly twenty ASCII letters or digits after "room="; find searches anywhere
        // in the string, so a longer run yields only its first twenty characters.
        Pattern pattern = Pattern.compile("room=([A-Za-z0-9]{20})");
        Matcher matcher = pattern.matcher(urlParam);
        // Both a null input and a missing id raise IllegalArgumentException rather than returning
        // null.
        if (!matcher.find())
            throw new IllegalArgumentException("could not find roomId");

        String roomId = matcher.group(1);
        Log.i(TAG, "extractRoomIdFromUrlParam: extracted roomId=" + roomId);

        return roomId;
    }

    public static void pruneOldFiles() {
        pruneOldFiles(new File(MainApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+File.separator+ HI_FOLDER_NAME));
        pruneOldFiles(new File(MainApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath()+File.separator+HI_FOLDER_NAME));
    }

    private static void pruneOldFiles(File dir) {
        if (!dir.exists())
            return;
        // Six 30-day months: 6 * 30 * 24 * 3600 = 15,552,000 seconds, times 1000L gives
        // 15,552,000,000 ms, about 180 days.
        final long oldFiles = 6 * 30 * 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        long lastModified = 0;

        final File[] files = dir.listFiles();
        for (File file : files) {
            lastModified = file.lastModified();
            Log.d(TAG, "Found file " + file.getAbsolutePath());

            // File.lastModified returns 0 when the time cannot be read, so such files are kept;
            // anything modified at or before now minus 180 days is deleted.
            if (lastModified > 0 && lastModified <= (now - oldFiles)) {
                Log.d(TAG, "Deleting file " + file.getAbsolutePath());
                if (!file.delete())
                    Log.w(TAG, "Failed to delete " + file.getAbsolutePath());
            }
        }
    }
}
