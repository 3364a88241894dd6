/*
 * Shows the current user's activities as a paged list fetched from the server, inside a
 * pull-to-refresh scroll view. onCreate builds the views and loads page 1. Pull-down reloads from
 * page 1 and replaces the list; pull-up appends the next page unless the last response reported
 * lastPage. loadNetData parses each item into an ActivityInfo in mActivityInfoList, which the
 * inner adapter reads by position, and mIsUpdate (set by each pull before its request) decides
 * whether a response replaces or appends and whether a failure rolls the page back. Long-pressing
 * a joined row opens a dialog that asks the server to leave that activity and drops the row on
 * success.
 */
package com.solbeno.xincap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.bean.User;
import com.solbeno.xincap.constants.NavigationType;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActivityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backs the adapter directly: cleared and refilled on refresh, appended to on pull-up, and
     * shrunk when the user leaves an activity.
     */
    private List<ActivityInfo> mActivityInfoList = new ArrayList<>();
    private ActivityAdapter mActivityAdapter;
    private ImageView btnBack;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private View mEmptyView;
    /**
     * True for the first load and for pull-down, so the response replaces the list; pull-up sets
     * it false so the response appends and a failed request steps mPageNum back.
     */
    private boolean mIsUpdate = true;
    private ListView mListView;
    /**
     * Copied from the "lastPage" flag of each successful response; while true, pull-up sends no
     * request.
     */
    private boolean mIsLastPage = false;
    /**
     * Pages start at 1. Pull-down resets this to 1, and pull-up increments it before requesting
     * and steps it back when that request fails.
     */
    private int mPageNum = 1;
    /**
     * Sent with every request; each pull-up asks for this many more rows.
     */
    private int mPageSize = 10;

    // Message 0 ends the pull-to-refresh animation
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mPullToRefreshScrollView.onRefreshComplete();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity);
        initView();
        // Field defaults make this first request a replacing load of page 1.
        loadNetData();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.common_title_text);
        title.setText("我的活动");
        // The loop does not stop at the first match, so the last entry whose id equals ACTIVITY
        // sets the title; entries with a null id are skipped.
        for (User.NavigationInfo info : App.mUser.mNavigationInfoList) {
            if (info.id != null && info.id.equals(NavigationType.ACTIVITY)) {
                title.setText("我的" + info.title);
            }
        }
        btnBack = (ImageView) findViewById(R.id.back);
        btnBack.setOnClickListener(this);

        mEmptyView = findViewById(R.id.textViewNoContent);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mIsUpdate = true;
                mPageNum = 1;
                loadNetData();
                // The refresh indicator closes after a fixed 2000 ms whether or not the response
                // has arrived.
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mIsUpdate = false;

                // On the last page no request is sent: the indicator closes at once, a toast is
                // shown and mPageNum is left as it is.
                if (mIsLastPage) {
                    mHandler.sendEmptyMessage(0);
                    ToastUtils.showShort(mContext, "已经是最后一页");
                } else {
                    // Incremented before the request so loadNetData sends the next page: after
                    // page 1 this asks for page 2, and a failure steps it back to 1 so the next
                    // pull-up retries page 2.
                    mPageNum++;
                    loadNetData();
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        });

        mActivityAdapter = new ActivityAdapter(mContext);
        mListView = (ListView) findViewById(R.id.pull_listView);
        mListView.setAdapter(mActivityAdapter);
        // The empty view is shown while the adapter count is zero, including before the first
        // response arrives.
        mListView.setEmptyView(mEmptyView);
    }

    private void loadNetData() {

        showProgress();

        VolleyHelper.findUserActivity(mContext, App.mUser.userId, mPageNum, mPageSize, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response)) {

                    JSONObject content = response.optJSONObject("content");
                    JSONArray items = content.optJSONArray("items");
                    // Only a replacing load clears the list, so pull-up rows are added after the
                    // existing ones.
                    if (mIsUpdate) {
                        mActivityInfoList.clear();
                    }
                    mIsLastPage = content.optBoolean("lastPage");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);

                        ActivityInfo info = new ActivityInfo();
                        // The row's time text is taken from the item's "startTime" value, stored
                        // in this field.
                        info.endJoinTime = item.optLong("startTime");
                        info.id = item.optInt("id");
                        // Missing fields fall back to 0 for the numbers and to an empty string for
                        // the texts, so every row can be bound without null checks.
                        info.joinNum = item.optInt("joinNum", 0);
                        info.joinStatu = item.optInt("joinStatu");
                        info.name = item.optString("name", "");
                        info.address = item.optString("address", "");
                        info.picUrl = item.optString("picUrl", "");
                        info.type = item.optString("type");

                        mActivityInfoList.add(info);
                    }

                    // Notified once after the whole page is added, not per item.
                    mActivityAdapter.notifyDataSetChanged();
                } else if (!mIsUpdate) {
                    // A pull-up reply that isSuccess rejects puts the page number back; a rejected
                    // refresh leaves it at 1.
                    mPageNum--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mIsUpdate) {
                    mPageNum--;
                }
                // After the rollback the error goes to the shared errorListener, the same one the
                // leave request uses.
                errorListener.onErrorResponse(error);
            }
        });
    }

    /**
     * id is the activity id as text, sent with the leave request; position picks the row whose
     * ActivityInfo is captured now, before any later reload changes the list.
     */
    public void showPhotoDialog(final String id, final int position) {
        final ActivityInfo info = mActivityInfoList.get(position);
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // show() comes before setContentView so the dialog has laid out its own content first and
        // the custom layout then replaces it.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog1);
        TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
        tv_paizhao.setText("退出活动");
        TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
        // Hiding the second entry leaves leaving the activity as the only option.
        tv_content2.setVisibility(View.GONE);

        tv_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VolleyHelper.joinActivityCancel(mContext, id, App.mUser.userId, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccess(response)) {
                            ToastUtils.showShort(mContext, "退出成功");
                            // Removes the entry the dialog opened for; after a reload it is no
                            // longer in the list and nothing is removed.
                            mActivityInfoList.remove(info);
                            mActivityAdapter.notifyDataSetChanged();
                        }
                    }
                }, errorListener);
                // The dialog closes as soon as the request is sent, without waiting for the reply.
                dlg.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v.equals(btnBack)) {
            finish();
        }
    }

    class ActivityAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private int mDrawableSelfHeight;

        public ActivityAdapter(Context context) {
            super();
            mLayoutInflater = LayoutInflater.from(context);
            Drawable drawable = context.getResources().getDrawable(R.drawable.activity_status_enable);
            mDrawableSelfHeight = drawable.getIntrinsicHeight() / 2;
        }

        @Override
        public int getCount() {
            return mActivityInfoList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows never use getItem or getItemId; they read mActivityInfoList by position.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        class ViewHolder {
            RelativeLayout activity_rl;
            LinearLayout activity_ll;
            TextView activity_state;
            TextView activity_title;
            TextView activity_time;
            TextView activity_address;
            NetworkImageView activity_img;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row inflates its layout and caches its child views in a ViewHolder tag; a
            // recycled row reuses that holder so findViewById runs once per row view.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_my_activity, parent, false);

                holder = new ViewHolder();
                holder.activity_rl = (RelativeLayout) convertView.findViewById(R.id.activity_rl);
                holder.activity_ll = (LinearLayout) convertView.findViewById(R.id.activity_ll);
                holder.activity_state = (TextView) convertView.findViewById(R.id.activity_state);
                holder.activity_title = (TextView) convertView.findViewById(R.id.activity_title);
                holder.activity_time = (TextView) convertView.findViewById(R.id.activity_time);
                holder.activity_address = (TextView) convertView.findViewById(R.id.activity_address);
                holder.activity_img = (NetworkImageView) convertView.findViewById(R.id.activity_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ActivityInfo info = mActivityInfoList.get(position);
            holder.activity_title.setText(info.name);
            // The stored time is formatted by TimeUtil.longFormat3 behind a fixed label.
            holder.activity_time.setText("时间 : " + TimeUtil.longFormat3(info.endJoinTime));
            holder.activity_address.setText("地址 : " + info.address);

            // Each status code sets the label and band color; only code 0 (open for joining) uses
            // the pressed color, the other four share the unpressed one.
            switch (info.joinStatu) {
                case -10:// 报名截止
                    holder.activity_ll.setBackgroundColor(getResources().getColor(R.color.activity_state_unpress));
                    holder.activity_state.setText("报名截止");
                    break;
                case -5:// 活动结束
                    holder.activity_ll.setBackgroundColor(getResources().getColor(R.color.activity_state_unpress));
                    holder.activity_state.setText("活动结束");
                    break;
                case 0:// 可报名
                    holder.activity_ll.setBackgroundColor(getResources().getColor(R.color.activity_state_press));
                    holder.activity_state.setText("可报名");
                    break;
                case 1:// 已报名
                    holder.activity_ll.setBackgroundColor(getResources().getColor(R.color.activity_state_unpress));
                    holder.activity_state.setText("已报名");
                    break;
                case 2:// 名额满
                    holder.activity_ll.setBackgroundColor(getResources().getColor(R.color.activity_state_unpress));
                    holder.activity_state.setText("报名额满");
                    break;
            }
            // picUrl is turned into a full image address, with the list placeholder shown until
            // the image loads.
            String imageUrl = Util.getImgNetUrl(info.picUrl);
            VolleyHelper.loadImageByNetworkImageView(imageUrl, holder.activity_img, R.drawable.list_activity_item_bg);

            // Listeners are set on every bind so a recycled row always acts on its current
            // position.
            holder.activity_rl.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    // Only joined rows (status 1) offer the leave dialog.
                    if (mActivityInfoList.get(position).joinStatu == 1) {
                        showPhotoDialog(mActivityInfoList.get(position).id + "", position);
                        return true;
                    }
                    // Other rows leave the long press unconsumed, so the tap handler below still
                    // runs when the finger lifts.
                    return false;
                }
            });
            holder.activity_rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens the detail screen with the activity's numeric id as the "activityId"
                    // extra.
                    Intent intent = new Intent(mActivity, ActivityDetailActivity.class);
                    intent.putExtra("activityId", mActivityInfoList.get(position).id);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * One row, filled from one JSON item in loadNetData and read by the adapter and the dialog.
     */
    class ActivityInfo {
        int id;
        String name;
        String type;
        String address;
        long endJoinTime;

        int joinNum;
        int joinStatu;
        String picUrl;
    }

}
