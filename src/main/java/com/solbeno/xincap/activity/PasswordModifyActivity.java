/*
 * Lets the signed-in user change their password. onCreate binds the three password fields and
 * turns the title bar's right-hand view into a save button. onClick either closes the screen or
 * checks the input, stopping at the first problem, and then calls VolleyHelper.updatePassword with
 * the current user's mobile number. Only a successful response saves the new password locally and
 * closes the screen.
 */
package com.solbeno.xincap.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.XmlSaveUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class PasswordModifyActivity extends BaseActivity implements View.OnClickListener {
    // 密码框
    private EditText mEditTextOldPassword = null;
    private EditText mEditTextPassword = null;
    private EditText mEditTextPasswordAgain = null;
    private TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_modify);

        TextView title = (TextView) findViewById(R.id.common_title_text);
        title.setText("修改密码");

        // The common title bar's right-hand view is reused as the save button, so it gets its
        // text, colour, visibility and this click handler here.
        submit = (TextView)findViewById(R.id.right);
        submit.setText("保存");
        submit.setTextColor(Color.BLACK);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        mEditTextOldPassword = (EditText) findViewById(R.id.old_password);
        mEditTextPassword = (EditText) findViewById(R.id.password);
        mEditTextPasswordAgain = (EditText) findViewById(R.id.password_again);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.right:
                final String oldPassword = mEditTextOldPassword.getText().toString();
                final String password = mEditTextPassword.getText().toString();
                String passwordAgain = mEditTextPasswordAgain.getText().toString();
                // The checks run in a fixed order and only the first failing one reports. For
                // example, with the old password filled in and the new one empty, only the
                // new-password prompt appears and focus moves to that field.
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.showShort(this, "请输入原密码");
                    mEditTextOldPassword.setText("");
                    mEditTextOldPassword.requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShort(this, "请输入新密码");
                    mEditTextPassword.setText("");
                    mEditTextPassword.requestFocus();
                } else if (TextUtils.isEmpty(passwordAgain)) {
                    ToastUtils.showShort(this, "请输入确认密码");
                    mEditTextPasswordAgain.setText("");
                    mEditTextPasswordAgain.requestFocus();
                } else if (password.compareTo(passwordAgain) != 0) {
                    ToastUtils.showShort(this, "两次密码输入不一致，请重新输入");
                    mEditTextPassword.setText("");
                    mEditTextPasswordAgain.setText("");
                    mEditTextPassword.requestFocus();
                } else {
                    //密码修改接口
                    VolleyHelper.updatePassword(mContext, App.mUser.mobile, oldPassword, password,
                            new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // On a response that isSuccess rejects, this listener does nothing
                            // more and the screen stays open with the typed values.
                            if (isSuccess(response)) {
                                ToastUtils.showShort(mContext, "修改密码成功");
                                XmlSaveUtils save = new XmlSaveUtils(mContext);
                                // The new password replaces the value saved under the "password"
                                // key, so later reads of that key get the changed password.
                                save.set("password", password);
                                finish();
                            }
                        }
                    }, errorListener);
                }
                break;
        }
    }
}
