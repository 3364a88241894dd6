/*
 * Shows one activity's details from the server and turns the current user's participation status
 * into the main action button. onCreate reads the activity id from the launching intent and binds
 * the views. Each onResume reloads the detail, unless the user is returning from sharing. The
 * response fills the views and the fields that the click handlers read later: status, favorite
 * flag, coordinates, share text and questionnaire flags. updateTextStatus then labels the join
 * button. Every touch also passes through a gesture detector that shows or hides a floating
 * layout, and FlowAdapter renders the mFlowList that parseNetData fills.
 */
package com.solbeno.xincap.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.constants.RequestUrl;
import com.solbeno.xincap.utils.AppUtil;
import com.solbeno.xincap.utils.ComplainDialog;
import com.solbeno.xincap.utils.DialogUtils;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动详情页面，报名按钮按当前用户的参与状态显示
 *
 */
public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set once in onCreate, and -1 when the intent carries no id in either form; it is sent with
	 * every request and put into every launched intent.
	 */
	private int mActivityId;
	
	private ImageView mImageViewBack;
	private NetworkImageView mImageViewPic;
	private TextView mTextViewName;
	private TextView mTextViewType;
	private TextView mTextViewLabel0;
	private TextView mTextViewLabel1;
	private TextView mTextViewLabel2;
	private TextView mTextViewComplain;
	private ImageView mImageViewCollect;
	private ImageView mImageViewShare;
	private ImageView mImageViewComment;
	private TextView mTextViewCommentCount;
	private NetworkImageView mImageView;
	private TextView mTextViewStartTime;
	private TextView mTextViewEndTime;
	private TextView mTextViewAddress;
	private TextView mTextViewJoinCount;
	private TextView mTextViewPlanCount;
	private TextView mTextViewFee;
	private TextView mTextViewFeeType;
	private TextView mTextViewJoin;
	private WebView mWebView;
	private NoScrollListView mNoScrollListView;
	private FlowAdapter mFlowAdapter;
	/**
	 * Backing list of FlowAdapter: parseNetData clears and refills it, then calls
	 * notifyDataSetChanged so the list view re-reads it through getCount and getView.
	 */
	private List<String> mFlowList = new ArrayList<String>();
	private LinearLayout mLayoutDetail;
	private LinearLayout mLayoutFlow;
	
	/**
	 * Kept from the last detail response so that the share click can pass the title, image and
	 * text without a new request.
	 */
	private String mShareContent;
	private String mActivityImageUrl;
	/**
	 * Chooses whether the collect button sends a cancel request or an add request; it changes only
	 * after the server confirms one of them.
	 */
	private boolean mHasFavorite;
	/**
	 * Read with optDouble without a fallback, so a missing key gives NaN, which is then passed
	 * unchanged to the location screen.
	 */
	private double mLatitude;
	private double mLongitude;
	/**
	 * Forwarded to the questionnaire and scan screens; the server's "award" and "question" flags
	 * supply them, defaulting to false.
	 */
	private boolean mIsSetAward;
	private boolean mIsSetQuestion;
//	0表示未报名、1表示已报名、2表示名额已满、3表示报名已截，可签到、5表示已签到
	private int MyActivityStatus;

	/**
	 * Codes the server may send as joinStatu; a value not listed here falls through both switches
	 * and leaves the button and its click unchanged.
	 */
	private final int STATUS_ACTIVITY_END = -5;
	private final int STATUS_ATTEND_END = -10;
	private final int STATUS_ATTEND = 0;
	private final int STATUS_ATTENDED = 1;
	private final int STATUS_OUT_OF_AMOUNT = 2;
	private final int STATUS_SIGN = 3;
	private final int STATUS_SIGNED = 5;
	private final int STATUS_QUESTION_RESEARCH = 8;
	private final int STATUS_QUESTION_RESEARCH_FINISHED = 10;
	private final int STATUS_SHAKE_BONUS = 13;
	private final int STATUS_BONUS_ACHIEVED = 15;
	
	//只有在发生转发行为，返回后才不刷新，其余情况都刷新
	private boolean mIsNeedRefreshData = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail_layout);
		initView();
		// Created before any touch can arrive, because dispatchTouchEvent calls it on every event.
		mGestureDetector = new GestureDetector(this, new GestureListener());
		// The id may come as a String or an int under the same key; the String form is tried
		// first. For example, "42" becomes 42, while an absent key in both forms gives -1.
		String id = getIntent().getStringExtra("activityId");
		
		if (id != null)
			mActivityId = Integer.parseInt(id);
		else
			mActivityId = getIntent().getIntExtra("activityId", -1);
	}
	
	/**
	 * Registers this activity as the click listener for back, collect, share, comment, complain,
	 * address and join, so these ids must match the cases in onClick.
	 */
	private void initView() {
		mImageViewPic = (NetworkImageView) findViewById(R.id.imageViewPic);
		mTextViewName = (TextView) findViewById(R.id.textViewName);
		mTextViewType = (TextView) findViewById(R.id.textViewType);
		mImageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		mImageViewBack.setOnClickListener(this);
		mImageViewCollect = (ImageView) findViewById(R.id.imageViewCollect);
		mImageViewCollect.setOnClickListener(this);
		mImageViewShare = (ImageView) findViewById(R.id.imageViewShare);
		mImageViewShare.setOnClickListener(this);
		mImageViewComment = (ImageView) findViewById(R.id.imageViewComment);
		mImageViewComment.setOnClickListener(this);
		mTextViewCommentCount = (TextView) findViewById(R.id.textViewCommentCount);
		mImageView = (NetworkImageView) findViewById(R.id.imageView);
		mTextViewComplain = (TextView) findViewById(R.id.textViewComplain);
		mTextViewComplain.setOnClickListener(this);
		mTextViewStartTime = (TextView) findViewById(R.id.textViewStartTime);
		mTextViewEndTime = (TextView) findViewById(R.id.textViewEndTime);
		mTextViewAddress = (TextView) findViewById(R.id.textViewAddress);
		mTextViewAddress.setOnClickListener(this);
		mTextViewJoinCount = (TextView) findViewById(R.id.textViewJoinCount);
		mTextViewPlanCount = (TextView) findViewById(R.id.textViewPlanCount);
		mTextViewFee = (TextView) findViewById(R.id.textViewFee);
		mTextViewFeeType = (TextView) findViewById(R.id.textViewFeeType);
		mTextViewLabel0 = (TextView) findViewById(R.id.textViewLabel0);
		mTextViewLabel1 = (TextView) findViewById(R.id.textViewLabel1);
		mTextViewLabel2 = (TextView) findViewById(R.id.textViewLabel2);
		mTextViewJoin = (TextView) findViewById(R.id.textViewJoin);
		mTextViewJoin.setOnClickListener(this);
		mNoScrollListView = (NoScrollListView) findViewById(R.id.scrollListView);
		// Keeps the flow list from taking focus away from the surrounding page.
		mNoScrollListView.setFocusable(false);
		mFlowAdapter = new FlowAdapter(mContext);
		mNoScrollListView.setAdapter(mFlowAdapter);
		mLayoutDetail = (LinearLayout) findViewById(R.id.layoutDetail);
		mLayoutFlow = (LinearLayout) findViewById(R.id.layoutFlow);
		initWebView();
	}
	
	/**
	 * Enables JavaScript and UTF-8 decoding for the detail page. A long press anywhere on it opens
	 * a single-button report dialog, and confirming sends complainActivity with this activity's id
	 * and the user's id.
	 */
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webViewDetail);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				DialogUtils.showOnlyOneButtonDialog(mActivity, "举报", new DialogUtils.OnDialogClickListener() {
					
					@Override
					public void onDialogClick(Dialog dialog) {
						showProgress();
						VolleyHelper.complainActivity(mContext, mActivityId, App.mUser.userId, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (isSuccess(response)) {
									ToastUtils.showLong(mContext, "您的举报已提交审核，我们会尽快处理");
								}
							}
						}, errorListener);
					}
				});
				// Returning true consumes the long press, so the WebView runs no default
				// long-press handling after the dialog appears.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes the button reflect changes made on screens opened from
		// here, such as joining, signing in or answering a questionnaire.
		if (mIsNeedRefreshData) {
			loadNetData();
		}else{
			// Resetting the flag means a share skips only the one resume that follows it; later
			// returns reload as usual.
			mIsNeedRefreshData = true;
		}
		
	}
	
	/**
	 * On success, parseNetData runs before updateTextStatus, because the button text depends on
	 * the MyActivityStatus value that parsing sets; failures go to the shared errorListener.
	 */
	private void loadNetData() {
		showProgress();
		VolleyHelper.getActivityDetail(mContext, mActivityId, App.mUser.userId, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					JSONObject content = response.optJSONObject("content");
					parseNetData(content);
					updateTextStatus();
				}
			}
		}, errorListener);
	}

	private void parseNetData(JSONObject content) {
		mActivityImageUrl = Util.getImgNetUrl(content.optString("picUrl", ""));
		VolleyHelper.loadImageByNetworkImageView(mActivityImageUrl, mImageViewPic, R.drawable.default_activity_detail_img, R.drawable.default_activity_detail_img);
		String name = content.optString("name", "");
		mTextViewName.setText(Util.checkNetString(name, ""));
		
		mShareContent = content.optString("shareContent", "");
		
		String type = content.optString("categoryName", "");
		mTextViewType.setText(Util.checkNetString(type, ""));
		JSONArray labelArray = content.optJSONArray("activityLabel");
		// Up to three labels are shown and any extras are ignored. For example, with two labels,
		// Label0 and Label1 are filled and made visible, and Label2 keeps whatever state it
		// already had.
		if (labelArray != null) {
			if (labelArray.length()>0) {
				mTextViewLabel0.setText(labelArray.optString(0));
				mTextViewLabel0.setVisibility(View.VISIBLE);
			}
			if (labelArray.length()>1) {
				mTextViewLabel1.setText(labelArray.optString(1));
				mTextViewLabel1.setVisibility(View.VISIBLE);
			}
			if (labelArray.length()>2) {
				mTextViewLabel2.setText(labelArray.optString(2));
				mTextViewLabel2.setVisibility(View.VISIBLE);
			}
		}
		
		MyActivityStatus = content.optInt("joinStatu", 0);
		if (MyActivityStatus == STATUS_ATTEND) {
			mTextViewJoin.setText("报名");
		}
		
		mIsSetAward = content.optBoolean("award", false);
		mIsSetQuestion = content.optBoolean("question", false);
		mLatitude = content.optDouble("latitude");
		mLongitude = content.optDouble("longitude");
		
		String imageUrl = Util.getImgNetUrl(content.optString("userHeadPic", ""));
		VolleyHelper.loadImageByNetworkImageView(imageUrl, mImageView, R.drawable.default_activity_detail_small_img, R.drawable.default_activity_detail_small_img);
		int commentNum = content.optInt("commentNum", 0);
		// Concatenating with an empty string turns the int into text; setText(int) would instead
		// look it up as a resource id.
		mTextViewCommentCount.setText(commentNum+"");
		long startTime = content.optLong("startTime");
		mTextViewStartTime.setText(TimeUtil.longFormat4(startTime));
		long endTime = content.optLong("endTime");
		mTextViewEndTime.setText(TimeUtil.longFormat4(endTime));
		int joinNum = content.optInt("joinNum", 0);
		mTextViewJoinCount.setText(joinNum + "");
		int planNum = content.optInt("planNum", 0);
		// Shown next to the join count, so 12 joined out of 50 reads as "12" followed by "/50".
		mTextViewPlanCount.setText( "/"+ planNum);
		int money = content.optInt("money", 0);
		mTextViewFee.setText(money + "元");
		// Any code other than "0", "1" or "2" leaves the fee type text from the layout or from the
		// previous load.
		String moneyType = content.optString("moneyType","");
//		0表示免费、1表示购票、2表示现场购买
		if (moneyType != null) {
			if (moneyType.equals("0")) {
				mTextViewFeeType.setText("免费");
			} else if (moneyType.equals("1")) {
				mTextViewFeeType.setText("购票");
			} else if (moneyType.equals("2")) {
				mTextViewFeeType.setText("现场购买");
			}
		}
		String activityContent = content.optString("content", "");
		// The "content" value is loaded as a URL into the WebView; an empty value hides the whole
		// detail section.
		if (Util.isEmptyString(activityContent)) {
			mLayoutDetail.setVisibility(View.GONE);
		}else {
			mLayoutDetail.setVisibility(View.VISIBLE);
			mWebView.loadUrl(Util.checkNetString(activityContent, ""));
		}
		String address = content.optString("address", "");
		mTextViewAddress.setText(Util.checkNetString(address, ""));
		mHasFavorite = content.optBoolean("favorite",false);
		if (mHasFavorite) {
			mImageViewCollect.setBackgroundResource(R.drawable.collected);
		}else {
			mImageViewCollect.setBackgroundResource(R.drawable.collect);
		}
		JSONArray array = content.optJSONArray("activityFlow");
		// A missing or empty flow array hides the section. Otherwise each item's "content" string
		// becomes one row, replacing the previous load's rows.
		if (array == null || array.length() == 0) {
			mLayoutFlow.setVisibility(View.GONE);
		}else {
			mLayoutFlow.setVisibility(View.VISIBLE);
			mFlowList.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				mFlowList.add(item.optString("content", ""));
			}
			mFlowAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the name and address exactly as displayed, together with the stored coordinates,
		// to the map screen.
		case R.id.textViewAddress:
			Intent intent = new Intent(mContext, LocationActivity.class);
			intent.putExtra("name", mTextViewName.getText().toString());
			intent.putExtra("address", mTextViewAddress.getText().toString());
			intent.putExtra("latitude", mLatitude);
			intent.putExtra("longitude", mLongitude);
			startActivity(intent);
			break;
		case R.id.textViewComplain:
			// The text typed in the dialog is sent as the complaint body, with the activity id as
			// a string.
			ComplainDialog.show(mActivity, new ComplainDialog.OnDialogClickListener() {
				
				@Override
				public void onDialogClick(String content) {
					// 1 用户 0活动
					VolleyHelper.complain(mContext, App.mUser.userId, mActivityId+"", 0+"", content, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (isSuccess(response)) {
								ToastUtils.showLong(mContext, R.string.complaint_tips);
							}
						}
					}, errorListener);
				}
			});
			break;
			// 0表示未报名、1表示已报名、2表示名额已满、3 报名已截，可签到、5表示已签到
		case R.id.textViewJoin:
			// Needs a logged-in user, otherwise it opens login. Status 0 sends a join request, 1
			// opens the attendee list, 3 opens the scanner with the question flag, and 8 and 10
			// open the questionnaire, editable with the award flag or read-only. Status 13 opens
			// the shake screen and 15 the winning detail, while 2, 5, -5 and -10 do nothing. The
			// receiving screens expect different extra keys and types: "id" as an int,
			// "activityid" and "mActivityId" as strings.
			if (App.mUser.isLogin) {
				switch(MyActivityStatus){
				case STATUS_ATTEND:
					joinActivity();
					break;
				case STATUS_ATTENDED:
					Intent attendIntent = new Intent(mActivity, AttendListActivity.class);
					attendIntent.putExtra("id", mActivityId);
					startActivity(attendIntent);
					break;
				case STATUS_SIGN:
					Intent signIntent = new Intent(mContext, MipcaActivityCapture.class);
					signIntent.putExtra("is_set_question", mIsSetQuestion);
					startActivity(signIntent);
					break;
				case STATUS_SIGNED:
					break;
				case STATUS_OUT_OF_AMOUNT:
					break;
				case STATUS_ACTIVITY_END:
					break;
				case STATUS_QUESTION_RESEARCH:
					Intent questionIntent = new Intent(mActivity, QuestionResearchActivity.class);
					questionIntent.putExtra("activityid", mActivityId +"");
					questionIntent.putExtra("award", mIsSetAward);
					startActivity(questionIntent);
					break;
				case STATUS_QUESTION_RESEARCH_FINISHED:
					Intent intent1 = new Intent(mActivity, QuestionResearchActivity.class);
					intent1.putExtra("activityid", mActivityId +"");
					intent1.putExtra("editable", false);
					startActivity(intent1);
					break;
				case STATUS_SHAKE_BONUS:
					Intent shakeIntent = new Intent(mContext, ShakeBonusActivity.class);
					shakeIntent.putExtra("activityid", mActivityId +"");
					startActivity(shakeIntent);
					break;
				case STATUS_BONUS_ACHIEVED:
					Intent winningIntent = new Intent(mContext, WinningDetailActivity.class);
					winningIntent.putExtra("mActivityId", mActivityId +"");
					startActivity(winningIntent);
					break;
				case STATUS_ATTEND_END:
					break;
				}
			}else {
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.imageViewBack:
			finish();
			break;
		case R.id.imageViewComment:
			Intent intent1 = new Intent(this, ActivityCommentListActivity.class);
			intent1.putExtra("id", mActivityId);
			startActivity(intent1);
			break;
		case R.id.imageViewShare:
			//转发返回后不刷新数据
			mIsNeedRefreshData = false;
			// The refresh flag is cleared before the share UI opens, so the resume after returning
			// from it keeps the current data.
			String activityName = mTextViewName.getText().toString();
			// For example, id 7 and merchant 3 give the base URL followed by "7&merchantId=3", so
			// the base must end where the id goes.
			String url = RequestUrl.ACTIVITY_SHARE_BASE_URL+mActivityId+"&merchantId="+App.mUser.merchantId;
			AppUtil.showShare(false, null,false,mContext, activityName, url, mActivityImageUrl, mShareContent);
			break;
		case R.id.imageViewCollect:
			// Needs login. The current mHasFavorite picks the cancel or add request, and the icon
			// and flag change only inside a successful response, so a failed request leaves both
			// unchanged.
			if (App.mUser.isLogin) {
				if (mHasFavorite) {
					showProgress();
					VolleyHelper.cancelFavoriteActivity(mContext, mActivityId, App.mUser.userId, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (isSuccess(response)) {
								ToastUtils.showShort(mContext, R.string.delete_favorite);
								mImageViewCollect.setBackgroundResource(R.drawable.collect);
								mHasFavorite = false;
							}
						}
					}, errorListener);
					break;
				}else {
					showProgress();
					VolleyHelper.favoriteActivity(mContext, mActivityId, App.mUser.userId, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (isSuccess(response)) {
								ToastUtils.showShort(mContext, R.string.add_favorite);
								mImageViewCollect.setBackgroundResource(R.drawable.collected);
								mHasFavorite = true;
							}
						}
					}, errorListener);
					break;
				}
			}else {
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		}
	}

	/**
	 * On success it opens the attendee list without changing MyActivityStatus locally; the reload
	 * in onResume after returning updates the button.
	 */
	private void joinActivity() {
		showProgress();
		VolleyHelper.joinActivity(mContext, mActivityId, App.mUser.userId , new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					Intent intent = new Intent(mActivity, AttendListActivity.class);
					intent.putExtra("id", mActivityId);
					startActivity(intent);
				}
			}
		}, errorListener);
	}
	
	/**
	 * 根据当前用户参与活动状态 joinStatu 更新报名按钮的文字和可用状态
	 */
	private void updateTextStatus() {
		// Statuses -5, -10 and 2 disable the button and give it the unjoin background. The others
		// only change the text, and a status not listed leaves the button as it is.
		switch (MyActivityStatus) {
		case STATUS_ACTIVITY_END:
			mTextViewJoin.setText("报名");
			mTextViewJoin.setEnabled(false);
			mTextViewJoin.setBackgroundResource(R.drawable.activity_unjoin);
			break;
		case STATUS_ATTEND:
			mTextViewJoin.setText("报名"); 
			break;
		case STATUS_ATTEND_END:
			mTextViewJoin.setText("报名");
			mTextViewJoin.setEnabled(false);
			mTextViewJoin.setBackgroundResource(R.drawable.activity_unjoin);
			break;
		case STATUS_ATTENDED:// "已报名";1
			mTextViewJoin.setText("已报名");
			break;
		case STATUS_OUT_OF_AMOUNT:
			mTextViewJoin.setText("报名");
			mTextViewJoin.setEnabled(false);
			mTextViewJoin.setBackgroundResource(R.drawable.activity_unjoin);
			break;
		case STATUS_SIGN:
			mTextViewJoin.setText("签到");
			break;
		case STATUS_SIGNED:
			mTextViewJoin.setText("已签到");
			break;
		case STATUS_QUESTION_RESEARCH:
			mTextViewJoin.setText("问卷");
			break;
		case STATUS_QUESTION_RESEARCH_FINISHED:
			mTextViewJoin.setText("问卷");
			break;
		case STATUS_SHAKE_BONUS:
			mTextViewJoin.setText("抽奖");
			break;
		case STATUS_BONUS_ACHIEVED:
			mTextViewJoin.setText("已抽奖");
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored, and the event always continues through normal
		// dispatch, so scrolling and clicks still work while flings are watched.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private GestureDetector mGestureDetector;

	// 上滑隐藏、下滑显示浮动层
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.e("ActivityDetail", "velocityY=" + velocityY);
			// Screen y grows downward, so a negative velocity is an upward fling: -1200 hides the
			// floating layout, while 0 or 800 shows it.
			if (velocityY < 0)
				hideFloatLayout();
			else
				showFloatLayout();
			return true;
		}
	}

	/**
	 * Looks the view up by id on each call rather than caching it.
	 */
	private void showFloatLayout() {
		findViewById(R.id.float_layout).setVisibility(View.VISIBLE);
	}

	private void hideFloatLayout() {
		findViewById(R.id.float_layout).setVisibility(View.GONE);
	}

	/**
	 * Reads the outer mFlowList directly, so its row count is always that list's current size.
	 */
	class FlowAdapter extends BaseAdapter{

		private LayoutInflater mLayoutInflater;
		public FlowAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mFlowList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view, and caches the child views in a
			// ViewHolder tag so reused rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.activity_process_layout, parent, false);
				holder = new ViewHolder();
				holder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
				holder.viewLine = convertView.findViewById(R.id.viewLine);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			String text = mFlowList.get(position);
			holder.textViewContent.setText(Util.checkNetString(text, ""));
			// 最后一项不显示连接线
			if (position == mFlowList.size()-1) {
				holder.viewLine.setVisibility(View.INVISIBLE);
			}else {
				holder.viewLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView textViewContent;
			View viewLine;
		}
	}

}
