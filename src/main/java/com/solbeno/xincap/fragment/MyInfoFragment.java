/*
 * Shows the signed-in user's favorited news items in a pull-to-refresh list, using the same paging
 * scheme as the activity favorites list. onResume and pull-down reload from page 1 so the response
 * replaces the list, and pull-up fetches the next page so the response appends. The empty state is
 * given to the pull-to-refresh view as its empty view instead of being tracked by hand. Deleting a
 * favorite sends type "1" and, on success, removes the row at the position the dialog was opened
 * with.
 */
package com.solbeno.xincap.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.activity.InfoDetailActivity;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInfoFragment extends BaseFragment {
	private PullToRefreshListView mPullToRefreshListView;
	private List<Info> mInfoList = new ArrayList<>();
	private InfoAdapter mInfoAdapter;
	private View mEmptyView;

	/**
	 * While true, a successful response clears mInfoList before parsing. While false, the parsed
	 * items are appended.
	 */
	private boolean mIsUpdate = true;  //标示是下拉刷新还是上啦加载
	private boolean mIsLastPage = false;

	private int mPageNum = 1;
	private int mPageSize = 10;

	/**
	 * Message 0 closes the refresh indicator. The pull listeners post it 2000 ms after starting a
	 * load, not when the response arrives.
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
		//当onResume时，设置PageSize为mInfoList.size()的最大值，保证在详情页面下拉刷新之后退出返回时刷新的数据不会跳到第一页
		if(mInfoList.size() > 0){
			mPageNum = 1;
			// Example: with 15 rows loaded, resuming refetches page 1 with size 15 so all of them
			// come back in one request. A later pull-up then asks for page 2 of size 15, which is
			// items 16 to 30.
			mPageSize = Math.max(10, mInfoList.size());
		}else{
			mPageNum = 1;
			mPageSize = 10;
		}

		loadNetData();
	}

	private void initView(View view) {
		// The empty view comes from the fragment's own layout and is attached to the list near the
		// end of this method.
		mEmptyView = view.findViewById(R.id.textViewNoContent);

		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listView);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsUpdate = true;
				mPageNum = 1;
				loadNetData();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsUpdate = false;
				// On the last page, no request is sent and mPageNum is not advanced, so the
				// indicator is closed at once.
				if (mIsLastPage) {
					mHandler.sendEmptyMessage(0);
					ToastUtils.showShort(mContext, "已经是最后一页");
				} else {
					mPageNum++;
					loadNetData();
					mHandler.sendEmptyMessageDelayed(0, 2000);
				}
			}
		});

		mInfoAdapter = new InfoAdapter(mContext);
		mPullToRefreshListView.setAdapter(mInfoAdapter);
		// The pull-to-refresh view shows mEmptyView whenever the adapter has no rows, so
		// loadNetData only needs to notify the adapter.
		mPullToRefreshListView.setEmptyView(mEmptyView);
	}

	private void loadNetData() {
		VolleyHelper.myNewsFavorite(mContext,App.mUser.userId,mPageNum,mPageSize, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (isSuccess(jsonObject)) {
					// Clearing happens only on a successful reply, so a failed pull-down keeps the
					// current rows.
					if(mIsUpdate){
						mInfoList.clear();
					}
					JSONObject content = jsonObject.optJSONObject("content");

					mIsLastPage = content.optBoolean("lastPage");

					JSONArray items = content.optJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject object = items.optJSONObject(i);
						Info info = new Info();
						info.id = object.optString("id","");
						info.name = object.optString("title","");
						// The image URL, the "top" flag and the comment count are stored as the
						// server sends them. The count stays a string and is shown as is.
						info.url = object.optString("cover");
						info.isSuggest = object.optBoolean("top");
						info.count = object.optString("commentNum");
						String time = object.optString("publishTime");
						// A missing or empty "publishTime" gives a time of 0. Any other value must
						// be a decimal number of milliseconds, because Long.parseLong throws on
						// anything else.
						if(!Util.isEmptyString(time)){
							info.time = Long.parseLong(object.optString("publishTime","0"));

						}else{
							info.time = 0;
						}
						info.category = Util.checkNetString(object.optString("category",""),"");
						mInfoList.add(info);
					}
					mInfoAdapter.notifyDataSetChanged();
				}
			}
		}, errorListener);
	}

	/**
	 * 显示删除收藏的对话框
	 */
	public void showPhotoDialog(final String id, final int position) {

		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,alertdialog1.xml文件中定义view内容
		window.setContentView(R.layout.alertdialog1);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText(R.string.delete_favorite);
		TextView tv_paizhao2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_paizhao2.setVisibility(View.GONE);
		// 点击后删除该收藏
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// "1" is the favorite type sent for news, where the activity list sends "0". The
				// dialog is cancelled right after the request is queued, without waiting for the
				// reply.
				VolleyHelper.delMyFavorite(mContext, App.mUser.userId, id, "1", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							ToastUtils.showShort(mContext, "删除成功");
							// The row is removed by the index captured when the dialog opened, so
							// it is whichever Info sits at that index when the reply arrives.
							mInfoList.remove(position);
							mInfoAdapter.notifyDataSetChanged();
						}
					}

				},errorListener);

				dlg.cancel();
			}
		});


	}
	/**
	 * One favorited news item parsed from an entry of the response's "items" array. time is 0 when
	 * no publish time was sent.
	 */
	class Info{
		String id;
		String name; //资讯的名称
		String category; //资讯的分类
		String url; //资讯图片的URL
		String count; //资讯的评论数
		boolean isSuggest; //资讯是否是推荐
		long time;
	}
	/**
	 * Binds each Info in mInfoList to a row, reading the list directly by position.
	 */
	class InfoAdapter extends BaseAdapter{
		private LayoutInflater mLayoutInflater;

		public InfoAdapter(Context context){
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mInfoList.size();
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
			// rows reuse that holder.
			if(convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.info_item_layout, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.info_ll = (RelativeLayout) convertView.findViewById(R.id.info_ll);
				viewHolder.textSuggest = (TextView) convertView.findViewById(R.id.textSuggest);
				viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				viewHolder.textViewType = (TextView) convertView.findViewById(R.id.textViewType);
				viewHolder.textViewCommentCount = (TextView) convertView.findViewById(R.id.textViewCommentCount);
				viewHolder.roundedImageView = (SelectableRoundedImageView) convertView.findViewById(R.id.imageViewInfo);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Info info = mInfoList.get(position);
			viewHolder.textViewName.setText(info.name);
			viewHolder.textViewType.setText(info.category);
			viewHolder.textViewTime.setText(TimeUtil.getInterval(info.time));
			viewHolder.textViewCommentCount.setText(info.count);
			// INVISIBLE rather than GONE keeps the space of the recommended label, so rows line up
			// whether or not it shows. It is set on every bind because recycled rows keep the old
			// visibility.
			if(info.isSuggest){
				viewHolder.textSuggest.setVisibility(View.VISIBLE);
			}else{
				viewHolder.textSuggest.setVisibility(View.INVISIBLE);
			}

			VolleyHelper.loadImageByNetworkImageView(info.url, viewHolder.roundedImageView, R.drawable.default_banner);
			viewHolder.roundedImageView.setCornerRadiiDP(5, 5, 0, 0);
			// The listeners capture this bind's position and read mInfoList at click time, so a
			// row's id is looked up only when it is pressed.
			viewHolder.info_ll.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					showPhotoDialog(mInfoList.get(position).id,position);
					return true;
				}
			});
			viewHolder.info_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("id", mInfoList.get(position).id);
					intent.setClass(mContext, InfoDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder{
			RelativeLayout info_ll;
			TextView textSuggest;
			TextView textViewName;
			TextView textViewTime;
			TextView textViewCommentCount;
			TextView textViewType;
			SelectableRoundedImageView roundedImageView;
		}
	}
}
