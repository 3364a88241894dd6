/*
 * Registers a new account with mobile number, user name, password, verification code and invite
 * code. Tapping the code button asks the server to send a code and starts a 60 second countdown
 * driven by mHandler, which keeps the button disabled until the countdown runs out or the send
 * fails. The confirm button checks the fields locally and posts the registration. On success it
 * saves the mobile and password and restarts the app at SplashActivity in a new task.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Setting;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.utils.XmlSaveUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements OnClickListener {
	private TextView mValidateCode;
	private Button mConfirmBtn;
	/**
	 * Seconds left in the verification code countdown; set to 60 on each send and lowered once per
	 * handler tick.
	 */
	private int mTimeCount;
	private EditText mTel;
	private EditText mLoginName;
	private EditText mPassword1;
	private EditText mInviteCode;// 邀请码（推广码）
	private EditText mVericode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		mValidateCode = (TextView) findViewById(R.id.validateCode);
		mValidateCode.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.TextPact).setOnClickListener(this);
		((TextView) findViewById(R.id.common_title_text))
				.setText(R.string.regist);
		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mConfirmBtn.setOnClickListener(this);
		mTel = (EditText) findViewById(R.id.tel);
		mLoginName = (EditText) findViewById(R.id.username);
		mPassword1 = (EditText) findViewById(R.id.password);
		mInviteCode = (EditText) findViewById(R.id.invite_code);
		mVericode = (EditText) findViewById(R.id.veri);

		// A preset invite code hides the input row and, at submit, replaces whatever the field
		// holds.
		if (Setting.INVITE_CODE != null) {
			findViewById(R.id.layoutInviteCode).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown messages so no tick touches the views after the screen is gone.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.validateCode:// 获取验证码
			final String tel = mTel.getText().toString();
			if (TextUtils.isEmpty(tel)) {
				ToastUtils.showShort(mContext, R.string.please_input_mobile);
				return;
			}
			if (!Util.isMobileNo(tel)) {
				ToastUtils.showShort(mContext, R.string.invalid_mobile);
				return;
			}
			VolleyHelper.sendVerifyCode(mContext, tel, 0,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							// The request is asynchronous, so the button is already disabled and
							// counting by the time this runs; a failure stops the countdown and
							// restores the button for a retry.
							if (!isSuccess(response)) {
								// 发送失败
								mHandler.removeMessages(0);
								mValidateCode.setText(R.string.validate_code);
								mValidateCode
										.setBackgroundResource(R.drawable.border_xincap_fill_padding);
								mValidateCode.setClickable(true);
							}
						}
					}, errorListener);

			mValidateCode.setBackgroundResource(R.drawable.border_grey_fill);
			mValidateCode.setClickable(false);

			// Message 0 runs at once and shows (60)秒, then repeats every second down to (1)秒, and
			// the tick after that restores the button.
			mTimeCount = 60;
			mHandler.sendEmptyMessage(0);
			break;
		case R.id.confirm:// 注册
			final String mobile = mTel.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				ToastUtils.showShort(mContext, R.string.please_input_mobile);
				return;
			}
			if (!Util.isMobileNo(mobile)) {
				ToastUtils.showShort(mContext, R.string.invalid_mobile);
				return;
			}
			final String username = mLoginName.getText().toString();
			if (TextUtils.isEmpty(username)) {
				ToastUtils.showShort(mContext, R.string.please_input_name);
				return;
			} else if ((username.length() > 8) || (username.length() < 2)) {
				ToastUtils.showShort(mContext,
						R.string.please_input_correct_length_username);
				return;
			}
			final String password = mPassword1.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtils.showShort(mContext, R.string.please_input_password);
				return;
			} else if ((password.length() > 20) || (password.length() < 6)) {
				ToastUtils.showShort(mContext,
						R.string.please_input_correct_length_password);
				return;
			}
			String inviteCode = mInviteCode.getText().toString();
			if(Setting.INVITE_CODE!=null){
				inviteCode = Setting.INVITE_CODE;
			}
			final String vericode = mVericode.getText().toString();
			if (TextUtils.isEmpty(vericode)) {
				ToastUtils.showShort(mContext, R.string.please_input_vericode);
				return;
			}

			showProgress();
			VolleyHelper.regist(mContext, mobile, username, password, vericode,
					inviteCode, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (isSuccess(response)) {
								ToastUtils.showShort(mContext,
										R.string.regist_success);
								// Stores the credentials just registered, then clears the task so
								// the app restarts from SplashActivity.
								XmlSaveUtils save = new XmlSaveUtils(mContext);
								save.set("mobile", mobile);
								save.set("password", password);

								Intent intent = new Intent();
								intent.setClass(mContext,SplashActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
							}

						}
					}, errorListener);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.TextPact:
			Intent intent = new Intent(mContext, AgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Only what 0 is handled; each tick reposts itself until mTimeCount reaches 0.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mTimeCount > 0) {
					mValidateCode.setText("(" + (mTimeCount) + ")秒");
					mTimeCount--;
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					mValidateCode.setText(R.string.validate_code);
					mValidateCode
							.setBackgroundResource(R.drawable.border_xincap_fill_padding);
					mValidateCode.setClickable(true);
				}
				break;
			default:
				break;
			}
		};
	};
}
