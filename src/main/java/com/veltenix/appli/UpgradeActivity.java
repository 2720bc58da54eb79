/*
 * In-app browser screen. It reads a URL and an action bar title resource from the launching
 * intent's extras. It loads the URL in a WebView with JavaScript on and shows a progress bar while
 * pages load. Links open inside the WebView. The system back key walks back through the WebView's
 * history before leaving, while the on-screen back button leaves at once. The screen slides in
 * from the left and leaves sliding right.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.veltenix.appli.utils.ActionBarUtils;

public class UpgradeActivity extends AppCompatActivity {
    /**
     * Extra keys: EXTRA_URL_TO_LOAD holds a String, and EXTRA_ACTION_BAR_TITLE holds a string
     * resource ID as an int.
     */
    public static final String EXTRA_URL_TO_LOAD = "EXTRA_URL_TO_LOAD";
    public static final String EXTRA_ACTION_BAR_TITLE = "EXTRA_ACTION_BAR_TITLE";

    private static final String TAG = UpgradeActivity.class.getSimpleName();
    private String urlToLoad;
    private ProgressBar progressBar;
    private int actionBarTitle;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // Set now, so the caller gets OK whichever way the screen is left.
        setResult(RESULT_OK);

        Intent i = getIntent();
        // With no intent or no extras, urlToLoad stays null and actionBarTitle stays 0, and both
        // are still used below.
        if (null != i) {
            Bundle b = i.getExtras();
            if (null != b) {
                urlToLoad = b.getString(EXTRA_URL_TO_LOAD);
                actionBarTitle = b.getInt(EXTRA_ACTION_BAR_TITLE);
            }
        }

        ActionBarUtils.setCenteredActionBarTitle(getSupportActionBar(), actionBarTitle);
        setContentView(R.layout.upgrade_fragment);

        Button backBtn = (Button) findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });

        this.overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A maximum of 100 matches the 0 to 100 progress that WebChromeClient reports.
        progressBar.setMax(100);
        webView.setWebViewClient(new UpgradeBrowser());
        // enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(urlToLoad);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar again when a new load starts after an earlier one hid it. For
                // example, 30 makes it visible at 30, and 100 fills it and then hides it.
                if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
    }

    /**
     * The closing slide is set as the screen finishes, before the transition runs.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);
    }

    @Override
    public void onBackPressed() {

        // System back first steps through pages visited in the WebView. Only when there is no
        // history does it leave, ending in finish and its slide.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Calls the superclass directly, skipping this class's history check, so the on-screen button
     * always closes the screen.
     */
    private void onBackButtonPressed() {
        super.onBackPressed();
    }

    private class UpgradeBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


}
