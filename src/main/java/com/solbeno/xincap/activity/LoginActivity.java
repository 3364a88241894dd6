/*
 * Login screen that checks the mobile number and password and then calls the login service. On
 * success, onLogin copies the answer into the shared App.mUser and saves the account. enterMain
 * then posts a message to mHandler, which opens MainActivity in a cleared task. The "state" extra
 * hides the back button, and the register and forgot-password links go through AppUtil.
 */
package com.solbeno.xincap.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.AppUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.utils.XmlSaveUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONObject;

/**
 * 用户登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private EditText mTel;
	private EditText mPassword;
	private Button mLogin;
	/**
	 * True when the "state" extra asks for it; the back button is then hidden so this screen can
	 * only be left by logging in or by the other links.
	 */
	private boolean state = false;
	private XmlSaveUtils save;
	/**
	 * Handles only what == 1. MainActivity starts with NEW_TASK | CLEAR_TASK, so earlier
	 * activities in the task are dropped, and this screen finishes.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.setClass(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		state = getIntent().getBooleanExtra("state", false);
		
		save = new XmlSaveUtils(mContext);
		
		TextView title = (TextView)findViewById(R.id.common_title_text);
		title.setText(R.string.login);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		if(state) {
			back.setVisibility(View.GONE);
		} else {
			back.setVisibility(View.VISIBLE);
		}
		
		mTel = (EditText)findViewById(R.id.tel);
		mPassword = (EditText)findViewById(R.id.password);
		mLogin = (Button)findViewById(R.id.login);
		mLogin.setOnClickListener(this);
		TextView right = (TextView)findViewById(R.id.right);
		right.setText("注册");
		right.setOnClickListener(this);
		right.setVisibility(View.VISIBLE);
		
		findViewById(R.id.forget_password).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.right:
			AppUtil.enterRegist(mActivity);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.login:
			// The checks run in order: empty mobile, mobile format through Util.isMobileNo, then
			// empty password. The first failure shows its toast and returns before any request is
			// sent.
			final String mobile = mTel.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				ToastUtils.showShort(mContext, R.string.please_input_mobile);
				return;
			}
			if (!Util.isMobileNo(mobile)) {
				ToastUtils.showShort(mContext, R.string.invalid_mobile);
				return;
			}
			final String password = mPassword.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtils.showShort(mContext, R.string.please_input_password);
				return;
			}
			
			showProgress();
			VolleyHelper.login(mContext, mobile, password, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (!isSuccess(response)) return;
					ToastUtils.showShort(mContext, R.string.login_success);

					// Runs before enterMain so App.mUser is filled by the time
					// MainActivity.onResume reads isLogin and userId.
					onLogin(mContext, response, mobile, password);
					
					enterMain();
				}
			}, errorListener);
			
			break;
		case R.id.forget_password:
			AppUtil.enterFindPassword(mActivity);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued navigation message so MainActivity isn't started after this screen is
		// destroyed.
		mHandler.removeMessages(1);
	}
	
	/**
	 * Fills App.mUser from a successful login answer and saves the account for the next start.
	 * The launcher's automatic login uses it too.
	 */
	static void onLogin(Context context, JSONObject response, String mobile, String password) {
		// Setting mUpdateMerchantTitle makes the next MainActivity.onResume fetch the merchant
		// welcome data.
		App.mUser.isLogin = true;
		App.mUser.mUpdateMerchantTitle = true;
		JSONObject contentObj = response.optJSONObject("content");
		App.mUser.userId = contentObj.optString("id");
		App.mUser.loginName = contentObj.optString("userName");
		App.mUser.mobile = contentObj.optString("mobile");
		App.mUser.headPic = contentObj.optString("headPic");
		App.mUser.selfLabel = contentObj.optString("selfLabel");
		App.mUser.money = contentObj.optString("money");
		App.mUser.selfCode = contentObj.optString("selfCode");
		App.mUser.inviteCode = contentObj.optString("inviteCode");
		// changeCode is false when the field is absent, and sex is 0 when it is absent.
		App.mUser.changeCode = contentObj.optBoolean("changeCode", false);
		App.mUser.merchantId = contentObj.optString("merchantId");
		App.mUser.sex = contentObj.optInt("sex");

		// The mobile, password and userId are written under those key names in XmlSaveUtils
		// storage.
		XmlSaveUtils save = new XmlSaveUtils(context);
		save.set("mobile", mobile);
		save.set("password", password);
		save.set("userId", App.mUser.userId);
	}

	private void enterMain() {
		// Posting the message means navigation runs in a later pass of the main loop, not inside
		// the Volley listener.
		mHandler.sendEmptyMessage(1);
	}

}
