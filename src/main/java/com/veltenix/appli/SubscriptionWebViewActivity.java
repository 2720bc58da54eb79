/*
 * Opens the subscription web page named by a string resource in an in-app WebView with JavaScript
 * and DOM storage enabled. Every link the page follows loads in the same WebView. The Back key
 * walks back through the WebView history before leaving the screen, and the action bar's up arrow
 * finishes the activity.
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

public class SubscriptionWebViewActivity extends AppCompatActivity {

    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;
    @BindView(R.id.wbSubscription)
    WebView wbSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Injection has to happen before setActionBar, which is given objectsManager.
        MainApplication.getComponent().inject(this);
        ActionBarUtils.setActionBar(getSupportActionBar(), objectsManager, this, false, false);
        // The up arrow set here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.subscription_webview_activity);
        ButterKnife.bind(this);
        // Loading the request URL and returning true keeps every navigation inside this WebView.
        wbSubscription.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        wbSubscription.getSettings().setJavaScriptEnabled(true);
        wbSubscription.setWebChromeClient(new WebChromeClient());
        wbSubscription.getSettings().setDomStorageEnabled(true);
        wbSubscription.loadUrl(getString(R.string.url_subscription));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item finishes the activity. The method returns false for every item,
        // including home.
        if (item.getItemId() == android.R.id.home)
            finish();
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops the WebView history and only calls onBackPressed when nothing is left.
        // In both cases true marks the key as consumed.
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
