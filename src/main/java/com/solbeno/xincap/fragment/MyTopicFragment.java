/*
 * Shows the current user's favorited topics in a pull-to-refresh list that is filled page by page
 * from the server. Pull-down and onResume reset to page 1 and replace the rows, while pull-up
 * moves to the next page and appends. The success listener and the error listener share mIsUpdate
 * and mPageNum: mIsUpdate decides whether a response replaces or extends mTopicList, and a failed
 * append steps the page back. Handler message 0 ends the refresh animation on a timer, not when
 * the response arrives. A long press on a row offers deletion, and a tap opens the topic detail.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.activity.TopicDetailActivity;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTopicFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private List<Topic> mTopicList = new ArrayList<Topic>();
    private TopicAdapter mTopicAdapter;
    /**
     * True means the next successful response replaces mTopicList; false means it is appended. Set
     * just before each request is sent.
     */
    private boolean mIsUpdate = true;
    /**
     * Taken from the server's lastPage flag on each successful response. Pull-up checks it to
     * decide whether to send a request at all.
     */
    private boolean mIsLastPage = false;
    private int mPageNum = 1;  //默认第一页
    /**
     * onResume can enlarge this, and the larger value stays for later pull-ups.
     */
    private int mPageSize = 10; //每页拉去10条数据
    private int mCategoryId = 1;
    /**
     * Created on the first call to showEmptyViewIfNeed and reused as a list header after that.
     */
    private TextView mTextViewNoContent;
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.my_topic_fragment, container, false);
        initView(view);
        return view;
    }
    
    private void initView(View view) {
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
        // OnRefreshListener2 gives pull-down and pull-up separate callbacks, so each can set the
        // page and mode on its own.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsUpdate = true;  //下拉刷新
                mPageNum = 1;
                loadNetData();
                // The indicator is closed 2000 ms after the request is sent, whether or not the
                // response has arrived by then.
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsUpdate = false;
                
                if (mIsLastPage) {
                    // On the last page no request is made, so the indicator is closed at once
                    // instead of after a delay.
                    mHandler.sendEmptyMessage(0);
                    ToastUtils.showShort(mContext, "已经是最后一页");
                } else {
                    // The page is advanced before the request. Both failure paths undo this, so if
                    // page 3 fails, mPageNum returns to 2 and the next pull-up asks for 3 again.
                    mPageNum++;
                    loadNetData();
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        });
        // The adapter reads mTopicList directly, so every change to the list must be followed by
        // notifyDataSetChanged.
        mTopicAdapter = new TopicAdapter(mContext);
        mPullToRefreshListView.setAdapter(mTopicAdapter);
    };

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. Only message 0 does anything.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                mPullToRefreshListView.onRefreshComplete();
                break;

            default:
                break;
            }

        };
    };
    
    @Override
    public void onResume() {
        super.onResume();
        mIsUpdate = true;  //下拉刷新
        //页面回来，按已加载的条数从第一页重新拉取
        if (mTopicList.size() > 0) {
            mPageNum = 1;
            mPageSize = Math.max(10, mTopicList.size());
        } else {
            mPageNum = 1;
            mPageSize = 10;
        }
        loadNetData();
    }

    private void loadNetData() {
        showProgress();
        // Volley delivers both listeners on the main thread, so they can change the list and views
        // directly.
        VolleyHelper.MyTopicFavorites(mContext, App.mUser.userId, mPageNum, mPageSize, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response)) {
                    JSONObject content = response.optJSONObject("content");
                    JSONArray items = content.optJSONArray("items");//当前页返回的列表
                    mIsLastPage = content.optBoolean("lastPage");//是否是最后一页

                    // The list is cleared only after a successful refresh response, so a failed
                    // refresh keeps the old rows on screen.
                    if (mIsUpdate) {
                        mTopicList.clear();
                    }

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        if (item != null) {
                            Topic topic = new Topic();
                            // Missing text fields become empty strings, so the adapter never sets
                            // null text.
                            topic.id = Util.checkNetString(item.optString("id", ""), "");
                            topic.userName = Util.checkNetString(item.optString("userName", ""), "");
                            topic.content = Util.checkNetString(item.optString("name", ""), "");
                            topic.userHeadPic = Util.getImgNetUrl(item.optString("userHeadPic", ""));
                            // The time is turned into display text once, at parse time, so the
                            // shown value does not change until the next load.
                            topic.createTime = TimeUtil.getInterval(item.optLong("createTime"));
                            // Builds the reply label here. For example, 3 comments gives "回应（3）",
                            // and a missing count gives "回应（0）".
                            topic.comments = "回应（"+ item.optInt("comments", 0) + "）";
                            int recommend = item.optInt("recommend", 0);
                            // Any nonzero recommend value marks the topic as recommended.
                            topic.recommend = recommend != 0;
                            mTopicList.add(topic);
                        }
                    }
                    // Updates the empty hint before the adapter refresh, so the header and the
                    // rows change in the same layout pass.
                    showEmptyViewIfNeed();
                    mTopicAdapter.notifyDataSetChanged();
                } else if (!mIsUpdate) {
                    mPageNum--;
                }
            }
        }, mErrorListener);
    }

    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
              // Shows the empty hint before passing the error on to the base fragment's handler.
              // A failed pull-up steps the page back so the next one asks for it again.
              if (!mIsUpdate) {
                  mPageNum--;
              }
              showEmptyViewIfNeed();//请求失败时也显示空提示
              MyTopicFragment.this.errorListener.onErrorResponse(error);
          }
        };

    private void showEmptyViewIfNeed() {
    	// The hint is a header of the inner ListView, not an empty view, so it scrolls with the
    	// list and is included in the adapter positions.
    	ListView listView = mPullToRefreshListView.getRefreshableView();
    	if (mTextViewNoContent == null) {
    		mTextViewNoContent = (TextView) LayoutInflater.from(mContext).inflate(R.layout.empty_view_layout, null);
			// The header's height is fixed at the list's measured height at the moment of this
			// first call, so the hint fills the visible list area.
			final int height = listView.getMeasuredHeight();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			mTextViewNoContent.setLayoutParams(params);
    	}
    	// The header is always removed and then added back only when the list is empty, so there
    	// is at most one copy. Deleting the last topic shows it, and a reload that brings rows
    	// hides it.
    	listView.removeHeaderView(mTextViewNoContent);
        if (mTopicList.size() == 0) {
        	listView.addHeaderView(mTextViewNoContent);
        }
	}
    
    /**
     * Long-press menu with a single delete option. The row is removed locally only after the
     * server reports success, unless a reload has replaced it by then. The position is the index
     * captured when the row was bound.
     */
    public void showPhotoDialog(final String id, final int position){
        final Topic topic = mTopicList.get(position);
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog1);
        TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
        tv_paizhao.setText(R.string.delete_favorite);
        TextView tv_quxiao = (TextView) window.findViewById(R.id.tv_content2);
        // Hides the second option, so the dialog shows the delete entry only.
        tv_quxiao.setVisibility(View.GONE);

        tv_paizhao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The request carries the topic id captured at bind time. The captured Topic
                // object, not the index, is removed later.
                VolleyHelper.delMyFavorite(mContext, App.mUser.userId, id, "2", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccess(response)) {
                        	ToastUtils.showShort(mContext, "删除成功");
                        	mTopicList.remove(topic);
                        	showEmptyViewIfNeed();
                        	mTopicAdapter.notifyDataSetChanged();
                        }
                    }
                }, errorListener);
                // The dialog closes as soon as the request is sent, without waiting for the server
                // to answer.
                dlg.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    //专题分类数据（暂时没卵用）
    class Category {
        int id;
        String name;
    }

    //话题实体
    class Topic {
        String content;
        String comments;
        String id;
        String userName;
        String userHeadPic;
        boolean recommend;
        String createTime;
    }

    /**
     * Binds mTopicList rows to topic_item_layout. It reads the fragment's list directly instead of
     * holding a copy.
     */
    class TopicAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public TopicAdapter(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.topic_item_layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.topic_rl = (RelativeLayout) convertView.findViewById(R.id.topic_rl);//内容
                viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                viewHolder.textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
                viewHolder.textViewRecommend = (TextView) convertView.findViewById(R.id.textViewRecommend);
                viewHolder.textViewReplyCount = (TextView) convertView.findViewById(R.id.textViewReplyCount);
                viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
                viewHolder.imageViewPic = (CircleImageView) convertView.findViewById(R.id.imageViewPic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Topic topic = mTopicList.get(position);
            viewHolder.textViewName.setText(topic.userName);
            viewHolder.textViewContent.setText(topic.content);
            // The same transparent drawable is used while the avatar loads and when loading fails.
            VolleyHelper.loadImageByNetworkImageView(topic.userHeadPic, viewHolder.imageViewPic, R.drawable.transparent, R.drawable.transparent);
            
            viewHolder.textViewReplyCount.setText(topic.comments);
            viewHolder.textViewTime.setText(topic.createTime);
            if (topic.recommend) {
                viewHolder.textViewRecommend.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, keeps the badge's space, so rows line up whether or not
                // they are recommended.
                viewHolder.textViewRecommend.setVisibility(View.INVISIBLE);
            }

            //弹出对话框
            viewHolder.topic_rl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                  showPhotoDialog(mTopicList.get(position).id, position);
                    // Returning true consumes the long press, so the row's click does not follow.
                    return true;
                }
            });
            viewHolder.topic_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The detail screen takes the id as an int, so topic ids must be numeric
                    // strings. Integer.parseInt throws on anything else, including the empty
                    // default.
                    intent.putExtra("id", Integer.parseInt(mTopicList.get(position).id));
                    intent.setClass(mContext, TopicDetailActivity.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView textViewReplyCount;
            CircleImageView imageViewPic;
            TextView textViewContent;
            TextView textViewName;
            TextView textViewRecommend;
            TextView textViewTime;
            RelativeLayout topic_rl;
        }
    }

}
