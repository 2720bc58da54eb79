/*
 * ButterKnife binding for AxaTrialActivity. The constructor finds the two buttons under a root
 * view and stores btOkTrial into the activity. It wires the buttons' clicks to onNextClick and
 * onIgnoreClick through debouncing listeners. The view references are kept so unbind can detach
 * the listeners and clear the activity field. unbind may run only once.
 */
package com.veltenix.appli;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AxaTrialActivity_ViewBinding implements Unbinder {
    private AxaTrialActivity target;

    private View btOkTrialView;
    private View btIgnoreAxaView;

    @UiThread
    public AxaTrialActivity_ViewBinding(AxaTrialActivity target) {
        // Uses the window's decor view as the root, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AxaTrialActivity_ViewBinding(final AxaTrialActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description if the ID is not in the layout.
        view = Utils.findRequiredView(source, R.id.btOkTrial, "field 'btOkTrial' and method 'onNextClick'");
        target.btOkTrial = Utils.castView(view, R.id.btOkTrial, "field 'btOkTrial'", Button.class);
        btOkTrialView = view;
        // The debouncing listener drops taps that come too soon after a previous one, so a quick
        // double tap does not send two trial requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btIgnoreAxa, "method 'onIgnoreClick'");
        btIgnoreAxaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIgnoreClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        AxaTrialActivity target = this.target;
        // target also serves as the bound flag: it is nulled here, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btOkTrial = null;

        btOkTrialView.setOnClickListener(null);
        btOkTrialView = null;
        btIgnoreAxaView.setOnClickListener(null);
        btIgnoreAxaView = null;
    }
}
