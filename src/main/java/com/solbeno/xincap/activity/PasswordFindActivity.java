/*
 * Resets a forgotten password with an SMS code. The code button sends a request for the entered
 * mobile and starts a 60-second countdown, driven by handler message 0, which posts itself again
 * every second. Confirm checks the mobile, a 6 to 20 character password and the code, then resets
 * the password. On success it saves the mobile and password with XmlSaveUtils, logs in with them,
 * and restarts at SplashActivity in a cleared task.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.utils.XmlSaveUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONObject;

public class PasswordFindActivity extends BaseActivity implements View.OnClickListener{
	private TextView mValidateCode;
	/**
	 * Seconds left before the code button can be pressed again.
	 */
	private int mTimeCount;
	private EditText mPassword1, mTel;
	private EditText mVericode;
	private Button mConfirmBtn;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Example: starting at 60, the label shows (60) and then counts down once per
				// second; when the count reaches 0, the next tick restores the button text,
				// background and click.
				if(mTimeCount > 0){
					mValidateCode.setText("(" + mTimeCount + ")秒");
					mTimeCount--;
					mHandler.sendEmptyMessageDelayed(0,1000);
				}else{
					mValidateCode.setText(R.string.validate_code);
					mValidateCode.setBackgroundResource(R.drawable.border_xincap_fill_padding);
					mValidateCode.setClickable(true);
				}

				break;
			default:
				break;
			}
		}
		
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending ticks are removed so the countdown does not keep updating views after the
		// activity is destroyed.
		mHandler.removeMessages(0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_password);
		((TextView)findViewById(R.id.common_title_text)).setText(R.string.find_password);
		findViewById(R.id.back).setOnClickListener(this);
		mValidateCode = (TextView) findViewById(R.id.validateCode);
		mValidateCode.setOnClickListener(this);
		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mConfirmBtn.setOnClickListener(this);
		mTel = (EditText) findViewById(R.id.tel);
		mPassword1 = (EditText) findViewById(R.id.password);
		mVericode = (EditText) findViewById(R.id.veri);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.validateCode: {
			String mobile = mTel.getText().toString();
			if(TextUtils.isEmpty(mobile)){
				ToastUtils.showShort(mContext, R.string.please_input_mobile);
				mTel.requestFocus();
				break;
			}

			if(!Util.isMobileNo(mobile)){
				ToastUtils.showShort(mContext, R.string.invalid_mobile);
				break;
			}
			
			VolleyHelper.sendVerifyCode(mContext, mobile, 1, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					// If the server refuses to send the code, the countdown stops and the button
					// is restored at once.
					if(!isSuccess(jsonObject)){
						mHandler.removeMessages(0);
						mValidateCode.setText(R.string.validate_code);
						mValidateCode.setBackgroundResource(R.drawable.border_xincap_fill_padding);
						mValidateCode.setClickable(true);
					}
				}
			}, errorListener);

			// The button is disabled and the countdown starts right after sending, without waiting
			// for the reply.
			mValidateCode.setBackgroundResource(R.drawable.border_grey_fill);
			mValidateCode.setClickable(false);
			mTimeCount = 60;
			// The first tick runs at once and shows the full count.
			mHandler.sendEmptyMessage(0);
			break;
		}
		case R.id.confirm: {//重置密码
			// final so the nested response callbacks can use these values.
			final String mobile = mTel.getText().toString();
			if(TextUtils.isEmpty(mobile)){
				ToastUtils.showShort(mContext, R.string.please_input_mobile);
				break;
			}

			if(!Util.isMobileNo(mobile)){
				ToastUtils.showShort(mContext, R.string.invalid_mobile);
				break;
			}
			
			final String password = mPassword1.getText().toString();
			if(TextUtils.isEmpty(password)){
				ToastUtils.showShort(mContext, R.string.please_input_password);
				break;
			}
			// Accepted lengths run from 6 to 20 characters inclusive.
			if(password.length() > 20 || password.length() < 6){
				ToastUtils.showShort(mContext, R.string.please_input_correct_length_password);
				break;
			}
			String verifyCode = mVericode.getText().toString();
			if(TextUtils.isEmpty(verifyCode)){
				ToastUtils.showShort(mContext, R.string.please_input_vericode);
				break;
			}
			showProgress();
			VolleyHelper.resetPassword(mContext, mobile, password, verifyCode, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					if(isSuccess(jsonObject)) {
						ToastUtils.showShort(mContext, "密码重置成功");
						// The mobile and new password are stored before the automatic login, which
						// uses the same values.
						XmlSaveUtils save = new XmlSaveUtils(mContext);
						save.set("mobile",  mobile);
						save.set("password", password);
						VolleyHelper.login(mContext, mobile, password, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject jsonObject) {
								if(isSuccess(jsonObject)){
									Intent intent = new Intent();
									intent.setClass(mContext, SplashActivity.class);
									// NEW_TASK together with CLEAR_TASK removes the existing
									// activities, so Back cannot return to this screen.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									finish();
								}
							}
						}, errorListener);

					}
				}
			}, errorListener);
			break;
		}
		case R.id.back:
			finish();
			break;
		}
	}
}
