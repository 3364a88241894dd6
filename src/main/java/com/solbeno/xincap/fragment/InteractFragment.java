/*
 * Shows a paged, pull-to-refresh list of topics, filtered by a category picked with radio buttons.
 * On resume or reload it first asks for the merchant's categories, rebuilds the shared
 * App.mTopicCategoryList and relabels the buttons. It keeps the current category if it still
 * exists, otherwise selects the first, and then loads topics. Pull-down and a category change
 * replace the list from page 1, while pull-up appends the next page; mIsUpdate tells the response
 * handlers which mode is running. After each topic response or error an empty-state header is
 * added or removed, and a delayed handler message ends the refresh spinner.
 */
package com.solbeno.xincap.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.activity.PublishTopicActivity;
import com.solbeno.xincap.activity.SearchTopicsActivity;
import com.solbeno.xincap.activity.TopicDetailActivity;
import com.solbeno.xincap.bean.TopicCategory;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 互动
 */
public class InteractFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Reads mTopicList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private TopicAdapter mTopicAdapter;
	/**
	 * Backing rows for the adapter. It is cleared only when a refresh-mode response arrives, so
	 * old rows stay visible while the request is in flight.
	 */
	private List<Topic> mTopicList = new ArrayList<>();
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * True means the next topic response replaces the list. False means it appends, and a failure
	 * steps mPageNum back.
	 */
	private boolean mIsUpdate = true;// 刷新或者是加载
	/**
	 * Taken from the server's "lastPage" flag on every topic response. Pull-up checks it before
	 * asking for more.
	 */
	private boolean mIsLastPage = false;// 是否是最后一页
	/**
	 * Page numbers start at 1. Every refresh path resets to 1, and load-more increments before
	 * sending the request and steps back when that request fails.
	 */
	private int mPageNum = 1;
	/**
	 * Sent with both the category request and the topic request.
	 */
	private int mPageSize = 10;
	/**
	 * Null until a button is changed or the category response picks one. It is sent as the topic
	 * filter.
	 */
	private String mCategoryId = null;

	private RadioGroup mRadioGroup;

	/**
	 * Message 0 closes the pull-to-refresh animation. Requests send it after a fixed two seconds,
	 * whether or not the response has arrived; the last-page case sends it at once.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}
	};
	/**
	 * Inflated on first use and attached to the list as a header rather than as an empty view.
	 */
	private TextView mTextViewNoContent;// 没有内容时显示的view

	/**
	 * Steps a failed load-more back to its page and updates the empty-state header before handing
	 * the error to the shared errorListener.
	 */
	protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (!mIsUpdate) {
				mPageNum--;
			}
			showEmptyViewIfNeed();
			errorListener.onErrorResponse(error);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.interact_fragment, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		// Checked before the listener is attached, so this initial selection does not start a
		// load.
		mRadioGroup.check(R.id.radioButton0);
		view.findViewById(R.id.imageViewSearch).setOnClickListener(this);
		view.findViewById(R.id.imageViewPublish).setOnClickListener(this);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Buttons map by position to category indices 0 to 3 of the shared list
						// that parseCategoryData fills in the same order.
						switch (checkedId) {
						case R.id.radioButton0:
							mCategoryId = App.mTopicCategoryList.get(0).id;
							break;
						case R.id.radioButton1:
							mCategoryId = App.mTopicCategoryList.get(1).id;
							break;
						case R.id.radioButton2:
							mCategoryId = App.mTopicCategoryList.get(2).id;
							break;
						case R.id.radioButton3:
							mCategoryId = App.mTopicCategoryList.get(3).id;
							break;
						}
						// Any category change reloads from page 1 and replaces the list.
						refreshData();
					}
				});
		mPullToRefreshListView = ((PullToRefreshListView) view
				.findViewById(R.id.pull_listView));
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Same steps as refreshData.
						mIsUpdate = true;
						mPageNum = 1;
						loadNetData();
						mHandler.sendEmptyMessageDelayed(0, 2000);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsUpdate = false;
						// On the last page the spinner is closed at once and mPageNum stays
						// unchanged, so no request is sent.
						if (mIsLastPage) {
							mHandler.sendEmptyMessage(0);
							ToastUtils.showShort(mContext, "已经是最后一页");
							return;
						}
						// Incremented before the request. Both failure paths undo it: at page 3,
						// pull-up asks for page 4, and on failure mPageNum returns to 3 so the
						// next pull-up retries page 4.
						mPageNum++;
						loadNetData();
						mHandler.sendEmptyMessageDelayed(0, 2000);
					}
				});
		mTopicAdapter = new TopicAdapter(mContext);
		mPullToRefreshListView.setAdapter(mTopicAdapter);
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The pull header and the empty-state header have no topic.
						if (position < mPullToRefreshListView.getRefreshableView().getHeaderViewsCount()) {
							return;
						}
						Intent intent = new Intent(mContext,
								TopicDetailActivity.class);
						// List positions count the headers, so they are shifted into mTopicList:
						// with one header, position 1 is topic 0.
						intent.putExtra("id", mTopicList.get(position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount()).id);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment starts again from the category query and replaces the list
		// with page 1.
		mIsUpdate = true;
		mPageNum = 1;
		queryTopicCategoryPageByMerchantId();
	}

	/**
	 * Holds display-ready strings built by parseNetData. The id is what the detail screen
	 * receives.
	 */
	class Topic {
		String userName;
		String userHeadPic;
		int id;
		String name;
		String createTime;
		String comments;
		boolean recommend;
	}

	/**
	 * Binds rows from mTopicList by position, caching child views in a ViewHolder stored as the
	 * row's tag.
	 */
	class TopicAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public TopicAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mTopicList.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Only newly inflated rows look up their views. Recycled rows reuse the holder from
			// their tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.topic_item_layout, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				viewHolder.textViewContent = (TextView) convertView
						.findViewById(R.id.textViewContent);
				viewHolder.textViewRecommend = (TextView) convertView
						.findViewById(R.id.textViewRecommend);
				viewHolder.textViewReplyCount = (TextView) convertView
						.findViewById(R.id.textViewReplyCount);
				viewHolder.textViewTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				viewHolder.imageViewPic = (CircleImageView) convertView
						.findViewById(R.id.imageViewPic);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Topic topic = mTopicList.get(position);
			viewHolder.textViewName.setText(topic.userName);
			viewHolder.textViewContent.setText(topic.name);
			VolleyHelper.loadImageByNetworkImageView(topic.userHeadPic,
					viewHolder.imageViewPic, R.drawable.transparent,
					R.drawable.transparent);
			viewHolder.textViewReplyCount.setText(topic.comments);
			viewHolder.textViewTime.setText(topic.createTime);
			if (topic.recommend) {
				viewHolder.textViewRecommend.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row layout the same whether or not the
				// badge is shown.
				viewHolder.textViewRecommend.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			CircleImageView imageViewPic;
			TextView textViewName;
			TextView textViewContent;
			TextView textViewTime;
			TextView textViewReplyCount;
			TextView textViewRecommend;
		}
	}

	/**
	 * Appends ten topics with only user name and content set, then refreshes the adapter.
	 */
	private void testData() {
		for (int i = 0; i < 10; i++) {
			Topic topic = new Topic();
			topic.userName = "话题" + i;
			topic.name = "内容" + i;
			mTopicList.add(topic);
		}
		mTopicAdapter.notifyDataSetChanged();
	}

	/** 刷新数据 */
	private void refreshData() {
		mIsUpdate = true;
		mPageNum = 1;
		loadNetData();
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void reloadData() {
		mIsUpdate = true;
		// Unlike refreshData, this also clears the last-page flag and page size, and it goes
		// through the category query first.
		mIsLastPage = false;
		mPageNum = 1;
		mPageSize = 10;
		queryTopicCategoryPageByMerchantId();
		super.reloadData();
	}

	/**
	 * Requests categories with the same mPageNum and mPageSize as the topics. Topics are loaded
	 * only after a successful category response; on failure only the shared errorListener runs.
	 */
	private void queryTopicCategoryPageByMerchantId() {
		showProgress();
		VolleyHelper.queryTopicCategoryPageByMerchantId(mContext, mPageNum,
				mPageSize, App.mUser.merchantId,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response, false)) {
							JSONObject object = response
									.optJSONObject("content");
							parseCategoryData(object);
							// Keeps the current category if the new list still contains it.
							// Otherwise, including when mCategoryId is null (equals(null) is
							// false), the first category is chosen and the first button is
							// checked.
							if (App.mTopicCategoryList.size() > 0) {
								boolean existCategoryId = false;
								for (TopicCategory item : App.mTopicCategoryList) {
									if (item.id.equals(mCategoryId)) {
										existCategoryId = true;
										break;
									}
								}
								if (!existCategoryId) {
									mCategoryId = App.mTopicCategoryList
											.get(0).id;
									mRadioGroup.check(R.id.radioButton0);
								}
							}
							loadNetData();
						}
					}
				}, errorListener);
	}

	/**
	 * Clears and refills the shared category list, then relabels the radio buttons in order.
	 * Non-RadioButton children are skipped, so index counts buttons only. With two categories,
	 * buttons 0 and 1 show their names and buttons 2 and 3 become INVISIBLE.
	 */
	private void parseCategoryData(JSONObject jsonObject) {
		App.mTopicCategoryList.clear();
		JSONArray array = jsonObject.optJSONArray("items");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				TopicCategory category = new TopicCategory();
				// The numeric id is stored as a string, so a missing id becomes "0".
				category.id = item.optInt("id", 0) + "";
				category.name = item.optString("name", "");
				App.mTopicCategoryList.add(category);
			}
		}
		// 更新RadioGroup
		int childCount = mRadioGroup.getChildCount();
		int index = 0;
		for (int i = 0; i < childCount; i++) {
			View view = mRadioGroup.getChildAt(i);
			if (view instanceof RadioButton) {
				if (index < App.mTopicCategoryList.size()) {
					view.setVisibility(View.VISIBLE);
					((RadioButton) view)
							.setText(App.mTopicCategoryList.get(index).name);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
				index++;
			}
		}
	}

	/**
	 * Requests page mPageNum of topics for the current category, user and merchant. Errors go to
	 * mErrorListener, which applies the same page step-back.
	 */
	private void loadNetData() {
		showProgress();
		VolleyHelper.listSketchTopic(mContext, mPageNum, mPageSize,
				App.mUser.userId, mCategoryId, App.mUser.merchantId,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// An unsuccessful load-more gives its page number back. An unsuccessful
						// refresh leaves the list as it was.
						if (isSuccess(response)) {
							JSONObject object = response
									.optJSONObject("content");
							parseNetData(object);
						} else if (!mIsUpdate) {
							mPageNum--;
						}
						showEmptyViewIfNeed();
					}
				}, mErrorListener);
	}

	/** 列表没有数据时显示空页面 */
	private void showEmptyViewIfNeed() {
		// The header is sized to the list's measured height at its first creation and is not
		// resized later.
		ListView listView = mPullToRefreshListView.getRefreshableView();
		if (mTextViewNoContent == null) {
			mTextViewNoContent = (TextView) LayoutInflater.from(mContext)
					.inflate(R.layout.empty_view_layout, null);
			int height = listView.getMeasuredHeight();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height);
			mTextViewNoContent.setLayoutParams(params);
		}
		// Removing before adding keeps at most one copy, since the header would otherwise stack on
		// repeated calls.
		listView.removeHeaderView(mTextViewNoContent);
		if (mTopicList.size() == 0) {
			listView.addHeaderView(mTextViewNoContent);// addHeaderView只能添加一次
		}
	}

	/**
	 * Reads "pageData" from the response content. The list is cleared only in refresh mode, so
	 * load-more appends after existing rows.
	 */
	private void parseNetData(JSONObject jsonObject) {
		JSONObject object = jsonObject.optJSONObject("pageData");
		JSONArray array = object.optJSONArray("items");
		mIsLastPage = object.optBoolean("lastPage");
		if (mIsUpdate) {
			mTopicList.clear();
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				Topic topic = new Topic();
				topic.userName = Util.checkNetString(
						item.optString("userName", ""), "");
				topic.userHeadPic = Util.getImgNetUrl(item.optString(
						"userHeadPic", ""));
				topic.createTime = TimeUtil.getInterval2(item
						.optLong("createTime"));
				// Builds the reply label with full-width parentheses, so a count of 3 becomes
				// "回应（3）".
				topic.comments = "回应（"
						+ item.optInt("comments", 0)
						+ "）";
				// A topic without an id gets -1, which is then passed to the detail screen.
				topic.id = item.optInt("id", -1);
				topic.name = Util.checkNetString(
						item.optString("name", ""), "");
				int recommend = item.optInt("recommend", 0);
				// Any nonzero value counts as recommended.
				topic.recommend = recommend != 0;

				mTopicList.add(topic);
			}
		}
		mTopicAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The search and publish icons each open their screen with no extras.
		switch (v.getId()) {
		case R.id.imageViewSearch:
			Intent intent = new Intent(mContext, SearchTopicsActivity.class);
			startActivity(intent);
			break;
		case R.id.imageViewPublish:
			intent = new Intent(mContext, PublishTopicActivity.class);
			startActivity(intent);
			break;
		}
	}
}
