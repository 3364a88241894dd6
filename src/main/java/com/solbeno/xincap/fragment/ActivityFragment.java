/*
 * Shows a paged list of activities fetched from the server, with pull-down to reload the first
 * page and pull-up to append the next. The refresh callbacks or reloadData set the paging fields
 * (mPageNum, mIsUpdate, mIsLastPage) before loadNetData runs, and the Volley response reads them
 * back. parseNetData then replaces or appends to mActivityInfoList, and ActivityAdapter redraws
 * from that list. A failed pull-up steps its page back. After each response an empty-list header
 * row is added or removed, and mHandler ends the pull animation.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class ActivityFragment extends BaseFragment{
    private PullToRefreshListView mPullToRefreshListView;
    private List<ActivityInfo> mActivityInfoList = new ArrayList<>();
    private ActivityAdapter mActivityAdapter;
    /**
     * True while the next response should replace the list with page 1, false while it should be
     * appended after a pull-up; it also decides whether a failed request steps mPageNum back.
     */
    private boolean mIsUpdate = true;
    /**
     * Taken from the server's lastPage flag on each successful parse; when true, pull-up only ends
     * the animation and shows a toast instead of requesting.
     */
    private boolean mIsLastPage = false;
    /**
     * 1-based page to request; incremented before a pull-up request and decremented if that
     * request fails.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    /**
     * Empty-state row, inflated lazily on the first response and then reused as a list header.
     */
    private TextView mTextViewNoContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base call must run first because it sets mActivity and mContext, which initView and
        // loadNetData use. The instance can outlive its view, so a new view loads page 1 again.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_fragment, container, false);
        initView(view);
        // With mIsUpdate set, parseNetData clears the retained mActivityInfoList instead of
        // appending to it.
        mIsUpdate = true;
        mPageNum = 1;
        loadNetData();
        return view;
    }

    @Override
    public void reloadData() {
        // Resets every paging field, including the last-page flag, so a reload starts over from
        // page 1 and replaces the list.
        mIsUpdate = true;
        mIsLastPage = false;
        mPageNum = 1;
        mPageSize = 10;

        loadNetData();

        // BaseFragment's reloadData has an empty body.
        super.reloadData();
    }

    private void initView(View view) {
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listView);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsUpdate = true;
                mPageNum = 1;
                loadNetData();
                // The refresh indicator is closed after a fixed 2 seconds through mHandler,
                // independent of when the response arrives.
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsUpdate = false;
                // Once the server has reported the last page, nothing is requested and the
                // indicator is closed at once.
                if(mIsLastPage) {
                    mHandler.sendEmptyMessage(0);
                    ToastUtils.showShort(mContext, "已经是最后一页");
                } else {
                    // The page advances before the request, and a failure in loadNetData or
                    // mErrorListener steps it back. Example: on page 2, pull-up asks for page 3; a
                    // failure returns mPageNum to 2, so the next pull-up asks for 3 again.
                    mPageNum++;
                    loadNetData();
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }

            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The empty view is a header row too, and opens nothing.
                if(position < mPullToRefreshListView.getRefreshableView().getHeaderViewsCount()) {
                    return;
                }
                Intent intent = new Intent(mActivity, ActivityDetailActivity.class);
                // Subtracts the header rows so the ListView position maps to an index in
                // mActivityInfoList; with one header, position 1 opens item 0.
                intent.putExtra("activityId", mActivityInfoList.get(position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount()).id);
                startActivity(intent);
            }
        });
        mPullToRefreshListView.setFocusable(false);
        mActivityAdapter = new ActivityAdapter(mContext);
        mPullToRefreshListView.setAdapter(mActivityAdapter);
    }

    private void testData() {
        for(int i=0; i<10; i++) {
            ActivityInfo info = new ActivityInfo();
            info.name = "活动"+i;
            mActivityInfoList.add(info);

        }
        mActivityAdapter.notifyDataSetChanged();
    }

    private void loadNetData() {
        // Shows the host activity's progress dialog; isSuccess closes it on a successful reply and
        // the base errorListener closes it on a Volley error.
        showProgress();

        VolleyHelper.getActivityListByPage(mContext, mPageNum, mPageSize, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                // When the reply is not successful, isSuccess also toasts the server's msg.
                if(isSuccess(arg0)) {
                    JSONObject content = arg0.optJSONObject("content");
                    parseNetData(content);
                } else if(!mIsUpdate) {
                    // A rejected pull-up puts the page number back; page-1 loads leave it at 1.
                    mPageNum--;
                }
                // Runs on both branches, so the empty row matches the list after every reply.
                showEmptyViewIfNeed();
            }
        }, mErrorListener);
    }

    private void showEmptyViewIfNeed() {
        ListView listView = mPullToRefreshListView.getRefreshableView();
        if(mTextViewNoContent == null) {
            // The height is the list's measured height at this first call, so the empty row fills
            // the list area as laid out at that moment.
            mTextViewNoContent = (TextView) LayoutInflater.from(mContext).inflate(R.layout.empty_view_layout, null);
            int height = listView.getMeasuredHeight();
            AbsListView.LayoutParams ll = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            mTextViewNoContent.setLayoutParams(ll);
        }
        // Removing before the size check keeps the header from being added twice and drops it once
        // items arrive. For example, an empty first page adds it, and a later page with items
        // removes it.
        listView.removeHeaderView(mTextViewNoContent);
        if(mActivityInfoList.size() == 0) {
            listView.addHeaderView(mTextViewNoContent);
        }
    }

    private void parseNetData(JSONObject content) {
        JSONArray items = content.optJSONArray("items");
        // Page-1 loads replace the list; pull-up loads append to it.
        if (mIsUpdate) {
            mActivityInfoList.clear();
        }
        // A missing lastPage key reads as false, so pull-up keeps requesting further pages.
        mIsLastPage = content.optBoolean("lastPage");
        for(int i=0; i<items.length(); i++) {
            JSONObject item = items.optJSONObject(i);

            ActivityInfo info = new ActivityInfo();
            info.endJoinTime = item.optLong("startTime");
            info.id = item.optInt("id");
            // Missing numeric fields read as 0 and missing strings as empty text, so a partial
            // item still produces a row.
            info.joinNum = item.optInt("joinNum", 0);
            info.joinStatu = item.optInt("joinStatu");
            info.name = item.optString("name", "");
            info.picUrl = item.optString("picUrl", "");
            info.type = item.optString("categoryName", "");

            mActivityInfoList.add(info);
        }
        // Notifies once after the whole batch rather than once per item.
        mActivityAdapter.notifyDataSetChanged();
    }

    /**
     * This steps a failed pull-up's page back and updates the empty view, then hands off to the
     * base listener, which closes the progress dialog and shows an error toast.
     */
    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            if(!mIsUpdate) {
                mPageNum--;
            }
            showEmptyViewIfNeed();
            errorListener.onErrorResponse(e);
        }
    };

    class ActivityAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public ActivityAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count comes straight from mActivityInfoList; header rows are handled by the
            // ListView, not by this adapter.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A fresh row caches its child views in a ViewHolder set as its
            // tag, and a recycled row reuses that holder, so each view below is set again for the
            // new position.
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_item_layout, parent, false);
                viewHolder = new ViewHolder();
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
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only row 0 uses activity_timeline_0. Every other row is set back to
            // activity_timeline, which matters because a recycled row may have shown row 0 before.
            if(position == 0) {
                viewHolder.imageViewTimeLine.setImageResource(R.drawable.activity_timeline_0);
            } else {
                viewHolder.imageViewTimeLine.setImageResource(R.drawable.activity_timeline);
            }

            ActivityInfo info = mActivityInfoList.get(position);

            viewHolder.textViewName.setText(info.name);
            // Concatenating with an empty string turns the int into text; passing the int alone
            // would call the resource-id overload of setText.
            viewHolder.textViewJoinCount.setText(""+info.joinNum);

            // Join status codes as sent by the server
            switch (info.joinStatu) {
                case -10:
                    viewHolder.textViewStatus.setBackgroundResource(R.drawable.activity_status_disable);
                    viewHolder.textViewStatus.setText("报名截止");
                    break;
                case -5:
                    viewHolder.textViewStatus.setBackgroundResource(R.drawable.activity_status_disable);
                    viewHolder.textViewStatus.setText("活动结束");
                    break;
                case 0:
                    viewHolder.textViewStatus.setBackgroundResource(R.drawable.activity_status_enable);
                    viewHolder.textViewStatus.setText("可报名");
                    break;
                case 1:
                    viewHolder.textViewStatus.setBackgroundResource(R.drawable.activity_status_disable);
                    viewHolder.textViewStatus.setText("已报名");
                    break;
                case 2:
                    viewHolder.textViewStatus.setBackgroundResource(R.drawable.activity_status_disable);
                    viewHolder.textViewStatus.setText("报名额满");
                    break;
            }

            // picUrl goes through Util.getImgNetUrl before loading, and the same default drawable
            // is passed for both placeholder arguments.
            String imageUrl = Util.getImgNetUrl(info.picUrl);
            VolleyHelper.loadImageByNetworkImageView(imageUrl, viewHolder.imageView, R.drawable.default_activity_list_img, R.drawable.default_activity_list_img);

            // Year, month and day are all taken from the single endJoinTime timestamp.
            viewHolder.textViewYear.setText(TimeUtil.getYear(info.endJoinTime));
            viewHolder.textViewMonth.setText(TimeUtil.getMonth(info.endJoinTime));
            viewHolder.textViewDate.setText(TimeUtil.getDate(info.endJoinTime));
            viewHolder.textViewType.setText(Util.checkNetString(info.type, ""));

            return convertView;
        }

        class ViewHolder {
            TextView textViewDate;
            TextView textViewName;
            TextView textViewJoinCount;
            TextView textViewMonth;
            TextView textViewStatus;
            TextView textViewType;
            TextView textViewYear;

            NetworkImageView imageView;
            ImageView imageViewTimeLine;
        }
    }

    /**
     * Row model filled by parseNetData; joinStatu holds the server's status code that getView
     * switches on, and id is passed to the detail screen on click.
     */
    class ActivityInfo {
        String name;
        int joinNum;
        int joinStatu;
        String type;
        long endJoinTime;
        int id;
        String picUrl;
    }

    /**
     * Message 0 ends the pull-to-refresh animation; it is sent after a 2-second delay following a
     * request, or at once on the last page.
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
}
