/*
 * Startup screen that shows the last user's welcome image and text, then tries to log in with the
 * saved mobile and password. Success records the login through LoginActivity.onLogin and opens
 * MainActivity in a fresh task. Missing credentials, a rejected response or a network error send
 * the user to the login screen instead.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.utils.XmlSaveUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONObject;

import java.io.File;

/**
 * 启动页：显示欢迎图片和欢迎语，用保存的账号自动登录
 */
public class SplashActivity extends BaseActivity {

    /**
     * Used to defer login past onCreate; its pending callbacks are cleared in onDestroy.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences share = mXmlSaveUtils.getShare();
        // The welcome image is the one VolleyHelper.loadImageToSdcard saved for the last user.
        String userId = share.getString("userId", null);
        File splashImg = new File(Util.getBaseSavePath(mContext) + userId + ".png");
        if (userId != null && splashImg.exists()) {
            ((ImageView) findViewById(R.id.splash_img)).setImageBitmap(BitmapFactory.decodeFile(splashImg.getPath()));
        }
        ((TextView) findViewById(R.id.splash_text)).setText(Util.checkNetString(share.getString("splash_text", null), ""));

        // Posting runs login on a later pass of the main loop, after onCreate returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                login();
            }
        });
    }

    private void login() {
        final String mobile = mXmlSaveUtils.getShare().getString("mobile", null);
        final String password = mXmlSaveUtils.getShare().getString("password", null);
        // Covers a first launch and the empty password left by logout in SystemSetActivity.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            enterLogin();
            return;
        }
        VolleyHelper.login(mContext, mobile, password, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response the server marks as unsuccessful is treated like missing credentials.
                if (!isSuccess(response)) {
                    enterLogin();
                    return;
                }
                LoginActivity.onLogin(mContext, response, mobile, password);

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // Clearing the task leaves MainActivity at its root, so Back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Runs the common error handling first, then falls back to manual login.
                errorListener.onErrorResponse(volleyError);
                enterLogin();
            }
        });
    }

    /**
     * The login screen without Back; the splash screen leaves the task.
     */
    private void enterLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // The same "state" extra that SystemSetActivity passes when logging out.
        intent.putExtra("state", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, so a login still queued does not run after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
}
