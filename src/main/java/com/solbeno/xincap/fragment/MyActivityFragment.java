/*
 * Shows the signed-in user's favorited activities in a pull-to-refresh list that is loaded from
 * the server one page at a time. onResume and pull-down set mIsUpdate to true and reset to page 1,
 * so the next successful response replaces the list. Pull-up sets it to false and advances
 * mPageNum, so the response appends. The response and error callbacks read mIsUpdate, mPageNum and
 * mPageSize, so these fields are set before loadNetData is called. A long press on a row offers to
 * delete that favorite, and a tap opens the activity's detail screen.
 */
package com.solbeno.xincap.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.activity.ActivityDetailActivity;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActivityFragment extends BaseFragment {
	private PullToRefreshListView mPullToRefreshListView;
	private List<ActivityInfo> mActivityInfoList = new ArrayList<>();
	private ActivityAdapter mActivityAdapter;

	private TextView mTextViewNoContent;

	/**
	 * While true, a successful response clears mActivityInfoList before adding items. While false,
	 * items are appended, and a failed response steps mPageNum back by one.
	 */
	private boolean mIsUpdate = true;  //标示是下拉刷新还是上啦加载
	/**
	 * Set from the server's "lastPage" flag on every successful response. Pull-up reads it to skip
	 * the request and only close the refresh indicator.
	 */
	private boolean mIsLastPage = false;

	/**
	 * mPageNum is a 1-based page index. mPageSize stays at 10 unless onResume widens it, and
	 * pull-down keeps whatever size onResume chose.
	 */
	private int mPageNum = 1;
	private int mPageSize = 10;

	/**
	 * Message 0 is the only one handled, and it closes the refresh indicator. The pull listeners
	 * post it 2000 ms after starting a load rather than when the response arrives, so the
	 * indicator closes on that timer whether or not the data has come back.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					mPullToRefreshListView.onRefreshComplete();
					break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_fragment, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsUpdate = true;
		//当onResume时，设置PageSize为mActivityInfoList.size()的最大值，保证在详情页面下拉刷新之后退出返回时刷新的数据不会跳到第一页
		if(mActivityInfoList.size() > 0){
			mPageNum = 1;
			// Example: with 23 rows loaded across three pages, resuming asks for page 1 with size
			// 23 and refetches all of them in one request. A later pull-up then asks for page 2 of
			// size 23, which is items 24 to 46. With 5 rows, the max keeps the size at 10.
			mPageSize = Math.max(10, mActivityInfoList.size());
		}else{
			mPageNum = 1;
			mPageSize = 10;
		}

		loadNetData();
	}

	private void initView(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listView);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsUpdate = true;
				mPageNum = 1;
				// loadNetData runs after mIsUpdate and mPageNum are set, because the asynchronous
				// response reads both fields.
				loadNetData();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsUpdate = false;
				if (mIsLastPage) {
					// On the last page, no request is sent and mPageNum is left unchanged, so the
					// indicator is closed at once.
					mHandler.sendEmptyMessage(0);
					ToastUtils.showShort(mContext, "已经是最后一页");
				} else {
					mPageNum++;
					loadNetData();
					mHandler.sendEmptyMessageDelayed(0, 2000);
				}
			}
		});

		mActivityAdapter = new ActivityAdapter(mContext);
		mPullToRefreshListView.setAdapter(mActivityAdapter);
	}

	private void loadNetData() {
		showProgress();
		// The request asks for page mPageNum with mPageSize rows. mErrorListener handles transport
		// failures, and the inline listener handles replies the server reports as unsuccessful.
		VolleyHelper.myActivityFavorites(mContext, App.mUser.userId, mPageNum, mPageSize, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (isSuccess(jsonObject)) {
					JSONObject content = jsonObject.optJSONObject("content");
					JSONArray items = content.optJSONArray("items");

					// The list is cleared only after a successful reply, so a failed refresh keeps
					// the rows already shown.
					if (mIsUpdate) {
						mActivityInfoList.clear();
					}

					mIsLastPage = content.optBoolean("lastPage");

					for (int i = 0; i < items.length(); i++) {
						JSONObject object = items.optJSONObject(i);
						// Entries that are not JSON objects are skipped rather than added as blank
						// rows.
						if(object != null){
							ActivityInfo activityInfo = new ActivityInfo();

							activityInfo.endJoinTime = object.optLong("startTime");
							activityInfo.id = object.optInt("id");
							activityInfo.joinNum = object.optInt("joinNum", 0);
							activityInfo.joinStatu = object.optInt("joinStatu");
							activityInfo.name = object.optString("name", "");
							activityInfo.picUrl = object.optString("picUrl", "");
							activityInfo.type = object.optString("categoryName", "");

							mActivityInfoList.add(activityInfo);
						}
					}
					// The empty header is updated before notifyDataSetChanged, so the list redraws
					// with the header already added or removed.
					showEmptyViewIfNeed();
					mActivityAdapter.notifyDataSetChanged();
				} else if (!mIsUpdate) {
					// An unsuccessful pull-up undoes the earlier mPageNum++, so the next pull-up
					// asks for the same page again.
					mPageNum--;
				}
			}
		}, mErrorListener);
	}

	/**
	 * This updates the empty-state header before passing the error on, so a failed first load
	 * still shows the "no content" text. A failed pull-up steps the page back so the next one asks
	 * for it again.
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
	/**
	 * 当列表项目为空时显示顶部"没有内容"。如果列表项目不为空，隐藏该View。
	 */
	private void showEmptyViewIfNeed(){
		ListView listView = mPullToRefreshListView.getRefreshableView();
		// The header view is inflated once and reused. Its height is the ListView's measured
		// height on this first call and is not updated later.
		if(mTextViewNoContent == null){
			mTextViewNoContent = (TextView) LayoutInflater.from(mContext).inflate(R.layout.empty_view_layout, null);
			//设置头部TextView大小等于ListView高度，使其一屏显示"没有内容"文字
			int height = listView.getMeasuredHeight();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			mTextViewNoContent.setLayoutParams(layoutParams);
		}

		// Removing the header first and then adding it only when the list is empty means it is
		// never attached twice across repeated calls.
		listView.removeHeaderView(mTextViewNoContent);
		if(mActivityInfoList.size() == 0){
			listView.addHeaderView(mTextViewNoContent);
		}
	}

	/**
	 * 显示删除收藏的对话框
	 */
	public void showPhotoDialog(final String id, final int position) {
		// The row object is captured now, so the later removal matches this object rather than
		// whatever row sits at the index by then.
		final ActivityInfo activityInfo = mActivityInfoList.get(position);

		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,alertdialog1.xml文件中定义view内容
		window.setContentView(R.layout.alertdialog1);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText(R.string.delete_favorite);
		// Hiding the second option leaves the delete choice as the only action in the dialog.
		TextView tv_paizhao2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_paizhao2.setVisibility(View.GONE);
		// 点击后删除该收藏
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// "0" is the type sent for this list, where the info list sends "1". The dialog
				// closes right after the request is sent, and the row's entry is removed only
				// when the server reports success and no reload has replaced it.
				VolleyHelper.delMyFavorite(mContext, App.mUser.userId, id, "0", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							ToastUtils.showShort(mContext, "删除成功");
							// A refresh that ran in between builds new ActivityInfo objects, so in
							// that case remove finds nothing and the list is left as it is.
							mActivityInfoList.remove(activityInfo);
							showEmptyViewIfNeed();
							mActivityAdapter.notifyDataSetChanged();
						}
					}

				},errorListener);

				dlg.cancel();
			}
		});


	}
	/**
	 * Binds each ActivityInfo in mActivityInfoList to a row, reading the list directly by
	 * position.
	 */
	class ActivityAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private int mDrawableSelfHeight;

		public ActivityAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			Drawable drawable = context.getResources().getDrawable(R.drawable.activity_status_enable);
			mDrawableSelfHeight = drawable.getIntrinsicHeight()/2;
		}

		@Override
		public int getCount() {
			return mActivityInfoList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows cache their child views in a ViewHolder stored as the view's tag. Recycled
			// rows reuse that holder instead of calling findViewById again.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.activity_item_layout, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.activity_rl = (RelativeLayout) convertView.findViewById(R.id.activity_rl);
				viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				viewHolder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
				viewHolder.textViewJoinCount = (TextView) convertView.findViewById(R.id.textViewJoinCount);
				viewHolder.textViewMonth = (TextView) convertView.findViewById(R.id.textViewMonth);
				viewHolder.textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
				viewHolder.textViewType = (TextView) convertView.findViewById(R.id.textViewType);
				viewHolder.textViewYear = (TextView) convertView.findViewById(R.id.textViewYear);
				viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.imageView);
				viewHolder.imageViewTimeLine = (ImageView) convertView.findViewById(R.id.imageViewTimeLine);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only the first row gets the activity_timeline_0 image, and every other row gets the
			// plain timeline image. The image is set on every bind because recycled views keep
			// their old one.
			if(position == 0){
				viewHolder.imageViewTimeLine.setImageResource(R.drawable.activity_timeline_0);
			}else{
				viewHolder.imageViewTimeLine.setImageResource(R.drawable.activity_timeline);
			}
			ActivityInfo activityInfo = mActivityInfoList.get(position);

			viewHolder.textViewName.setText(activityInfo.name);
			viewHolder.textViewJoinCount.setText(activityInfo.joinNum + "");
			switch (activityInfo.joinStatu) {
				// Only status 0, open for sign-up, uses the enabled background. Statuses 1, 2, -10
				// and -5 each use the disabled one with their own label.
				case 0:
					viewHolder.textViewStatus.setBackgroundResource(R.drawable.activity_status_enable);
					viewHolder.textViewStatus.setText("可报名");
					break;
				case 2:
					viewHolder.textViewStatus.setBackgroundResource(R.drawable.activity_status_disable);
					viewHolder.textViewStatus.setText("报名额满");
					break;
				case 1:
					viewHolder.textViewStatus.setBackgroundResource(R.drawable.activity_status_disable);
					viewHolder.textViewStatus.setText("已报名");
					break;
				case -10:
					viewHolder.textViewStatus.setBackgroundResource(R.drawable.activity_status_disable);
					viewHolder.textViewStatus.setText("报名截止");
					break;
				case -5:
					viewHolder.textViewStatus.setBackgroundResource(R.drawable.activity_status_disable);
					viewHolder.textViewStatus.setText("活动结束");
					break;
				default:
					break;
			}


			String picUrl = Util.getImgNetUrl(activityInfo.picUrl);
			VolleyHelper.loadImageByNetworkImageView(picUrl, viewHolder.imageView, R.drawable.default_activity_list_img, R.drawable.default_activity_list_img);

			// Year, month and date all come from endJoinTime, which loadNetData fills from the
			// server's "startTime".
			viewHolder.textViewYear.setText(TimeUtil.getYear(activityInfo.endJoinTime));
			viewHolder.textViewMonth.setText(TimeUtil.getMonth(activityInfo.endJoinTime));
			viewHolder.textViewDate.setText(TimeUtil.getDate(activityInfo.endJoinTime));

			viewHolder.textViewType.setText(Util.checkNetString(activityInfo.type, ""));
			// The listeners capture this bind's position and look up the row in mActivityInfoList
			// only when clicked.
			viewHolder.activity_rl.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					showPhotoDialog(mActivityInfoList.get(position).id+"",position);
					return true;
				}
			});
			viewHolder.activity_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("activityId", mActivityInfoList.get(position).id);
					intent.setClass(mContext, ActivityDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder{
			RelativeLayout activity_rl;
			NetworkImageView imageView;
			TextView textViewName;
			TextView textViewDate;
			TextView textViewYear;
			TextView textViewMonth;
			TextView textViewStatus;
			TextView textViewType;
			TextView textViewJoinCount;
			ImageView imageViewTimeLine;
		}
	}

	/**
	 * One favorited activity parsed from an entry of the response's "items" array.
	 */
	class ActivityInfo {
		String picUrl; //活动图片路径
		String name; //活动名称
		String type; //活动分类名称
		long endJoinTime; //活动时间（取自startTime），毫秒数
		int joinNum; //已参加人数
		int joinStatu; //报名状态（-10.截止、-5.结束、0.可以报名、1.用户已经报名、2.报名数量超限了）
		int id; //活动ID
	}
}
