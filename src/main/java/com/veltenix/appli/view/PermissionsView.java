/*
 * A RelativeLayout that inflates the permission dialog layout into itself from every constructor,
 * so the dialog's ids can be found under it.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.veltenix.appli.R;

public class PermissionsView extends RelativeLayout {


    public PermissionsView(Context context) {
        super(context);
        init();
    }

    public PermissionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PermissionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        // Passing this as the root attaches the inflated children directly to this layout.
        inflate(getContext(), R.layout.noteought_permission_custom, this);
        ButterKnife.bind(this);

    }
}
