/*
 * Shows the paged list of users who joined the activity whose id comes from the intent extra "id",
 * with pull-down refresh, pull-up load-more and a button that cancels the current user's own
 * registration. refreshTask and loadMoreTask set currentPage, isLastPage and mIsRefresh, and then
 * call LoadHttp, which requests one page of 10. Its response callback reads mIsRefresh to decide
 * whether to clear mAttendDataList before appending. Each task also posts a delayed message 0 as a
 * two-second fallback that ends the refresh animation, and a successful response ends it at once
 * instead. JoinListAdapter renders mAttendDataList as rows with an avatar, a name and up to three
 * labels.
 */
package com.solbeno.xincap.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.mob.tools.gui.PullToRefreshView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.DialogUtils;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.CircleImageView;
import com.solbeno.xincap.widget.NoScrollListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent with both the join-list request and the cancel request; it is -1 when the intent
     * carries no "id" extra.
     */
    private int mActivityId;
    private PullToRefreshView pulltorefreshview = null;
    private NoScrollListView listview = null;
    /**
     * One-based. A refresh resets it to 1, and each load-more increments it before the request is
     * sent and steps it back when that request fails.
     */
    private int currentPage = 1;
    /**
     * Copied from the response's "lastPage" flag; while true, a pull-up only ends the animation
     * and shows a toast instead of sending a request.
     */
    private boolean isLastPage = false;
    /**
     * Shared by both tasks and read later in the response callbacks: true means clear the list
     * before appending, false means append and step the page back on failure.
     */
    private boolean mIsRefresh = true;
    private JoinListAdapter mJoinListAdapter;
    private ArrayList<AttendData> mAttendDataList = new ArrayList<AttendData>();

    private PullToRefreshScrollView mPullToRefreshScrollView;

    // Message 0 ends the pull-to-refresh animation
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mPullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityId = getIntent().getIntExtra("id", -1);
        setContentView(R.layout.activity_attend_list);
        TextView titleText = (TextView) findViewById(R.id.common_title_text);
        titleText.setText("报名");

        TextView textViewQuit = (TextView) findViewById(R.id.right);
        textViewQuit.setText("退出");
        textViewQuit.setTextSize(12f);
        textViewQuit.setVisibility(View.VISIBLE);
        textViewQuit.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadMoreTask();
            }
        });

        listview = (NoScrollListView) findViewById(R.id.activity_listview);
        TextView emptyView = (TextView) findViewById(R.id.textViewNoContent);
        listview.setEmptyView(emptyView);
        mJoinListAdapter = new JoinListAdapter();
        listview.setAdapter(mJoinListAdapter);

        // The first load goes through the same path as a pull-down, so the page starts at 1 and
        // the list is cleared before filling.
        refreshTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
            }
            break;
            case R.id.right: {
                // Only the confirm button gets a listener; the other button passes null and just
                // closes the dialog.
                DialogUtils.showTwoButtonDialogWithoutTitle(this, "是否取消报名？", "取消", null, "确定", new DialogUtils.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog) {
                        showProgress();
                        // isSuccess closes the progress dialog and shows the server's msg on
                        // rejection; transport failures go to the shared errorListener, which also
                        // closes it. The activity finishes only on success.
                        VolleyHelper.joinActivityCancel(mContext, mActivityId, App.mUser.userId, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                if (isSuccess(jsonObject)) {
                                    ToastUtils.showShort(mContext, "取消报名成功");
                                    finish();
                                }
                            }
                        }, errorListener);
                    }
                });
            }
            break;
        }
    }

    public void refreshTask() {
        currentPage = 1;
        isLastPage = false;
        mIsRefresh = true;
        LoadHttp();
        // Fallback stop for the refresh animation two seconds from now, used when no successful
        // response arrives to end it sooner.
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    public void loadMoreTask() {
        if (!isLastPage) {
            // The page is raised before the request is built, so LoadHttp sends the new value; for
            // example, 1 becomes 2, and a failure sets it back to 1.
            currentPage++;
            mIsRefresh = false;
            LoadHttp();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            mPullToRefreshScrollView.onRefreshComplete();
            ToastUtils.showLong(mContext, "最后一页");
        }
    }

    public void LoadHttp() {
        showProgress();
        // The page size is fixed at 10, and currentPage is read here at send time, not when the
        // response arrives.
        VolleyHelper.findActivityJoinUser(mContext, currentPage, 10, mActivityId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (isSuccess(jsonObject)) {
                    JSONObject content = jsonObject.optJSONObject("content");
                    JSONArray items = content.optJSONArray("items");
                    // The list is cleared only after a successful refresh, so a failed refresh
                    // keeps the rows already shown.
                    if (mIsRefresh)
                        mAttendDataList.clear();
                    isLastPage = content.optBoolean("lastPage");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        AttendData info = new AttendData();
                        info.userName = Util.checkNetString(item.optString("userName"), "");
                        info.headPic = Util.getImgNetUrl(item.optString("headPic", ""));
                        // Labels are one comma-separated string, so "a,b,c,d" gives four entries
                        // and the adapter shows the first three; an empty string gives an empty
                        // array.
                        info.selfLabel = TextUtils.split(Util.checkNetString(item.optString("selfLabel"), ""), ",");
                        info.position = Util.checkNetString(item.optString("position"), "");
                        mAttendDataList.add(info);
                    }
                    mJoinListAdapter.notifyDataSetChanged();
                    // If the two-second fallback has not fired yet, it is replaced by an immediate
                    // message so the animation stops now; if it already fired, nothing more is
                    // sent.
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessage(0);
                    }
                } else if (!mIsRefresh) {
                    currentPage--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed load-more steps the page back, so the next pull-up asks for it again.
                if (!mIsRefresh)
                    currentPage--;
                errorListener.onErrorResponse(volleyError);
            }
        });
    }

    class JoinListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public JoinListAdapter() {
            mLayoutInflater = LayoutInflater.from(mContext);

        }

        @Override
        public int getCount() {
            return mAttendDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when there is no view to recycle; otherwise the holder stored
            // in the tag supplies the three label views without new lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.attend_list_item, parent, false);
                holder = new ViewHolder();
                holder.headImage = (CircleImageView) convertView.findViewById(R.id.imageViewPic);
                holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                holder.textViewLabel = new TextView[3];
                holder.textViewLabel[0] = (TextView) convertView.findViewById(R.id.textViewLabel0);
                holder.textViewLabel[1] = (TextView) convertView.findViewById(R.id.textViewLabel1);
                holder.textViewLabel[2] = (TextView) convertView.findViewById(R.id.textViewLabel2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AttendData data = mAttendDataList.get(position);
            VolleyHelper.loadImageByNetworkImageView(data.headPic, holder.headImage, 0);
            holder.textViewName.setText(data.userName);
            // All labels are hidden first because a recycled row may still show another user's
            // labels; for example, after a row with three labels, a user with one leaves labels 1
            // and 2 hidden. INVISIBLE keeps their space in the layout.
            for (int i = 0; i < holder.textViewLabel.length; i++) {
                holder.textViewLabel[i].setVisibility(View.INVISIBLE);
            }
            if (data.selfLabel != null) {
                // Capped at 3 because the row has only three label views.
                int length = Math.min(3, data.selfLabel.length);
                for (int i = 0; i < length; i++) {
                    holder.textViewLabel[i].setText(data.selfLabel[i]);
                    holder.textViewLabel[i].setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            CircleImageView headImage;
            TextView textViewName;
            TextView[] textViewLabel;
        }
    }

    /**
     * One parsed row; headPic already holds the result of Util.getImgNetUrl, and selfLabel holds
     * the split label strings.
     */
    class AttendData {
        public String userName;
        public String headPic;
        public String position;
        public String[] selfLabel;
    }
}
