/*
 * Shows a paged news list in a pull-to-refresh ListView, with a rotating image banner added as its
 * header, both loaded over the network through VolleyHelper. onCreateView and reloadData reset the
 * paging state, build the views, then request the banner and page 1 of the list. The banner
 * response fills two index-aligned lists, then posts message INFO so that the Handler runs
 * updateBanner. The list response replaces or appends to mInfoList depending on mIsUpdate, and the
 * page number is stepped back when a pull-up fails. Message 0 ends the refresh spinner and is
 * posted two seconds after each pull, not on response.
 */
package com.solbeno.xincap.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.activity.ActivityDetailActivity;
import com.solbeno.xincap.activity.InfoDetailActivity;
import com.solbeno.xincap.activity.TopicDetailActivity;
import com.solbeno.xincap.bean.Banner;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.utils.ViewUtil;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.ImageIndicatorView;
import com.solbeno.xincap.widget.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoFragment extends BaseFragment {
    /**
     * Holds the resolved image URLs in the same order as mBannerInfoList, so a banner click
     * position indexes both lists.
     */
    private ArrayList<String> mBannerUrlList = new ArrayList<String>();

    private PullToRefreshListView mPullToRefreshListView;
    private ImageIndicatorView mImageIndicatorView;
    private List<Info> mInfoList = new ArrayList<Info>();
    private InfoAdapter mInfoAdapter;
    /**
     * True means the next successful list response replaces mInfoList (page 1), and false means it
     * appends (pull-up).
     */
    private boolean mIsUpdate = true;
    /**
     * Copied from the "lastPage" flag of each successful list response, and read by pull-up to
     * decide whether to request another page.
     */
    private boolean mIsLastPage = false;
    /**
     * One-based page sent to the server; pull-up increments it before requesting, and a failed
     * pull-up decrements it again.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    protected List<Banner> mBannerInfoList = new ArrayList<Banner>();


    /**
     * Compared against Banner.getType() in the banner click handler; INFO also serves as the
     * banner position requested and as the Handler message that rebuilds the banner.
     */
    private static final int ACTIVITY = 0;
    private static final int INFO = 1;
    private static final int TOPIC = 2;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the fragment; what 0 stops the refresh animation and what INFO (1) rebuilds the banner.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The literal 0 has the same value as ACTIVITY but here means "refresh finished",
                // not a banner type.
                case 0:
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                case INFO:
                    updateBanner();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.info_fragment, container, false);
        // The fragment instance can outlive its view, so URLs from an earlier view are dropped
        // before rebuilding, and the list loads page 1 again in replace mode.
        mBannerUrlList.clear();
        mIsUpdate = true;
        mPageNum = 1;

        // Must run before the requests, because their responses touch mInfoAdapter and
        // mImageIndicatorView, which initView creates.
        initView(rootView);
        showProgress();
        getBanner(INFO);
        loadNetData();
        return rootView;
    }

    /**
     * Unlike onCreateView, this also clears mIsLastPage and restores mPageSize, so paging starts
     * fully fresh.
     */
    @Override
    public void reloadData() {
        mIsUpdate = true;
        mIsLastPage = false;
        mPageNum = 1;
        mPageSize = 10;
        showProgress();
        getBanner(INFO);
        loadNetData();
        super.reloadData();
    }

    /**
     * The position argument is forwarded to VolleyHelper.getBannerList; each call in this class
     * passes INFO.
     */
    public void getBanner(int position) {
        VolleyHelper.getBannerList(getActivity(), position, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On a non-success response both banner lists keep their previous contents.
                if (isSuccess(response)) {
                    mBannerInfoList.clear();
                    mBannerUrlList.clear();
                    JSONArray content = response.optJSONArray("content");
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject item = content.optJSONObject(i);

                        // The resolved URL goes to both lists, while the Banner also keeps the raw
                        // "imgUrl" value separately.
                        String url = Util.getImgNetUrl(item.optString("imgUrl"));
                        mBannerUrlList.add(url);

                        Banner info = new Banner();
                        // Both id and typeId come from "typeId"; id is what the click handler
                        // passes to the detail screens.
                        info.setId(item.optString("typeId"));
                        info.setType(item.optInt("type"));
                        info.setTypeId(item.optString("typeId"));
                        info.setPosition(item.optInt("position"));
                        info.setImgUrl(item.optString("imgUrl"));
                        info.setUrl(url);
                        mBannerInfoList.add(info);
                    }
                    // 网络连接成功
                    mHandler.sendEmptyMessage(INFO);
                }
            }
        }, errorListener);
    }

    /**
     * Rebuilds the banner from mBannerUrlList with a default drawable, and the click handler maps
     * the clicked position back into mBannerInfoList, which getBanner filled in the same order.
     */
    public void updateBanner() {
        mImageIndicatorView.setupLayoutByImageUrl(mBannerUrlList, R.drawable.default_banner);
        mImageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {

            @Override
            public void OnItemClick(View view, int position) {
                Banner info = mBannerInfoList.get(position);
                // Types other than 0, 1 and 2 fall through, and the click does nothing.
                switch (info.getType()) {
                    case ACTIVITY:
                        Intent activityIntent = new Intent(mContext, ActivityDetailActivity.class);
                        // The activity screen takes its id under "activityId", while the info and
                        // topic screens use "id".
                        activityIntent.putExtra("activityId", info.getId());
                        startActivity(activityIntent);
                        break;
                    case INFO:
                        Intent infoIntent = new Intent(mContext, InfoDetailActivity.class);
                        infoIntent.putExtra("id", info.getId());
                        startActivity(infoIntent);
                        break;
                    case TOPIC:
                        Intent topicIntent = new Intent(mContext, TopicDetailActivity.class);
                        topicIntent.putExtra("id", info.getId());
                        startActivity(topicIntent);
                        break;
                }
            }
        });
        mImageIndicatorView.setBroadcastEnable(true);
        mImageIndicatorView.setBroadCastTimes(5);
        mImageIndicatorView.setBroadcastTimeIntevel(2 * 1000, 3 * 1000);
        mImageIndicatorView.loop();
        mImageIndicatorView.show();
    }

    /**
     * 广告连接触摸区域
     */
    public boolean isTouchBanner(int x, int y) {
        // Builds the banner's bounds in screen coordinates: left and top are replaced by the
        // on-screen location, and right and bottom are shifted by it. Example: drawing rect
        // (0,0,1080,480) at screen (0,300) gives (0,300,1080,780), so the point (500,400) returns
        // true.
        Rect touchImageBackgroundRect = new Rect();
        mImageIndicatorView.getDrawingRect(touchImageBackgroundRect);
        int[] location = new int[2];
        mImageIndicatorView.getLocationOnScreen(location);
        touchImageBackgroundRect.left = location[0];
        touchImageBackgroundRect.top = location[1];
        touchImageBackgroundRect.right += location[0];
        touchImageBackgroundRect.bottom += location[1];
        if (touchImageBackgroundRect.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Wires the refresh listeners, adds the banner as a list header and attaches the adapter; it
     * is called once for each created view.
     */
    private void initView(View view) {
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.scrollListView);

        //refresh
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down returns to page 1 in replace mode and refreshes the banner too.
                mIsUpdate = true;
                mPageNum = 1;

                getBanner(INFO);
                loadNetData();
                // The spinner is stopped two seconds later whether or not the response has
                // arrived.
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Cleared before the last-page check, so a later response is appended rather than
                // replacing the list.
                mIsUpdate = false;
                if (mIsLastPage) {
                    // On the last page no request is sent, and the spinner is stopped at once.
                    mHandler.sendEmptyMessage(0);
                    ToastUtils.showShort(mContext, "已经是最后一页");
                } else {
                    // Advances the page before the request; both failure paths in loadNetData undo
                    // this while mIsUpdate is false.
                    mPageNum++;
                    loadNetData();
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        });
        //banner
        mImageIndicatorView = new ImageIndicatorView(mContext);
        // The header is full width and 160dp tall, converted to pixels for the current screen
        // density.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dip2px(mContext, 160));
        mImageIndicatorView.setLayoutParams(params);
        mPullToRefreshListView.getRefreshableView().addHeaderView(mImageIndicatorView);
        mPullToRefreshListView.setFocusable(false);
        // adapter
        mInfoAdapter = new InfoAdapter(mContext);
        mPullToRefreshListView.setAdapter(mInfoAdapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions include the header views (banner)
                int index = position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
                // Rows outside mInfoList are ignored. Example: with one header, position 0 is the
                // banner (index -1), and position 1 opens mInfoList[0].
                if (index < 0 || index >= mInfoList.size()) {
                    return;
                }
                Info info = mInfoList.get(index);
                Intent intent = new Intent();
                intent.putExtra("id", info.id);
                intent.setClass(mContext, InfoDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests page mPageNum of size mPageSize for App.mUser.userId; the callback reads mIsUpdate
     * as it is when the response arrives.
     */
    private void loadNetData() {
        VolleyHelper.getNewList(mContext, App.mUser.userId, mPageNum, mPageSize,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (isSuccess(jsonObject)) {
                            // The list is cleared only after a successful response, so a failed
                            // refresh leaves the old rows on screen.
                            if (mIsUpdate) {
                                mInfoList.clear();
                            }
                            JSONObject content = jsonObject.optJSONObject("content");
                            // optBoolean gives false when "lastPage" is absent, so pull-up keeps
                            // requesting.
                            mIsLastPage = content.optBoolean("lastPage");

                            JSONArray items = content.optJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                Info info = new Info();
                                info.name = item.optString("title", "");
                                info.url = item.optString("cover");
                                info.isSuggest = item.optBoolean("top");
                                info.count = item.optString("commentNum");
                                String publishTime = item.optString("publishTime");
                                // An empty publishTime becomes 0 rather than being parsed.
                                if (!Util.isEmptyString(publishTime)) {
                                    info.time = Long.parseLong(item.optString("publishTime", "0"));
                                } else {
                                    info.time = 0;
                                }
                                info.id = item.optString("id");
                                // The category text passes through Util.checkNetString, with "" as
                                // its fallback.
                                info.category = Util.checkNetString(item.optString("category", ""), "");
                                mInfoList.add(info);
                            }
                            mInfoAdapter.notifyDataSetChanged();
                        } else if (!mIsUpdate) {
                            mPageNum--;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // A failed pull-up steps the page back, so the next one asks for it again.
                        if (!mIsUpdate) {
                            mPageNum--;
                        }
                        // After the page rollback, the error is passed to the inherited
                        // errorListener.
                        errorListener.onErrorResponse(e);
                    }
                });
    }

    /**
     * Reads the enclosing mInfoList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class InfoAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public InfoAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context); // 获取LayoutInflater对象
        }

        @Override
        public int getCount() {
            return mInfoList.size();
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
            // Views are inflated and looked up only once per row view, then reused through the tag
            // on recycled rows.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.info_item_layout,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textSuggest = (TextView) convertView.findViewById(R.id.textSuggest);
                viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
                viewHolder.textViewType = (TextView) convertView.findViewById(R.id.textViewType);
                viewHolder.textViewCommentCount = (TextView) convertView.findViewById(R.id.textViewCommentCount);
                viewHolder.roundedImageView = (SelectableRoundedImageView) convertView.findViewById(R.id.imageViewInfo);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            Info info = mInfoList.get(position);
            viewHolder.textViewName.setText(info.name);
            viewHolder.textViewType.setText(info.category);
            viewHolder.textViewTime.setText(TimeUtil.longFormat4(info.time));
            viewHolder.textViewCommentCount.setText(info.count);
            if (info.isSuggest) {
                viewHolder.textSuggest.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so rows keep the same layout
                // whether or not they are pinned.
                viewHolder.textSuggest.setVisibility(View.INVISIBLE);
            }
            // The cover is requested on every bind, with a placeholder drawable shown until it
            // loads.
            VolleyHelper.loadImageByNetworkImageView(info.url,
                    viewHolder.roundedImageView,
                    R.drawable.default_info_list_img);
            viewHolder.roundedImageView.setCornerRadiiDP(5, 5, 0, 0);
            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView textViewName;
            TextView textSuggest;
            TextView textViewType;
            TextView textViewTime;
            TextView textViewCommentCount;
            SelectableRoundedImageView roundedImageView;
        }

    }


    /**
     * One list row as parsed in loadNetData: count holds the comment count as the server's string,
     * and time is 0 when publishTime was empty.
     */
    class Info {
        String url;
        String name;
        boolean isSuggest;
        String count;
        long time;
        String id;
        String category; //行业类型
    }


}
