/*
 * Shows a dialog whose content is a PermissionsView, with its logo, title and upgrade button bound
 * by ButterKnife. Every constructor routes through init, which builds and binds the view, fills
 * the title and logo from an AppPermissionObject when one was given, and shows the dialog, so
 * constructing it is enough to display it. Tapping the upgrade button starts UpgradeActivity with
 * a title and a page address as extras.
 */
package com.veltenix.appli.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltenix.appli.R;
import com.veltenix.appli.UpgradeActivity;
import com.veltenix.appli.model.AppPermissionObject;

public class PermissionDialog extends Dialog {

    @BindView(R.id.ivPermissionLogo)
    ImageView ivPermissionLogo;

    @BindView(R.id.tvPermissionTitle)
    TextView tvPermissionTitle;

    PermissionsView view;

    AppPermissionObject appPermissionObject;

    /**
     * This constructor is the only one that sets appPermissionObject, for init() to show.
     */
    public PermissionDialog(@NonNull Context context, AppPermissionObject appPermissionObject) {
        super(context);
        this.appPermissionObject = appPermissionObject;
        // This runs after the field is set, so init sees the object.
        init();
    }

    public PermissionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    protected PermissionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }


    private void init(){

        view = new PermissionsView(getContext());
        setContentView(view);
        // Binding has to follow inflation because the ids are looked up inside the PermissionsView
        // passed as the source.
        ButterKnife.bind(this, view);
        // appPermissionObject supplies string and drawable resource ids for the title and logo;
        // the constructors without one leave the layout's own.
        if (appPermissionObject != null) {
            tvPermissionTitle.setText(appPermissionObject.getResValue());
            ivPermissionLogo.setImageResource(appPermissionObject.getResImg());
        }
        show();

    }

    @OnClick(R.id.btUpgradePlan)
    public void onUpgradeClick(){
        Intent intent = new Intent(getContext(), UpgradeActivity.class);
        // The title is passed as an int resource id rather than resolved text, so the receiving
        // activity gets an int extra.
        intent.putExtra("EXTRA_ACTION_BAR_TITLE", R.string.upgrade_title);
        intent.putExtra("EXTRA_URL_TO_LOAD", "http://vendor.example/");
        getContext().startActivity(intent);
    }

}
