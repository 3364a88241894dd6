/*
 * Shows the signed-in user's coin balance and a paged list of coin records, ten per request,
 * inside a pull-to-refresh scroll view. Pulling down resets to page 1 and replaces the list.
 * Pulling up moves to the next page and appends to the list, unless the last response reported
 * lastPage. The refresh listener and loadNetData share mPageNo and mIsUpdate, so both must be set
 * before each load, and a failed append rolls the page back. Handler message 0 closes the refresh
 * indicator.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.NoScrollListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyXincapCoinActivity extends BaseActivity implements View.OnClickListener{
	private NoScrollListView mListView;
	private TextView money;
	private ArrayList<XincapData> mArrayList = new ArrayList<XincapData>();
	/**
	 * The page to request next. It starts at 1, is raised before an append and is lowered again if
	 * that append fails.
	 */
	private int mPageNo = 1;
	private MyAdapter mMyAdapter;
	/**
	 * True when the next response replaces the list (first load, pull-down); false when it appends
	 * to it.
	 */
	private boolean mIsUpdate = true;
	private PullToRefreshScrollView mPullToRefreshScrollView;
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
	private static final int PAGE_SIZE = 10;
	/**
	 * Taken from the lastPage flag of the latest successful response; while true, pull-up sends no
	 * request.
	 */
	private boolean mIsLastPage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coin);
		((TextView)findViewById(R.id.common_title_text)).setText("我的心币");
		findViewById(R.id.back).setOnClickListener(this);
		money = (TextView) findViewById(R.id.money);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Both fields are set before loadNetData because its callback reads them when the
				// response arrives, not when the request is sent.
				mIsUpdate = true;
				mPageNo = 1;
				loadNetData();
				// The indicator closes after a fixed two seconds, whether or not the response has
				// arrived.
				mHandler.sendEmptyMessageDelayed(0,2000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				mIsUpdate = false;
				if(mIsLastPage){
					// No request is made on the last page, so the indicator is closed at once.
					mHandler.sendEmptyMessage(0);
					ToastUtils.showShort(mContext, "已经是最后一页");
				} else{
					// Example: after page 2 has loaded, this asks for page 3; if that fails, the
					// callback puts mPageNo back to 2, so the next pull retries page 3.
					mPageNo++;
					loadNetData();
					mHandler.sendEmptyMessageDelayed(0,2000);
				}

			}
		});
		mListView = (NoScrollListView) findViewById(R.id.listview);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		findViewById(R.id.charge).setOnClickListener(this);
		// The first load relies on the initial values, mIsUpdate true and mPageNo 1.
		loadNetData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The balance is reread on every resume, so it is current again when the user returns from
		// PaymentActivity.
		money.setText(App.mUser.money);
	}
	
	private void loadNetData() {
		showProgress();
		VolleyHelper.getUserCoinList(mContext, App.mUser.userId, mPageNo, PAGE_SIZE, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if(isSuccess(jsonObject)) {
					JSONArray array = jsonObject.optJSONObject("content").optJSONArray("items");
					mIsLastPage = jsonObject.optJSONObject("content").optBoolean("lastPage");
					// A replace clears the old rows only once the new page has arrived, so a
					// failed refresh keeps the current list.
					if(mIsUpdate){
						mArrayList.clear();
					}
					for(int i=0;i<array.length();i++){
						XincapData data = new XincapData();
						JSONObject itemObject = array.optJSONObject(i);
						data.date = itemObject.optString("createTime");
						data.money = itemObject.optString("money");
						// optString gives an empty remark when the key is absent, before the value
						// passes through Util.checkNetString.
						data.remark = Util.checkNetString(itemObject.optString("remark", ""),"");
						mArrayList.add(data);
					}
					mMyAdapter.notifyDataSetChanged();
				}else if(!mIsUpdate){
					mPageNo--;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if(!mIsUpdate){
					mPageNo--;
				}
				// After the rollback, the error goes to the activity's shared errorListener.
				errorListener.onErrorResponse(volleyError);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge:
			Intent it = new Intent(this,PaymentActivity.class);
			startActivity(it);
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
	class XincapData{
		public String date;
		public String money;
		public String remark;
	} 
	
	/**
	 * Reads mArrayList directly, so new rows appear only after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself; getView takes the record from mArrayList by index.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// The holder is cached in the view tag, so recycled rows skip findViewById.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.xincap_coin_item, null);
				holder = new ViewHolder();
				holder.textViewRemark = (TextView) convertView.findViewById(R.id.textViewRemark);
				holder.textViewMoney = (TextView) convertView.findViewById(R.id.money);
				holder.textViewDate = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			XincapData data = mArrayList.get(i);
			holder.textViewRemark.setText(data.remark);
			holder.textViewMoney.setText(data.money);
			// A missing or null creation time shows as a blank date.
			holder.textViewDate.setText(Util.isEmptyString(data.date) ? "" : TimeUtil.longFormat2(Long.parseLong(data.date)));
			return convertView;
		}
		
		class ViewHolder{
			TextView textViewRemark;
			TextView textViewMoney;
			TextView textViewDate;
		}
	}
}
