/*
 * Searches topics by keyword and shows them as a paged list inside a pull-to-refresh scroll view.
 * The search button, the keyboard's search action and a pull down all restart at page 1 and
 * replace the list, while a pull up asks for the next page and appends to it. All of these go
 * through loadNetData, which sends the page, page size, user, merchant and keyword to the server.
 * The response callback fills mTopicList, which TopicAdapter reads for every row, and the shared
 * flags mIsUpdate and mIsLastPage steer how the next reply and pull are handled. A delayed message
 * 0 ends the refresh spinner two seconds after each request.
 */
package com.solbeno.xincap.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题搜索
 */
public class SearchTopicsActivity extends BaseActivity implements View.OnClickListener {

    /********************************************************* UI *********************************************************/

    private EditText mEditText;
    private PullToRefreshScrollView mPullToRefreshScrollView; // 下拉刷新控件
    private ListView mListView; // UI 控件，ListView
    private TextView mTextViewNoContent;

    /********************************************************* VARIABLES *********************************************************/

    private TopicAdapter mTopicAdapter;
    private List<Topic> mTopicList = new ArrayList<Topic>();
    /**
     * True when the next reply should replace mTopicList and false when it should be appended; a
     * failed request also checks it to decide whether to undo a pull-up page step.
     */
    private boolean mIsUpdate = true; // 是否是刷新
    /**
     * Taken from the server's lastPage flag on each successful reply; while it is true, pulling up
     * only ends the spinner and shows a toast, without sending a request.
     */
    private boolean mIsLastPage = false; // 是否是最后一页
    /**
     * Pages are 1-based: pull down resets this to 1 and pull up increments it; a failed pull up
     * steps it back.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_topics);
        initView();
    }

    private void initView() {
        // title
        TextView title = (TextView) findViewById(R.id.common_title_text);
        title.setText("搜索");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        mEditText = (EditText)findViewById(R.id.editText);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed: an empty box shows a toast instead of
				// searching, and other actions return false so the editor still handles them.
				boolean isEnterKey = false;
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					if(TextUtils.isEmpty(v.getText().toString())){
						ToastUtils.showShort(mContext, "请输入搜索关键字");
					}else{
						refreshData();
					}
					isEnterKey = true;
				}
				return isEnterKey;
			}
		});

      //整个上下拉刷新的控件
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					// 下拉触发
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						
						mIsUpdate = true;
						mPageNum = 1;
						loadNetData();
						// Ends the spinner after two seconds whether or not the reply has arrived,
						// since the response callback never ends it itself.
						mHandler.sendEmptyMessageDelayed(0, 2000);
					}

					// 上拉触发
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						mIsUpdate = false;
						if (mIsLastPage) {
							mHandler.sendEmptyMessage(0);

							ToastUtils.showShort(mContext, "已经是最后一页");
						} else {
							
							// The page is advanced before the request so the reply is appended as
							// that page. Both failure paths step it back, so a failed pull from
							// page 2 to 3 leaves 2 and the next pull asks for 3 again.
							mPageNum ++ ;
							loadNetData();
							
							mHandler.sendEmptyMessageDelayed(0, 2000);
						}
					}
				});


        // listview
        mListView = (ListView)findViewById(R.id.pull_listView);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mTopicAdapter = new TopicAdapter(mContext);
		mListView.setAdapter(mTopicAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(mContext, TopicDetailActivity.class);
				// The click position indexes mTopicList directly, which holds while the list view
				// has no header rows. The topic id goes to the detail screen under "id" and is -1
				// if the server sent none.
				intent.putExtra("id", mTopicList.get(position).id);
				startActivity(intent);
			}
		});
		
		mTextViewNoContent = (TextView)findViewById(R.id.textViewNoContent);
    }

    /**
     * Message 0 is the only one handled, and it ends the pull-to-refresh spinner. It is posted
     * with a delay after each request, or at once when the last page is reached.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mPullToRefreshScrollView.onRefreshComplete();
				break;
			}
		};
	};
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.search:
        	refreshData();
        	break;
        }
    }
    
	/**
	 * Same reset as a pull down, to page 1 in replace mode, so results for a new keyword never mix
	 * with the previous list.
	 */
	private void refreshData() {
		mIsUpdate = true;
		mPageNum = 1;
		loadNetData();
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}
    
    private void loadNetData() {
    	String searchKey = mEditText.getText().toString();
    	// With no keyword nothing is sent: the spinner stops and pending message-0 posts are
    	// dropped.
    	if(TextUtils.isEmpty(searchKey)){
    		mPullToRefreshScrollView.onRefreshComplete();
    		mHandler.removeMessages(0);
    		return;
    	}
		showProgress();
        VolleyHelper.searchTopics(mContext, mPageNum, mPageSize, App.mUser.userId, searchKey, App.mUser.merchantId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On a failed reply to a pull up the page step is undone. A failed
                        // first-page reply leaves the list as it was.
                        if (isSuccess(response)) {
                            JSONObject content = response.optJSONObject("content");
                            JSONArray items = content.optJSONArray("items");

                            mIsLastPage = content.optBoolean("lastPage");

                            // In replace mode the old rows are cleared only here, after a good
                            // reply, so a failed search keeps showing the previous results.
                            if (mIsUpdate) {
                                mTopicList.clear();
                            }

                            for (int index = 0; index < items.length(); ++index) {
                                JSONObject item = items.optJSONObject(index);

                                Topic t = new Topic();
                                t.userName = Util.checkNetString(item.optString("userName", ""), "");
                                t.userHeadPic = Util.getImgNetUrl(item.optString("userHeadPic", ""));
                                t.createTime = TimeUtil.longFormat4(item.optLong("createTime"));
                                // Stored already formatted for display: a count of 5 becomes
                                // 回应（5）, and a missing count shows 0.
                                t.comments = "回应（" + item.optInt("comments", 0) + "）";
                                t.id = item.optInt("id", -1);
                                t.name = Util.checkNetString(item.optString("name", ""), "");
                                // Any nonzero recommend value counts as recommended.
                                t.recommend = item.optInt("recommend", 0) != 0;

                                mTopicList.add(t);
                            }

                            // The empty-state text follows the whole list, not this page, so an
                            // empty later page keeps the earlier rows visible.
                            if(mTopicList.size()==0){
                            	mTextViewNoContent.setVisibility(View.VISIBLE);
                            }else{
                            	mTextViewNoContent.setVisibility(View.GONE);
                            }
                            
                            
                            // update ui
                            mTopicAdapter.notifyDataSetChanged();
                        } else if (!mIsUpdate) {
                            mPageNum--;
                        }
                    }
                }, mErrorListener);
    }

    /**
     * Wraps the shared errorListener so that a failed pull up first steps mPageNum back, and so
     * the empty-state text matches what is still in the list.
     */
    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
        	 if (!mIsUpdate) {
        	     mPageNum--;
        	 }
        	 if(mTopicList.size()==0){
             	mTextViewNoContent.setVisibility(View.VISIBLE);
             }else{
             	mTextViewNoContent.setVisibility(View.GONE);
             }
        	
        	errorListener.onErrorResponse(error);
        }
    };

    /**
     * One result row, with every field already formatted by loadNetData so that getView only
     * copies them into views.
     */
    class Topic {
        String userName;
        String userHeadPic;
        String createTime;
        String comments;
        String name;
        int id;
        boolean recommend;
    }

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
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through the ViewHolder stored as the view tag, so the findViewById
            // lookups run once per inflated row.
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.topic_item_layout, parent, false);
                holder = new ViewHolder();
                holder.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
                holder.textViewContent = (TextView)convertView.findViewById(R.id.textViewContent);
                holder.textViewRecommend = (TextView)convertView.findViewById(R.id.textViewRecommend);
                holder.textViewReplyCount = (TextView)convertView.findViewById(R.id.textViewReplyCount);
                holder.textViewTime = (TextView)convertView.findViewById(R.id.textViewTime);
                holder.imageViewPic = (CircleImageView)convertView.findViewById(R.id.imageViewPic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            Topic topic = mTopicList.get(position);

            holder.textViewName.setText(topic.userName);
            holder.textViewContent.setText(topic.name);
            VolleyHelper.loadImageByNetworkImageView(topic.userHeadPic, holder.imageViewPic, R.drawable.transparent, R.drawable.transparent);
            holder.textViewReplyCount.setText(topic.comments);
            holder.textViewTime.setText(topic.createTime);
            
            // Both branches set visibility because a recycled row may still carry the previous
            // topic's state. INVISIBLE keeps the badge's space so the rows line up.
            if(topic.recommend){
            	holder.textViewRecommend.setVisibility(View.VISIBLE);
            }else{
            	holder.textViewRecommend.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView textViewName;
            TextView textViewContent;
            TextView textViewRecommend;
            TextView textViewReplyCount;
            TextView textViewTime;
            CircleImageView imageViewPic;
        }
    }
}
