/*
 * Shows an alert built from the need_plan title and message; OK starts SubscriptionWebViewActivity
 * from the given activity, while Cancel has a null listener and only dismisses the dialog.
 */
package com.veltenix.appli.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.veltenix.appli.R;
import com.veltenix.appli.SubscriptionWebViewActivity;

public class PermissionDialogUtils {

    public static void showPermissionDialog(final Activity act) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.need_plan_title);
        builder.setMessage(R.string.need_plan_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the captured activity as both the context and the origin of the intent.
                act.startActivity(new Intent(act, SubscriptionWebViewActivity.class));

            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
}
