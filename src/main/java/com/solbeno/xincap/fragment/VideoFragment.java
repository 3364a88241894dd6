/*
 * Hosts the web version of the video list in a WebView whose URL is the configured base plus the
 * current user id. JavaScript is enabled, and a bridge object lets the page call onItemClicked,
 * which opens VideoDetailActivity with the given URL. A WebChromeClient shows the progress bar
 * when a load starts and hides it when the load finishes.
 */
package com.solbeno.xincap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.activity.VideoDetailActivity;
import com.solbeno.xincap.constants.RequestUrl;
import com.solbeno.xincap.rsa.RSAUtil;
import com.solbeno.xincap.rsa.RsaKey;

public class VideoFragment extends BaseFragment {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mLoadUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.video_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        mWebView = (WebView) view.findViewById(R.id.webView);
        RSAUtil.encryptData(App.mUser.userId, RsaKey.PUBLIC_KEY);
        String userId = App.mUser.userId;
        // The user id is appended to the base URL exactly as it is stored.
        mLoadUrl = RequestUrl.VIDEO_LIST_H5_URL + userId;

        Log.e("", "userId = " + userId);
        Log.e("", "url = " + mLoadUrl);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page reaches the bridge as the JavaScript object "android". On API 17 and later,
        // only methods annotated with @JavascriptInterface can be called.
        mWebView.addJavascriptInterface(new JavascriptInterface(), "android");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Intermediate progress values leave the bar as it is.
                if(newProgress == 0){
                    mProgressBar.setVisibility(View.VISIBLE);
                } else if(newProgress == 100){
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        // Looked up before loadUrl, so the field is set by the time progress callbacks arrive.
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        mWebView.loadUrl(mLoadUrl);
    }

    private void loadNetData() {
    }


    //与h5页面交互
    class JavascriptInterface {
        /**
         * Called from page JavaScript with the URL of the chosen video, which is passed to the
         * detail screen unchanged.
         */
        @android.webkit.JavascriptInterface
        public void onItemClicked(String url) {
            Intent intent = new Intent(mContext, VideoDetailActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

}
