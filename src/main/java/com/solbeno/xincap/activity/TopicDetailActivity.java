/*
 * Shows one topic, picked by the id passed in the intent, with its author, text, up to nine images
 * and a paged list of comments. From it the user can favorite, share or report the topic, and can
 * comment, reply, report or delete comments. onResume reloads both the topic and the comments
 * unless an earlier click cleared mIsNeedRefreshData before leaving for a profile or share screen.
 * Comment paging state (mPageNum, mPageSize, mIsUpdate, mIsLastPage) is shared by pull-to-refresh,
 * the load response and mErrorListener. Unsent reply text is saved per comment in mCommentMap when
 * the keyboard hides and restored when the same comment is tapped again.
 */
package com.solbeno.xincap.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.polites.android.local.LocalGestureImageView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.bean.User;
import com.solbeno.xincap.constants.NavigationType;
import com.solbeno.xincap.constants.RequestUrl;
import com.solbeno.xincap.utils.AppUtil;
import com.solbeno.xincap.utils.ComplainDialog;
import com.solbeno.xincap.utils.DialogUtils;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.CircleImageView;
import com.solbeno.xincap.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Upper bound on topic images: parseNetData reads at most this many entries from picUrlList.
     */
    private static final int MAX_IMAGE_COUNT = 9;
    private NetworkImageView mImageViewPic;
    private TextView mTextViewName;
    private TextView mTextViewTitle, mTextViewType, mTextViewTime, mTextViewContent;
    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private NoScrollListView mNoScrollListView;
    private CommentListAdapter mCommentListAdapter;
    private EditText mEditTextPublishComment;
    private TextView mTextViewComplain;
    /**
     * Mirrors the server's favorite flag; it decides whether the collect button calls delFavourite
     * or addFavourite, and it changes only when one of those calls succeeds.
     */
    private boolean mHasFavorite;
    private ImageView mImageViewCollect;
    private LinearLayout mLayoutGrid;
    private View mViewDivider;
    private LocalGestureImageView mGestureImageView;
    private View mLargeImgBk;
    private String mLabels;

    /**
     * Shown when mCommentList is empty after a load or a delete, and hidden otherwise.
     */
    private TextView mTextViewNoContent;//没有评论

    /**
     * True means the next comment response replaces mCommentList (first page or refresh); false
     * means a pull-up page is appended, and on failure mPageNum is stepped back.
     */
    private boolean mIsUpdate = true;
    private boolean mIsLastPage = false;
    /**
     * One-based page index sent to findObjComment; pull-up raises it before loading and failures
     * lower it again.
     */
    private int mPageNum = 1;
    /**
     * Page size sent to the server; onResume may raise it above 10 so a reload covers every
     * comment already on screen.
     */
    private int mPageSize = 10;

    private List<String> mImageUrlList = new ArrayList<String>();
    private List<CommentData> mCommentList = new ArrayList<CommentData>();

    private int mTopicId;
    private InputMethodManager mInputMethodManager;
    private RelativeLayout mLayoutRoot;
    /**
     * When false, the next onResume skips reloading and sets it back to true, so only a single
     * return from a profile or share screen keeps the current data and scroll state.
     */
    private boolean mIsNeedRefreshData = true;
    private String mImgUrl;
    private String mTopicName;

    /**
     * Unsent reply drafts keyed by comment id, filled by the keyboard listener and read by
     * onItemClick; every successful comment load empties it.
     */
    private Map<String, String> mCommentMap = new HashMap<>();

    /**
     * Id of the comment being replied to, or null for a plain comment; sendComment sends it only
     * if that comment is still in mCommentList.
     */
    private String mCurReplyCommentId = null;
    private String mShareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail_layout);
        // The id may come as a String or an int extra; a String that is not numeric makes parseInt
        // throw, and with no extra of either kind the id becomes -1.
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            mTopicId = Integer.parseInt(id);
        } else {
            mTopicId = getIntent().getIntExtra("id", -1);
        }

        initView();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        mImageViewCollect = (ImageView) findViewById(R.id.imageViewCollect);
        mImageViewCollect.setOnClickListener(this);
        findViewById(R.id.imageViewShare).setOnClickListener(this);

        mGestureImageView = (LocalGestureImageView) findViewById(R.id.large_img);
        mLargeImgBk = findViewById(R.id.large_img_bk);
        // Tapping the full-size image hides its backdrop view rather than the image view itself.
        mGestureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLargeImgBk.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.buttonSend).setOnClickListener(this);

        mImageViewPic = (NetworkImageView) findViewById(R.id.imageViewPic);
        mImageViewPic.setOnClickListener(this);
        mTextViewName = (TextView) findViewById(R.id.textViewName);
        mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        mTextViewType = (TextView) findViewById(R.id.textViewType);
        mTextViewTime = (TextView) findViewById(R.id.textViewTime);

        mTextViewContent = (TextView) findViewById(R.id.textViewContent);
        // 标题取导航项 id 为 "2" 的名称
        for (User.NavigationInfo info : App.mUser.mNavigationInfoList) {
            // Every matching navigation entry sets the title, so the last match wins; with no
            // match the layout's own title text stays.
            if (info.id != null && info.id.equals(NavigationType.TOPIC)) {
                TextView textView = (TextView) findViewById(R.id.common_title_text);
                textView.setText(info.title + "详情");
            }
        }

        mLayoutGrid = (LinearLayout) findViewById(R.id.layoutGrid);
        mViewDivider = findViewById(R.id.viewDivider);

        mTextViewComplain = (TextView) findViewById(R.id.textViewComplain);
        mTextViewComplain.setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.gridView);
        mImageAdapter = new ImageAdapter();
        mGridView.setAdapter(mImageAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds full-size URLs for the viewer by dropping the thumbnail marker, e.g.
                // ".../a_thumb.jpg" becomes ".../a.jpg"; the tapped position becomes the viewer's
                // starting index.
                ArrayList<String> imageUrlList = new ArrayList<>();
                for (String imageUrl : mImageUrlList) {
                    String url = Util.getImgNetUrl(imageUrl).replace("_thumb.", ".");
                    imageUrlList.add(url);
                }
                Intent intent = new Intent(mContext, TopicLargeImageActivity.class);
                intent.putStringArrayListExtra("image_url_list", imageUrlList);
                intent.putExtra("current_item_index", position);
                startActivity(intent);

                parent.setSelection(-1);
            }
        });

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshCommentData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up always appends. On the last page nothing is requested and the refresh
                // indicator is closed at once; otherwise the next page is loaded and the indicator
                // is closed after two seconds whether or not the response has arrived.
                mIsUpdate = false;
                if (mIsLastPage) {
                    mHandler.sendEmptyMessage(0);
                    ToastUtils.showShort(mContext, "已经是最后一页");
                } else {
                    mPageNum++;
                    loadCommentData();
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        });
        mNoScrollListView = (NoScrollListView) findViewById(R.id.listView);
        mNoScrollListView.setFocusable(false);
        mCommentListAdapter = new CommentListAdapter(mContext);
        mNoScrollListView.setAdapter(mCommentListAdapter);
        mNoScrollListView.setOnItemClickListener(this);
        mNoScrollListView.setOnItemLongClickListener(this);
        mEditTextPublishComment = (EditText) findViewById(R.id.editTextPublishComment);

        mTextViewNoContent = (TextView) findViewById(R.id.textViewNoContent);

        //监控软键盘的显示隐藏事件
        mLayoutRoot = (RelativeLayout) findViewById(R.id.layoutRoot);
        mLayoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last height difference seen, so draft handling runs only when the difference
            // actually changes, not on every layout pass.
            private int preHeight = 0;

            @Override
            public void onGlobalLayout() {
                // The gap between the window's root view and this layout grows when the soft
                // keyboard pushes the layout up; a gap of 100 pixels or less is read as keyboard
                // hidden, e.g. 1920 minus 1820 gives 100, which counts as hidden.
                int heightDiff = mLayoutRoot.getRootView().getHeight() - mLayoutRoot.getHeight();
                System.out.println("height differ = " + heightDiff);

                if (preHeight != heightDiff) {
                    preHeight = heightDiff;
                    // 如果软键盘隐藏了
                    if (heightDiff <= 100) {
                        // When the keyboard closes during a reply, the typed text is saved under
                        // that comment's id and the box returns to plain-comment mode, so a later
                        // send is not treated as a reply.
                        if (mCurReplyCommentId != null) {
                            String content = mEditTextPublishComment.getText().toString();
                            mCommentMap.put(mCurReplyCommentId, content);
                            mCurReplyCommentId = null;
                            mEditTextPublishComment.setText("");
                            mEditTextPublishComment.setHint("输入评论......");
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets to page 1 in replace mode and reloads; the refresh indicator is closed on a fixed
     * two-second timer, not by the response. mPageSize is left unchanged, so a size raised in
     * onResume still applies.
     */
    private void refreshCommentData() {
        mIsUpdate = true;
        mPageNum = 1;
        loadCommentData();
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Message 0 only ends the pull-to-refresh animation; it is posted both at once and with a
     * delay by the refresh paths.
     */
    private Handler mHandler = new Handler() {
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

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 with a page size big enough to hold everything already shown: e.g. 23
        // comments loaded over three pages give mPageSize 23, so one request brings them all back;
        // an empty list goes back to size 10.
        if (mIsNeedRefreshData) {
            mIsUpdate = true;
            if (mCommentList.size() > 0) {
                mPageNum = 1;
                mPageSize = Math.max(10, mCommentList.size());
            } else {
                mPageNum = 1;
                mPageSize = 10;
            }
            loadNetData();
            loadCommentData();
        } else {
            mIsNeedRefreshData = true;
        }
    }

    private void testData() {
        for (int i = 0; i < MAX_IMAGE_COUNT; i++) {
            mImageUrlList.add("http://203.0.113.10:801/sippingTea/sku/0/1833123525115224432_thumb.jpg");
        }
        mImageAdapter.notifyDataSetChanged();
        VolleyHelper.loadImageByNetworkImageView("http://203.0.113.10:801/sippingTea/sku/0/1833123525115224432_thumb.jpg", mImageViewPic, 0, 0);
        mTextViewType.setText("活动");
        mTextViewName.setText("乔锋");
        mTextViewTime.setText("30分钟前");
        mTextViewTitle.setText("天龙八部");
        mTextViewContent.setText("天龙八部乔峰大战少林寺");
    }

    private void loadCommentData() {
        showProgress();
        // Requests comments for this topic with type 2, the same value used for the topic's
        // favorite, complaint and addComment calls; failures go to mErrorListener so the page
        // counter can be rolled back.
        VolleyHelper.findObjComment(mContext, mPageNum, mPageSize, mTopicId, 2, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response)) {
                    JSONObject content = response.optJSONObject("content");
                    JSONArray items = content.optJSONArray("items");

                    // In replace mode the old list is dropped only after a successful response, so
                    // a failed refresh keeps the current comments on screen.
                    if (mIsUpdate) {
                        mCommentList.clear();
                    }
                    // A missing lastPage field reads as false, so pull-up keeps requesting further
                    // pages.
                    mIsLastPage = content.optBoolean("lastPage");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        CommentData data = new CommentData();
                        data.name = Util.checkNetString(item.optString("userName", ""), "");
                        data.userHeadPic = Util.getImgNetUrl(item.optString("userHeadPic", ""));
                        data.content = Util.checkNetString(item.optString("content", ""), "");
                        data.time = TimeUtil.getInterval2(item.optLong("timesTamp"), item.optLong("createDate"));
                        data.userId = item.optInt("userId") + "";
                        data.repliedUserName = Util.checkNetString(item.optString("repliedUserName", ""), "");
                        data.id = item.optInt("id") + "";
                        data.userLabels = item.optString("userLabels");

                        mCommentList.add(data);
                    }
                    // Drafts are dropped after every successful load, including pull-up pages, so
                    // a saved reply does not survive a reload.
                    mCommentMap.clear();

                    mCommentListAdapter.notifyDataSetChanged();
                } else if (!mIsUpdate) {
                    mPageNum--;
                }

                // Runs after success and failure alike, so the empty view always matches the
                // list's current contents.
                if (mCommentList.size() > 0) {
                    mTextViewNoContent.setVisibility(View.INVISIBLE);
                } else {
                    mTextViewNoContent.setVisibility(View.VISIBLE);
                }
            }
        }, mErrorListener);
    }

    private void loadNetData() {
        showProgress();
        // Topic failures go to the plain errorListener because they must not touch the comment
        // page counter.
        VolleyHelper.getTopicDetailInfo(mContext, mTopicId, App.mUser.userId, App.mUser.merchantId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (isSuccess(jsonObject)) {
                    JSONObject obj = jsonObject.optJSONObject("content");
                    parseNetData(obj);
                }
            }
        }, errorListener);
    }

    /**
     * Fills the header views from the topic JSON; createTime 0 or missing leaves the time view as
     * it was.
     */
    private void parseNetData(JSONObject obj) {
        mImgUrl = Util.getImgNetUrl(obj.optString("userHeadPic", ""));
        VolleyHelper.loadImageByNetworkImageView(mImgUrl, mImageViewPic, R.drawable.transparent, R.drawable.transparent);
        String type = Util.checkNetString(obj.optString("typeName", ""), "");
        mTextViewType.setText(type);
        mLabels = obj.optString("userLabels");

        String userName = Util.checkNetString(obj.optString("userName", ""), "");
        mTextViewName.setText(userName);
        long createTime = obj.optLong("createTime");
        if (createTime > 0) {
            String time = TimeUtil.longFormat4(createTime);
            mTextViewTime.setText(time);
        }
        mTopicName = Util.checkNetString(obj.optString("name", ""), "");
        mTextViewTitle.setText(mTopicName);

        String content = Util.checkNetString(obj.optString("content", ""), "");
        mTextViewContent.setText(content);

        // Only the string "0" or a missing field counts as not favorited; any other value, e.g.
        // "1", counts as favorited.
        if (obj.optString("favorite", "0").equals("0")) {
            mHasFavorite = false;
        } else {
            mHasFavorite = true;
        }

        if (mHasFavorite) {
            mImageViewCollect.setBackgroundResource(R.drawable.collected);
        } else {
            mImageViewCollect.setBackgroundResource(R.drawable.collect);
        }

        mShareContent = obj.optString("shareContent", "");

        mImageUrlList.clear();
        JSONArray array = obj.optJSONArray("picUrlList");
        if (array != null) {
            // At most MAX_IMAGE_COUNT entries are read and empty URLs are skipped, so 12 entries
            // with two blanks among the first nine give seven images.
            int length = Math.min(array.length(), MAX_IMAGE_COUNT);
            for (int i = 0; i < length; i++) {
                String url = Util.getImgNetUrl(array.optString(i, ""));
                if (!Util.isEmptyString(url)) {
                    mImageUrlList.add(url);
                }
            }
        }

        // With no images both the grid and its divider are hidden, so no empty block is left in
        // the layout.
        if (mImageUrlList.size() == 0) {
            mLayoutGrid.setVisibility(View.GONE);
            mViewDivider.setVisibility(View.GONE);
        } else {
            mLayoutGrid.setVisibility(View.VISIBLE);
            mViewDivider.setVisibility(View.VISIBLE);
        }
        mImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewPic:
                // Opens the author's profile with the avatar URL, labels and name from the last
                // topic load, and clears the reload flag so returning does not reset the page.
                AppUtil.enterPersonInfo(mActivity,mImgUrl, mLabels, mTextViewName.getText().toString());
                mIsNeedRefreshData = false;
                break;
            case R.id.textViewComplain:
                ComplainDialog.show(mActivity, new ComplainDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(String reason) {
                        // Reports the topic with type "2" and the reason chosen in the dialog; a
                        // tip is shown only on success.
                        VolleyHelper.complain(mContext, App.mUser.userId, mTopicId + "", "2", reason, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                if (isSuccess(jsonObject)) {
                                    ToastUtils.showLong(mContext, R.string.complaint_tips);
                                }
                            }
                        }, errorListener);
                    }
                });
                break;
            case R.id.imageViewShare:
                mIsNeedRefreshData = false;
                // The share link is the base URL followed directly by the topic id and merchant
                // id.
                String url = RequestUrl.TOPIC_SHARE_BASE_URL + mTopicId + "&merchantid=" + App.mUser.merchantId;
                String imageUrl;
                // Share image choice: with no merchant id the app icon file is used, otherwise the
                // first topic image, and when there are no images the merchant logo.
                if (Util.isEmptyString(App.mUser.merchantId)) {
                    imageUrl = getAppIconFilePath();
                } else if (mImageUrlList.size() > 0) {
                    imageUrl = mImageUrlList.get(0);
                } else {
                    imageUrl = App.mUser.merchantLogoUrl;
                }
                Log.v("", "showShare, imageUrl = " + imageUrl);
                AppUtil.showShare(false, null, false, mContext, mTopicName, url, imageUrl, mShareContent);
                break;
            case R.id.imageViewCollect:
                showProgress();
                // The request follows mHasFavorite, and the icon and flag change only in the
                // success callback, so a failed call leaves the button as it was.
                if (mHasFavorite) {
                    VolleyHelper.delFavourite(mContext, App.mUser.userId, mTopicId + "", "2", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (isSuccess(jsonObject)) {
                                ToastUtils.showShort(mContext, R.string.delete_favorite);
                                mImageViewCollect.setBackgroundResource(R.drawable.collect);
                                mHasFavorite = false;
                            }
                        }
                    }, errorListener);
                } else {
                    VolleyHelper.addFavourite(mContext, App.mUser.userId, mTopicId + "", "2", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (isSuccess(jsonObject)) {
                                ToastUtils.showShort(mContext, R.string.add_favorite);
                                mImageViewCollect.setBackgroundResource(R.drawable.collected);
                                mHasFavorite = true;
                            }
                        }
                    }, errorListener);
                }
                break;
            case R.id.buttonSend:
                sendComment();
                break;
            case R.id.back:
                finish();
                break;

        }
    }


    /**
     * Sends the box text as a new comment, or as a reply when a reply target is set and still
     * listed; on success the box is cleared and comments reload from page 1.
     */
    private void sendComment() {
        String text = mEditTextPublishComment.getText().toString();
        if (Util.isEmptyString(text)) {
            ToastUtils.showShort(mContext, "请输入您的评论");
        } else {
            showProgress();
            // -1 is sent when there is no reply target, or when the target is no longer in
            // mCommentList, e.g. after a reload dropped it.
            int commentId = -1;
            // 仅当被回复的评论仍在列表中时才作为回复发送
            if (mCurReplyCommentId != null) {
                for (CommentData data : mCommentList) {
                    if (data.id.equals(mCurReplyCommentId)) {
                        commentId = Integer.parseInt(mCurReplyCommentId);
                        break;
                    }
                }
            }
            VolleyHelper.addComment(mContext, mTopicId, App.mUser.userId, text, commentId, 2, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (isSuccess(jsonObject)) {
                        ToastUtils.showShort(mContext, "发表评论成功！");
                        mEditTextPublishComment.setText("");

                        refreshCommentData();
                    }
                }
            }, errorListener);
        }
    }

    /**
     * Grid adapter over mImageUrlList; item and id lookups are not used, so they return
     * placeholders.
     */
    class ImageAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public ImageAdapter() {
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mImageUrlList.size();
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
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.topic_image_layout, parent, false);
            }
            // The inflated layout's root must be a NetworkImageView for this cast to work;
            // recycled cells are simply given the URL for their new position.
            NetworkImageView v = (NetworkImageView) convertView;
            VolleyHelper.loadImageByNetworkImageView(mImageUrlList.get(position), v, R.drawable.default_activity_detail_small_img, R.drawable.default_activity_detail_small_img);
            return convertView;
        }
    }

    /**
     * A long press on the user's own comment offers delete; on anyone else's it offers a report.
     * Returning true consumes the press so the item click does not also start a reply.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final CommentData commentData = mCommentList.get(position);
        if (commentData.userId.equals(App.mUser.userId)) {
            DialogUtils.showOnlyOneButtonDialog(mActivity, "删除", new DialogUtils.OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog) {
                    VolleyHelper.deleteComment(mContext, commentData.id, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (isSuccess(jsonObject)) {
                                ToastUtils.showLong(mContext, "删除评论成功");
                                // The comment is removed locally instead of reloading, so the page
                                // counter and the other rows stay as they are.
                                mCommentList.remove(commentData);
                                mCommentListAdapter.notifyDataSetChanged();
                                if (mCommentList.size() == 0) {
                                    mTextViewNoContent.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, errorListener);
                }
            });
        } else {
            DialogUtils.showOnlyOneButtonDialog(mActivity, "举报", new DialogUtils.OnDialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog) {
                    ComplainDialog.show(mActivity, new ComplainDialog.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(String reason) {
                            // Comments are reported by their own id with type "3", unlike the
                            // topic report.
                            VolleyHelper.complain(mContext, App.mUser.userId, commentData.id, "3", reason, new Response.Listener<JSONObject>() {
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommentData commentData = mCommentList.get(position);
        if (!commentData.userId.equals(App.mUser.userId)) {
            // A non-empty saved draft for this comment is restored with the cursor placed at its
            // end; otherwise only the hint names the person being replied to.
            if (mCommentMap.containsKey(commentData.id) && !TextUtils.isEmpty(mCommentMap.get(commentData.id))) {
                mEditTextPublishComment.setText(mCommentMap.get(commentData.id));
                mEditTextPublishComment.setSelection(mEditTextPublishComment.getText().length());
            } else {
                mEditTextPublishComment.setHint("回复" + commentData.name + ":");
            }
            mCurReplyCommentId = commentData.id;
            mInputMethodManager.showSoftInput(mEditTextPublishComment, 0);
        }
    }

    /**
     * Comment list adapter backed by mCommentList; rows reuse a ViewHolder stored in the view tag.
     */
    class CommentListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public CommentListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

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
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentData commentData = mCommentList.get(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_comment_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.imageViewPic = (CircleImageView) convertView.findViewById(R.id.imageViewPic);
                viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                viewHolder.textViewDescription = (TextView) convertView.findViewById(R.id.textViewDescription);
                viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
                viewHolder.layoutReply = (LinearLayout) convertView.findViewById(R.id.layoutReply);
                viewHolder.textViewRepliedName = (TextView) convertView.findViewById(R.id.textViewRepliedName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            VolleyHelper.loadImageByNetworkImageView(commentData.userHeadPic, viewHolder.imageViewPic, R.drawable.transparent, R.drawable.transparent);
            viewHolder.textViewName.setText(commentData.name);

            // The reply line appears only when the comment names the user it replies to, and is
            // hidden again on recycled rows that do not.
            if (TextUtils.isEmpty(commentData.repliedUserName)) {
                viewHolder.layoutReply.setVisibility(View.GONE);
            } else {
                viewHolder.layoutReply.setVisibility(View.VISIBLE);
                viewHolder.textViewRepliedName.setText(commentData.repliedUserName);
            }

            // Copied into finals so the avatar listener, which is set again on every bind, opens
            // the user of this row even after the view is recycled.
            final String headUrl = commentData.userHeadPic;
            final String name = commentData.name;
            final String userId = commentData.userId;
            viewHolder.textViewDescription.setText(commentData.content);
            viewHolder.textViewTime.setText(commentData.time);

            viewHolder.imageViewPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress();
                    VolleyHelper.getUserLabels(mContext, userId, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            String labels = null;
                            // If the label request does not succeed, the profile still opens but
                            // with null labels.
                            if (isSuccess(jsonObject)) {
                                labels = jsonObject.optString("content");
                            }
                            AppUtil.enterPersonInfo(mActivity,headUrl, labels, name);
                            mIsNeedRefreshData = false;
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
            LinearLayout layoutReply;
            TextView textViewRepliedName;
        }
    }

    /**
     * Parsed comment row; id and userId come from JSON ints turned into strings, so a missing
     * field becomes "0".
     */
    class CommentData {
        String userHeadPic;
        String name;
        String content;
        String time;
        String userId;
        String repliedUserName;
        String id;
        String userLabels;
    }

    /**
     * Error path for comment loads only: it rolls back a failed pull-up page, fixes the empty
     * view, then passes the error on to errorListener.
     */
    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (!mIsUpdate) {
                mPageNum--;
            }
            if (mCommentList.size() > 0) {
                mTextViewNoContent.setVisibility(View.INVISIBLE);
            } else {
                mTextViewNoContent.setVisibility(View.VISIBLE);
            }
            errorListener.onErrorResponse(volleyError);
        }
    };
}
