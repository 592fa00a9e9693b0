/*
 * Shows one web page in an in-app browser. onCreate reads "title" and "url" extras, shows the
 * title in titleView and the activity title, and loads the address in a WebView with JavaScript on
 * that keeps link navigation inside the app. The back button closes it.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.util.CommonUtil;

import com.welrator.gnvoucher_customer.R;

/**
 * Generic in-app page viewer, opened by StipulationViewActivity for each terms row.
 */
public class WebViewActivity extends AppCompatActivity
{
    public WebView webView = null;
    public AppCompatTextView titleView = null;

    public WebViewActivity()
    {
        ;
    }

    @Override
    public void onCreate(Bundle instanceBundle)
    {
        super.onCreate(instanceBundle);

        setContentView(R.layout.activity_webview);

        // Portrait is requested on every API level except 26 (O).
        if (Build.VERSION_CODES.O != Build.VERSION.SDK_INT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        webView = findViewById(R.id.wvW_WebView);
        titleView = findViewById(R.id.tvW_Title);

        Intent intent = getIntent();
        // Either extra may be null when the sender omitted it; the checks below handle each case.
        String title = CommonUtil.getStringExtra(intent, "title");
        String url = CommonUtil.getStringExtra(intent, "url");

        setTitle(title);

        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // With no title extra, the header text view keeps its layout text.
        if (null != title)
        {
            titleView.setText(title);
            setTitle(title);
        }

        // With no url extra, nothing is loaded and the WebView stays blank.
        if (null != url)
        {
            webView.loadUrl(url);
        }
    }

    public void onClick(View buttonView)
    {
        int buttonId = buttonView.getId();

        switch (buttonId)
        {
            case R.id.btnW_Back:
                finish();
                break;
        }
    }
}
