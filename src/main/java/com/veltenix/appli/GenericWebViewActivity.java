/*
 * Shows the web page passed in the URL_PARAM extra inside a WebView. onCreate injects the
 * managers, sets up the action bar with an up arrow, binds the view with ButterKnife and
 * configures the WebView before loading. Followed links stay in the same WebView. The up arrow
 * closes the screen, and the Back key steps back through the WebView history before leaving.
 */
package com.veltenix.appli;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.utils.ActionBarUtils;

import javax.inject.Inject;

/**
 * Loads the page given in URL_PARAM in an in-app WebView; Back walks the page history first.
 */
public class GenericWebViewActivity extends AppCompatActivity {

    /**
     * Intent extra key the caller must use for the page address.
     */
    public static String URL_PARAM = "URL_PARAM";

    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;
    @BindView(R.id.wbSubscription)
    WebView wbSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection comes first because the action bar setup reads objectsManager.
        MainApplication.getComponent().inject(this);
        ActionBarUtils.setActionBar(getSupportActionBar(), objectsManager, this, false, false);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.generic_webview_activity);
        // Binding must follow setContentView, since wbSubscription is looked up in that layout.
        ButterKnife.bind(this);
        // Loading the requested address in the same view and returning true keeps every followed
        // link inside this screen instead of handing it to another app.
        wbSubscription.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        // JavaScript and DOM storage are enabled, so pages that use scripts or local storage work
        // inside the view.
        wbSubscription.getSettings().setJavaScriptEnabled(true);
        wbSubscription.setWebChromeClient(new WebChromeClient());
        wbSubscription.getSettings().setDomStorageEnabled(true);
        String url = getIntent().getStringExtra(URL_PARAM);
        // Without the extra nothing is loaded and the WebView stays blank.
        if (url != null) {
            wbSubscription.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: it goes one page back while history exists, otherwise it
        // leaves the screen as usual.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (wbSubscription.canGoBack()) {
                wbSubscription.goBack();
            } else {
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
