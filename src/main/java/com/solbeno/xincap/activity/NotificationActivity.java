/*
 * Lists the user's notifications from the server, ten per page, in a pull-to-refresh scroll view,
 * with a placeholder shown while the list is empty. Pull-down reloads page 1 and replaces the
 * rows. Pull-up asks for the next page and appends, unless the last response said lastPage.
 * getData receives replace-or-append as a parameter, and the refresh listener changes mPageNo
 * before each call. Each creation time is formatted once, while the response is parsed.
 */
package com.solbeno.xincap.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ListView mListView;
	private View mEmptyView;
	private ArrayList<NotificationData> mArrayList = new ArrayList<NotificationData>();
	/**
	 * Built with the activity; it reads mArrayList only when the list asks for rows.
	 */
	private NotificationAdapter mNotificationAdapter = new NotificationAdapter();
	private int mPageNo = 1;//分页加载
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullToRefreshScrollView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Updated from each successful response; while true, pull-up makes no request.
	 */
	private boolean mLastPage;//是否是最后一页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		
		((TextView)findViewById(R.id.common_title_text)).setText("通知");
		findViewById(R.id.back).setOnClickListener(this);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
		mListView = (ListView) findViewById(R.id.pull_listView);
		mListView.setAdapter(mNotificationAdapter);
		mEmptyView =  findViewById(R.id.textViewNoContent);
		// The ListView shows this view whenever the adapter count is 0, including before the first
		// response.
		mListView.setEmptyView(mEmptyView);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// getData reads mPageNo when it sends the request, so the reset has to come first.
				mPageNo = 1;
				getData(true);
				// Handler message 0 closes the indicator after a fixed two seconds, separate from
				// the request.
				mHandler.sendEmptyMessageDelayed(0,2000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(mLastPage){
					// On the last page, the indicator closes at once and nothing is loaded.
					mHandler.sendEmptyMessage(0);
					ToastUtils.showShort(mContext, "已经是最后一页");
				}else{
					mPageNo++;
					getData(false);
					mHandler.sendEmptyMessageDelayed(0,2000);
				}
			}
		});
		getData(true);
	}
	
	/**
	 * isUpdate is final so each request's callbacks see their own value. True clears the list on
	 * success; false appends, and a failure rolls mPageNo back by one.
	 */
	public void getData(final boolean isUpdate){
		showProgress();
		VolleyHelper.getMessages(mContext,App.mUser.userId,mPageNo,PAGE_SIZE, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject rootObject) {
				if (isSuccess(rootObject)) {
					JSONObject contentObject = rootObject.optJSONObject("content");
					mLastPage = contentObject.optBoolean("lastPage");
					if(isUpdate){
						mArrayList.clear();
					}
					JSONArray jsonArray = contentObject.optJSONArray("items");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonOne = jsonArray.optJSONObject(i);
						NotificationData data = new NotificationData();
						// createTime is parsed as a number here and stored as formatted text,
						// which the adapter shows unchanged.
						data.date = TimeUtil.longFormat(Long.parseLong(jsonOne.optString("createTime")));
						data.title = jsonOne.optString("title");
						data.content = jsonOne.optString("content");
						mArrayList.add(data);
					}
					mNotificationAdapter.notifyDataSetChanged();
				}else if(!isUpdate){
					mPageNo--;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if(!isUpdate){
					mPageNo--;
				}
				// After any rollback, the error goes to the activity's shared errorListener.
				errorListener.onErrorResponse(volleyError);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	private static final int PAGE_SIZE = 10;
	
	class NotificationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			// No holder is kept, so each call looks up the three TextViews again, in new and in
			// recycled rows.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_item, null);
			}
			NotificationData data = mArrayList.get(i);
			TextView title = (TextView) convertView.findViewById(R.id.notification_title);
			TextView content = (TextView) convertView.findViewById(R.id.notification_content);
			TextView date = (TextView) convertView.findViewById(R.id.notification_date);
			title.setText(data.title);
			content.setText(data.content);
			date.setText(data.date);
			return convertView;
		}
	}
	
	class NotificationData{
		String title;
		String content;
		String date;
	}
}
