/*
 * Header layout for the home screen that inflates its own content and binds a play button view, a
 * date text and a large image by id. Every constructor runs init, so the bound fields are set by
 * the time construction returns.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltenix.appli.R;
import com.veltenix.appli.controllers.DryContactsController;

public class HomeHeaderView extends RelativeLayout {
    @BindView(R.id.play_button_image)
    View playButtonImage;
    @BindView(R.id.home_date)
    TextView dateView;
    @BindView(R.id.home_image)
    ImageView bigImageView;
    private DryContactsController dryContactsController;

    public HomeHeaderView(Context context) {
        super(context);
        init();
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.activity_home_header_view, this);
        // Binding after inflation lets the binding find the three ids among the newly inflated
        // children; the lookup fails if any of them is missing from the layout.
        ButterKnife.bind(this);

    }

}
