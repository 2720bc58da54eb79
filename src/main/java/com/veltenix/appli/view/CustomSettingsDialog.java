/*
 * Dialog that shows a ChangePinView as its only content and passes itself in as that view's
 * dismiss listener, so the view can close the dialog when a request finishes. Either constructor
 * builds the content and shows the dialog at once.
 */
package com.veltenix.appli.view;

import android.app.Dialog;
import android.content.Context;

import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.utils.OnDismissDialogListener;

public class CustomSettingsDialog extends Dialog implements OnDismissDialogListener {

    private ChangePinView view;

    public CustomSettingsDialog(final Context context, UserManager userManager) {
        super(context);
        initDialog(userManager);
    }


    public CustomSettingsDialog(final Context context, final int themeResId, UserManager userManager) {
        super(context, themeResId);
        initDialog(userManager);
    }


    private void initDialog(UserManager userManager) {
        view = new ChangePinView(getContext(), this, userManager);
        // Calling show() here means that constructing the dialog is enough to display it.
        setContentView(view);
        show();

    }

    @Override
    public void onDismiss() {
        CustomSettingsDialog.this.dismiss();
    }
}
