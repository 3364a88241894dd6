/*
 * Base class for the app's activities. onCreate stores the application context and this activity,
 * builds the loading dialog and makes sure an app icon PNG exists on disk, so subclasses must call
 * it before using mContext or the progress methods. It provides isSuccess helpers that close the
 * progress dialog and show the server's msg when a response is rejected. A shared errorListener
 * maps Volley error types to toasts. onDestroy closes dialogs, marks the activity dead and passes
 * this activity to RequestManager.cancelAll.
 */
package com.solbeno.xincap.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.AppUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.XmlSaveUtils;
import com.solbeno.xincap.volley.RequestManager;
import com.solbeno.xincap.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {

	private LoadingDialog loadingDialog;

	/**
	 * closeProgress checks this so no dismiss is attempted after onDestroy has run.
	 */
	private boolean mIsActivityAlive = true;

	public static final String tag = "tags";
	protected Context mContext;
	protected BaseActivity mActivity;

	protected String mBaseSavePath;

	protected XmlSaveUtils mXmlSaveUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context, not the activity, is what toasts and XmlSaveUtils receive
		// through mContext.
		mContext = getApplicationContext();
		mActivity = this;

		mXmlSaveUtils = new XmlSaveUtils(mContext);
		mBaseSavePath = AppUtil.getBaseSavePath(mContext);

		loadingDialog = new LoadingDialog(this, R.style.AlertDialog);

		initImagePath();
	}

	protected void updateMessageDot() {
	}

	/**
	 * A response counts as a success only when "success" is true; a missing or false value returns
	 * false, and a non-empty "msg" is shown as a toast. The progress dialog is closed in every
	 * case.
	 */
	protected boolean isSuccess(JSONObject jsonObject) {
		boolean isSuccess = false;
		closeProgress();
		Log.e("minrui", "arg0=" + jsonObject.toString());
		if (jsonObject.optBoolean("success", false)) {
			isSuccess = true;
		} else {
			String msg = jsonObject.optString("msg", null);
			if (!TextUtils.isEmpty(msg)) {
				ToastUtils.showShort(mContext, msg);
			}
		}
		return isSuccess;
	}

	/**
	 * Same check, but the progress dialog is closed only when flag is true, so a caller can leave
	 * it showing.
	 */
	protected boolean isSuccess(JSONObject jsonObject, boolean flag) {
		boolean isSuccess = false;
		if (flag) {
			closeProgress();
		}
		Log.e("minrui", "arg0=" + jsonObject.toString());
		if (jsonObject.optBoolean("success", false)) {
			isSuccess = true;
		} else {
			String msg = jsonObject.optString("msg", null);
			if (!TextUtils.isEmpty(msg)) {
				ToastUtils.showShort(mContext, msg);
			}
		}
		return isSuccess;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closeProgress runs before loadingDialog is nulled and mIsActivityAlive is cleared,
		// because it does nothing once either has changed.
		closeProgress();
		loadingDialog = null;
		closeDialog();
		mIsActivityAlive = false;
		mActivity = null;
		RequestManager.cancelAll(this);
	}

	private Dialog mDialog;

	private void closeDialog() {
		if (mDialog != null && mActivity != null) {
			mDialog.dismiss();
		}
	}

	public void showProgress() {
		if (loadingDialog != null)
			loadingDialog.show();
	}

	public void closeProgress() {
		if (mIsActivityAlive && loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	public boolean isProgressShow() {
		return (loadingDialog == null) ? false : loadingDialog.isShowing();
	}

	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			closeProgress();
			// NoConnectionError is a subclass of NetworkError, so it is checked first
			if (volleyError instanceof TimeoutError) {
				ToastUtils.showShort(mContext, R.string.error_timeout);
			} else if (volleyError instanceof AuthFailureError) {
				ToastUtils.showShort(mContext, R.string.error_auth_failure);
			} else if (volleyError instanceof ServerError) {
				ToastUtils.showShort(mContext, R.string.error_server);
			} else if (volleyError instanceof NoConnectionError) {
				ToastUtils.showShort(mContext, R.string.error_no_connection);
			} else if (volleyError instanceof NetworkError) {
				ToastUtils.showShort(mContext, R.string.error_network);
			} else {
				// For any other error type, the raw message is shown, and it may be null.
				ToastUtils.showShort(mContext, volleyError.getMessage());
			}
		}
	};

	private String mAppIconFilePath;

	/**
	 * Chooses external storage when it is mounted and its directory exists, and otherwise the
	 * app's internal files directory. It writes the app_icon drawable there as a PNG at quality
	 * 100 only if the file is missing. Any Throwable leaves mAppIconFilePath null, which
	 * getAppIconFilePath then returns.
	 */
	private void initImagePath() {
		Log.v("", "initImagePath(), begin");
		final String APP_ICON_NAME = "/app.png";
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
				mAppIconFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + APP_ICON_NAME;
			} else {
				mAppIconFilePath = getApplication().getFilesDir().getAbsolutePath() + APP_ICON_NAME;
			}
			Log.v("", "initImagePath(), mAppIconFilePath = " + mAppIconFilePath);
			File file = new File(mAppIconFilePath);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap appPic = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				FileOutputStream fos = new FileOutputStream(file);
				appPic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
			Log.v("", "initImagePath(), file.exists() = " + file.exists());
			Log.v("", "initImagePath(), file.getAbsolutePath() = " + file.getAbsolutePath());
		} catch (Throwable e) {
			e.printStackTrace();
			mAppIconFilePath = null;
		}
		Log.v("", "initImagePath(), mAppIconFilePath = " + mAppIconFilePath);
		Log.v("", "initImagePath(), end");

	}

	public String getAppIconFilePath() {
		return mAppIconFilePath;
	}
}
