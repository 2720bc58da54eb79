/*
 * Custom action bar that inflates its layout into itself and binds its child views with
 * ButterKnife. Taps go either to the subscription web page or to an OPEN_MENU event on the default
 * EventBus. The host configures it with initActionBar and setUpgrade, and the two flags they set
 * decide whether the plan icon and the upgrade text open the subscription page.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltenix.appli.R;
import com.veltenix.appli.SubscriptionWebViewActivity;
import com.veltenix.appli.model.VeltenixEvent;

import org.greenrobot.eventbus.EventBus;

public class ActionBarView extends RelativeLayout {

    @BindView(R.id.tvActionBarTitle)
    TextView tvActionBarTitle;
    @BindView(R.id.ivPlan)
    ImageView ivPlan;
    @BindView(R.id.tvUpgrade)
    TextView tvUpgrade;
    @BindView(R.id.ivOpenMenu)
    ImageView ivOpenMenu;

    /**
     * Set by initActionBar; when true, plan and upgrade taps do nothing.
     */
    private boolean isSub = false;
    /**
     * Cleared by setUpgrade(false), which also turns off both subscription taps.
     */
    private boolean upgrade = true;

    public ActionBarView(Context context) {
        super(context);
        init();
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the bound fields exist before any other method runs.
     */
    private void init() {
        inflate(getContext(), R.layout.actionbar_visiophone, this);
        ButterKnife.bind(this);
    }

    public void initActionBar(String title, int res, boolean isSub, boolean nav) {
        tvActionBarTitle.setText(title);
        ivPlan.setImageResource(res);
        this.isSub = isSub;
        // Only hides the menu button; passing true leaves its current visibility unchanged.
        if (!nav) {
            ivOpenMenu.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.ivPlan)
    public void onPlanClick() {
        if (!isSub && upgrade)
            getContext().startActivity(new Intent(getContext(), SubscriptionWebViewActivity.class));
    }

    @OnClick(R.id.tvUpgrade)
    public void onPlan() {
        if (!isSub && upgrade)
            getContext().startActivity(new Intent(getContext(), SubscriptionWebViewActivity.class));
    }

    public void setUpgrade(boolean capable) {
        upgrade = capable;
        if (capable) {
            tvUpgrade.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the text's space in the layout, so the plan icon is pinned to the
            // parent's end edge instead.
            tvUpgrade.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) ivPlan.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            ivPlan.setLayoutParams(layoutParams);
        }
    }

    @OnClick(R.id.ivOpenMenu)
    public void onOpenMenu() {
        EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.OPEN_MENU));
    }
}
