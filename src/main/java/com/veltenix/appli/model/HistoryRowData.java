package com.veltenix.appli.model;

import android.content.Context;

import com.cybenex.veltenix_phone.Models.Objects;

/**
 * One row of the history list: the event and the index of its day header.
 */
public class HistoryRowData {
    public final History history;
    public final int headerIndex;

    public HistoryRowData(Context context, Objects.Notification notification, int headerIndex) {
        this.history = new History(context, notification);
        this.headerIndex = headerIndex;
    }
}
