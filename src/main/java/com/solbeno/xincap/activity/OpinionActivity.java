/*
 * Feedback form with a counter showing how many of 300 characters remain. Submitting sends the
 * trimmed text under the current user's id. On success it clears the box, shows a toast and closes
 * the screen; otherwise it shows the server's msg in a toast. Empty or whitespace-only input is
 * refused before any request is made.
 */
package com.solbeno.xincap.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionActivity extends BaseActivity implements View.OnClickListener{
	private String TAG = OpinionActivity.class.getSimpleName();

	private ImageView btnBack;
	private EditText opinion_et;
	private TextView opinion_num;
	private TextView opinion_submit;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		initView();
	}


	private void initView() {
		((TextView)findViewById(R.id.common_title_text)).setText("意见反馈");
		btnBack = (ImageView) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		opinion_et = (EditText) findViewById(R.id.opinion_et);
		opinion_num = (TextView) findViewById(R.id.opinion_num);
		opinion_submit = (TextView) findViewById(R.id.opinion_submit);
		opinion_et.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Remaining characters out of 300
				int sum = s.length();
				// Example: 120 characters typed gives 180. The number only updates the label;
				// nothing here limits the input.
				int num = 300-sum;
				opinion_num.setText(""+num);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		btnBack.setOnClickListener(this);
		opinion_submit.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by identity, not by id, against the fields set in initView.
		if(v.equals(btnBack)){
			finish();
		}else if(v.equals(opinion_submit)) {
			String strEdtContent = opinion_et.getText().toString().trim();
			// The text is trimmed first, so input that is only spaces counts as empty and no
			// request is sent.
			if (TextUtils.isEmpty(strEdtContent)) {
				ToastUtils.show(mContext, "请输入反馈内容", Toast.LENGTH_LONG);
				return;
			}
			addOpinion(strEdtContent);
		}
	}

	private void addOpinion(String strEdtContent) {
		// No progress indicator is shown for this request; network errors go to the shared
		// errorListener.
		VolleyHelper.postOpinion(this, App.mUser.userId, strEdtContent, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Log.i(TAG, jsonObject.toString());
				if(isSuccess(jsonObject)){
					opinion_et.setText("");
					ToastUtils.show(mContext, "提交成功", Toast.LENGTH_LONG);
					finish();
				}else{
					// If the reply has no msg, getString throws, the trace is printed, and msg
					// stays null when the toast is shown.
					String msg = null;
					try {
						msg = jsonObject.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ToastUtils.show(mContext, msg, Toast.LENGTH_LONG);
				}
			}
		}, errorListener);
	}
}
