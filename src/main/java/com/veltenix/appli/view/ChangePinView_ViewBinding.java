/*
 * Connects ChangePinView's fields to views in its inflated layout and routes the confirm click,
 * the switch change and the forgot-code click to the matching target methods. The constructor
 * performs every lookup and listener registration; unbind reverses them. The three views that
 * carry listeners are kept in fields so unbind can detach them after the target fields are
 * cleared.
 */
package com.veltenix.appli.view;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltenix.appli.R;

public class ChangePinView_ViewBinding implements Unbinder {
    private ChangePinView target;

    /**
     * Views holding the click and checked-change listeners, kept only so unbind can remove those
     * listeners.
     */
    private View view7f090076;
    private View view7f0902bb;
    private View view7f09030f;

    public ChangePinView_ViewBinding(ChangePinView target) {
        // ChangePinView inflates its layout into itself, so the target also serves as the view to
        // search.
        this(target, target);
    }

    public ChangePinView_ViewBinding(final ChangePinView target, View source) {
        this.target = target;

        // Each required lookup fails if the id is missing or has the wrong type, and the quoted
        // text names the field in that error.
        target.actualPassword = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'actualPassword'", EditText.class);
        target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPassword'", EditText.class);
        target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPassword'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btConfirm, "field 'btConfirm' and method 'onConfirm'");
        target.btConfirm = Utils.castView(view, R.id.btConfirm, "field 'btConfirm'", Button.class);
        view7f090076 = view;
        // The debouncing listener filters rapid repeat clicks, so a double tap starts at most one
        // confirm request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onConfirm();
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_no_code, "field 'switchNoCode' and method 'switchNoCodeAction'");
        target.switchNoCode = Utils.castView(view, R.id.switch_no_code, "field 'switchNoCode'", Switch.class);
        view7f0902bb = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change of the switch, including one made in code through setChecked,
                // reaches switchNoCodeAction.
                target.switchNoCodeAction();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvForgotPinCode, "field 'forgotPinCode' and method 'onForgotPin'");
        target.forgotPinCode = Utils.castView(view, R.id.tvForgotPinCode, "field 'forgotPinCode'", TextView.class);
        view7f09030f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onForgotPin();
            }
        });

    }

    @Override
    public void unbind() {
        ChangePinView target = this.target;
        // A second unbind throws, because the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actualPassword = null;
        target.newPassword = null;
        target.confirmPassword = null;
        target.btConfirm = null;
        target.switchNoCode = null;
        target.forgotPinCode = null;

        view7f090076.setOnClickListener(null);
        view7f090076 = null;
        ((CompoundButton) view7f0902bb).setOnCheckedChangeListener(null);
        view7f0902bb = null;
        view7f09030f.setOnClickListener(null);
        view7f09030f = null;

    }
}
