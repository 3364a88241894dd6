/*
 * Shows one web page, usually a video, full screen: onCreate sets the title bar, wires the back
 * button to finish, turns on JavaScript in the WebView and loads the address passed in the "url"
 * intent extra.
 */
package com.solbeno.xincap.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solbeno.xincap.R;

/**
 * 视频详情：网页播放视频
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        ((TextView) findViewById(R.id.common_title_text)).setText("视频");
        findViewById(R.id.back).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.video_webview);
        // Enabled before loadUrl so the page's scripts can run from the very first load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
