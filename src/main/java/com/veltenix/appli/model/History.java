/*
 * Turns a notification into the display strings of one history entry. The constructor reads the
 * detail's type when the detail is a notification detail that has a type. It then uses that number
 * as an index into three parallel string arrays to get the summary, the detail text and the icon
 * name. The date getters all read the notification's creation time.
 */
package com.veltenix.appli.model;

import android.content.Context;

import com.cybenex.veltenix_phone.Models.Objects;
import com.veltenix.appli.R;
import com.veltenix.appli.utils.HiDateUtils;

import java.util.Date;

/**
 * A history event as the screens show it. A "notification" event has the type number of its
 * detail (an index of the history_type_* arrays); any other event kind has type -1.
 */
public class History {
    private final Objects.Notification notification;
    private final int type;
    private final String url;
    private final String downloadUrl;
    private final String resume;
    private final String detail;
    private final String icon;

    public History(Context context, Objects.Notification notification) {
        this.notification = notification;
        Object eventDetail = notification.getDetail();
        // type must be checked for null before it is unboxed into the int field, or the unboxing
        // would throw.
        if (eventDetail instanceof Objects.EventDetailNotification && ((Objects.EventDetailNotification) eventDetail).type != null) {
            Objects.EventDetailNotification detailNotification = (Objects.EventDetailNotification) eventDetail;
            type = detailNotification.type;
            url = detailNotification.url;
            downloadUrl = detailNotification.download;
        } else {
            type = -1;
            url = null;
            downloadUrl = null;
        }
        String[] resumes = context.getResources().getStringArray(R.array.history_type_text);
        String[] details = context.getResources().getStringArray(R.array.history_type_detail);
        String[] icons = context.getResources().getStringArray(R.array.history_type_icon);
        // Only the summary array's length bounds the index, so the detail and icon arrays must be
        // at least as long. Example: type 2 with five entries per array picks entry 2 of each,
        // while type 7 or -1 takes the fallback.
        boolean known = type >= 0 && type < resumes.length;
        // An unknown type shows the notification's own type string as the summary, with an empty
        // detail and icon.
        resume = known ? resumes[type] : notification.type;
        // The detail entry is a format string, and its placeholder gets the formatted creation
        // time.
        detail = known ? String.format(details[type], HiDateUtils.getFormattedTime(getDate())) : "";
        icon = known ? icons[type] : "";
    }

    public Date getDate() {
        return notification.createdAt;
    }

    public int getType() {
        return type;
    }

    public String getNotificationId() {
        return notification._id;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getResume() {
        return resume;
    }

    public String getDetail() {
        return detail;
    }

    public String getIcon() {
        return icon;
    }

    public String getFormattedDateWithReturnLine() {
        return HiDateUtils.getFormattedTimeWithReturnLine(getDate());
    }
}
