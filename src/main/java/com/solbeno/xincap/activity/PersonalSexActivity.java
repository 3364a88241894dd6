/*
 * Lets the user pick male or female and save the choice. state holds the current choice as 1 or 0,
 * and the two check icons mirror it. The save button sends state to the server as the "sex" field.
 * The cached user is updated and the screen closed only after a successful reply.
 */
package com.solbeno.xincap.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONObject;

/**
 * 描述：性别
 */
public class PersonalSexActivity extends BaseActivity implements View.OnClickListener{
	private TextView submit;
	private RelativeLayout sex_male,sex_female;
	private ImageView sex_male_img,sex_female_img;
	//state 1=男，0=女
	private int state = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_sex);
		((TextView)findViewById(R.id.common_title_text)).setText("性别");
		
		submit = (TextView)findViewById(R.id.right);
		submit.setText("保存");
		submit.setTextColor(Color.BLACK);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		
		sex_male = (RelativeLayout)findViewById(R.id.sex_male);
		sex_male_img = (ImageView)findViewById(R.id.sex_male_img);
		sex_female = (RelativeLayout)findViewById(R.id.sex_female);
		sex_female_img = (ImageView)findViewById(R.id.sex_female_img);

		// Any stored value other than 1 is shown as female, so state starts as either 1 or 0.
		if(1 == App.mUser.sex) {
			state = 1;
			sex_male_img.setVisibility(View.VISIBLE);
			sex_female_img.setVisibility(View.GONE);
		} else {
			state = 0;
			sex_female_img.setVisibility(View.VISIBLE);
			sex_male_img.setVisibility(View.GONE);
		}
		sex_male.setOnClickListener(this);
		sex_female.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.sex_male:
			// Tapping a row only changes the local choice and its icons; nothing reaches the
			// server until save is pressed.
			state = 1;
			sex_male_img.setVisibility(View.VISIBLE);
			sex_female_img.setVisibility(View.GONE);
		break;
		case R.id.sex_female:
			state = 0;
			sex_female_img.setVisibility(View.VISIBLE);
			sex_male_img.setVisibility(View.GONE);
		break;
		case R.id.back:
			finish();
		break;
		case R.id.right:
			// state is sent as text, e.g. "0" for female, while App.mUser.sex keeps the int.
			VolleyHelper.updateUserFields(mContext, App.mUser.userId, "sex", "" + state, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject jsonObject) {
					if(isSuccess(jsonObject)) {
						ToastUtils.showShort(mContext, "修改成功");
						// The cache is copied only after the server reports success.
						App.mUser.sex = state;
						finish();
					}
				}
			}, errorListener);
		break;
		}
	}
}
