/*
 * Base for fragments hosted by a BaseActivity. It caches the host and its application context when
 * the view is created, forwards progress display to the host, and offers shared handling of server
 * replies. isSuccess checks the JSON success flag, closing the host's progress dialog on success
 * and toasting the server's msg otherwise. errorListener closes the dialog and toasts a message
 * chosen by Volley error type. Subclasses call super.onCreateView before using mActivity or
 * mContext.
 */
package com.solbeno.xincap.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.solbeno.xincap.R;
import com.solbeno.xincap.activity.BaseActivity;
import com.solbeno.xincap.utils.ToastUtils;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    protected BaseActivity mActivity;
    protected Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity is not a BaseActivity. Toasts
        // use the application context rather than the activity.
        mActivity = (BaseActivity) getActivity();
        mContext = getActivity().getApplicationContext();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Empty hook that subclasses override to restart their loading.
     */
    public void reloadData() {

    }

    protected void showProgress() {
        mActivity.showProgress();
    }

    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError e) {
            mActivity.closeProgress();
            // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be tested
            // first or it would get the general network message.
            if (e instanceof TimeoutError) {
                ToastUtils.showShort(mContext,R.string.error_timeout);
            } else if (e instanceof AuthFailureError) {
                ToastUtils.showShort(mContext,R.string.error_auth_failure);
            } else if (e instanceof ServerError) {
                ToastUtils.showShort(mContext,R.string.error_server);
            } else if (e instanceof NoConnectionError) {
                ToastUtils.showShort(mContext,R.string.error_no_connection);
            } else if (e instanceof NetworkError) {
                ToastUtils.showShort(mContext,R.string.error_network);
            } else {
                // Any other error type shows its own message text.
                ToastUtils.showShort(mContext, e.getMessage());
            }

        }

    };

    protected boolean isSuccess(JSONObject jsonObject) {
        Log.e("devlog", "arg0=" + jsonObject.toString());

        boolean isSuccess = false;
        // A missing success key counts as failure.
        if (jsonObject.optBoolean("success", false)) {
            isSuccess = true;
            mActivity.closeProgress();
        } else {
            String error = jsonObject.optString("msg", null);
            if (!TextUtils.isEmpty(error)) {
                ToastUtils.showShort(mContext, error);
            }

        }
        return isSuccess;
    }

    protected boolean isSuccess(JSONObject jsonObject, boolean isShowLoad) {
        Log.e("devlog", "arg0=" + jsonObject.toString());

        boolean isSuccess = false;
        if (jsonObject.optBoolean("success", false)) {
            isSuccess = true;
            // Same as the one-argument form, except that the progress dialog is closed only when
            // isShowLoad is true.
            if(isShowLoad) {
                mActivity.closeProgress();
            }
        } else {
            String error = jsonObject.optString("msg", null);
            if (!TextUtils.isEmpty(error)) {
                ToastUtils.showShort(mContext, error);
            }

        }
        return isSuccess;
    }


}
