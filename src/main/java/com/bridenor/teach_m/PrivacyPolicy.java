/*
 * Shows a web page chosen by the type intent extra (privacy, terms or about) in a WebView with
 * JavaScript on, and sets the matching action-bar title. Followed links open inside the same
 * WebView. A non-cancelable dialog tracks page loading through the chrome client. Back, and any
 * menu item, step back through the WebView history before leaving the activity.
 */
package com.bridenor.teach_m;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicy extends AppCompatActivity {

    public String type;
    public WebView mWebView;
    AppCompatActivity activity;
    ProgressDialog progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Requires an action bar; the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data...");
        progressDialog.setCancelable(false);

        type = getIntent().getStringExtra("type");
        mWebView = findViewById(R.id.webView1);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.requestFocus();
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // Loading the url here and returning true keeps every followed link inside this view.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Shown on each progress update below 100 and dismissed only at 100, so it covers
                // the whole load of each page.
                if (progress < 100) {
                    progressDialog.show();
                }
                if (progress == 100) {
                    progressDialog.dismiss();
                }
            }
        });
        try {
            // Offline, neither the title nor a page is set, and the view stays blank.
            if (!ConnectionManager.isOnline(activity)) {
                ConnectionManager.createDialog(activity);
                Log.d("Network state", "" + ConnectionManager.isOnline(activity));
                return;
            }
            mWebView.setClickable(true);
            mWebView.setFocusableInTouchMode(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // A value matching no case loads nothing. A null type makes the String switch throw
            // NullPointerException, which the catch below only logs.
            switch (type) {
                case "privacy":
                    getSupportActionBar().setTitle(getString(R.string.privacy_policy));
                    mWebView.loadUrl(AppConstants.LINK_PRIVACY);
                    break;
                case "terms":
                    getSupportActionBar().setTitle(getString(R.string.terms));
                    mWebView.loadUrl(AppConstants.LINK_TERMS);
                    break;
                case "about":
                    getSupportActionBar().setTitle(getString(R.string.about_us));
                    mWebView.loadUrl(AppConstants.LINK_ABOUT_US);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only home, is treated as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window does not outlive the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Pages visited inside the WebView are stepped back through first; the activity closes
        // only when there is no history left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
