/*
 * Lets the user edit their nickname and save it. The field starts with the cached login name, and
 * a clear icon shows only while the field holds text. Saving sends the new value to the server as
 * the "userName" field. Only a successful reply updates the in-memory user and closes the screen,
 * while the back button closes without sending anything.
 */
package com.solbeno.xincap.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import org.json.JSONObject;

/**
 * 描述：昵称
 */
public class PersonalNicknameActivity extends BaseActivity implements View.OnClickListener{
	private TextView submit;
	private EditText et = null;
	private ImageView del = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_nickname);
		((TextView)findViewById(R.id.common_title_text)).setText("昵称");
		submit = (TextView)findViewById(R.id.right);
		submit.setText("保存");
		submit.setTextColor(Color.BLACK);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		et = (EditText)findViewById(R.id.nickname_et);
		del = (ImageView) findViewById(R.id.nickname_del);
		del.setOnClickListener(this);

		// The literal string "null" counts as no name, so it is never put into the field for
		// editing.
		if(!TextUtils.isEmpty(App.mUser.loginName) && !"null".equals(App.mUser.loginName)) {
			et.setText(App.mUser.loginName);//初始值
			et.setSelection(App.mUser.loginName.length());//从末尾开始编辑
		}

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// s is the text before the change, in which count characters give way to after new ones.
				if(s.length()-count+after>0) {
					del.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.nickname_del:
			// Clearing the text also runs the watcher above; the icon is hidden directly as well,
			// so it is gone as soon as the field is empty.
			et.setText("");
			del.setVisibility(View.GONE);
			break;
		case R.id.back:
			finish();
		break;
		case R.id.right:
			final String name = et.getText().toString();
			// This is the same rule as on load: empty text or the literal "null" only shows a
			// toast, and no request is sent.
			if(TextUtils.isEmpty(name) || "null".equals(name)) {
				ToastUtils.show(mContext, "昵称不能为空!", Toast.LENGTH_SHORT);
				return;
			}
			// The cached name is written only inside the success callback, so a failed or rejected
			// request leaves App.mUser.loginName unchanged and the screen open. The name is final
			// so that this listener can use it.
			VolleyHelper.updateUserFields(mContext, App.mUser.userId, "userName", name, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject jsonObject) {
					if(isSuccess(jsonObject)) {
						ToastUtils.showShort(mContext, "修改成功");
						App.mUser.loginName = name;
						finish();
					}
				}
			}, errorListener);

			break;
		}
	}


}
