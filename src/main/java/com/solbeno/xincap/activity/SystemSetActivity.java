/*
 * Settings menu offering feedback, about, an update check and logout. Logout clears the in-memory
 * user and blanks the stored password, so the next startup cannot log in automatically, then opens
 * the login screen as a new, cleared task. The update check compares the server's versionCode with
 * BuildConfig.VERSION_CODE and offers the download URL only when the server's is higher.
 */
package com.solbeno.xincap.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.BuildConfig;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.DialogUtils;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONObject;

/**
 * 设置：意见反馈、关于我们、检查更新、退出登录
 */
public class SystemSetActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);
        ((TextView) findViewById(R.id.common_title_text)).setText("设置");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.set_opinion).setOnClickListener(this);
        findViewById(R.id.set_about).setOnClickListener(this);
        findViewById(R.id.set_update).setOnClickListener(this);
        findViewById(R.id.set_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.set_opinion:
                startActivity(new Intent(this, OpinionActivity.class));
                break;
            case R.id.set_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.set_update:
                checkUpdate();
                break;
            case R.id.set_logout:
                // Only the password is blanked; the saved mobile is kept.
                App.mUser.reset();
                mXmlSaveUtils.set("password", "");
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("state", true);
                // Clears every activity in the task, so Back cannot return to the logged-in
                // screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * The server answers content {versionCode, versionName, downloadUrl}; a newer versionCode
     * offers the download link.
     */
    private void checkUpdate() {
        showProgress();
        VolleyHelper.getAppVersion(mContext, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An unsuccessful response returns without any toast.
                if (!isSuccess(response)) return;
                JSONObject content = response.optJSONObject("content");
                // optInt gives 0 when versionCode is missing, which counts as not newer. Example:
                // with build version 11, a server value of 12 opens the dialog, while 11 shows
                // "已是最新版本".
                if (content == null || content.optInt("versionCode") <= BuildConfig.VERSION_CODE) {
                    ToastUtils.showShort(mContext, "已是最新版本");
                    return;
                }
                // optString yields an empty string when downloadUrl is absent.
                final String downloadUrl = content.optString("downloadUrl");
                // The cancel button has no listener; only the download button acts.
                DialogUtils.showTwoButtonDialog(mActivity, "发现新版本", "最新版本：" + content.optString("versionName"),
                        "取消", null, "下载", new DialogUtils.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(Dialog dialog) {
                                // ACTION_VIEW hands the URL to whichever app handles it, such as a
                                // browser, to download the update.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                            }
                        });
            }
        }, errorListener);
    }
}
