/*
 * Shows the user's topics as a paged pull-to-refresh list and lets a topic be deleted from a
 * dialog. Pulling down resets mPageNum to 1 and sets mIsUpdate, so the next reply replaces the
 * list. Pulling up advances the page and appends the reply, unless mIsLastPage says there is no
 * more. A failure on a pull-up steps mPageNum back. mHandler ends the refresh spinner on a timer,
 * separate from the network reply.
 */
package com.solbeno.xincap.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.adapter.MyTopicAdapter;
import com.solbeno.xincap.bean.MyTopic;
import com.solbeno.xincap.bean.User;
import com.solbeno.xincap.constants.NavigationType;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTopicActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Set in onCreate. onDestroy clears it only while it still points at this instance, so
	 * destroying an older instance leaves a newer one in place.
	 */
	public static MyTopicActivity mAvtivity;

	private MyTopicAdapter mTopicAdapter;
	
	private PullToRefreshListView mPullToRefreshListView;
	
	private List<MyTopic> mMyTopicList = new ArrayList<MyTopic>();
	private TextView mTextViewNoContent;
	
	/**
	 * True when the next successful reply should replace the list, false when it should be
	 * appended.
	 */
	private boolean mIsUpdate = true;
	private boolean mIsLastPage = false;
	private int mPageNum = 1;
	private int mPageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_topic);
		
		mAvtivity = this;
		TextView title= (TextView) findViewById(R.id.common_title_text);
		title.setText("我的话题");
		// There is no break, so the last navigation entry whose id matches the topic type sets the
		// title.
		for(User.NavigationInfo info: App.mUser.mNavigationInfoList){
			if(info.id != null && info.id.equals(NavigationType.TOPIC)){
				title.setText("我的"+info.title);
			}
		}
		
		findViewById(R.id.back).setOnClickListener(this);
		
		initView();
		loadNetData();
	}
	
	private void initView(){
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.refreshListView);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsUpdate = true;
				mPageNum = 1;
				loadNetData();
				// The spinner stops after 2 seconds whether or not the reply has arrived.
				mHandler.sendEmptyMessageDelayed(0, 2 * 1000);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsUpdate = false;
				if (mIsLastPage) {
					// On the last page the spinner stops at once and no request is sent.
					mHandler.sendEmptyMessage(0);
					ToastUtils.showShort(mContext, "已经是最后一页");
				} else {
					// Incremented before the request. Both failure paths decrement it again, so
					// the same page is asked for next time.
					mPageNum++;
					loadNetData();
					mHandler.sendEmptyMessageDelayed(0, 2 * 1000);
				}
				
			}
		});
		
		//为listview设置数据adapter
		mTopicAdapter = new MyTopicAdapter(mAvtivity, mMyTopicList);
		mPullToRefreshListView.setAdapter(mTopicAdapter);
	}
	
	private void loadNetData(){
		showProgress();
		VolleyHelper.queryMyTopic(mContext, App.mUser.userId, mPageNum, mPageSize,new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(isSuccess(response)){
							JSONObject content = response.optJSONObject("content");
							JSONArray items = content.optJSONArray("items");
							// Cleared only when a reply arrives, so the old rows stay visible
							// while a refresh is pending.
							if (mIsUpdate) {
								mMyTopicList.clear();
							}
							// optBoolean gives false when the key is missing, so paging continues
							// in that case.
							mIsLastPage = content.optBoolean("lastPage");// 是否是最后一页
							for (int i = 0; i < items.length(); i++) {
								JSONObject item = items.optJSONObject(i);
								MyTopic info = new MyTopic();
								info.id = item.optString("id");
								info.content = item.optString("name");//话题内容
								info.comments = "回应" +" ( "+ item.optString("comments")+" )";//回复数
								String createTime = item.optString("createTime");
								// A JSON null comes back from optString as the string "null", and
								// then the time is left blank.
								if(!TextUtils.isEmpty(createTime) && !"null".equals(createTime)){
									info.createTime = TimeUtil.getInterval(item.optLong("createTime"));//回复时间
								}else{
									info.createTime = "";
								}
								mMyTopicList.add(info);
							}
							showEmptyViewIfNeed();
							mTopicAdapter.notifyDataSetChanged();
						}else if(!mIsUpdate){
							mPageNum--;
						}
					}
				}, mErrorListener);
	}
	
	/**
	 * 显示空View
	 */
	private void showEmptyViewIfNeed() {
		// The empty view is inflated once. Its height is the list's measured height at that
		// moment, which is 0 if the list has not been laid out yet. It is always removed before it
		// may be added again, so it never appears twice.
		ListView listView = mPullToRefreshListView.getRefreshableView();
		if (mTextViewNoContent == null) {
			mTextViewNoContent = (TextView) LayoutInflater.from(mContext).inflate(R.layout.empty_view_layout, null);
			int height = listView.getMeasuredHeight();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			mTextViewNoContent.setLayoutParams(params);
		}
		listView.removeHeaderView(mTextViewNoContent);
		if (mMyTopicList.size() == 0) {
			listView.addHeaderView(mTextViewNoContent);
		}
	}
	
	/**
	 * Message 0 only ends the pull-to-refresh animation.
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
	
	protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the empty view still reflects the current list before the shared handler
			// runs. A failed pull-up steps the page back so the next one asks for it again.
			if(!mIsUpdate){
				mPageNum--;
			}
			showEmptyViewIfNeed();
			errorListener.onErrorResponse(error);
		}
	};
	
	/**
	 * position is the row's index in mMyTopicList when the dialog opens; that entry is removed
	 * only after the server reports success, unless a reload has replaced it by then. The dialog
	 * closes right after the request is sent, without waiting for the reply.
	 */
	public void showPhotoDialog(final String id,final int position) {
		// Captured as an object, not an index, so the later removal targets this entry even if
		// rows have shifted.
		final MyTopic topic = mMyTopicList.get(position);
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog1);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("删除");
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setVisibility(View.GONE);
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VolleyHelper.delTopicById(mContext,
						App.mUser.userId,
						id,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if(isSuccess(response)){
									ToastUtils.showShort(mContext, "删除成功");
									mMyTopicList.remove(topic);
									showEmptyViewIfNeed();
									mTopicAdapter.notifyDataSetChanged();
								}
							}
						}, errorListener);
				dlg.cancel();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAvtivity == this){
			mAvtivity = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
