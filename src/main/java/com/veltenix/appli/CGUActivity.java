/*
 * Shows a terms page in a WebView and lets the user go on to SignUpActivity only after ticking a
 * checkbox. The button starts unclickable and becomes visible once the page finishes loading. The
 * checkbox listener switches the button's clickability and background color together. Butterknife
 * supplies the views and routes the button click to onCGUClick.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltenix.appli.utils.ActionBarUtils;

public class CGUActivity extends AppCompatActivity {

    @BindView(R.id.cbCGU)
    CheckBox cbCGU;

    @BindView(R.id.btCGU)
    Button btCGU;

    @BindView(R.id.wvCGU)
    WebView wvCGU;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setCenteredActionBarTitleHi(getSupportActionBar());
        setContentView(R.layout.activity_cgu);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout, and wvCGU and btCGU are used right after.
        ButterKnife.bind(this);

        WebSettings webSettings = wvCGU.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        wvCGU.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                btCGU.setVisibility(View.VISIBLE);
            }
        });
        wvCGU.loadUrl(getResources().getString(R.string.hi_cvg_url));
        // Starts unclickable so that a visible button does nothing until the box is checked.
        btCGU.setClickable(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set in onStart, so each restart replaces the listener. Setting it does not fire it for
        // the checkbox's current state, so the button keeps whatever state it already had.
        cbCGU.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btCGU.setClickable(isChecked);
                if(isChecked) {
                    btCGU.setBackgroundColor(getResources().getColor(R.color.button_colored));
                } else {
                    btCGU.setBackgroundColor(getResources().getColor(R.color.fab_material_grey_500));
                }
            }
        });
    }

    @OnClick(R.id.btCGU)
    public void onCGUClick() {
        Log.d("CGU", "onCguClick ");
        Intent intentSignupActivity = new Intent(this, SignUpActivity.class);
        startActivity(intentSignupActivity);
    }
}
