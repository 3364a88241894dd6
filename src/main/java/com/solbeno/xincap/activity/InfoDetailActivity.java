/*
 * Shows one news article chosen by the "id" intent extra. onCreate binds the views, sets up the
 * WebView and sends one detail request. Its answer fills the header, up to three labels, the
 * WebView page, the favorite icon, the date and the share text. Clicks then share the article,
 * open its comments, toggle the favorite flag on the server or send a complaint. Every touch also
 * passes through a gesture detector, where the direction of a vertical fling shows or hides the
 * floating bar.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.constants.RequestUrl;
import com.solbeno.xincap.utils.AppUtil;
import com.solbeno.xincap.utils.ComplainDialog;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯详情页
 */
public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private TextView mTextViewType;
	private TextView mTextViewComplain;
	private RelativeLayout mLayoutLabel;
	private ImageView mCollect;
	private TextView mCommentCount;
	private TextView mTitle;
	private NetworkImageView mNetworkImageView;
	private TextView mName;
	private TextView mDate;

	private String mInfoId;

	/**
	 * View ids of the three label slots; entry i of the server's labelList goes to mLabel[i], so a
	 * fourth label or later is never shown.
	 */
	private int[] mLabel = {R.id.label1, R.id.label2, R.id.label3};
	/**
	 * The cover URL and mShareContent below stay null until the detail answer arrives, and the
	 * share click reads them as they are at that moment.
	 */
	private String mInfoImageUrl;
	private String mShareContent;
	/**
	 * Decides whether a tap on the collect icon deletes or adds the favorite; it is flipped only
	 * after the server confirms the change.
	 */
	private boolean mHasFavorite;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info_detail);
		// This id is reused for the detail request, the share URL, the comment list, and the
		// favorite and complaint calls.
		mInfoId = getIntent().getStringExtra("id");
		findViewById(R.id.actvity_back).setOnClickListener(this);
		findViewById(R.id.infoShare).setOnClickListener(this);
		findViewById(R.id.info_Comment).setOnClickListener(this);
		mTextViewType = (TextView) findViewById(R.id.textViewType);
		mTextViewComplain = (TextView) findViewById(R.id.textViewComplain);
		mTextViewComplain.setOnClickListener(this);
		mLayoutLabel = (RelativeLayout) findViewById(R.id.layoutLabel);
		mCollect = (ImageView) findViewById(R.id.imageViewCollect);
		mCollect.setOnClickListener(this);
		mCommentCount = (TextView) findViewById(R.id.textViewCommentCount);
		mTitle = (TextView) findViewById(R.id.textViewName);
		mNetworkImageView = (NetworkImageView) findViewById(R.id.imageViewPic);
		mName = (TextView) findViewById(R.id.name);
		mDate = (TextView) findViewById(R.id.info_date);
		initWebView();
		showProgress();
		VolleyHelper.getNewDetailList(mContext, App.mUser.userId, mInfoId, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// An answer that isSuccess rejects leaves every view in its layout state.
				if (!isSuccess(response)) return;

				JSONObject contentObj = response.optJSONObject("content");
				if (contentObj != null) {
					String commentNum = contentObj.optString("commentNum");
					String title = contentObj.optString("title");
					mInfoImageUrl = contentObj.optString("cover");
					String content = contentObj.optString("content");
					String editor = contentObj.optString("editor");
					String publishTime = contentObj.optString("publishTime");
					mHasFavorite = contentObj.optBoolean("favor");

					JSONArray labelList = contentObj.optJSONArray("labelList");
					// With no labels the whole label row is hidden; with some, only the slots that
					// get a name are made visible.
					if (labelList != null && labelList.length() > 0) {
						mLayoutLabel.setVisibility(View.VISIBLE);
						// only as many labels as there are label views
						for (int i = 0; i < labelList.length() && i < mLabel.length; i++) {
							JSONObject labelObj = labelList.optJSONObject(i);
							String name = labelObj.optString("name");
							TextView view = (TextView) findViewById(mLabel[i]);
							view.setText(name);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						mLayoutLabel.setVisibility(View.GONE);
					}
					// Category falls back to "" through checkNetString when the field is missing
					// or unusable.
					mTextViewType.setText(Util.checkNetString(contentObj.optString("category", ""), ""));
					mCommentCount.setText(commentNum);
					mTitle.setText(title);
					VolleyHelper.loadImageByNetworkImageView(mInfoImageUrl, mNetworkImageView,
							R.drawable.default_info_detail_img, R.drawable.default_info_detail_img);
					// The "content" field is treated as a URL to load in the WebView, not as
					// inline HTML.
					mWebView.loadUrl(Util.checkNetString(content, ""));
					mName.setText(editor);
					if (mHasFavorite) {
						mCollect.setImageResource(R.drawable.collected);
					} else {
						mCollect.setImageResource(R.drawable.collect);
					}

					// publishTime must be a decimal number of the kind TimeUtil.longFormat4
					// formats; an empty value clears the date text instead.
					if (!Util.isEmptyString(publishTime)) {
						mDate.setText(TimeUtil.longFormat4(Long.parseLong(publishTime)));
					} else {
						mDate.setText("");
					}

					mShareContent = Util.checkNetString(contentObj.optString("description", ""), "");
				}
			}
		}, errorListener);

		// dispatchTouchEvent passes every touch to this detector, so it must exist before the
		// first touch arrives.
		mGestureDetector = new GestureDetector(this, new GestureListener());
	}

	private void showFloatLayout() {
		findViewById(R.id.float_layout).setVisibility(View.VISIBLE);
	}

	private void hideFloatLayout() {
		findViewById(R.id.float_layout).setVisibility(View.GONE);
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webViewDetail);
		// utf-8 applies only to pages that declare no encoding of their own, and JavaScript is
		// turned on for the loaded article page.
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actvity_back:
				finish();
				break;
			case R.id.infoShare:
				// For example, an id of "42" and merchant "7" give INFO_SHARE_BASE_URL +
				// "42&merchantId=7"; the title comes from the title view as it is shown.
				String shareURL = RequestUrl.INFO_SHARE_BASE_URL + mInfoId + "&merchantId=" + App.mUser.merchantId;
				AppUtil.showShare(false, null, false, mContext, mTitle.getText().toString(), shareURL, mInfoImageUrl, mShareContent);

				break;
			case R.id.info_Comment:
				Intent commentIntent = new Intent(mContext, ActivityCommentListActivity.class);
				commentIntent.putExtra("id", mInfoId);
				// The comment list gets the article id plus type 1, the same kind value sent as
				// "1" to the favorite and complaint calls.
				commentIntent.putExtra("type", 1);
				startActivity(commentIntent);
				break;
			case R.id.imageViewCollect:
				// The server call matches the current state. The flag and icon change only in the
				// success listener, so a failed request leaves both as they were.
				if (mHasFavorite) {
					showProgress();
					VolleyHelper.delFavourite(mContext, App.mUser.userId, mInfoId, "1", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (!isSuccess(response)) return;

							ToastUtils.showShort(mContext, R.string.delete_favorite);
							mHasFavorite = false;
							mCollect.setImageResource(R.drawable.collect);
						}
					}, errorListener);
				} else {
					showProgress();
					VolleyHelper.addFavourite(mContext, App.mUser.userId, mInfoId, "1", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (!isSuccess(response)) return;

							ToastUtils.showShort(mContext, R.string.add_favorite);
							mHasFavorite = true;
							mCollect.setImageResource(R.drawable.collected);
						}
					}, errorListener);
				}
				break;
			case R.id.textViewComplain:
				// The dialog hands back the complaint text, which is sent with this article id;
				// the user sees a toast only after a successful answer.
				ComplainDialog.show(mActivity, new ComplainDialog.OnDialogClickListener() {
					@Override
					public void onDialogClick(String content) {
						VolleyHelper.complain(mContext, App.mUser.userId, mInfoId, "1", content,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										if (!isSuccess(response)) return;
										ToastUtils.showLong(mContext, R.string.complaint_tips);

									}
								}, errorListener);

					}
				});
				break;

			default:
				break;
		}
	}

	/**
	 * Negative velocityY means an upward fling and hides the floating layout; any other value,
	 * zero included, shows it.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		GestureListener() {
			super();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			Log.e("InfoDetail", "velocityY="+velocityY);
			if(velocityY < 0){
				hideFloatLayout();
			}else{
				showFloatLayout();
			}
			return true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored, and normal dispatch always follows, so the child views
		// still get every event.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
