/*
 * Pairs a row with the History built from its notification at construction, so the resource
 * lookups run once per row. sectionFirstPosition is stored exactly as the caller passes it.
 */
package com.veltenix.appli.model;

import android.content.Context;

import com.cybenex.veltenix_phone.Models.Objects;

/**
 * One row of the history list: the event and the id of its day header (rows of one day share it).
 */
public class HistoryRowData {
    public final History history;
    public final int sectionFirstPosition;

    public HistoryRowData(Context context, Objects.Notification notification, int sectionFirstPosition) {
        this.history = new History(context, notification);
        this.sectionFirstPosition = sectionFirstPosition;
    }
}
