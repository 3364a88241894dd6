/*
 * Shows the user's own invitation code as a QR image with the app icon in its centre, and offers
 * two forms: one to enter someone else's code, one to replace the user's own code. onCreate reads
 * content and state from the intent, then onResume picks which panels are visible from state and
 * the shared App.mUser fields. A successful submit in onClick writes the new values back into
 * App.mUser, sets the same panels, and calls initCart to redraw the QR. initCart must store the
 * scaled logo in mBitmap before cretaeBitmap runs, since that method reads mBitmap for the centre
 * pixels.
 */
package com.solbeno.xincap.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public class MyInvitationCodeActivity extends BaseActivity implements View.OnClickListener{

	private ImageView btnBack;//返回
	private TextView link;//映射链接
	private TextView  code_content,code_submit_info,code_erweima_info;//邀请码、邀请码提交提示
    private EditText   code_content1;//自定义邀请码
    private LinearLayout  code_erweima_ll,code_custom_ll,code_submit_ll;//二维码 自定义邀请码
	 private Button  code_custom,code_submit;//自定义邀请码  提交
	 private EditText code_et;//请输入邀请码
	 private RelativeLayout code_submit_rl;//提交邀请码
	 private Button submit;//提交
	 
	private String content = ""; //邀请码
	/**
	 * onResume only tests for "3". Values 2 and 4 are set after a successful submit, but only
	 * App.mUser decides the layout on the next resume.
	 */
	private String state="1"; //1默认  2表示输入过邀请码 3自定义邀请码 4表示自定义成功
	/**
	 * The logo covers pixels strictly within 40 of the centre, which makes a square 79 pixels on a
	 * side.
	 */
	private static final int IMAGE_HALFWIDTH = 40;
	private Bitmap mBitmap;
	private ImageView imgLogo;
	/**
	 * Both submit paths reject any other length with a toast before a request is sent.
	 */
	private static final int INVITE_CODE_LENGTH = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invitation_code);
		content  = getIntent().getStringExtra("content");
		// This is null when the intent has no "state" extra. Every check is written as
		// "3".equals(state), so null just counts as not 3.
		state = getIntent().getStringExtra("state");
		// Both user codes get an empty-string fallback here. onResume later tests them with a null
		// fallback to decide which panels to show.
		App.mUser.selfCode = Util.checkNetString(App.mUser.selfCode, "");
	    App.mUser.inviteCode = Util.checkNetString(App.mUser.inviteCode, "");
		initView();
	}
	
	/**
	 * Only looks up views and attaches the listeners; which panels are visible is decided in
	 * onResume.
	 */
	private void initView() {
		((TextView) findViewById(R.id.common_title_text)).setText("邀请码");
		link = (TextView)findViewById(R.id.right);
		link.setBackgroundResource(R.drawable.link_bg);
		link.setOnClickListener(this);
		btnBack = (ImageView)findViewById(R.id.back);
		imgLogo = (ImageView)findViewById(R.id.imgLogo);
		
		code_submit_rl = (RelativeLayout)findViewById(R.id.code_submit_rl);//提交邀请码
		
		//输入邀请码
		 submit = (Button)findViewById(R.id.submit);
		 code_et = (EditText)findViewById(R.id.code_et);
		 code_submit_info= (TextView)findViewById(R.id.code_submit_info);
		 
		 code_custom_ll = (LinearLayout)findViewById(R.id.code_custom_ll);//自定义邀请码
		 code_content = (TextView)findViewById(R.id.code_content);
		 code_custom = (Button)findViewById(R.id.code_custom);
		 
		 code_submit_ll = (LinearLayout)findViewById(R.id.code_submit_ll);//自定义邀请码
		 code_content1 = (EditText)findViewById(R.id.code_content1);
		 code_submit = (Button)findViewById(R.id.code_submit);
		 
		 code_erweima_ll = (LinearLayout)findViewById(R.id.code_erweima_ll);//二维码
	     code_erweima_info= (TextView)findViewById(R.id.code_erweima_info);
	      
		
		btnBack.setOnClickListener(this);
		submit.setOnClickListener(this);
		code_custom.setOnClickListener(this);
		code_submit.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the first matching branch runs, so the order decides the layout. A saved code that
		// has not been customised shows the customise button, unless customise mode (state 3) is
		// open. After customising, the third branch hides it. If no branch matches, the layout
		// from XML is left as is.
		if(Util.checkNetString(App.mUser.selfCode, null) != null && !App.mUser.changeCode && !"3".equals(state)){
			code_submit_rl.setVisibility(View.GONE);
			code_submit_info.setVisibility(View.GONE);
			code_custom_ll.setVisibility(View.VISIBLE);
			code_custom.setVisibility(View.VISIBLE);
			code_submit_ll.setVisibility(View.GONE);
			code_erweima_ll.setVisibility(View.VISIBLE);
			code_erweima_info.setVisibility(View.VISIBLE);
			code_content.setText(App.mUser.selfCode);
			content = App.mUser.selfCode;
			initCart();
		}else if("3".equals(state)){
			code_submit_rl.setVisibility(View.GONE);
			code_submit_info.setVisibility(View.GONE);
			code_custom_ll.setVisibility(View.GONE);
			code_custom.setVisibility(View.VISIBLE);
			code_submit_ll.setVisibility(View.VISIBLE);
			code_erweima_ll.setVisibility(View.VISIBLE);
			code_erweima_info.setVisibility(View.VISIBLE);
			code_content1.setText(App.mUser.selfCode);
			content = App.mUser.selfCode;
			initCart();
		}else if(Util.checkNetString(App.mUser.selfCode, null) != null && App.mUser.changeCode){
			code_submit_rl.setVisibility(View.GONE);
			code_submit_info.setVisibility(View.GONE);
			code_custom_ll.setVisibility(View.VISIBLE);
			code_custom.setVisibility(View.GONE);
			code_submit_ll.setVisibility(View.GONE);
			code_erweima_ll.setVisibility(View.VISIBLE);
			code_erweima_info.setVisibility(View.VISIBLE);
			code_content.setText(App.mUser.selfCode);
			content = App.mUser.selfCode;
			initCart();
		}else if(Util.checkNetString(App.mUser.inviteCode, null) == null){
			code_submit_rl.setVisibility(View.VISIBLE);
			code_custom_ll.setVisibility(View.GONE);
			code_custom.setVisibility(View.VISIBLE);
			code_submit_ll.setVisibility(View.GONE);
			code_erweima_ll.setVisibility(View.GONE);
			code_erweima_info.setVisibility(View.GONE);
		}
	}

	/**
	 * Scales the launcher icon to 80x80 (sx = 80 / width, so a 160-pixel icon gives 0.5), then
	 * replaces mBitmap with the QR for "invite-" plus content. If encoding throws, mBitmap still
	 * holds the scaled icon, and that is what gets shown.
	 */
	private void initCart() {
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// 对Logo图片进行缩放
		Matrix m = new Matrix();
		float sx = (float) 80 / mBitmap.getWidth();
		float sy = (float) 80 / mBitmap.getHeight();
		m.setScale(sx, sy);// 设置缩放比例
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, false);

		try {
			// 将字符串转换成Bitmap类型
			mBitmap = cretaeBitmap("invite-" + content.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 显示二维码和Logo图片的组合图片
		imgLogo.setImageBitmap(mBitmap);
	}
	int[] pixels = new int[6400];
	// 将字符串转换成Bitmap类型
	public Bitmap cretaeBitmap(String str) throws WriterException {
		Bitmap bitmap = null;
		Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
		// 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// The size is asked for at encode time, so width and height are read back from the matrix
		// rather than assumed.
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 500, 500, hst);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int middle = width / 2;
		int _middle = height / 2;
		int[] pixels = new int[width * height];
		
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The bounds are strict. With width 500, middle is 250 and the logo area covers x
				// 211 to 289.
				if (x > middle - IMAGE_HALFWIDTH && x < middle + IMAGE_HALFWIDTH 
						&& y > _middle -IMAGE_HALFWIDTH && y < _middle + IMAGE_HALFWIDTH) {
					// Maps into the 80x80 logo. x = 211 gives 211 - 250 + 40 = 1 and x = 289 gives
					// 79, so the logo's row 0 and column 0 are never drawn.
					pixels[y * width + x] = mBitmap.getPixel(x - middle + IMAGE_HALFWIDTH, y - _middle + IMAGE_HALFWIDTH);
				} else {
					// Dark modules become opaque black and the rest opaque white.
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					}else{
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Stride equals width because pixels holds the rows packed one after another.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public void loadNetData() {
		
	}

	@Override
	public void onClick(View v) {
		if(v.equals(btnBack)){
			finish();
		}else if(v.equals(link)){
			
		}else if(v.equals(submit)){
			final String code = code_et.getText().toString();
			// Rejects empty text and the literal text "null".
			if(!TextUtils.isEmpty(code) && !"null".equals(code)){
				if(code.length()!=INVITE_CODE_LENGTH){  
					ToastUtils.show(mContext, "请确认邀请码的长度为" + INVITE_CODE_LENGTH + "位", Toast.LENGTH_SHORT);
					return;
				}
				// Errors go to the errorListener inherited from BaseActivity. On success, the
				// reply's content object carries the user's selfCode and merchantId.
				VolleyHelper.inviteUser(mContext, App.mUser.userId, code, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						  if (isSuccess(response)) {
							  ToastUtils.showShort(mContext, "修改成功");
							  // Stored even if the reply has no content object. In that case the
							  // panels stay as they were.
							  App.mUser.inviteCode = code;
							  JSONObject objContent = response.optJSONObject("content");
							  if(objContent != null){
								  App.mUser.selfCode = objContent.optString("selfCode", "");
								  App.mUser.merchantId = objContent.optString("merchantId", "");
								  App.mUser.mUpdateMerchantTitle = true;
								  // Shows the same layout that onResume's first branch gives for a
								  // saved, uncustomised code.
								  state = "2";
								  code_submit_rl.setVisibility(View.GONE);
									code_submit_info.setVisibility(View.GONE);
									code_custom_ll.setVisibility(View.VISIBLE);
									code_custom.setVisibility(View.VISIBLE);
									code_submit_ll.setVisibility(View.GONE);
									code_erweima_ll.setVisibility(View.VISIBLE);
									code_erweima_info.setVisibility(View.VISIBLE);
									code_content.setText(App.mUser.selfCode);
									content = App.mUser.selfCode;
								  initCart();
							  }
						  }
					}
				}, errorListener);
			}else{
				ToastUtils.show(mContext, "邀请码不能为空!", Toast.LENGTH_SHORT);
			}
		}else if(v.equals(code_custom)){//自定义邀请码
			// State 3 makes onResume reopen this form after a pause instead of the code view. The
			// QR is not redrawn here.
			state = "3";
			code_submit_rl.setVisibility(View.GONE);
			code_submit_info.setVisibility(View.GONE);
			code_custom_ll.setVisibility(View.GONE);
			code_custom.setVisibility(View.VISIBLE);
			code_submit_ll.setVisibility(View.VISIBLE);
			code_erweima_ll.setVisibility(View.VISIBLE);
			code_erweima_info.setVisibility(View.VISIBLE);
			code_content1.setText(App.mUser.selfCode);
			code_content1.requestFocus();
		}else if(v.equals(code_submit)){
			final String code = code_content1.getText().toString();
			if(!TextUtils.isEmpty(code) && !"null".equals(code)){
				if(code.length()!=INVITE_CODE_LENGTH){
					ToastUtils.show(mContext, "请确认邀请码的长度为" + INVITE_CODE_LENGTH + "位", Toast.LENGTH_SHORT);
					return;
				}
				// Sends the field name "selfCode" with the new value. Success marks the code as
				// customised.
				VolleyHelper.updateUserFields(mContext, App.mUser.userId, "selfCode", code, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						  if (isSuccess(response)) {
							  ToastUtils.showShort(mContext, "修改成功");
							  App.mUser.selfCode = code;
							  // With changeCode true, onResume takes its third branch, which hides
							  // the customise button for good.
							  App.mUser.changeCode = true;
							  state = "4";
							  code_submit_rl.setVisibility(View.GONE);
								code_submit_info.setVisibility(View.GONE);
								code_custom_ll.setVisibility(View.VISIBLE);
								code_custom.setVisibility(View.GONE);
								code_submit_ll.setVisibility(View.GONE);
								code_erweima_ll.setVisibility(View.VISIBLE);
								code_erweima_info.setVisibility(View.VISIBLE);
								code_content.setText(App.mUser.selfCode);
								content = App.mUser.selfCode;
							  initCart();
						  }
					}
				}, errorListener);
			}else{
				ToastUtils.show(mContext, "邀请码不能为空!", Toast.LENGTH_SHORT);
			}
		}
			
	}
}
