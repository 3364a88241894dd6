/*
 * Shows the current user's profile and sends each tapped field to its own editing screen. onCreate
 * binds the views and click handlers. onResume rebuilds the shown values from App.mUser each time
 * the screen comes to the front, so changes made on the nickname, sex, label or password screens
 * appear after going back. The avatar is changed here: the picked file path comes back in
 * onActivityResult, is uploaded, and is then saved as the user's headPic on the server. Only after
 * both steps succeed are the image view and App.mUser updated.
 */
package com.solbeno.xincap.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.bean.User;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONObject;

public class PersonalDataEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the App.mUser object read in onCreate. initView and the extra passed to the label
     * screen read from it.
     */
    private User user;

    private TextView data_name,data_sex,data_password,data_label;
    private NetworkImageView data_head;
    /**
     * Set to the uploaded avatar URL after the server accepts it as the new headPic.
     */
    private String mImagePath;

    /** 选择图片，修改头像 */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_data_edit);

        user = App.mUser;

        TextView title = (TextView) findViewById(R.id.common_title_text);
        title.setText("个人资料修改");

        findViewById(R.id.back).setOnClickListener(this);
        data_head = (NetworkImageView)findViewById(R.id.data_head);
        data_name = (TextView)findViewById(R.id.data_name);
        data_sex = (TextView)findViewById(R.id.data_sex);
        data_password = (TextView)findViewById(R.id.data_password);
        data_label = (TextView)findViewById(R.id.data_label);

        data_head.setOnClickListener(this);
        data_name.setOnClickListener(this);
        data_sex.setOnClickListener(this);
        data_password.setOnClickListener(this);
        data_label.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // Refreshing here runs on the first show and every time a child screen closes, so the
        // display follows the latest App.mUser fields.
        super.onResume();
        //获取最新的个人信息
        initView();
    }

    /**
     * 获取个人资料数据，并设置
     */
    private void initView(){
        // The stored headPic value is turned into a network address by Util.getImgNetUrl and
        // loaded into the head view, with the default head drawable passed as the placeholder.
        String netUrl = Util.getImgNetUrl(user.headPic);
        int placeholder = R.drawable.personal_edit_head_default;
        VolleyHelper.loadImageByNetworkImageView(netUrl, data_head, placeholder);
        // An empty value or the literal string "null" leaves the field's existing text unchanged.
        if(!TextUtils.isEmpty(user.loginName) && !"null".equals(user.loginName)){
            data_name.setText(user.loginName);
        }
        // A sex of 0 shows female; every other value, not only 1, shows male.
        if (user.sex == 0) {
            data_sex.setText("女");
        } else {
            data_sex.setText("男");
        }
        if(!TextUtils.isEmpty(user.selfLabel) && !"null".equals(user.selfLabel)){
            data_label.setText(user.selfLabel);
        }
    }

    /**
     * 弹框选择
     */
    private void showPhotoDialog() {
        // Showing the dialog first creates its window, whose content is then replaced by the
        // custom two-option layout.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog1);

        TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
        tv_paizhao.setText("男");
        tv_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label changes at once, but App.mUser.sex is set only when the server reports
                // success.
                data_sex.setText("男");
                VolleyHelper.updateUserFields(mContext, App.mUser.userId, "sex", "1",
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccess(response)) {
                            ToastUtils.showShort(mContext, "修改成功");
                            App.mUser.sex = 1;
                        }
                    }
                }, errorListener);
                // Closing the dialog does not wait for the response; the listener still runs when
                // the response arrives.
                dlg.cancel();
            }
        });

        TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
        tv_xiangce.setText("女");
        tv_xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data_sex.setText("女");
                VolleyHelper.updateUserFields(mContext, App.mUser.userId, "sex", "0",
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccess(response)) {
                            ToastUtils.showShort(mContext, "修改成功");
                            App.mUser.sex = 0;
                        }
                    }
                }, errorListener);
                dlg.cancel();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored before anything else runs.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_IMAGE:
                final String filePath = data.getStringExtra("filePath");
                System.out.print("filePath>>>>>>>>>>" + filePath);
                // Upload and save run one after the other. The progress indicator covers only the
                // upload, and headPic is written to the server only when the upload reports
                // success.
                if (filePath != null) {
                    showProgress();
                    VolleyHelper.uploadFile(this, filePath, new VolleyHelper.OnFileUploadListener() {
                        @Override
                        public void onFileUploadSuccess(boolean success, final String orignUrl) {
                            closeProgress();
                            if (success) {
                                VolleyHelper.updateUserFields(mContext, App.mUser.userId,
                                        "headPic", orignUrl, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        if (isSuccess(response)) {
                                            // The image view, App.mUser.headPic and mImagePath
                                            // change only after the server accepts the new headPic
                                            // URL.
                                            VolleyHelper.loadImageByNetworkImageView(orignUrl,
                                                    data_head, R.drawable.personal_edit_head_default);
                                            App.mUser.headPic = orignUrl;
                                            mImagePath = orignUrl;
                                        }
                                    }
                                }, errorListener);
                            }
                        }
                    }, errorListener);
                }
                break;
            }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // One Intent is reused for whichever child screen the tapped view selects; the back button
        // just finishes.
        Intent it = new Intent();
        switch (id) {
            case R.id.back:
                this.finish();
                break;
            case R.id.data_head:
                it.setClass(this, ChooseImageActivity.class);
                startActivityForResult(it, REQUEST_CODE_CHOOSE_IMAGE);
                break;
            case R.id.data_name:
                it.setClass(this, PersonalNicknameActivity.class);
                this.startActivity(it);
                break;
            case R.id.data_sex:
                it.setClass(this, PersonalSexActivity.class);
                this.startActivity(it);
                break;
            case R.id.data_password:
                it.setClass(this, PasswordModifyActivity.class);
                this.startActivity(it);
                break;
            case R.id.data_label:
                it.setClass(this, PersonalLabelActivity.class);
                // The current comma-separated labels go in the "attention" extra so the label
                // screen can preselect them.
                it.putExtra("attention", user.selfLabel);
                this.startActivity(it);
                break;
        }
    }

}
