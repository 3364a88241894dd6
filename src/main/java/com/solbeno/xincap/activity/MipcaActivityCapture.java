/*
 * Scans QR codes with the camera and acts on the decoded text. The camera opens in onResume and
 * closes in onPause, and preview starts once both camera and surface exist. A
 * CaptureActivityHandler built for each opened camera delivers results to handleDecode. Text
 * starting with "invite-" submits an invitation code, all-digit text signs in to that event id,
 * and anything else shows a toast and asks for another frame. Both network requests close the
 * screen when they answer or fail.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.Result;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.zxing.decoding.CaptureActivityHandler;
import com.solbeno.xincap.zxing.view.ViewfinderView;

import org.json.JSONObject;

import java.io.IOException;

/**
 * 扫一扫：邀请码二维码（invite-邀请码）或活动签到二维码（活动id）
 */
public class MipcaActivityCapture extends HandlerActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private ViewfinderView mViewfinderView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * The surface may appear before or after the camera opens; this flag and the null check in
     * surfaceCreated start preview whichever comes second.
     */
    private boolean mHasSurface = false;
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.common_title_text)).setText("扫一扫");
        findViewById(R.id.back).setOnClickListener(this);
        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera is unavailable, and it can
            // also return null, so both cases end up at the null check.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            ToastUtils.showShort(mContext, "无法打开相机");
            finish();
            return;
        }
        // Rotates the preview 90 degrees for portrait display.
        mCamera.setDisplayOrientation(90);
        if (mHasSurface) {
            startPreview();
        }
        // A new handler is built for each camera opened, because onPause releases the camera.
        handler = new CaptureActivityHandler(this, mCamera);
    }

    @Override
    protected void onPause() {
        // HandlerActivity stops the handler before the camera is released.
        super.onPause();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            // A preview failure is only logged; the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; the camera is released in onPause.
        mHasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    @Override
    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        // Trimmed so that surrounding whitespace does not defeat the prefix and digit checks.
        final String text = result.getText().trim();
        if (text.startsWith("invite-")) {
            // The format MyInvitationCodeActivity encodes for a user's own code.
            final String code = text.substring("invite-".length());
            showProgress();
            VolleyHelper.inviteUser(mContext, App.mUser.userId, code, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccess(response)) {
                        ToastUtils.showShort(getApplicationContext(), "邀请码已提交");
                        // On success the in-memory user takes the new invite code plus the
                        // selfCode and merchantId from the response, and mUpdateMerchantTitle is
                        // set.
                        App.mUser.inviteCode = code;
                        JSONObject objContent = response.optJSONObject("content");
                        if (objContent != null) {
                            App.mUser.selfCode = objContent.optString("selfCode", "");
                            App.mUser.merchantId = objContent.optString("merchantId", "");
                            App.mUser.mUpdateMerchantTitle = true;
                        }
                    }
                    // The screen closes whether or not the server accepted the code.
                    finish();
                }
            }, finishOnError);
        } else if (text.matches("\\d+")) {
            // Any other code is the id of the event to sign in to.
            showProgress();
            VolleyHelper.activitySign(mContext, App.mUser.userId, text, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccess(response)) {
                        ToastUtils.showShort(getApplicationContext(), "签到成功");
                        // The questionnaire opens only when the caller passed is_set_question as
                        // true, and it receives the event id as "activityid".
                        if (getIntent().getBooleanExtra("is_set_question", false)) {
                            Intent intent = new Intent(MipcaActivityCapture.this, QuestionResearchActivity.class);
                            intent.putExtra("activityid", text);
                            startActivity(intent);
                        }
                    }
                    finish();
                }
            }, finishOnError);
        } else {
            ToastUtils.showShort(mContext, "无法识别的二维码");
            // Scanning resumes with the next frame instead of closing.
            handler.requestNextFrame();
        }
    }

    /**
     * Shared error path for both requests: runs the common errorListener, then closes the screen.
     */
    private Response.ErrorListener finishOnError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            errorListener.onErrorResponse(volleyError);
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
