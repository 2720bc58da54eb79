/*
 * Builds a non-cancellable loading dialog with a wait layout and a title from a string resource,
 * defaulting to R.string.loading; callers must show and dismiss it.
 */
package com.veltenix.appli.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.veltenix.appli.R;

public class DialogUtils {

    public static AlertDialog createLoadingDialog(Context ctx) {
        return createLoadingDialog(ctx, R.string.loading);
    }

    public static AlertDialog createLoadingDialog(Context ctx, int titleResId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx, 0);
        builder.setCancelable(false);
        builder.setTitle(ctx.getString(titleResId));
        builder.setView(R.layout.wait_dialog);
        return builder.create();
    }
}
