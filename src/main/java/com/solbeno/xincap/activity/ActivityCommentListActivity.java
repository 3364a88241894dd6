/*
 * Shows a paged list of comments for one object id and type inside a pull-to-refresh scroll view,
 * and lets the user post comments, delete their own and report other people's. Every load goes
 * through loadNetData, which requests page mPageNum of size mPageSize. parseNetData then either
 * replaces the list (mIsUpdate true) or appends to it, and records whether the server marked the
 * page as the last one. Pull-down, onResume, a new post and a delete all reset to page 1, while
 * pull-up advances the page and steps it back when the request fails. The adapter, the long-press
 * handler and the empty-state text all read mCommentList, so it is changed before
 * notifyDataSetChanged.
 */
package com.solbeno.xincap.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solbeno.xincap.utils.AppUtil;
import com.solbeno.xincap.utils.ComplainDialog;
import com.solbeno.xincap.utils.DialogUtils;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCommentListActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private ListView mListView;
    private CommentListAdapter mCommentListAdapter;
    private List<CommentData> mCommentList = new ArrayList<CommentData>();
    /**
     * True when the next response should replace mCommentList, false when it should be appended.
     * It also decides whether a failed load rolls mPageNum back.
     */
    private boolean mIsUpdate = true;
    /**
     * Taken from the lastPage flag of the latest successful response; pull-up checks it before
     * asking for another page.
     */
    private boolean mIsLastPage = false;
    /**
     * Page index starting at 1 and page size sent to findObjComment. The size grows past 10 when a
     * reload must cover everything already shown.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    /**
     * The commented object's id as a string. It stays null when the intent carries neither a
     * string id nor a non-negative int id.
     */
    private String mActivityId;
    private TextView mTextViewNoContent;
    /**
     * Sent unchanged with both the list request and the add-comment request; it is 0 when the
     * intent has no type.
     */
    private int mType;
    private EditText mEditTextPublishComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read as a string first. If it was stored as an int, getStringExtra returns
        // null and the int is converted instead, so 42 becomes "42", while -1 or a missing extra
        // leaves the id null.
        mActivityId = getIntent().getStringExtra("id");
        if (mActivityId == null) {
            int id = getIntent().getIntExtra("id", -1);
            if (id >= 0) {
                mActivityId = "" + id;
            }
        }
        mType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_comment_list_layout);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.common_title_text)).setText("评论列表");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.buttonSend).setOnClickListener(this);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
        // Both directions stop the spinner through mHandler message 0. This happens after a fixed
        // 2000 ms when a request is sent, and at once when there is nothing more to load, so the
        // spinner is not tied to the response arriving.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mIsUpdate = true;
                mPageNum = 1;
                loadNetData();
                //刷新完成
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // mIsUpdate turns false even on the last page. In that case no request is made and
                // mPageNum does not change.
                mIsUpdate = false;
                if (mIsLastPage) {
                    mHandler.sendEmptyMessage(0);
                    ToastUtils.showShort(mContext, "已经是最后一页");
                } else {
                    // The page is advanced before the request. A failed or unsuccessful response
                    // decrements it again, so the next pull-up asks for the same page.
                    mPageNum++;
                    loadNetData();
                    //刷新完成
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        });

        mCommentListAdapter = new CommentListAdapter(mContext);
        mListView = (ListView) findViewById(R.id.pull_listView);
        mListView.setAdapter(mCommentListAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes mCommentList directly, the same way getView does,
                // because the adapter's getItem returns null.
                final CommentData commentData = mCommentList.get(position);
                // userId was built from optInt, so it is never null here; a comment with no userId
                // holds "0".
                if (commentData.userId.equals(App.mUser.userId)) {
                    DialogUtils.showOnlyOneButtonDialog(mActivity, "删除", new DialogUtils.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(Dialog dialog) {
                            //删除
                            VolleyHelper.deleteComment(mContext, commentData.id, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject jsonObject) {
                                            if (isSuccess(jsonObject)) {
                                                ToastUtils.showLong(mContext, "删除评论成功");
                                                // Removed locally on success, then everything still
                                                // shown is reloaded in one page as onResume does, so
                                                // the next pull-up starts after it.
                                                mCommentList.remove(commentData);
                                                mCommentListAdapter.notifyDataSetChanged();
                                                mIsUpdate = true;
                                                mPageNum = 1;
                                                // For example, with 23 comments shown, a delete
                                                // leaves 22 and the reload asks for page 1 of size
                                                // 22; with 7 left it asks for page 1 of size 10.
                                                mPageSize = Math.max(10, mCommentList.size());
                                                loadNetData();
                                            }
                                        }
                                    }
                                    , errorListener);
                        }
                    });

                } else {
                    DialogUtils.showOnlyOneButtonDialog(mActivity, "举报", new DialogUtils.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(Dialog dialog) {
                            ComplainDialog.show(mActivity, new ComplainDialog.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(String value) {
                                    // The reporter's userId, the comment id, the literal "3" and
                                    // the reason typed into the dialog are sent. Only a success
                                    // reply gives the user feedback.
                                    VolleyHelper.complain(mContext, App.mUser.userId, commentData.id, "3", value, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject jsonObject) {
                                            if (isSuccess(jsonObject)) {
                                                ToastUtils.showLong(mContext, R.string.complaint_tips);
                                            }
                                        }
                                    }, errorListener);
                                }
                            });
                        }
                    });
                }

                return true;
            }
        });
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mTextViewNoContent = (TextView) findViewById(R.id.textViewNoContent);

        mEditTextPublishComment = (EditText) findViewById(R.id.editTextPublishComment);
    }

    /**
     * Reloads from page 1 with the current mPageSize, which may still be enlarged by an earlier
     * onResume or delete, then closes the spinner after 2000 ms.
     */
    private void refreshData() {
        mIsUpdate = true;
        mPageNum = 1;
        loadNetData();
        //刷新完成
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Cleared when a commenter's profile is opened, so the next onResume skips one reload; that
     * onResume sets it back to true.
     */
    private boolean mIsNeedRefresh = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including the first one after onCreate, reloads everything shown in a
        // single request. With 35 comments loaded it asks for page 1 of size 35, and with none it
        // asks for page 1 of size 10. A later pull-up then asks for page 2 of size 35, which is
        // items 36 to 70.
        if (mIsNeedRefresh) {
            mIsUpdate = true;
            if (mCommentList.size() > 0) {
                mPageNum = 1;
                mPageSize = Math.max(10, mCommentList.size());
            } else {
                mPageNum = 1;
                mPageSize = 10;
            }
            loadNetData();
        } else {
            mIsNeedRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.buttonSend:
                String comment = mEditTextPublishComment.getText().toString();
                // Util.isEmptyString decides which input counts as empty. Such input is refused
                // before any request is made.
                if (Util.isEmptyString(comment)) {
                    ToastUtils.showShort(mContext, "请输入您的评论");
                    return;
                }
                showProgress();
                VolleyHelper.addComment(mContext, mActivityId, App.mUser.userId, comment, -1, mType, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                if (isSuccess(jsonObject)) {
                                    ToastUtils.showShort(mContext, "发表评论成功！");
                                    mEditTextPublishComment.setText("");
                                    // On success the input is cleared and the list reloads from
                                    // page 1 so the new comment appears.
                                    refreshData();
                                }
                            }
                        }
                        , errorListener);
                break;
        }
    }


    /**
     * Only message 0 is handled, and it ends the pull-to-refresh animation. The Handler is created
     * during activity construction, so it runs on that thread's looper.
     */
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

    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // The empty-state text is shown on failure only if nothing has been loaded yet; the
            // base error listener then handles the error. A failed pull-up steps the page back.
            if (!mIsUpdate) {
                mPageNum--;
            }
            if (mCommentList.size() == 0) {
                mTextViewNoContent.setVisibility(View.VISIBLE);
            } else {
                mTextViewNoContent.setVisibility(View.GONE);
            }
            errorListener.onErrorResponse(error);
        }
    };

    /**
     * On success parseNetData updates the list. An unsuccessful reply to a pull-up rolls mPageNum
     * back, while a refresh leaves it at 1. The empty-state text is then shown only when the list
     * is empty, whatever the outcome.
     */
    private void loadNetData() {
        showProgress();
        VolleyHelper.findObjComment(mContext, mPageNum, mPageSize, mActivityId, mType, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response)) {
                    JSONObject content = response.optJSONObject("content");
                    parseNetData(content);
                } else if (!mIsUpdate) {
                    mPageNum--;
                }
                if (mCommentList.size() == 0) {
                    mTextViewNoContent.setVisibility(View.VISIBLE);
                } else {
                    mTextViewNoContent.setVisibility(View.GONE);
                }
            }
        }, mErrorListener);
    }

    /**
     * For example, after page 1 and page 2 of size 10 the list holds 20 items, and a refresh
     * clears it before adding its page. The adapter is notified once, after every item has been
     * added.
     */
    private void parseNetData(JSONObject content) {
        JSONArray items = content.optJSONArray("items");

        if (mIsUpdate) {
            mCommentList.clear();
        }
        // A missing lastPage reads as false, so pull-up keeps requesting pages until the server
        // marks one as the last.
        mIsLastPage = content.optBoolean("lastPage");

        for (int i = 0; i < items.length(); i++) {
            JSONObject data = items.optJSONObject(i);
            CommentData commentData = new CommentData();
            commentData.name = Util.checkNetString(data.optString("userName", ""), "");
            commentData.userHeadPic = Util.getImgNetUrl(data.optString("userHeadPic", ""));
            commentData.content = Util.checkNetString(data.optString("content", ""), "");
            // The shown time comes from TimeUtil.getInterval2 applied to timesTamp and createDate,
            // each of which is 0 when missing.
            commentData.time = TimeUtil.getInterval2(data.optLong("timesTamp"), data.optLong("createDate"));
            // Both ids are read as ints and stored as strings, so a missing or non-numeric value
            // becomes "0".
            commentData.userId = "" + data.optInt("userId");
            commentData.id = "" + data.optInt("id");
            mCommentList.add(commentData);
        }
        mCommentListAdapter.notifyDataSetChanged();
    }

    /**
     * Row model for display. parseNetData fills every field, and userId and id are kept as strings
     * for the ownership check and the delete and report requests.
     */
    class CommentData {
        String content;
        String name;
        String time;
        String userHeadPic;
        String userId;
        String id;
    }

    /**
     * 自定义的适配器
     */
    class CommentListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public CommentListAdapter(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * The row count follows mCommentList. getItem returns null and getItemId returns 0, so
         * callers read rows from the list by position.
         */
        @Override
        public int getCount() {
            return mCommentList.size();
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
            final CommentData commentData = mCommentList.get(position);
            ViewHolder holder;
            // Rows are recycled. A new row inflates the layout and caches its child views in a
            // ViewHolder tag, a reused row takes them back from the tag, and every shown field is
            // then overwritten for this position.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_comment_item, parent, false);
                holder = new ViewHolder();
                holder.imageViewPic = (CircleImageView) convertView.findViewById(R.id.imageViewPic);
                holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                holder.textViewDescription = (TextView) convertView.findViewById(R.id.textViewDescription);
                holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VolleyHelper.loadImageByNetworkImageView(commentData.userHeadPic, holder.imageViewPic, R.drawable.transparent, R.drawable.transparent);
            holder.textViewName.setText(commentData.name);
            holder.textViewDescription.setText(commentData.content);
            holder.textViewTime.setText(commentData.time);
            // A new listener is set on every bind so it captures this row's commentData. The
            // profile opens even when the label request reports failure, with a null label.
            // mIsNeedRefresh is cleared so that coming back from the profile does not reload the
            // list.
            holder.imageViewPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress();
                    VolleyHelper.getUserLabels(mContext, commentData.userId, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            String label = null;
                            if (isSuccess(jsonObject)) {
                                label = jsonObject.optString("content");
                            }
                            AppUtil.enterPersonInfo(mActivity, commentData.userHeadPic, label, commentData.name);
                            mIsNeedRefresh = false;
                        }
                    }, errorListener);
                }
            });
            return convertView;
        }

        class ViewHolder {
            CircleImageView imageViewPic;
            TextView textViewName;
            TextView textViewDescription;
            TextView textViewTime;
        }
    }
}
