/*
 * Binds one history list row to a notification. The event type from the notification detail picks
 * entries from three parallel string arrays for the icon, summary and detail text, and the
 * creation date fills the time fields. For types 0, 6 and 7 it looks for a JPEG named after the
 * notification id in a folder on external storage and shows it if present; otherwise the image is
 * cleared. The public update sets history and the context, and a click on the icon's container
 * opens HistoryActivity only after that has run.
 */
package com.veltenix.appli.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.veltenix_phone.Models.Objects;
import com.veltenix.appli.HistoryActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.model.History;
import com.veltenix.appli.utils.HiDateUtils;
import com.veltenix.appli.view.IconView;

import java.io.File;
import java.util.Date;

public class HistoryController implements View.OnClickListener {
    private final TextView when;
    private final TextView resume;
    private final TextView detail;
    private final IconView icon;
    private final ImageView image;
    /**
     * Stays null until the public update runs, and onClick ignores clicks while it is null.
     */
    private History history;
    private Context mContext;

    /**
     * Clicks are taken on the icon's parent container, not on the whole row.
     */
    public HistoryController(View view) {
        when = (TextView) view.findViewById(R.id.history_when);
        resume = (TextView) view.findViewById(R.id.history_resume);
        detail = (TextView) view.findViewById(R.id.history_detail);
        icon = (IconView) view.findViewById(R.id.history_icon);
        image = (ImageView) view.findViewById(R.id.history_image);
        ((View) icon.getParent()).setOnClickListener(this);
    }

    private void setWhen(String text) {
        when.setText(text);
    }

    private void setResume(String text) {
        resume.setText(text);
    }

    private void setDetail(String text) {
        detail.setText(text);
    }

    private void setIcon(String text) {
        icon.setText(text);
    }

    private void setImageUri(Uri uri) {
        image.setImageURI(uri);
    }

    /**
     * type must be a valid index into all three arrays, or an ArrayIndexOutOfBoundsException is
     * thrown; for example, type 6 uses the seventh entry of each array and also triggers the
     * picture lookup. With a null context, nothing is updated.
     */
    private void update(Context context, int type, Date createdAt, String notificationId, boolean hasPicture) {
        mContext = context;
        if (mContext != null) {
            String[] icons = mContext.getResources().getStringArray(R.array.history_type_icon);
            String[] resumes = mContext.getResources().getStringArray(R.array.history_type_text);
            String[] details = mContext.getResources().getStringArray(R.array.history_type_detail);
            setWhen(HiDateUtils.getFormattedTimeWithReturnLine(createdAt));
            setResume(resumes[type]);
            // Each detail entry is a format string whose first argument receives the formatted
            // creation time.
            setDetail(String.format(details[type], HiDateUtils.getFormattedTime(createdAt)));
            setIcon(icons[type]);
            if (type == 0 || type == 6 || type == 7) {
                File picturesFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Hi)");
                // Creates the folder if it is absent; an existing folder is left as it is.
                picturesFolder.mkdirs();
                File file = new File(picturesFolder.getAbsolutePath() + File.separator + notificationId + ".jpg");
                // Setting null when no file exists clears any earlier picture, so a row rebound to
                // a notification without a file shows none.
                if (file.exists()) {
                    setImageUri(Uri.fromFile(file));
                } else {
                    setImageUri(null);
                }
            } else
                setImageUri(null);
        }
    }

    @Override
    public void onClick(View view) {
        if (history != null) {
            // Always opens at position 0, whichever row was tapped; NO_HISTORY keeps the activity
            // off the back stack once the user leaves it.
            Intent intent = new Intent(mContext, HistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("EXTRA_POSITION", 0);
            mContext.startActivity(intent);
        }
    }

    /**
     * The detail is cast to EventDetailNotification, so any other detail type throws
     * ClassCastException. The History model is built before the row is filled, so onClick has it
     * ready.
     */
    public void update(Context context, Objects.Notification notification, boolean hasPicture) {
        history = new History(context, notification);
        Date createdAt = notification.createdAt;
        update(context, ((Objects.EventDetailNotification) notification.getDetail()).type.intValue(), createdAt, notification._id, hasPicture);
    }
}
